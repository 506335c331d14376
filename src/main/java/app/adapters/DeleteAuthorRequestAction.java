/*
 * Sends the delete POST for one author request when its control is clicked, with
 * DebouncedClickListener calling onDebouncedClick. It hands the reply or the error back to the
 * adapter.
 */
package app.adapters;

import android.view.View;

import app.model.AuthorData;
import app.ui.listener.DebouncedClickListener;
import com.android.volley.Request;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

public class DeleteAuthorRequestAction extends DebouncedClickListener {
    public final SubscriberRequestsAdapter presenter;
    public final AuthorData author;
    public final int position;

    @Override
    public void onDebouncedClick(View v) {
        SubscriberRequestsAdapter p = DeleteAuthorRequestAction.this.presenter;
        AuthorData data = DeleteAuthorRequestAction.this.author;
        // The reply removes this author's row, wherever it stands then. The request itself
        // identifies the author by author.requestId.
        
        DeleteAuthorRequest req = new DeleteAuthorRequest(p, Request.Method.POST, "https://backend.example/requests/delete_author_request/", resp -> p.onDeleteResponse(data, resp), p::onDeleteError, data);
        // The request is queued on the shared InANutshell queue, so the reply comes after this
        // method returns and the adapter's list may have changed by then.
        InANutshell.getInstance().addToRequestQueue(req);
    }

    public DeleteAuthorRequestAction(SubscriberRequestsAdapter presenter, AuthorData author, int position) {
        this.presenter = presenter;
        this.author = author;
        this.position = position;
    }
}
