/*
 * Wraps a view as a highlight target, reporting the shape, corner radius and padding fixed at
 * construction and the options set later through applyOptions. The bounds are never cached: each
 * getBounds call reads both views' screen positions, so the rectangle follows the view as it
 * moves.
 */
package app.tooltip;

import android.graphics.RectF;
import android.view.View;

/**
 * A highlighted view, made by HighlightBuilder.addTarget. The bounds are read from the view each
 * time, so a target that moves after the builder is made is still found.
 */
public class TargetImpl implements Target {
    private final View view;
    private final Shape shape;
    /**
     * 扩展区域: how far the highlight reaches beyond the view on each side
     */
    private final int size;
    private final int radius;
    /**
     * Not final because applyOptions may replace it at any time after construction.
     */
    private TargetOptions options;

    public TargetImpl(View view, Shape shape, int size, int radius) {
        this.view = view;
        this.shape = shape;
        this.size = size;
        this.radius = radius;
    }

    /**
     * Options may be null; getOptions then returns null and the target has no click or tooltip.
     */
    public void applyOptions(TargetOptions options) {
        this.options = options;
    }

    /**
     * The view's rectangle in parentView's coordinates (both positions taken on screen).
     */
    @Override
    public RectF getBounds(View parentView) {
        int[] child = new int[2];
        view.getLocationOnScreen(child);
        int[] parent = new int[2];
        // With no parent view the parent offset stays at 0, 0, so the rectangle comes out in
        // screen coordinates.
        if (parentView != null) {
            parentView.getLocationOnScreen(parent);
        }
        // Subtracting screen positions gives the offset inside the parent, e.g. a child at (300,
        // 500) and a parent at (0, 80) give left 300 and top 420.
        float left = child[0] - parent[0];
        float top = child[1] - parent[1];
        return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
    }

    @Override
    public float getCornerRadius() {
        return radius;
    }

    @Override
    public TargetOptions getOptions() {
        return options;
    }

    @Override
    public int getPadding() {
        return size;
    }

    @Override
    public Shape getShape() {
        return shape;
    }
}
