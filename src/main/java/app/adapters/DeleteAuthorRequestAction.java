package app.adapters;

import android.view.View;

import app.model.AuthorData;
import app.ui.listener.DebouncedClickListener;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

/**
 * Debounced so that fast repeat taps do not queue duplicate delete requests.
 */
public class DeleteAuthorRequestAction extends DebouncedClickListener {
    public final SubscriberRequestsAdapter presenter;
    public final AuthorData author;
    public final int authorId;

    @Override
    public void onDebouncedClick(View v) {
        SubscriberRequestsAdapter p = DeleteAuthorRequestAction.this.presenter;
        AuthorData data = DeleteAuthorRequestAction.this.author;
        // authorId goes to onDeleteResponse in the position slot. The request itself identifies
        // the author by author.requestId.
        int pos = authorId;
        
        DeleteAuthorRequest req = new DeleteAuthorRequest(p, 1, "https://backend.example/requests/delete_author_request/", resp -> p.onDeleteResponse(pos, resp), p::onDeleteError, data);
        InANutshell.getInstance().addToRequestQueue(req);
    }

    public DeleteAuthorRequestAction(SubscriberRequestsAdapter presenter, AuthorData author, int authorId) {
        this.presenter = presenter;
        this.author = author;
        this.authorId = authorId;
    }
}
