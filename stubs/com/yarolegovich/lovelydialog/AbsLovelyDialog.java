// Stand-in for Lovely Dialog's base builder (com.yarolegovich.lovelydialog, not served by Maven Central):
// an AlertDialog with a coloured header holding an icon, then title, message, the subclass's content and
// a row of buttons.
package com.yarolegovich.lovelydialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

@SuppressWarnings("unchecked")
public abstract class AbsLovelyDialog<T extends AbsLovelyDialog> {

    protected final Context context;
    protected final AlertDialog dialog;
    protected final LinearLayout dialogView;
    protected final LinearLayout header;
    protected final ImageView iconView;
    protected final TextView titleView;
    protected final TextView messageView;
    protected final LinearLayout content;
    protected final LinearLayout buttons;

    public AbsLovelyDialog(Context context) {
        this.context = context;
        int pad = dp(16);
        dialogView = new LinearLayout(context);
        dialogView.setOrientation(LinearLayout.VERTICAL);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.setPadding(pad, pad, pad, pad);
        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        header.addView(iconView, new LinearLayout.LayoutParams(dp(48), dp(48)));
        dialogView.addView(header);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(pad, pad, pad, 0);
        titleView.setVisibility(View.GONE);
        dialogView.addView(titleView);
        messageView = new TextView(context);
        messageView.setPadding(pad, dp(8), pad, 0);
        messageView.setVisibility(View.GONE);
        dialogView.addView(messageView);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, 0, pad, 0);
        dialogView.addView(content);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(dp(8), dp(8), dp(8), dp(8));
        dialogView.addView(buttons);
        dialog = new AlertDialog.Builder(context).setView(dialogView).create();
    }

    public T setIcon(int iconRes) {
        iconView.setVisibility(View.VISIBLE);
        iconView.setImageResource(iconRes);
        return (T) this;
    }

    public T setTitle(CharSequence title) {
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
        return (T) this;
    }

    public T setMessage(CharSequence message) {
        messageView.setVisibility(View.VISIBLE);
        messageView.setText(message);
        return (T) this;
    }

    public T setTopColorRes(int colorRes) {
        header.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        return (T) this;
    }

    public Dialog create() {
        return dialog;
    }

    public Dialog show() {
        create();
        dialog.show();
        return dialog;
    }

    protected Button addButton(String text) {
        Button button = new Button(context, null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        buttons.addView(button);
        return button;
    }

    /** A button that runs the listener (if any) and then closes the dialog. */
    protected void addClosingButton(String text, final View.OnClickListener listener) {
        addButton(text).setOnClickListener(v -> {
            if (listener != null) listener.onClick(v);
            dialog.dismiss();
        });
    }

    protected int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }
}
