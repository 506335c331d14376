/*
 * RecyclerView adapter that shows banner cards, each with an image and a title. The image falls
 * back to a default drawable on failure. Each card's option button calls deleteBanner, which
 * queues a BannerDetailRequest holding that banner. The reply removes the banner from the list and
 * refreshes the view only when the server's "error" reads as the text "false". The list is the
 * caller's own, stored without copying.
 */
package app.adapters;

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
import com.squareup.picasso.RequestCreator;

import app.course.model.BannerData;
import app.util.ViewUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdapter extends RecyclerView.Adapter {
    // Evaluates to the name of String's class.
    public final String TAG = "activity".getClass().getName();

    /**
     * The caller's list itself. Successful deletes remove from it directly.
     */
    public final ArrayList<BannerData> banners;
    public final Context context;

    public BannerAdapter(Context context, ArrayList<BannerData> bannerList) {
        this.banners = bannerList;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = ViewUtils.inflate(parent, R.layout.banner_card, parent, false);
        return new BannerViewHolder(v);
    }

    /**
     * position is the index captured when the row was bound. Removal goes by banner, not by that
     * index, which other replies may have shifted by the time this reply arrives.
     */
    public void deleteBanner(int position, final BannerData banner, View view) {

        // This adapter is passed in so the request can read its context for headers and its TAG
        // for logging.
        BannerDetailRequest request = new BannerDetailRequest(this, Request.Method.POST,
                "https://backend.example/requests/delete_banner/", response -> {
            try {
                JSONObject object = new JSONObject(response);
                // getString also turns a boolean false into "false", so both forms count as
                // success. Any other value changes nothing and shows no toast. A missing key
                // throws and is caught below.
                if (object.getString("error").equals("false")) {
                    banners.remove(banner);
                    notifyDataSetChanged();
                    Toast t = FancyToast.makeText(context, "Banner deleted Successfully",
                            Toast.LENGTH_LONG, FancyToast.SUCCESS, false);
                    t.show();
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is printed, shown as a generic toast and logged.
                // The list stays as it was.
                e.printStackTrace();
                Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
                Log.e(TAG, "" + e.getLocalizedMessage());
            }

        }, error -> {
            // Network or HTTP failure: toast and log, no change to the list.
            Toast.makeText(context, "An error occurred", Toast.LENGTH_LONG).show();
            Log.e(TAG, "" + error.getLocalizedMessage());
        }, banner);

        InANutshell.getInstance().addToRequestQueue(request);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        BannerViewHolder holder = (BannerViewHolder) viewHolder;

        final BannerData banner = banners.get(i);

        RequestCreator requestCreator = Picasso.get().load(banner.imageUrl);
        // fit scales the image to the view's measured size. error sets the drawable shown if
        // loading fails.
        requestCreator.fit();
        requestCreator.error(R.drawable.default_background);

        requestCreator.into(holder.thumbnailImage, null);

        holder.nameText.setText(banner.title);

        // The lambda captures this bind's index and banner. deleteBanner removes by the banner.
        holder.optionButton.setOnClickListener(v -> deleteBanner(i, banner, v));
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }

    /**
     * Holds the card's image, title and option button, looked up once per inflated view.
     */
    public static class BannerViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnailImage;
        public final TextView nameText;
        public final Button optionButton;

        public BannerViewHolder(View view) {
            super(view);

            thumbnailImage = view.findViewById(R.id.img_course_thumbnail);
            nameText = view.findViewById(R.id.txt_course_uplaoded_name);
            optionButton = view.findViewById(R.id.option_button_uplaoded_course);
        }
    }
}
