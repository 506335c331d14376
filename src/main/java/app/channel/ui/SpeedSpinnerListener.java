/*
 * Sets the player's playback speed from a spinner of labels such as "1.5X" and records the chosen
 * position in the VideoPlayerFragment's speedSelection field.
 */
package app.channel.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.google.android.exoplayer2.PlaybackParameters;

public class SpeedSpinnerListener implements AdapterView.OnItemSelectedListener {

    public final VideoPlayerFragment controller;
    public final Spinner speedSpinner;

     public SpeedSpinnerListener(VideoPlayerFragment controller, Spinner spinner) {
         this.controller = controller;
         speedSpinner = spinner;
     }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String selected = speedSpinner.getSelectedItem().toString();
        controller.speedSelection = speedSpinner.getSelectedItemPosition();
        // The X is removed and the rest is parsed, so "1.5X" gives 1.5f; a label without a number
        // throws NumberFormatException.
        float speed = Float.parseFloat(selected.replace("X",""));
        // Pitch stays at 1, so only the speed changes.
        PlaybackParameters playbackParameters = new PlaybackParameters(speed, 1f);
        controller.exoPlayer.setPlaybackParameters(playbackParameters);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
