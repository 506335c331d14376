/*
 * RecyclerView adapter that lists pending subscription requests for an admin, each with an avatar,
 * name, email, date, course and accept and reject buttons. onBindViewHolder fills a row and
 * attaches an AcceptClickListener and a RejectClickListener that hold the row's index. Both
 * listeners call the static sendAcceptReject, which queues an AcceptRejectRequest. When the server
 * reports success, the reply removes that request from the shared list and rebinds every row. The
 * requests list is the one the caller passed in, so these removals also show in the caller's list.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;

import app.course.model.RequestData;
import app.util.ViewUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminRequestsAdapter extends RecyclerView.Adapter {
    /**
     * Stored as passed, not copied, so removals made by replies change the caller's list too.
     */
    public ArrayList<RequestData> requests;
    /**
     * Used for toasts and, through AcceptRejectRequest, for the auth headers.
     */
    public final Context context;

    public AdminRequestsAdapter(ArrayList<RequestData> requests, Context context) {
        this.requests = requests;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewUtils.inflate(parent, R.layout.subscriber_requests_item_admin, parent, false);
        return new AdminRequestViewHolder(v);
    }

    /**
     * position is read only once, to pick the request object. Everything after that, including the
     * removal, works on that object. command is sent unchanged as the "command" field.
     */
    public static void sendAcceptReject(final AdminRequestsAdapter adapter, final int position, final String command) {

        // position must lie within 0 to size minus 1 when the button is clicked, or get throws.
        final RequestData request = adapter.requests.get(position);

        final AcceptRejectRequest acceptRejectRequest = new AcceptRejectRequest(adapter, Request.Method.POST,
                "https://backend.example/requests/accept_reject_subscription_request_admins/",
                response -> {

                    Toast t;

                    try {
                        // A reply that is not JSON, or that lacks a usable "error" flag or a
                        // "message" string, throws and ends in the generic toast below.
                        JSONObject object = new JSONObject(response);
                        if (!object.getBoolean("error")) {
                            // Removal goes by the request object, wherever it stands now, since
                            // replies to other rows may have shifted the positions meanwhile.
                            adapter.requests.remove(request);
                            // A full refresh rebinds every row, so each row gets new click
                            // listeners holding its current index. For example, removing row 0 of
                            // 3 rebinds the former row 2 at index 1.
                            adapter.notifyDataSetChanged();
                            t = FancyToast.makeText(adapter.context, object.getString("message"), Toast.LENGTH_LONG,
                                    FancyToast.SUCCESS, false);
                        } else {
                            t = FancyToast.makeText(adapter.context, object.getString("message"),
                                    Toast.LENGTH_LONG, FancyToast.ERROR, false);
                        }

                        // Either branch shows the server's message: success style if the request
                        // was removed, error style if the list was kept.
                        t.show();
                    } catch (JSONException e) {
                        Log.d("FirebaseMessaging", ViewUtils.errorBuilder(e, "stringRequestCourseData Error ")
                                .append(e.getLocalizedMessage())
                                .toString());
                        Toast toast = FancyToast.makeText(adapter.context, "Something went wrong!",
                                Toast.LENGTH_LONG, FancyToast.ERROR, false);
                        toast.show();
                    }
                }, error -> {
            // Network or HTTP failure: the list is kept and only a generic toast is shown.
            Toast toast = FancyToast.makeText(adapter.context, "Something went wrong!",
                    Toast.LENGTH_LONG, FancyToast.ERROR, false);
            toast.show();
        }, request, command);

        // The call returns at once and the reply arrives later. Two clicks on the same row send
        // two requests.
        InANutshell.getInstance().addToRequestQueue(acceptRejectRequest);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // The cast holds because onCreateViewHolder only creates this holder type.
        AdminRequestViewHolder holder = (AdminRequestViewHolder) viewHolder;
        final RequestData request = requests.get(i);

        holder.nameText.setText(request.name);
        holder.subscribedOnText.setText(request.subscribedOn);
        holder.emailText.setText(request.email);
        holder.courseNameText.setText(request.courseName);

        // Picasso fills the avatar asynchronously. No callback is given.
        Picasso.get().load(request.avatarUrl).into(holder.avatarImage, null);

        // New listeners are made on every bind, so they always carry the index of the latest bind.
        holder.acceptButton.setOnClickListener(new AcceptClickListener(this, i));
        holder.rejectButton.setOnClickListener(new RejectClickListener(this, i));
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Looks up each row's views once, so binding only sets their content.
     */
    public static class AdminRequestViewHolder extends RecyclerView.ViewHolder {
        public final Button acceptButton;
        public final TextView nameText;
        public final TextView emailText;
        public final ImageView avatarImage;
        public final TextView subscribedOnText;
        public final TextView courseNameText;
        public final Button rejectButton;

        public AdminRequestViewHolder(View view) {
            super(view);

            acceptButton = view.findViewById(R.id.button_accept_requests);

            nameText = view.findViewById(R.id.textview_subscriber_name);
            emailText = view.findViewById(R.id.textview_user_email);
            avatarImage = view.findViewById(R.id.imageview_subscriber_avatar);
            subscribedOnText = view.findViewById(R.id.textview_subscribed_on);
            courseNameText = view.findViewById(R.id.textview_course_name);
            rejectButton = view.findViewById(R.id.button_reject_requests);
        }
    }
}
