package app.course.ui;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import app.course.selection.MultiSelectDialog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Sends the ids picked in the remove dialog to the remove endpoint. The response goes to
 * onSubscribersRemoved, which dismisses the details dialog.
 */
public class RemoveSubscribersListener implements MultiSelectDialog.SelectionListener {
    public final BatchDetailsView batchDetails;

    public RemoveSubscribersListener(BatchDetailsView batchDetails) {
        this.batchDetails = batchDetails;
    }


    @Override
    public void onSelected(ArrayList<Integer> selectedIds) {
        // Ids are put in the order of selectedIds.
        JSONArray subscribers = new JSONArray();
        for (int i = 0; i < selectedIds.size(); i++) {
            subscribers.put(selectedIds.get(i));
        }

        StringRequest removeSubscribersStringRequest = new RemoveSubscribersRequest(batchDetails,
                Request.Method.POST, "https://api.example/channel/remove_subscribers_to_batch/",
                batchDetails::onSubscribersRemoved, QuietErrorListener.INSTANCE, subscribers);
        // Adding request to request queue
        InANutshell.getInstance().addToRequestQueue(removeSubscribersStringRequest);
    }

    /**
     * Cancelling only logs; no request is sent and the batch is unchanged.
     */
    @Override
    public void onCancelled() {
        Log.d("FirebaseMessaging", "Dialog cancelled");
    }
}
