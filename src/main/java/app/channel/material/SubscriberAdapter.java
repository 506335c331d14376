/*
 * Shows a course's subscribers in a RecyclerView and lets an authorised user delete them. Each
 * bound row gets a DeleteSubscriberClickListener that holds this adapter and the row's index. The
 * server reply comes back to onDeleteResponse or onDeleteError, which edit the shared subscribers
 * list and refresh every row. The list is held by reference, so changes made here are seen by
 * whoever passed it in, and the reverse.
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

import com.android.volley.VolleyError;
import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;

import app.course.model.Subscriber;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriberAdapter extends RecyclerView.Adapter<SubscriberAdapter.SubscriberViewHolder> {
    /**
     * Set once from the constructor's hasAuthority flag. It only ever makes the delete button
     * visible; otherwise the layout's own visibility applies.
     */
    public final boolean showDeleteButton;
    public ArrayList<Subscriber> subscribers;
    public final Context context;

    public SubscriberAdapter(ArrayList<Subscriber> subscribers, Context context, boolean hasAuthority) {
        this.subscribers = subscribers;
        this.context=context;
        showDeleteButton=hasAuthority;
    }

    public static class SubscriberViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView batchTitle;
        public final TextView price;
        public final ImageView avatar;
        public final TextView subscribedOn;
        public final Button deleteButton;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public SubscriberViewHolder(View itemView){
            super(itemView);
            avatar=itemView.findViewById(R.id.imageview_subscriber_avatar);
            name=itemView.findViewById(R.id.textview_subscriber_name);
            batchTitle=itemView.findViewById(R.id.textview_batch_title);
            price=itemView.findViewById(R.id.textview_price_paid);
            subscribedOn=itemView.findViewById(R.id.textview_subscribed_on);
            deleteButton = itemView.findViewById(R.id.delete_btn);
        }
    }
    @NonNull
    @Override
    public SubscriberViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.subscriber_item, parent, false);
        return new SubscriberViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(@NonNull SubscriberViewHolder viewHolder, int i) {
        Subscriber subscriber = subscribers.get(i);
        Picasso.get()
                .load(subscriber.userAvatar)
                .into(viewHolder.avatar,null);
        viewHolder.name.setText(subscriber.userName);

        if(showDeleteButton)
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
        // The listener keeps this bind index i, not the subscriber, and looks the subscriber up
        // when clicked. This holds because every removal calls notifyDataSetChanged, which rebinds
        // rows with their new indices.
        viewHolder.deleteButton.setOnClickListener(new DeleteSubscriberClickListener(this,i));

        // A missing batch arrives as the text "null" and is shown as "No Batch". A real Java null
        // here would throw.
        viewHolder.batchTitle.setText(subscriber.batchTitle.equals("null") ?
                "No Batch" :
                subscriber.batchTitle);
        // A price that is exactly one space is shown as is. Any other value gets " INR" appended,
        // so "500" becomes "500 INR" and an empty string becomes " INR".
        viewHolder.price.setText(!subscriber.pricePaid.equals(" ") ? (new StringBuilder().append(subscriber.pricePaid).append(" INR")).toString() : subscriber.pricePaid);
        viewHolder.subscribedOn.setText(subscriber.formattedSubscribedOn());
    }



    @Override
    public int getItemCount() {
        return subscribers.size();
    }

    /**
     * Handles the delete response for the subscriber. Its row is removed only when "error" is
     * false. A missing or malformed field ends in the generic failure toast and keeps the row.
     */
    public void onDeleteResponse(Subscriber subscriber, String response) {
        String TAG = "FirebaseMessaging";
        try {
            JSONObject jsonResp = new JSONObject(response);
            Toast toast;
            if(!jsonResp.getBoolean("error")){
                // Removes by element with ArrayList.remove(Object), so an earlier deletion that
                // shifted indices does not remove the wrong row. If the subscriber is already
                // gone, nothing is removed but the success toast still shows.
                subscribers.remove(subscriber);
                notifyDataSetChanged();
                toast=FancyToast.makeText(context, jsonResp.getString("message"),Toast.LENGTH_LONG, FancyToast.SUCCESS,false);
            }else
                toast=FancyToast.makeText(context, jsonResp.getString("message"),Toast.LENGTH_LONG, FancyToast.ERROR,false);
            toast.show();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "stringRequestCourseData Error " + e.getLocalizedMessage());
            FancyToast.makeText(context, "Something went wrong!",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
        }
    }

    /**
     * Any Volley failure leaves the list untouched and shows the generic toast. No reply body is
     * parsed.
     */
    public void onDeleteError(VolleyError error) {
        FancyToast.makeText(context, "Something went wrong!",Toast.LENGTH_LONG, FancyToast.ERROR,false).show();
    }
}
