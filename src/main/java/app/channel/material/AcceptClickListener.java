package app.channel.material;

import android.view.View;

/**
 * Sends "accept" for the request at the position fixed when this listener was created.
 */
public class AcceptClickListener implements View.OnClickListener {
    public final SubscriptionRequestAdapter fragment;
    public final int position;

    public AcceptClickListener(SubscriptionRequestAdapter fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        SubscriptionRequestAdapter.respondToRequest(fragment, position, "accept");
    }
}
