// Stand-in for Lovely Dialog's text input dialog (com.yarolegovich.lovelydialog, not served by Maven
// Central): the base dialog with an input field; Confirm passes the text to its listener only when the
// input filter accepts it, otherwise the error message is shown and the dialog stays open.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

public class LovelyTextInputDialog extends AbsLovelyDialog<LovelyTextInputDialog> {

    public interface OnTextInputConfirmListener {
        void onTextInputConfirmed(String text);
    }

    public interface TextFilter {
        boolean check(String text);
    }

    private final EditText inputField;
    private final TextView errorMessage;
    private TextFilter filter;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private String confirmText;
    private OnTextInputConfirmListener confirmListener;

    public LovelyTextInputDialog(Context context) {
        super(context);
        inputField = new EditText(context);
        content.addView(inputField);
        errorMessage = new TextView(context);
        errorMessage.setTextColor(Color.RED);
        errorMessage.setVisibility(View.GONE);
        content.addView(errorMessage);
    }

    public LovelyTextInputDialog setConfirmButton(String text, OnTextInputConfirmListener listener) {
        confirmText = text;
        confirmListener = listener;
        return this;
    }

    public LovelyTextInputDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public LovelyTextInputDialog setInputFilter(String errorMessage, TextFilter filter) {
        this.filter = filter;
        this.errorMessage.setText(errorMessage);
        return this;
    }

    public LovelyTextInputDialog setInitialInput(String text) {
        inputField.setText(text);
        return this;
    }

    @Override
    public android.app.Dialog create() {
        if (buttons.getChildCount() == 0) {
            if (negativeText != null) addClosingButton(negativeText, negativeListener);
            if (confirmText != null) {
                addButton(confirmText).setOnClickListener(v -> {
                    String text = inputField.getText().toString();
                    if (filter != null && !filter.check(text)) {
                        // The error stays visible after later edits until the dialog closes; the
                        // library's dialog hides it again as soon as the input text changes.
                        errorMessage.setVisibility(View.VISIBLE);
                        return;
                    }
                    if (confirmListener != null) confirmListener.onTextInputConfirmed(text);
                    dialog.dismiss();
                });
            }
        }
        return dialog;
    }
}
