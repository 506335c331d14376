/*
 * Shows a bottom sheet listing pending subscription requests for one course. The constructor
 * inflates the list, queues a SubscriptionRequestsRequest that reads courseId and context back
 * from this object, and shows the sheet at once. The reply callback parses the requests array and
 * installs a SubscriptionRequestAdapter, which is given the context and course id. Until a
 * successful reply arrives, the list has no adapter and stays empty.
 */
package app.course.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.channel.material.SubscriptionRequestAdapter;
import app.course.model.RequestData;
import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import app.dialog.bottom.BottomDialog;
import com.shashank.sony.fancytoastlib.FancyToast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionRequestsDialog {
    public final RecyclerView requestsList;
    /**
     * Replaced by each successful reply; null until the first one.
     */
    public ArrayList<RequestData> requests;
    public final Context context;
    public final String courseId;

    @SuppressLint("SetTextI18n")
    public SubscriptionRequestsDialog(Context context, String courseId) {
        this.context = context;
        this.courseId = courseId;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams") View view = layoutInflater.inflate(R.layout.subscriber_requests, null);

        requestsList = view.findViewById(R.id.list);

        requestsList.setLayoutManager(new LinearLayoutManager(context));

        FancyToast.makeText(this.context, "Getting Subscriber requests!", Toast.LENGTH_LONG, FancyToast.SUCCESS, false).show();

        // The fields are assigned before this line because the request's overrides read them when
        // it is sent.
        SubscriptionRequestsRequest request = new SubscriptionRequestsRequest(this, Request.Method.POST, "https://lms.example/requests/get_subscription_requests/",
                response -> {
                    try {
                        Log.d("FirebaseMessaging", "Response stringRequestCourseData -> " + response);
                        JSONObject jsonResponse = new JSONObject(response);
                        boolean error = jsonResponse.getBoolean("error");
                        // An error reply leaves the list without an adapter and shows nothing.
                        if (!error) {
                            JSONArray jsonArray = jsonResponse.getJSONArray("requests");
                            requests = parseRequests(jsonArray);
                            SubscriptionRequestAdapter activeRequestsAdapter = new SubscriptionRequestAdapter(requests,this.context, this.courseId);
                            requestsList.setAdapter(activeRequestsAdapter);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
                        // Shown for any reply that is not a JSON object with both error and
                        // requests fields.
                        FancyToast.makeText(this.context, "Attendance not available yet, try after some time!", Toast.LENGTH_SHORT, FancyToast.INFO, false).show();
                    }
                }, IgnoringErrorListener.INSTANCE);
        InANutshell.getInstance().addToRequestQueue(request);

        //Assign dialog contents
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        builder.title = "Class Details";
        builder.cancelable = true;
        builder.customView = view;
        builder.titleMarginTop = 0;
        builder.titleMarginLeft = 0;
        builder.titleMarginRight = 0;
        builder.titleMarginBottom = 0;
        builder.show();
    }


    /**
     * Stops at the first entry missing any of the five fields and returns what was parsed before
     * it. An empty array gives an empty list.
     */
    public final ArrayList<RequestData> parseRequests(JSONArray jsonArray) {
        ArrayList<RequestData> requestList = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                RequestData requestData = new RequestData(jsonObject.getString("id"), jsonObject.getString("user_name"),
                        jsonObject.getString("user_email"), jsonObject.getString("created_on"),
                        jsonObject.getString("user_avatar"));
                requestList.add(requestData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requestList;
    }
}
