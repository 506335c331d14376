// Stand-in for FancyToast (com.shashank.sony.fancytoastlib, not served by Maven Central): a Toast whose
// text sits on a rounded background coloured by the type; the type constants stay non-final ints.
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

public class FancyToast {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;
    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    /**
     * The library also has a CONFUSING type with its own style. This stub has no such constant,
     * and colorOf gives every type outside the first four the grey background.
     */
    public static int SUCCESS = 1;
    public static int WARNING = 2;
    public static int ERROR = 3;
    public static int INFO = 4;
    public static int DEFAULT = 5;

    public static Toast makeText(Context context, CharSequence message, int duration, int type, boolean androidIcon) {
        float density = context.getResources().getDisplayMetrics().density;
        TextView text = new TextView(context);
        text.setText(message);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (12 * density);
        text.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(8 * density);
        background.setColor(colorOf(type));
        text.setBackground(background);
        if (androidIcon) {
            Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
            int size = (int) (16 * density);
            icon.setBounds(0, 0, size, size);
            text.setCompoundDrawables(icon, null, null, null);
            text.setCompoundDrawablePadding(pad / 2);
        }
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(text);
        return toast;
    }

    private static int colorOf(int type) {
        if (type == SUCCESS) return Color.parseColor("#388E3C");
        if (type == WARNING) return Color.parseColor("#F57C00");
        if (type == ERROR) return Color.parseColor("#D32F2F");
        if (type == INFO) return Color.parseColor("#1976D2");
        return Color.parseColor("#424242");
    }
}
