/*
 * Places a tooltip layout next to its highlight target. createView inflates the layout against the
 * parent and lets a subclass adjust the new view. It then computes margins from the target's
 * bounds and the chosen gravity, lets a subclass adjust those margins, and adds them to the view's
 * layout params. The target field must be set before createView runs; HighlightBuilder.addTarget
 * sets it for tooltips passed in target options.
 */
package app.tooltip;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.guide.highlight.core.util.DebugLog;

public class TooltipView {
    /**
     * 文字区域布局id
     */
    public int layoutId;

    /**
     * 文字提示框的位置 {@link Gravity}
     */
    public int gravity;

    /**
     * 文字提示框距离目标的偏移
     */
    public int offset;

    /**
     * 关联目标, 将在高亮构造器中添加目标信息
     */
    public Target target;

    /**
     * 构造文字提示框
     *
     * @param layoutId 文字区域
     * @param gravity  {@link Gravity}
     * @param offset   偏移,实体文字区域距离目标的间隔
     */
    public TooltipView(int layoutId, int gravity, int offset) {
        this.layoutId = layoutId;
        this.gravity = gravity;
        this.offset = offset;
    }

    /**
     * Only TOP, BOTTOM, LEFT and RIGHT are handled; any other gravity leaves every margin and the
     * gravity at 0. TOP and LEFT anchor the view to the parent's bottom or right edge, so their
     * margin measures the gap from that edge. For example, parent height 1000, target top 300 and
     * offset 20 give a bottomMargin of 720, which places the tooltip's bottom 20 pixels above the
     * target.
     */
    private MarginInfo computeMarginInfo(int gravity, ViewGroup parent, View view) {
        MarginInfo margin = new MarginInfo();
        RectF bound = target.getBounds(parent);
        switch (gravity) {
            case Gravity.TOP:
                //在目标之上
                //距底部的距离为父布局高度减目标顶边再加偏移
                margin.gravity = Gravity.BOTTOM;
                margin.bottomMargin = (int) (parent.getHeight() - bound.top + offset);
                margin.leftMargin = (int) (bound.left);
                break;
            case Gravity.BOTTOM:
                //在目标之下
                margin.topMargin = (int) (bound.bottom + offset);
                margin.leftMargin = (int) bound.left;
                break;
            case Gravity.LEFT:
                //在目标之左
                //距右侧的距离为父布局宽度减目标左边再加偏移
                margin.gravity = Gravity.RIGHT;
                margin.rightMargin = (int) (parent.getWidth() - bound.left + offset);
                margin.topMargin = (int) bound.top;
                break;
            case Gravity.RIGHT:
                //在目标之右
                margin.leftMargin = (int) (bound.right + offset);
                margin.topMargin = (int) bound.top;
                break;
        }
        return margin;
    }

    /**
     * view 创建后回调，子类可重写
     */
    protected void onViewCreated(View view) {
    }

    /**
     * 位置计算后回调, 可调整具体位置, 子类可重写
     */
    protected void onLayoutInflated(MarginInfo margin, ViewGroup parent, View view) {
    }

    public final View createView(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        this.onViewCreated(view);
        ViewGroup.LayoutParams temp = view.getLayoutParams();
        // Inflating against parent without attaching gives the view layout params generated by
        // parent, so parent must produce FrameLayout params or this cast fails.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) temp;

        //Compute view position.
        //计算位置
        MarginInfo margin = computeMarginInfo(gravity, parent, view);
        DebugLog.info(margin.toString());

        //如果值需要调整
        onLayoutInflated(margin, parent, view);
        // The computed margins are added to any margins declared in the layout XML, while the
        // computed gravity replaces the declared one.
        params.gravity = margin.gravity;
        params.leftMargin += margin.leftMargin;
        params.topMargin += margin.topMargin;
        params.rightMargin += margin.rightMargin;
        params.bottomMargin += margin.bottomMargin;
        view.setLayoutParams(params);
        return view;
    }

    public static class MarginInfo {
        public int leftMargin, topMargin, rightMargin, bottomMargin;
        public int gravity;

        @Override
        public String toString() {
            return "MarginInfo{" +
                    "leftMargin=" + leftMargin +
                    ", topMargin=" + topMargin +
                    ", rightMargin=" + rightMargin +
                    ", bottomMargin=" + bottomMargin +
                    ", gravity=" + gravity +
                    '}';
        }
    }
}
