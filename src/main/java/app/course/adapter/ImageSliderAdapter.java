/*
 * Feeds banner image URLs into an auto image slider. Each page is an ImageView built in code, and
 * Picasso loads into it the image of the banner at that page's position.
 */
package app.course.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaldevik.shrikrupascienceacademy.R;
import com.squareup.picasso.Picasso;

import app.course.model.BannerData;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.util.ArrayList;

public class ImageSliderAdapter extends SliderViewAdapter<ImageSliderAdapter.SliderViewHolder> {

    public final ArrayList<BannerData> images;

    /**
     * Takes a raw list, but every element must be a BannerData, because onBindViewHolder reads
     * imageUrl from it.
     */
    public ImageSliderAdapter(ArrayList images) {
        this.images = images;
    }

    public static class SliderViewHolder extends SliderViewAdapter.ViewHolder {
        public final ImageView imageView;
        public final View rootView;

        public SliderViewHolder(View view) {
            super(view);
            // The id is searched on the view itself, which findViewById matches, since
            // onCreateViewHolder passes the ImageView as the whole page.
            imageView = view.findViewById(R.id.iv_auto_image_slider);
            this.rootView = view;
        }
    }

    // Each page is a single full-size image view
    @Override
    public SliderViewHolder onCreateViewHolder(ViewGroup parent) {
        ImageView imageView = new ImageView(parent.getContext());
        // Setting this id is what lets the holder's lookup return the view just created.
        imageView.setId(R.id.iv_auto_image_slider);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new SliderViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(SliderViewHolder viewHolder, int position) {
        // Unlike the other adapters, there is no fit() or error drawable here; scaling comes from
        // the CENTER_CROP set on creation.
        Picasso.get().load(images.get(position).imageUrl).into(viewHolder.imageView);
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
