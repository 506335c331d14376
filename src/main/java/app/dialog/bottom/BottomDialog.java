/*
 * Builds and shows a full-width dialog pinned to the bottom of the screen, with an optional title,
 * an optional custom view and optional OK and cancel buttons. Settings are collected on the nested
 * Builder. create() passes the builder to the BottomDialog constructor, which inflates the layout,
 * applies the settings and stores the Dialog back on the builder, then shows it. Button clicks
 * call the given listener with this BottomDialog and dismiss unless autoDismiss is off. dismiss()
 * reaches the Dialog through the builder.
 */
package app.dialog.bottom;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldevik.shrikrupascienceacademy.R;

import java.util.Objects;

public class BottomDialog {
    /**
     * The shared builder holds the live Dialog, so dismiss acts on whichever dialog this builder
     * created last.
     */
    public final Builder builder;

    public ImageView icon;
    public TextView title, content;
    public FrameLayout customView;
    public Button okButton, cancelButton;

    public interface ButtonListener {
        void onClick(BottomDialog dialog);
    }

    public BottomDialog(Builder builder) {
        this.builder = builder;
        TypedValue tv;
        GradientDrawable shape;
        RippleDrawable ripple;

        // The BottomDialogs style is applied to the Dialog here.
        Dialog dialog = new Dialog(builder.context, R.style.BottomDialogs);
        LayoutInflater inflater = LayoutInflater.from(builder.context);
        // Inflated with no parent because the view becomes the dialog's content below.
        View view = inflater.inflate(R.layout.library_bottom_dialog, null);

        this.icon = view.findViewById(R.id.bottomDialog_icon);
        this.title = view.findViewById(R.id.bottomDialog_title);
        this.content = view.findViewById(R.id.bottomDialog_content);
        this.customView = view.findViewById(R.id.bottomDialog_custom_view);
        this.cancelButton = view.findViewById(R.id.bottomDialog_cancel);
        this.okButton = view.findViewById(R.id.bottomDialog_ok);

        // The title margins are applied even when no title is set, and default to 0.
        if (builder.title != null) title.setText(builder.title);
        ((ViewGroup.MarginLayoutParams) title.getLayoutParams()).setMargins(builder.titleMarginLeft, builder.titleMarginTop, builder.titleMarginRight, builder.titleMarginBottom);
        if (builder.customView != null) {
            // A view can have only one parent, so the custom view's old parent is emptied before
            // adding it here.
            if (builder.customView.getParent() != null) {
                ((ViewGroup) builder.customView.getParent()).removeAllViews();
            }
            customView.addView(builder.customView);
            customView.setPadding(builder.paddingLeft, builder.paddingTop, builder.paddingRight, builder.paddingBottom);
        }

        // Each button is made visible only when its text was set.
        if (builder.okText != null) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(builder.okText);
            okButton.setOnClickListener(v -> {
                if (builder.okListener != null) builder.okListener.onClick(this);
                // The listener runs before the dismiss, so it can still use the dialog's views.
                if (builder.autoDismiss) dialog.dismiss();
            });

            // A color of 0 means none was set, and one is then taken from the theme or the
            // colorPrimary resource.
            if (builder.color == 0) {
                tv = new TypedValue();
                if (!builder.context.getTheme().resolveAttribute(R.attr.colorPrimary, tv, true)) {
                    builder.color = tv.data;
                } else {
                    builder.color = androidx.core.content.ContextCompat.getColor(builder.context, R.color.colorPrimary);
                }
            }

            // 2 dp rounded to pixels, e.g. density 2.0 gives (int)(4 + 0.5) = 4 px.
            int radius = (int) (2 * builder.context.getResources().getDisplayMetrics().density + 0.5f);
            tv = new TypedValue();
            int rippleColor;
            if (builder.context.getTheme().resolveAttribute(R.attr.colorControlHighlight, tv, true)) {
                rippleColor = tv.data;
            } else {
                rippleColor = Color.parseColor("#88CCCCCC");
            }
            shape = new GradientDrawable();
            shape.setShape(GradientDrawable.RECTANGLE);
            shape.setCornerRadius(radius);
            shape.setColor(builder.color);
            ripple = new RippleDrawable(ColorStateList.valueOf(rippleColor), shape, null);
        }

        if (builder.cancelText != null) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(builder.cancelText);
            if (builder.cancelTextColor != 0) cancelButton.setTextColor(builder.cancelTextColor);
            cancelButton.setOnClickListener(v -> {
                if (builder.cancelListener != null) builder.cancelListener.onClick(this);
                if (builder.autoDismiss) dialog.dismiss();
            });
        }

        dialog.setContentView(view);
        // Cancelable defaults to true, so back and outside taps close the dialog unless set
        // otherwise.
        dialog.setCancelable(builder.cancelable);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The Dialog is stored but not shown here; create() shows it.
        builder.dialog = dialog;
    }

    /**
     * Safe to call before or after showing; it does nothing when no dialog has been stored.
     */
    public void dismiss() {
        if (builder != null && builder.dialog != null)
            builder.dialog.dismiss();
    }

    public static class Builder {
        public final Context context;
        public Dialog dialog;
        public View customView;
        /**
         * Both default to true in the constructor.
         */
        public boolean autoDismiss, cancelable;

        public CharSequence title, cancelText, okText;
        public ButtonListener cancelListener, okListener;

        /**
         * Holds a resolved color value, not a resource id; 0 means unset.
         */
        public int color;
        public int paddingLeft, paddingRight, paddingTop, paddingBottom;
        public int titleMarginTop, titleMarginLeft, titleMarginRight, titleMarginBottom;
        /**
         * Holds a resolved color; 0 leaves the button's own text color, so a resolved value of 0
         * also counts as unset.
         */
        public int cancelTextColor;

        public Builder(Context context) {
            this.context = context;
            this.autoDismiss = true;
            this.cancelable = true;
        }

        /**
         * Each call builds and shows a new dialog and overwrites the builder's stored Dialog.
         */
        public BottomDialog create() {
            BottomDialog bottomDialog = new BottomDialog(this);
            if (bottomDialog.builder != null && bottomDialog.builder.dialog != null)
                bottomDialog.builder.dialog.show();
            return bottomDialog;
        }

        /**
         * Discards the BottomDialog, so a caller that needs dismiss() should use create().
         */
        public void show() {
            create();
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        public Builder setPaddings(int left, int top, int right, int bottom) {
            paddingLeft = left;
            paddingTop = top;
            paddingRight = right;
            paddingBottom = bottom;
            return this;
        }

        public Builder setOkText(String okText) {
            this.okText = okText;
            return this;
        }

        public Builder setOkListener(ButtonListener okListener) {
            this.okListener = okListener;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelListener(ButtonListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setNegTxtColor(int color) {
            // Takes a color resource id and stores the resolved color.
            this.cancelTextColor = androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), color, null);
            return this;
        }

        public Builder setCustomView(View view) {
            customView = view;
            // Resets all paddings to 0, so setPaddings must come after this call or its values are
            // lost.
            paddingBottom = paddingLeft = paddingRight = paddingTop = 0;
            return this;
        }


        public Builder setTitleColor(int color) {
            androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), color, null);
            return this;
        }


        public Builder setButtonColor(int color) {
            this.color = androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), color, null);
            return this;
        }

        public Builder setMessageColor(int color) {
            androidx.core.content.res.ResourcesCompat.getColor(context.getResources(), color, null);
            return this;
        }

    }

}
