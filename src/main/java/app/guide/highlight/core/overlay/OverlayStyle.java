package app.guide.highlight.core.overlay;

/**
 * Per-target style of the overlay (TargetOptions.style). No caller reads anything from it yet, so it
 * declares no members.
 */
public class OverlayStyle {
}
