// Stand-in for Razorpay's PaymentResultListener (com.razorpay:checkout): how the checkout reports to the activity
// that opened it.
package com.razorpay;

public interface PaymentResultListener {
    void onPaymentSuccess(String paymentId);

    void onPaymentError(int code, String description);
}
