/*
 * Collects the settings for a highlight guide: the targets to highlight with their shapes and
 * options, a shared corner radius and padding, an overlay, and an optional full-page layout with
 * the view ids that close it. Setters return the builder for chaining, and getters let the code
 * that shows the guide read everything back. addTarget also links each target to its tooltip,
 * which lets getTooltipViews gather tooltips from the targets in the order they were added.
 */
package app.tooltip;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

import app.guide.highlight.core.overlay.HighlightOverlay;
import lib.guide.highlight.core.listener.OnLayoutReadyListener;

public class HighlightBuilder {
    private int offset;
    private int[] padding;
    private int radius;
    private HighlightOverlay overlay;
    /**
     * Kept in insertion order; getTargets returns this list itself rather than a copy, so callers
     * share it with the builder.
     */
    private List<Target> targets = new ArrayList<>();
    private Animation enterAnimation;
    private Animation exitAnimation;
    /**
     * Defaults to true; this class only stores the value and returns it from isAutoDismiss.
     */
    private boolean autoDismiss = true;
    private int layoutId;
    private int[] dismissIds;
    private OnLayoutReadyListener onLayoutReadyListener;

    public static HighlightBuilder create() {
        return new HighlightBuilder();
    }

    public int getOffset() {
        return offset;
    }

    public int[] getPadding() {
        return padding;
    }

    public Animation getEnterAnimation() {
        return enterAnimation;
    }

    public Animation getExitAnimation() {
        return exitAnimation;
    }


    /**
     * 添加要高亮显示的目标元素
     *
     * @param view   目标视图
     * @param shape  形状类型（圆形、矩形等）
     * @param size   尺寸
     * @param radius 圆角半径
     * @param opts   高亮选项配置
     */
    public HighlightBuilder addTarget(View view, Target.Shape shape, int size, int radius, TargetOptions opts) {
        // The tooltip's target must be set before the guide is laid out, because TooltipView
        // computes its position from target.getBounds.
        TargetImpl target = new TargetImpl(view, shape, size, radius);
        // A null opts is accepted here and is still passed on to applyOptions.
        if (opts != null && opts.tooltip != null) {
            opts.tooltip.target = target;
        }
        target.applyOptions(opts);
        targets.add(target);
        return this;
    }

    /**
     * 添加矩形高亮目标的简化方法
     *
     * @param view 目标视图
     * @param opts 高亮选项配置
     */
    public HighlightBuilder addRectTarget(View view, TargetOptions opts) {
        return addTarget(view, Target.Shape.RECTANGLE, 0, 0, opts);
    }

    public List<Target> getTargets() {
        return targets;
    }

    public int getRadius() {
        return radius;
    }

    public HighlightOverlay getOverlay() {
        return overlay;
    }

    public List<TooltipView> getTooltipViews() {
        // Targets with no options, or with options but no tooltip, are skipped, so this list can
        // be shorter than getTargets.
        List<TooltipView> tooltips = new ArrayList<>();
        for (Target target : targets) {
            TargetOptions opts = target.getOptions();
            if (opts != null && opts.tooltip != null) {
                tooltips.add(opts.tooltip);
            }
        }
        return tooltips;
    }

    public boolean isAutoDismiss() {
        return autoDismiss;
    }

    public HighlightBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    /**
     * 设置高亮区域的圆角半径和内边距
     *
     * @param radius     圆角半径
     * @param paddingArr 内边距数组
     */
    public HighlightBuilder setRadiusAndPadding(int radius, int... paddingArr) {
        this.radius = radius;
        // The varargs array is stored as given; calling with no padding values stores an empty
        // array, while padding stays null if this setter is never called.
        this.padding = paddingArr;
        return this;
    }

    /**
     * 设置自定义图层
     */
    public HighlightBuilder setOverlay(HighlightOverlay overlay) {
        this.overlay = overlay;
        return this;
    }

    /**
     * 设置引导页的布局: the layout is laid over the page; a click on any of dismissIds closes the page.
     *
     * @param layoutId   布局id
     * @param dismissIds 点击后关闭引导的控件id
     */
    public HighlightBuilder setLayout(int layoutId, int... dismissIds) {
        this.layoutId = layoutId;
        this.dismissIds = dismissIds;
        return this;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int[] getDismissIds() {
        return dismissIds;
    }

    /**
     * 布局显示后回调, with the controller that can close the guide
     */
    public HighlightBuilder setOnLayoutListener(OnLayoutReadyListener listener) {
        this.onLayoutReadyListener = listener;
        return this;
    }

    public OnLayoutReadyListener getOnLayoutListener() {
        return onLayoutReadyListener;
    }
}
