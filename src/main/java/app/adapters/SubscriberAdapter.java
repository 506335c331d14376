/*
 * RecyclerView adapter that lists subscribers with avatar, name, batch title, price paid and
 * subscription date. Each row's delete button gets a DeleteSubscriberClickListener holding the
 * row's index. That listener queues a DeleteSubscriberRequest and passes the reply back to
 * onDeleteResponse or onDeleteError here. On success the subscriber is removed from the caller's
 * own list and every row is rebound. Whether the delete button is shown is fixed for the adapter's
 * lifetime by deleteVisible.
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

import com.android.volley.VolleyError;
import com.jaldevik.shrikrupascienceacademy.R;
import com.shashank.sony.fancytoastlib.FancyToast;
import com.squareup.picasso.Picasso;

import app.course.model.Subscriber;
import app.util.ViewUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriberAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list itself, stored without copying. onDeleteResponse removes from it.
     */
    public ArrayList<Subscriber> subscribers;
    public final Context context;
    /**
     * Only ever makes the delete button visible and never hides it. The flag is fixed per adapter,
     * so a recycled holder cannot show the button when this adapter's flag is false.
     */
    public final boolean deleteVisible;

    public SubscriberAdapter(ArrayList<Subscriber> subscribers, Context context, boolean deleteVisible) {
        this.subscribers = subscribers;
        this.context = context;
        this.deleteVisible = deleteVisible;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewUtils.inflate(parent, R.layout.subscriber_item, parent, false);
        return new SubscriberViewHolder(v);
    }

    /**
     * Called with the subscriber that was deleted. On success its row is removed, wherever it
     * stands now, and the server's message shown. On a server error the message is shown and the
     * list kept. A missing "error" or "message" key lands in the catch.
     */
    public void onDeleteResponse(Subscriber subscriber, String response) {
        Toast t;
        try {
            JSONObject object = new JSONObject(response);
            if (!object.getBoolean("error")) {
                subscribers.remove(subscriber);
                // Rebinding every row gives each one a new listener holding its current index. For
                // example, after row 0 of 3 goes, the former row 2 is bound at index 1.
                notifyDataSetChanged();
                t = FancyToast.makeText(context, object.getString("message"), Toast.LENGTH_LONG,
                        FancyToast.SUCCESS, false);
            } else {
                t = FancyToast.makeText(context, object.getString("message"),
                        Toast.LENGTH_LONG, FancyToast.ERROR, false);
            }

            t.show();
        } catch (JSONException e) {
            Log.d("FirebaseMessaging", ViewUtils.errorBuilder(e, "stringRequestCourseData Error ")
                    .append(e.getLocalizedMessage())
                    .toString());

            Toast toast = FancyToast.makeText(context, "Something went wrong!",
                    Toast.LENGTH_LONG, FancyToast.ERROR, false);
            toast.show();
        }
    }

    /**
     * Network or HTTP failure: the list is kept and a generic toast is shown.
     */
    public void onDeleteError(VolleyError error) {
        Toast toast = FancyToast.makeText(context, "Something went wrong!",
                Toast.LENGTH_LONG, FancyToast.ERROR, false);
        toast.show();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        SubscriberViewHolder holder = (SubscriberViewHolder) viewHolder;
        Subscriber subscriber = subscribers.get(i);

        // Picasso loads the avatar asynchronously into the row's image view. No callback is given.
        Picasso.get().load(subscriber.avatarUrl).into(holder.avatarImage, null);

        holder.nameText.setText(subscriber.name);
        if (deleteVisible) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // The listener is attached whether or not the button is visible, and it holds this bind's
        // index.
        holder.deleteButton.setOnClickListener(new DeleteSubscriberClickListener(this, i));

        // A batchTitle of the literal text "null" shows as "No Course". Any other value is shown
        // as it is.
        holder.batchTitleText.setText(subscriber.batchTitle.equals("null") ? "No Course" : subscriber.batchTitle);

        // For example, a pricePaid of 500 shows as "500 INR".
        holder.priceText.setText(subscriber.pricePaid + " INR");

        holder.subscribedOnText.setText(subscriber.getSubscribedOn());
    }

    @Override
    public int getItemCount() {
        return subscribers.size();
    }

    /**
     * Looks up each row's views once, so binding only sets their content.
     */
    public static class SubscriberViewHolder extends RecyclerView.ViewHolder {
        public final ImageView avatarImage;
        public final TextView nameText;
        public final TextView batchTitleText;
        public final TextView priceText;
        public final TextView subscribedOnText;
        public final Button deleteButton;

        @SuppressLint({"MissingPermission", "HardwareIds"})
        public SubscriberViewHolder(View view) {
            super(view);
            avatarImage = view.findViewById(R.id.imageview_subscriber_avatar);
            nameText = view.findViewById(R.id.textview_subscriber_name);
            batchTitleText = view.findViewById(R.id.textview_batch_title);
            priceText = view.findViewById(R.id.textview_price_paid);
            subscribedOnText = view.findViewById(R.id.textview_subscribed_on);
            deleteButton = view.findViewById(R.id.delete_btn);
        }
    }
}
