/*
 * Handles a tap on an author request's activate button by sending an accept or reject POST on the
 * shared InANutshell queue. It routes the reply back to the adapter together with the tapped
 * button and the author.
 */
package app.adapters;

import android.view.View;
import android.widget.Button;

import app.model.AuthorData;
import com.android.volley.Request;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

public class AuthorRequestClickListener implements View.OnClickListener {
    public final SubscriberRequestsAdapter presenter;
    public final AuthorData author;
    public final SubscriberRequestsAdapter.SubscriberRequestViewHolder holder;

    @Override
    public void onClick(View v) {
        SubscriberRequestsAdapter p = AuthorRequestClickListener.this.presenter;
        AuthorData data = AuthorRequestClickListener.this.author;
        // The holder's button is taken at tap time, so the reply acts on this button even if the
        // holder is rebound before the reply arrives.
        Button button = holder.activateButton;

        // Example: an isActive of "True" lowercases to "true", so the command is reject; "false"
        // or any text without "true" gives accept. isActive must not be null.
        String command = data.isActive.toLowerCase().contains("true") ? "reject" : "accept";
        
        // The command chosen here also goes to handleActivationResponse along with the button and
        // the author, so both see the same value.
        AcceptRejectAuthorRequest req = new AcceptRejectAuthorRequest(p, Request.Method.POST, "https://backend.example/requests/accept_reject_author_request/", resp -> p.handleActivationResponse(command, button, resp, data), p::onActivationError, data, command);
        InANutshell.getInstance().addToRequestQueue(req);
    }

    public AuthorRequestClickListener(SubscriberRequestsAdapter presenter, AuthorData author, SubscriberRequestsAdapter.SubscriberRequestViewHolder holder) {
        this.presenter = presenter;
        this.author = author;
        this.holder = holder;
    }

}
