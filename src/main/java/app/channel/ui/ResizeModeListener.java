/*
 * Applies the resize mode chosen in a spinner to the player view of a VideoPlayerFragment and
 * records the chosen position in its resizeSelection field.
 */
package app.channel.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;

public class ResizeModeListener implements AdapterView.OnItemSelectedListener {

    public final VideoPlayerFragment controller;
    public final Spinner resizeSpinner;

    public ResizeModeListener(VideoPlayerFragment controller, Spinner spinner) {
        this.controller = controller;
        resizeSpinner = spinner;
     }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Matches on the label text rather than the position, so a label other than Fit, Fill or
        // Zoom records the position but leaves the resize mode unchanged.
        final String selected = resizeSpinner.getSelectedItem().toString();
        controller.resizeSelection = resizeSpinner.getSelectedItemPosition();
        // resize modes: 0 = fit, 3 = fill, 4 = zoom
        if (selected.equals("Fit")) {
            controller.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
        } else if (selected.equals("Fill")) {
            controller.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        } else if (selected.equals("Zoom")) {
            controller.playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
