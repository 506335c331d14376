/*
 * Click handler that passes its stored adapter and row position to
 * SubscriptionRequestAdapter.respondToRequest with the "reject" command; the position is fixed
 * when the listener is built.
 */
package app.channel.material;

import android.view.View;

public class RejectClickListener implements View.OnClickListener {
    public final SubscriptionRequestAdapter adapter;
    public final int position;

    public RejectClickListener(SubscriptionRequestAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        SubscriptionRequestAdapter.respondToRequest(adapter, position, "reject");
    }
}
