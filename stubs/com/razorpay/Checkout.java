// Stand-in for Razorpay's Checkout (com.razorpay:checkout): the served one needs the merchant's API key, which this
// project may not make, and the payment service can't be had. open() takes the order and answers unpaid: the
// activity, a PaymentResultListener, hears onPaymentError as when the buyer closes the checkout.
package com.razorpay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Checkout {
    public static final int PAYMENT_CANCELED = 0;

    public void setImage(int drawable) {
    }

    public void open(Activity activity, JSONObject options) {
        if (activity instanceof PaymentResultListener) {
            new Handler(Looper.getMainLooper()).post(() -> ((PaymentResultListener) activity)
                    .onPaymentError(PAYMENT_CANCELED, "No payment taken for " + options.optString("order_id")));
        }
    }
}
