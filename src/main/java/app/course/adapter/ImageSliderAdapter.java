package app.course.adapter;

import android.view.View;
import android.widget.ImageView;

import com.jaldevik.shrikrupascienceacademy.R;

import app.course.model.BannerData;
import f.s.a.g_2;

import java.util.ArrayList;

/**
 * Slider adapter over banner entries. The count follows the list passed in.
 */
public class ImageSliderAdapter extends g_2<ImageSliderAdapter.SliderViewHolder> {

    public final ArrayList<BannerData> images;

    /**
     * Takes a raw ArrayList; its elements must be BannerData for reads through images to hold.
     */
    public ImageSliderAdapter(ArrayList images) {
        this.images = images;
    }

    public static class SliderViewHolder extends g_2.b {
        public final ImageView imageView;
        public final View rootView;

        public SliderViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_auto_image_slider);
            this.rootView = view;
        }
    }

    @Override
    public int getCount() {
        return images.size();
    }
}
