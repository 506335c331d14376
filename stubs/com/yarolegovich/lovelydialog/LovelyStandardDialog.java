// Stand-in for Lovely Dialog's standard dialog (com.yarolegovich.lovelydialog, not served by Maven
// Central): the base dialog with a negative and a positive button, each closing it after its listener.
package com.yarolegovich.lovelydialog;

import android.content.Context;
import android.view.View;

public class LovelyStandardDialog extends AbsLovelyDialog<LovelyStandardDialog> {

    private String negativeText;
    private View.OnClickListener negativeListener;
    private String positiveText;
    private View.OnClickListener positiveListener;

    public LovelyStandardDialog(Context context) {
        super(context);
    }

    public LovelyStandardDialog setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public LovelyStandardDialog setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        return setNegativeButton(context.getString(textRes), listener);
    }

    @Override
    public android.app.Dialog create() {
        if (buttons.getChildCount() == 0) {
            if (negativeText != null) addClosingButton(negativeText, negativeListener);
            if (positiveText != null) addClosingButton(positiveText, positiveListener);
        }
        return dialog;
    }
}
