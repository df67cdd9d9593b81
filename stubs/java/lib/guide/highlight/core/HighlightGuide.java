// Stand-in for lib.guide.highlight.core.HighlightGuide, the entry of the vendor's own highlight
// guide module (no public artifact; the module's page builder is app.tooltip.HighlightBuilder in
// the tree). It shows each page as an overlay over the activity: a dimmed layer with the targets
// left clear, the targets' tooltips beside them; a tap on a target runs its click listener, and an
// auto-dismiss page closes on any tap. A label is shown at most `count` times (kept in
// SharedPreferences). A page's layout (HighlightBuilder.setLayout) is laid over it; a click on one of
// its dismiss ids closes the page, and the page's OnLayoutReadyListener gets the layout and controller.
package lib.guide.highlight.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import app.tooltip.HighlightBuilder;
import app.tooltip.Target;
import app.tooltip.TargetOptions;
import app.tooltip.TooltipView;
import lib.guide.highlight.core.controller.GuideController;

public class HighlightGuide {

    private static final String PREFS = "highlight_guide";
    private static final int BACKGROUND = 0xB2000000;

    private final Activity activity;
    private final List<HighlightBuilder> pages = new ArrayList<>();
    private String label;
    private int count = 1;

    private HighlightGuide(Activity activity) {
        this.activity = activity;
    }

    public static HighlightGuide with(Activity activity) {
        return new HighlightGuide(activity);
    }

    public HighlightGuide setLabel(String label) {
        this.label = label;
        return this;
    }

    /** How many times this label's guide is shown at most. */
    public HighlightGuide setCount(int count) {
        this.count = count;
        return this;
    }

    public HighlightGuide addPage(HighlightBuilder page) {
        pages.add(page);
        return this;
    }

    public void show() {
        if (pages.isEmpty()) return;
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final String key = label == null ? activity.getClass().getName() : label;
        final int shown = prefs.getInt(key, 0);
        if (shown >= count) return;
        final ViewGroup content = activity.findViewById(android.R.id.content);
        // Posted so the targets are laid out before their bounds are read.
        content.post(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) return;
                prefs.edit().putInt(key, shown + 1).apply();
                showPage(new GuideController(content), content, 0);
            }
        });
    }

    private void showPage(final GuideController controller, ViewGroup content, final int index) {
        if (index >= pages.size()) return;
        final HighlightBuilder page = pages.get(index);
        final ViewGroup host = content;
        PageView overlay = new PageView(activity, page, controller);
        controller.showOverlay(overlay, new Runnable() {
            @Override
            public void run() {
                showPage(controller, host, index + 1);
            }
        });
        for (TooltipView tooltip : page.getTooltipViews()) {
            overlay.addView(tooltip.createView(overlay));
        }
        if (page.getLayoutId() != 0) {
            View layout = LayoutInflater.from(activity).inflate(page.getLayoutId(), overlay, false);
            overlay.addView(layout);
            if (page.getDismissIds() != null) {
                for (int id : page.getDismissIds()) {
                    View v = layout.findViewById(id);
                    if (v != null) {
                        v.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                controller.remove();
                            }
                        });
                    }
                }
            }
            if (page.getOnLayoutListener() != null) {
                page.getOnLayoutListener().onLayoutReady(layout, controller);
            }
        }
        if (page.getEnterAnimation() != null) {
            overlay.startAnimation(page.getEnterAnimation());
        }
    }

    /** One page: the dimmed layer with the targets cut out, and the page's tooltips. */
    private static final class PageView extends FrameLayout {
        private final HighlightBuilder page;
        private final GuideController controller;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PageView(Context context, HighlightBuilder page, GuideController controller) {
            super(context);
            this.page = page;
            this.controller = controller;
            setWillNotDraw(false);
            setClickable(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        private RectF bounds(Target target) {
            RectF r = new RectF(target.getBounds(this));
            int pad = target.getPadding();
            r.inset(-pad, -pad);
            return r;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            List<RectF> areas = new ArrayList<>();
            for (Target t : page.getTargets()) {
                areas.add(bounds(t));
            }
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(BACKGROUND);
            for (int i = 0; i < areas.size(); i++) {
                Target t = page.getTargets().get(i);
                RectF r = areas.get(i);
                switch (t.getShape()) {
                    case CIRCLE:
                        canvas.drawCircle(r.centerX(), r.centerY(), Math.max(r.width(), r.height()) / 2f, clearPaint);
                        break;
                    case OVAL:
                        canvas.drawOval(r, clearPaint);
                        break;
                    case ROUND_RECTANGLE:
                        float radius = t.getCornerRadius() > 0 ? t.getCornerRadius() : page.getRadius();
                        canvas.drawRoundRect(r, radius, radius, clearPaint);
                        break;
                    default:
                        canvas.drawRect(r, clearPaint);
                        break;
                }
            }
            canvas.restoreToCount(layer);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            for (Target t : page.getTargets()) {
                TargetOptions opts = t.getOptions();
                if (opts != null && opts.clickListener != null && bounds(t).contains(event.getX(), event.getY())) {
                    opts.clickListener.onClick(this);
                    return true;
                }
            }
            if (page.isAutoDismiss()) {
                if (page.getExitAnimation() != null) {
                    startAnimation(page.getExitAnimation());
                }
                controller.remove();
            }
            return true;
        }
    }
}
