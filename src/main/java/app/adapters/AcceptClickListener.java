/*
 * Click handler for a row's accept button. It passes the adapter and the row index fixed at bind
 * time to sendAcceptReject with the command "accept".
 */
package app.adapters;

import android.view.View;

public class AcceptClickListener implements View.OnClickListener {
    public final AdminRequestsAdapter adapter;
    public final int position;

    public AcceptClickListener(AdminRequestsAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        AdminRequestsAdapter.sendAcceptReject(adapter, position, "accept");
    }
}
