// Stand-in for CountryCodePicker (com.hbb20, not served by Maven Central): shows the selected calling code
// (India +91 by default); a tap opens a list of a few countries to choose from. The registered
// carrier-number field is formatted for the selected country as it is typed.
package com.hbb20;

import android.app.AlertDialog;
import android.content.Context;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.TextView;

public class CountryCodePicker extends TextView {

    /**
     * Only these ten countries can be chosen, unlike the library, which lists every country.
     */
    private static final String[] NAMES = {"India", "United States", "United Kingdom", "United Arab Emirates",
            "Canada", "Australia", "Nepal", "Bangladesh", "Sri Lanka", "Singapore"};
    private static final String[] ISO = {"IN", "US", "GB", "AE", "CA", "AU", "NP", "BD", "LK", "SG"};
    private static final String[] CODES = {"91", "1", "44", "971", "1", "61", "977", "880", "94", "65"};

    private int selected = 0;
    private EditText carrierNumberEditText;
    private PhoneNumberFormattingTextWatcher formatter;

    public CountryCodePicker(Context context) {
        super(context);
        init();
    }

    /**
     * The picker's own XML attributes, such as a default country, are not read here, unlike the
     * library.
     */
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CountryCodePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER_VERTICAL);
        setOnClickListener(v -> {
            String[] items = new String[NAMES.length];
            for (int i = 0; i < NAMES.length; i++) items[i] = NAMES[i] + " (+" + CODES[i] + ")";
            new AlertDialog.Builder(getContext())
                    .setItems(items, (dialog, which) -> select(which))
                    .show();
        });
        select(0);
    }

    private void select(int index) {
        selected = index;
        setText("+" + CODES[index] + " \u25BE");
        if (carrierNumberEditText != null) {
            if (formatter != null) carrierNumberEditText.removeTextChangedListener(formatter);
            formatter = new PhoneNumberFormattingTextWatcher(ISO[index]);
            carrierNumberEditText.addTextChangedListener(formatter);
        }
    }

    public void setEditText_registeredCarrierNumber(EditText editText) {
        carrierNumberEditText = editText;
        select(selected);
    }

    public String getSelectedCountryCodeWithPlus() {
        return "+" + CODES[selected];
    }
}
