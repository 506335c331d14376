package app.channel.ui;

import f.k.a.b.m1.k_2;

import java.util.List;

public final class ListUpdateListener implements k_2 {

    public final VideoPlayerFragment controller;

    public ListUpdateListener(VideoPlayerFragment controller) {
        this.controller = controller;
    }

    /**
     * Passes each cue list unchanged to the fragment.
     */
    @Override
    public final void j(List cues) {
      this.controller.setSubtitleCues(cues);
    }

}
