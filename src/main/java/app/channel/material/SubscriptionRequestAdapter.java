/*
 * Lists pending subscription requests with accept and reject buttons and sends an answer to the
 * server. Each bound row gets an AcceptClickListener and a RejectClickListener that hold this
 * adapter and the row index. respondToRequest turns an index and an action into a CommandRequest
 * on the shared Volley queue. Its reply removes that request from the shared list and refreshes
 * all rows.
 */
package app.channel.material;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.jaldevik.shrikrupascienceacademy.Base.InANutshell;
import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;

import app.course.model.RequestData;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionRequestAdapter extends RecyclerView.Adapter<SubscriptionRequestAdapter.RequestViewHolder> {
    public final Context context;
    /**
     * Held by reference. Rows are removed from it only after a successful server reply.
     */
    public ArrayList<RequestData> requests;

    public SubscriptionRequestAdapter(ArrayList<RequestData> requests, Context context, String courseId) {
        this.requests = requests;
        this.context=context;
    }

    @NonNull
    @Override
    public RequestViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscriber_requests_item, parent, false);
        return new RequestViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull RequestViewHolder viewHolder, int i) {
        RequestData request = requests.get(i);
        viewHolder.name.setText(request.name);
        viewHolder.subscribedOn.setText(request.subscribedOn);
        viewHolder.email.setText(request.email);
        Picasso.get()
                .load(request.avatarUrl)
                .into(viewHolder.avatar,null);
        // Both listeners keep the bind index i, which stays correct only because every removal
        // triggers a full rebind.
        viewHolder.acceptButton.setOnClickListener(new AcceptClickListener(this,i));
        viewHolder.rejectButton.setOnClickListener(new RejectClickListener(this,i));
    }

    /**
     * Looks up the request by index once, when called, and keeps that object for the reply
     * handler, so the later removal acts on the same item even if the list changed in between. The
     * index must be in range at call time, or ArrayList.get throws IndexOutOfBoundsException.
     * action is passed to CommandRequest untouched.
     */
    public static void respondToRequest(SubscriptionRequestAdapter adapter, int position, String action) {
        RequestData request = adapter.requests.get(position);
        CommandRequest commandRequest =
                new CommandRequest(
                        adapter,
                        Request.Method.POST,
                        "https://backend.example/requests/accept_reject_subscription_request/",
                        response ->{
                            String TAG = "FirebaseMessaging";
                            try {
                                // The reply must be JSON with a boolean "error" and a string
                                // "message". A missing field or non-JSON text lands in the catch,
                                // which keeps the row and shows the generic toast.
                                JSONObject jsonResp = new JSONObject(response);
                                Toast toast;
                                if(!jsonResp.getBoolean("error")){
                                    // The row is removed only on success, by its item, as another
                                    // reply may have shifted its index; the full refresh below rebinds every row
                                    // and later rows get listeners with their shifted indices.
                                    adapter.requests.remove(request);
                                    adapter.notifyDataSetChanged();
                                    toast=FancyToast.makeText(adapter.context, jsonResp.getString("message"),Toast.LENGTH_LONG, FancyToast.SUCCESS,false);
                                }else
                                    toast=FancyToast.makeText(adapter.context, jsonResp.getString("message"),Toast.LENGTH_LONG, FancyToast.ERROR,false);
                                toast.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.d(TAG, "stringRequestCourseData Error " + e.getLocalizedMessage());
                                FancyToast.makeText(adapter.context, "Something went wrong!",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
                            }
                        },
                        error -> FancyToast.makeText(adapter.context, "Something went wrong!",Toast.LENGTH_LONG, FancyToast.ERROR,false).show(),
                        request,
                        action
                );
        // The request is only queued here. The reply arrives later on the main thread, where
        // Volley delivers responses, so the list is always edited on the UI thread.
        InANutshell
                .getInstance()
                .addToRequestQueue(commandRequest);
    }

    @Override
    public int getItemCount() {
        return requests.size();
    }

    /**
     * Row views are looked up once per holder and reused when RecyclerView recycles the row.
     */
    public static class RequestViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView subscribedOn;
        public final TextView email;
        public final ImageView avatar;
        public final Button acceptButton;
        public final Button rejectButton;

        public RequestViewHolder(@NonNull View itemView){
            super(itemView);
            acceptButton=itemView.findViewById(R.id.button_accept_requests);
            name=itemView.findViewById(R.id.textview_subscriber_name);
            email=itemView.findViewById(R.id.textview_user_email);
            avatar=itemView.findViewById(R.id.imageview_subscriber_avatar);
            subscribedOn=itemView.findViewById(R.id.textview_subscribed_on);
            rejectButton=itemView.findViewById(R.id.button_reject_requests);
        }
    }
}
