package app.adapters;

import android.view.View;

import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import app.course.model.Subscriber;

/**
 * Deletes the subscriber at the bound position on the server. The reply goes back to the owner
 * adapter, which removes that subscriber's row.
 */
public class DeleteSubscriberClickListener implements View.OnClickListener {
    public final SubscriberAdapter owner;
    public final int position;

    public DeleteSubscriberClickListener(SubscriberAdapter owner, int position) {
        this.owner = owner;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // Looked up by index when clicked, not held from bind time.
        final Subscriber subscriber = owner.subscribers.get(position);
        final DeleteSubscriberRequest request = new DeleteSubscriberRequest(owner, Request.Method.POST,
                "https://backend.example/requests/delete_subscriber_admins/",
                response -> {
                    owner.onDeleteResponse(subscriber, response);
                }, error -> {
            owner.onDeleteError(error);
        }, subscriber);

        InANutshell.getInstance().addToRequestQueue(request);
    }
}
