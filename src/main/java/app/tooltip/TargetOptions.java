/*
 * Holds the tooltip, click listener and overlay style for one target as public fields.
 * OptionsBuilder fills a single instance and build returns that same instance, so a builder used
 * again after build keeps changing it. The builder has no setter for style, which stays null
 * unless assigned directly.
 */
package app.tooltip;

import android.view.View;

import app.guide.highlight.core.overlay.OverlayStyle;

public class TargetOptions {
    public TooltipView tooltip;
    public View.OnClickListener clickListener;
    public OverlayStyle style;

    /**
     * TargetOptions 构建器
     */
    public static class OptionsBuilder {
        private TargetOptions options = new TargetOptions();

        /**
         * 点击事件
         */
        public OptionsBuilder setClickListener(View.OnClickListener clickListener) {
            options.clickListener = clickListener;
            return this;
        }

        /**
         * 文字提示
         */
        public OptionsBuilder setTooltip(TooltipView tooltip) {
            options.tooltip = tooltip;
            return this;
        }

        public TargetOptions build() {
            return options;
        }
    }
}
