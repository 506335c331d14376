/*
 * Starts the purchase of the activity's course from the bottom sheet's button. A non-zero price
 * first sends a GET for a subscription and hands the reply to the activity's checkout. A zero
 * price subscribes to the course's messaging topic and sends a charge request whose payment and
 * order ids are both free. Both paths hide the OK button and show the loader first, and every
 * reply or error goes back to a handler on the activity.
 */
package app.course.detail;

import android.view.View;

import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.Course.Activities.CourseDetailActivity;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.firebase.messaging.FirebaseMessaging;
import com.razorpay.Checkout;

import app.dialog.bottom.BottomDialog;

/**
 * Handles the subscribe button of the bottom dialog: paid courses request a
 * subscription before checkout, free courses are charged right away with a
 * free payment and order id.
 */
public class PaymentClickListener implements BottomDialog.ButtonListener {

    public final CourseDetailActivity activity;

    public PaymentClickListener(CourseDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(BottomDialog bottomDialog) {
        // The OK button is hidden at once, so it cannot be tapped again while the request is
        // pending.
        bottomDialog.okButton.setVisibility(View.GONE);
        // price is compared with zero exactly, so any non-zero value, including a negative one,
        // takes the paid path.
        if (activity.price != 0) {
            final Checkout checkout = new Checkout();
            checkout.setImage(R.drawable.logo);
            activity.showLoader();
            String url = "https://platform.example/channel/subscription/?course_id=" + activity.courseId;
            // The subscription response is handed unchanged to openCheckout, and errors go to
            // showPurchaseFailure.
            SubscriptionRequest stringRequestSubscription = new SubscriptionRequest(activity, Request.Method.GET, url,
                    response -> activity.openCheckout(checkout, activity, response),
                    error -> activity.showPurchaseFailure(activity, error));
            // The request is tagged req_payment in the shared queue, apart from the
            // success_payment tag of the free path.
            InANutshell.getInstance().addToRequestQueueWithTag(stringRequestSubscription, "req_payment");
        } else {
            final Checkout buttonCheckOut = new Checkout();
            buttonCheckOut.setImage(R.drawable.logo);
            activity.showLoader();
            // The topic subscription is started before the charge request is queued and does not
            // wait for its result.
            FirebaseMessaging.getInstance().subscribeToTopic(activity.courseId);
            ChargeRequest stringRequestCourseSubscription = new ChargeRequest(activity, Request.Method.GET,
                    "https://platform.example/channel/charge/?course_id=" + activity.courseId + "&payment_id=free&order_id=free",
                    response -> activity.showPurchaseSuccess(activity, response),
                    error -> activity.showPurchaseFailureToast(activity, error));
            InANutshell.getInstance().addToRequestQueueWithTag(stringRequestCourseSubscription, "success_payment");
        }
    }
}
