package app.guide.highlight.core.overlay;

/**
 * 自定义图层: a page's own overlay, set through HighlightBuilder.setOverlay. No caller reads anything
 * from it yet, so it declares no members.
 */
public interface HighlightOverlay {
}
