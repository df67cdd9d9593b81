// Stand-in for NewbieGuide's com.app.hubert.guide.core.Controller (huburt-Hu/NewbieGuide 2.4.x,
// served by JitPack only): shows a guide's pages one after another over the activity's window. A
// page is a dimmed layer (0xb2000000) with its highlighted views left clear, their relative guide
// layouts beside them, and the page layout. A tap on a highlighted view runs its click listener; a
// tap elsewhere closes the page if it is everywhere-cancelable. How often a label was shown is
// kept in SharedPreferences "NewbieGuide".
package com.app.hubert.guide.core;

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

import com.app.hubert.guide.model.GuidePage;
import com.app.hubert.guide.model.HighlightOptions;

import java.util.List;

public class Controller {

    private static final String PREFS = "NewbieGuide";
    private static final int BACKGROUND = 0xb2000000;

    private final Builder builder;
    private final FrameLayout parent;
    private final SharedPreferences prefs;
    private PageLayout current;
    private int pageIndex;

    Controller(Builder builder) {
        this.builder = builder;
        this.parent = (FrameLayout) builder.activity.getWindow().getDecorView();
        this.prefs = builder.activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    void show() {
        final int showed = prefs.getInt(builder.label, 0);
        if (!builder.alwaysShow && showed >= builder.showCounts) {
            return;
        }
        // Posted so the highlighted views are laid out before their bounds are read.
        parent.post(new Runnable() {
            @Override
            public void run() {
                if (builder.pages.isEmpty() || builder.activity.isFinishing()) return;
                pageIndex = 0;
                showPage(builder.pages.get(0));
                if (builder.onGuideChangedListener != null) {
                    builder.onGuideChangedListener.onShowed(Controller.this);
                }
                prefs.edit().putInt(builder.label, showed + 1).apply();
            }
        });
    }

    /** Closes the page shown; the next page follows, and after the last the guide is removed. */
    public void remove() {
        if (current == null) return;
        parent.removeView(current);
        current = null;
        pageIndex++;
        if (pageIndex < builder.pages.size()) {
            showPage(builder.pages.get(pageIndex));
        } else if (builder.onGuideChangedListener != null) {
            builder.onGuideChangedListener.onRemoved(this);
        }
    }

    private void showPage(GuidePage page) {
        PageLayout layout = new PageLayout(builder.activity, page);
        current = layout;
        parent.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Relative guides are placed once the page has its size.
        layout.post(layout::addGuides);
    }

    private final class PageLayout extends FrameLayout {
        private final GuidePage page;
        private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PageLayout(Context context, GuidePage page) {
            super(context);
            this.page = page;
            setWillNotDraw(false);
            setClickable(true);
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }

        void addGuides() {
            List<View> views = page.getHighLights();
            for (int i = 0; i < views.size(); i++) {
                HighlightOptions options = page.getHighlightOptions().get(i);
                if (options != null && options.relativeGuide != null) {
                    addView(options.relativeGuide.getGuideLayout(this, bounds(views.get(i))));
                }
            }
            if (page.getLayoutResId() != 0) {
                View pageView = LayoutInflater.from(getContext()).inflate(page.getLayoutResId(), this, false);
                addView(pageView);
                for (int id : page.getClickToDismissIds()) {
                    View dismiss = pageView.findViewById(id);
                    if (dismiss != null) {
                        dismiss.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                remove();
                            }
                        });
                    }
                }
            }
        }

        /** The highlighted view's bounds in this layout's coordinates. */
        private RectF bounds(View view) {
            int[] at = new int[2];
            int[] self = new int[2];
            view.getLocationInWindow(at);
            getLocationInWindow(self);
            float left = at[0] - self[0];
            float top = at[1] - self[1];
            return new RectF(left, top, left + view.getWidth(), top + view.getHeight());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(BACKGROUND);
            for (View v : page.getHighLights()) {
                canvas.drawRect(bounds(v), clearPaint);
            }
            canvas.restoreToCount(layer);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() != MotionEvent.ACTION_UP) {
                return true;
            }
            List<View> views = page.getHighLights();
            for (int i = 0; i < views.size(); i++) {
                HighlightOptions options = page.getHighlightOptions().get(i);
                if (bounds(views.get(i)).contains(event.getX(), event.getY())) {
                    if (options != null && options.onClickListener != null) {
                        options.onClickListener.onClick(views.get(i));
                    }
                    return true;
                }
            }
            if (page.isEverywhereCancelable()) {
                remove();
            }
            return true;
        }
    }
}
