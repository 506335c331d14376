/*
 * A vertical layout that shows text clipped to a set number of lines, with a button that animates
 * it open to full height and back. setText flags a new measurement and shows the view only for
 * non-empty text; the next onMeasure measures the text at full length and, when it exceeds
 * maxCollapsedLines, records fullHeight, collapsedHeight and heightOffset and reveals the button.
 * A click on the text or button toggles isCollapsed and runs an ExpandAnimation that resizes this
 * view between its current height and the stored target. Touches are intercepted while the
 * animation runs, and the listener hears the new state when it ends.
 */
package com.ms.square.android.expandabletextview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ExpandableTextView extends LinearLayout implements View.OnClickListener {
    private static final int DEFAULT_ANIM_DURATION = 300;
    private static final float DEFAULT_ANIM_ALPHA_START = 0.7f;
    private static final int MAX_COLLAPSED_LINES = 8;

    public TextView textView;
    public ImageButton expandCollapseButton;

    /**
     * Both the starting drawable in onFinishInflate and the direction of the next animation are
     * chosen from this flag.
     */
    public boolean isCollapsed = true; //default collapsed

    /**
     * Set by setText so only the measure pass after a text change recomputes the heights; later
     * passes measure normally.
     */
    public boolean needsMeasure;
    public int maxCollapsedLines;
    public int collapsedHeight;
    public int fullHeight;
    /**
     * Height of this view minus the text view's height, taken after layout; ExpandAnimation
     * subtracts it so the text gets the space that remains for it.
     */
    public int heightOffset;
    public OnExpandStateChangeListener listener;
    public int animDuration;
    public float alphaStart;
    public boolean isAnimating;
    public Drawable expandDrawable;
    public Drawable collapseDrawable;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // read attributes
        final TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.ExpandableTextView);
        // Attribute defaults: 8 collapsed lines, a 300 ms animation and a starting alpha of 0.7.
        maxCollapsedLines = typedArray.getInt(R.styleable.ExpandableTextView_maxCollapsedLines, MAX_COLLAPSED_LINES);
        animDuration = typedArray.getInt(R.styleable.ExpandableTextView_animDuration, DEFAULT_ANIM_DURATION);
        alphaStart = typedArray.getFloat(R.styleable.ExpandableTextView_animAlphaStart, DEFAULT_ANIM_ALPHA_START);
        expandDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_expandDrawable);
        collapseDrawable = typedArray.getDrawable(R.styleable.ExpandableTextView_collapseDrawable);

        if(expandDrawable == null) {
            expandDrawable = getContext().getResources().getDrawable(R.drawable.ic_expand_small_holo_light, getContext().getTheme());
        }
        if(collapseDrawable == null) {
            collapseDrawable = getContext().getResources().getDrawable(R.drawable.ic_collapse_small_holo_light, getContext().getTheme());
        }


        typedArray.recycle();

        // default visibility to GONE
        setOrientation(LinearLayout.VERTICAL);
        // Kept hidden until setText supplies non-empty text.
        setVisibility(GONE);
    }

    @Override
    public void onFinishInflate() {
        // find views
        textView = findViewById(R.id.expandable_text);
        textView.setOnClickListener(this);

        expandCollapseButton = findViewById(R.id.expand_collapse);
        expandCollapseButton.setImageDrawable(isCollapsed ? expandDrawable : collapseDrawable);
        expandCollapseButton.setOnClickListener(this);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!needsMeasure || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        needsMeasure = false;
        expandCollapseButton.setVisibility(View.GONE);
        // Lifting the line limit makes getLineCount report the full text.
        textView.setMaxLines(Integer.MAX_VALUE);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Short text leaves the button GONE, so onClick ignores clicks and no heights are stored.
        if (textView.getLineCount() <= maxCollapsedLines) {
            return;
        }

        // getLineTop at the line count is the bottom of the last line; adding the compound
        // paddings gives the text view's full height.
        int textHeight = textView.getLayout().getLineTop(textView.getLineCount())
                + textView.getCompoundPaddingTop() + textView.getCompoundPaddingBottom();

        fullHeight = textHeight;

        if (isCollapsed) {
            textView.setMaxLines(maxCollapsedLines);
        }
        expandCollapseButton.setVisibility(View.VISIBLE);

        // Measuring again after clamping the lines gives the collapsed height of the whole view.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // offset between this view's height and the text's height, taken after layout
        if (isCollapsed) {
            // Posted because getHeight values are set only once layout has run, after this measure
            // pass.
            textView.post(new Runnable() {
                @Override
                public void run() {
                    heightOffset = getHeight() - textView.getHeight();
                }
            });

            collapsedHeight = this.getMeasuredHeight();
        }
    }

    /**
     * Returns an empty string when called before inflation has found the text view.
     */
    public CharSequence getText(){
        if(textView == null) {
            return "";
        }

        return textView.getText();
    }

    @Override
    public void onClick(View v) {
        if (expandCollapseButton.getVisibility() != View.VISIBLE) {
            // not ready yet, see onMeasure(...)
            return;
        }

        isCollapsed = !isCollapsed;
        expandCollapseButton.setImageDrawable(isCollapsed ? expandDrawable : collapseDrawable);

        isAnimating = true;

        Animation expandAnimation = isCollapsed ?
                new ExpandAnimation(ExpandableTextView.this, getHeight(), collapsedHeight) :
                new ExpandAnimation(ExpandableTextView.this, getHeight(), fullHeight + getHeight() - textView.getHeight());

        // Keeps the final height applied after the animation finishes.
        expandAnimation.setFillAfter(true);
        expandAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                textView.setAlpha(alphaStart);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs before the listener is told the new state, which is expanded when
                // isCollapsed is false.
                clearAnimation();
                isAnimating = false;
                if (listener != null) {
                    listener.onExpandStateChanged(textView, !isCollapsed);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) { }
        });

        // Stops any running animation so the new one starts from the current height.
        clearAnimation();

        startAnimation(expandAnimation);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // intercept touch events while animating
        return isAnimating;
    }

    public void setOnExpandStateChangeListener(OnExpandStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void setOrientation(int orientation) {
        if (HORIZONTAL == orientation) {
            // The height animation and offsets assume children stacked vertically; the constructor
            // sets VERTICAL, which passes this check.
            throw new IllegalArgumentException("ExpandableTextView only supports Vertical Orientation.");
        }
        super.setOrientation(orientation);
    }

    public void setText(CharSequence text) {
        needsMeasure = true;

        textView.setText(text);
        setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    public interface OnExpandStateChangeListener {
        void onExpandStateChanged(TextView textView, boolean isExpanded);
    }

    /**
     * Animates this view's layout height from startHeight to endHeight, keeping the text's maximum
     * height and alpha in step.
     */
    public class ExpandAnimation extends Animation {
        public final View view;
        public final int startHeight;
        public final int endHeight;

        public ExpandAnimation(View view, int startHeight, int endHeight) {
            this.view = view;
            this.startHeight = startHeight;
            this.endHeight = endHeight;
            setDuration(animDuration);
        }

        @Override
        public void applyTransformation(float interpolatedTime, Transformation transformation) {
            // Linear in the interpolated time: from 300 to 660 at 0.5 gives 480.
            final int newHeight = (int) (startHeight + (endHeight - startHeight) * interpolatedTime);
            textView.setMaxHeight(newHeight - heightOffset);
            // The alpha fades from alphaStart up to 1; the step is skipped when alphaStart is
            // exactly 1.
            if (Float.compare(alphaStart, 1.0f) != 0) {
                textView.setAlpha(alphaStart + interpolatedTime * (1.0f - alphaStart));
            }
            view.getLayoutParams().height = newHeight;
            view.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the framework this animation changes the view's bounds.
            return true;
        }
    }
}
