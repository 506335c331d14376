// Stand-in for Auto Image Slider's SliderView (com.smarteist.autoimageslider, not served by Maven
// Central): a ViewPager showing the adapter's pages with a row of indicator dots, which, once auto-cycle is
// started, turns the page every scroll time (forwards, backwards or back and forth).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

public class SliderView extends FrameLayout implements Runnable {

    // auto-cycle directions: 0 right, 1 left, 2 back and forth
    private static final int AUTO_CYCLE_DIRECTION_RIGHT = 0;
    /**
     * These are private here, so callers pass the raw ints 0, 1 or 2. The library exposes them as
     * public SliderView constants.
     */
    private static final int AUTO_CYCLE_DIRECTION_LEFT = 1;
    private static final int AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ViewPager pager;
    private final Indicator indicator;
    private int scrollTimeInMillis = 2000;
    private int autoCycleDirection = AUTO_CYCLE_DIRECTION_RIGHT;
    private boolean movingForward = true;
    private IndicatorAnimationType indicatorAnimation;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The slider's own XML attributes, such as auto-cycle start or direction, are not read here,
     * unlike the library. Auto-cycle runs only after startAutoCycle is called in code.
     */
    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new Indicator(context);
        float density = getResources().getDisplayMetrics().density;
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (24 * density),
                Gravity.BOTTOM);
        addView(indicator, params);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                indicator.invalidate();
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new android.database.DataSetObserver() {
            @Override
            public void onChanged() {
                indicator.invalidate();
            }
        });
        indicator.invalidate();
    }

    /**
     * The indicator is just redrawn for the new page with no moving animation. The library
     * animates the change of dot.
     */
    public void setIndicatorAnimation(IndicatorAnimationType animation) {
        indicatorAnimation = animation;
        indicator.invalidate();
    }

    /**
     * The argument is ignored, so every choice gives the plain slide. The library applies the
     * chosen page transformation.
     */
    public void setSliderTransformAnimation(SliderAnimations animation) {
        // SIMPLETRANSFORMATION: the pager's own side-by-side slide, with no extra transformer
        pager.setPageTransformer(false, null);
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        indicator.invalidate();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        indicator.invalidate();
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeInMillis = seconds * 1000;
    }

    public void startAutoCycle() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, scrollTimeInMillis);
    }

    @Override
    public void run() {
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        if (count > 1) {
            int current = pager.getCurrentItem();
            int next;
            if (autoCycleDirection == AUTO_CYCLE_DIRECTION_LEFT) {
                next = current == 0 ? count - 1 : current - 1;
            } else if (autoCycleDirection == AUTO_CYCLE_DIRECTION_BACK_AND_FORTH) {
                if (movingForward && current == count - 1) movingForward = false;
                else if (!movingForward && current == 0) movingForward = true;
                next = movingForward ? current + 1 : current - 1;
            } else {
                next = (current + 1) % count;
            }
            pager.setCurrentItem(next, true);
        }
        handler.postDelayed(this, scrollTimeInMillis);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacks(this);
    }

    private class Indicator extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        Indicator(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            if (count < 2) return;
            float radius = 3 * getResources().getDisplayMetrics().density;
            float gap = radius * 3;
            boolean worm = indicatorAnimation == IndicatorAnimationType.THIN_WORM;
            float selectedWidth = worm ? radius * 4 : radius * 2;
            float total = (count - 1) * gap + (count - 1) * radius * 2 + selectedWidth;
            float x = (getWidth() - total) / 2f;
            float cy = getHeight() / 2f;
            int selected = pager.getCurrentItem();
            for (int i = 0; i < count; i++) {
                float width = i == selected ? selectedWidth : radius * 2;
                paint.setColor(i == selected ? selectedColor : unselectedColor);
                rect.set(x, cy - radius, x + width, cy + radius);
                canvas.drawRoundRect(rect, radius, radius, paint);
                x += width + gap;
            }
        }
    }
}
