package app.course.ui;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;

import app.course.selection.MultiSelectDialog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Sends the ids picked in the add dialog to the add endpoint. The response goes to
 * onSubscribersAdded, which dismisses the details dialog.
 */
public class AddSubscribersListener implements MultiSelectDialog.SelectionListener {
    public final BatchDetailsView batchDetails;

    public AddSubscribersListener(BatchDetailsView batchDetails) {
        this.batchDetails = batchDetails;
    }


    @Override
    public void onSelected(ArrayList<Integer> selectedIds) {
        // Ids are put in the order of selectedIds.
        JSONArray subscribers = new JSONArray();
        for (int i = 0; i < selectedIds.size(); i++) {
            subscribers.put(selectedIds.get(i));
        }

        StringRequest addSubscribersStringRequest = new AddSubscribersRequest(batchDetails,
                Request.Method.POST, "https://api.example/channel/add_subscribers_to_batch/",
                batchDetails::onSubscribersAdded, DroppingErrorListener.INSTANCE, subscribers);
        // Adding request to request queue
        InANutshell.getInstance().addToRequestQueue(addSubscribersStringRequest);
    }

    /**
     * Cancelling only logs; no request is sent and the batch is unchanged.
     */
    @Override
    public void onCancelled() {
        Log.d("FirebaseMessaging", "Dialog cancelled");
    }
}
