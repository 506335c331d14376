package app.channel.material;

import android.view.View;

import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import app.course.model.Subscriber;

/**
 * Deletes the subscriber at the index captured when the row was bound. The reply removes that
 * subscriber's row, wherever it stands then; the adapter's full refresh after each removal keeps
 * later rows' indices current.
 */
public class DeleteSubscriberClickListener implements View.OnClickListener {
    public final SubscriberAdapter adapter;
    public final int position;

    public DeleteSubscriberClickListener(SubscriberAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        // The subscriber is looked up when tapped, not when bound, so it reflects the list as it
        // is at click time.
        Subscriber subscriber = adapter.subscribers.get(position);
        DeleteSubscriberRequest request =
                new DeleteSubscriberRequest(
                        adapter,
                        Request.Method.POST,
                        "https://backend.example/requests/delete_subscriber/",
                        response -> adapter.onDeleteResponse(subscriber, response),
                        adapter::onDeleteError,
                        subscriber
                );
        InANutshell
                .getInstance()
                .addToRequestQueue(request);
    }
}
