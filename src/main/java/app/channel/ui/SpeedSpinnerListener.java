package app.channel.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import f.k.a.b.d0;
import f.k.a.b.o0;
import f.k.a.b.x0;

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
        // The position is stored before parsing, so it is kept even if the label fails to parse.
        controller.popupSelection = speedSpinner.getSelectedItemPosition();
        // A label like "1.5X" gives 1.5. parseFloat throws if what remains after removing "X" is
        // not a number.
        float speed = Float.parseFloat(selected.replace("X",""));
        o0 playbackParameters = new o0(speed,1,false);
        x0 player = controller.exoPlayer;
        player.P();
        d0 impl = player.c;
        // apply the new playback parameters only when they changed
        if (!impl.s.equals(playbackParameters)) {
            impl.r++;
            impl.s = playbackParameters;
            impl.f_4.r.b(4, playbackParameters).sendToTarget();
            impl.R(listener -> d0.O(playbackParameters, listener));
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
