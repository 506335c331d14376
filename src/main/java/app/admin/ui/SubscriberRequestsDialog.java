/*
 * Fetches pending subscription requests and shows them in a bottom sheet, with the constructor
 * doing all of the work. It inflates the layout, readies the RecyclerView, queues a POST for the
 * requests and then builds the BottomDialog around the same view. When a successful reply is
 * handled, parseRequests turns its requests array into RequestData items, stores them in requests
 * and fills the list with an AdminRequestsAdapter.
 */
package app.admin.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;

import app.adapters.AdminRequestsAdapter;
import app.course.model.RequestData;
import app.dialog.bottom.BottomDialog;
import com.android.volley.Response;
import com.android.volley.Request;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SetTextI18n")
public class SubscriberRequestsDialog {
    public final Context context;
    public final RecyclerView list;

    public SubscriberRequestsDialog(final Context _context){
        // context is assigned first because SubscriberRequestsRequest.getHeaders reads
        // dialog.context.
        context = _context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View attendanceView = inflater.inflate(R.layout.subscriber_requests, null);

        // list is set before the request is built because the response listener fills it.
        list = attendanceView.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(context));

        com.shashank.sony.fancytoastlib.FancyToast.makeText(context, "Getting Subscriber requests!",
                Toast.LENGTH_LONG, com.shashank.sony.fancytoastlib.FancyToast.SUCCESS, false).show();

        SubscriberRequestsRequest courseRequest = new SubscriberRequestsRequest(
                SubscriberRequestsDialog.this,
                Request.Method.POST,
                "https://portal.example/requests/get_subscription_requests_admins/",
                (Response.Listener<String>) response -> {

                    try {
                        Log.d("FirebaseMessaging", "Response stringRequestCourseData -> " + response);
                        JSONObject jsonObject = new JSONObject(response);
                        // A reply with error true leaves the list without an adapter and shows no
                        // message.
                        if (!jsonObject.getBoolean("error")) {
                            requests = parseRequests(jsonObject.getJSONArray("requests"));
                            AdminRequestsAdapter adapter = new AdminRequestsAdapter(requests, context);
                            list.setAdapter(adapter);
                        }
                    } catch (JSONException e) {
                        // A body that is not JSON, or that lacks error or requests, ends here with
                        // an info toast.
                        e.printStackTrace();
                        Log.d("FirebaseMessaging", "stringRequestCourseData Error " + e.getLocalizedMessage());
                        com.shashank.sony.fancytoastlib.FancyToast.makeText(context, "Attendance not available yet," +
                                        " try after some time!",
                                Toast.LENGTH_SHORT, com.shashank.sony.fancytoastlib.FancyToast.INFO, false).show();
                    }
                },
                EmptyErrorListener.INSTANCE);

        InANutshell.getInstance().addToRequestQueue(courseRequest);

        // Options are set as builder fields, and then create() builds the sheet around
        // attendanceView with all padding zero.
        BottomDialog.Builder builder = new BottomDialog.Builder(context);
        builder.title = "Class Details";
        builder.autoDismiss = true;
        builder.customView = attendanceView;
        builder.paddingLeft = 0;
        builder.paddingRight = 0;
        builder.paddingTop = 0;
        builder.paddingBottom = 0;
        builder.create();
    }

    /**
     * Reads id, user_name, user_email, created_on, user_avatar and course_name from each element
     * as strings. The first bad element stops the loop but keeps what was already read: if element
     * 2 of 5 lacks course_name, elements 0 and 1 are returned. An empty array gives an empty list.
     */
    public final ArrayList<RequestData> parseRequests(JSONArray requests) {
        final ArrayList<RequestData> temp = new ArrayList<>();
        try {
            for (int i = 0; i < requests.length(); i++) {
                JSONObject requestJson = requests.getJSONObject(i);
                RequestData request = new RequestData(requestJson.getString("id"),
                        requestJson.getString("user_name"),
                        requestJson.getString("user_email"),
                        requestJson.getString("created_on"),
                        requestJson.getString("user_avatar"));

                request.courseName = requestJson.getString("course_name");

                temp.add(request);
            }
        } catch (JSONException e){
            e.printStackTrace();
        }
        return temp;
    }

    /**
     * Set by the response listener; it stays null until a successful reply arrives.
     */
    public ArrayList<RequestData> requests;
}
