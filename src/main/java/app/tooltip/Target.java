package app.tooltip;

import android.graphics.RectF;
import android.view.View;

/**
 * getBounds is resolved against the parent passed in, so callers must pass the view that the
 * tooltip or overlay is laid out in.
 */
public interface Target {

    /**
     * 定义目标高亮的形状类型
     */
    enum Shape {
        /**
         * 圆形
         */
        CIRCLE,
        /**
         * 矩形
         */
        RECTANGLE,
        /**
         * 椭圆
         */
        OVAL,
        /**
         * 圆角矩形
         */
        ROUND_RECTANGLE }

    /**
     * 获取目标的边界矩形
     *
     * @param parentView 父级视图
     * @return 返回目标对应的矩形区域
     */
    RectF getBounds(View parentView);

    /**
     * 获取目标的圆角半径
     *
     * @return 返回圆角半径值
     */
    float getCornerRadius();

    /**
     * 获取高亮选项配置
     *
     * @return 返回高亮配置选项
     */
    TargetOptions getOptions();

    /**
     * 获取扩展区域
     *
     * @return 扩充值
     */
    int getPadding();

    /**
     * 获取形状
     *
     * @return 形状
     */
    Shape getShape();
}
