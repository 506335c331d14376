/*
 * Forwards each list of subtitle cues from the player's text output to
 * VideoPlayerFragment.setSubtitleCues, so the fragment shows whatever the player decodes.
 */
package app.channel.ui;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.TextOutput;

import java.util.List;

public final class SubtitleCueListener implements TextOutput {

    public final VideoPlayerFragment controller;

    public SubtitleCueListener(VideoPlayerFragment controller) {
        this.controller = controller;
    }

    /**
     * Passes each cue list unchanged to the fragment.
     */
    @Override
    public final void onCues(List<Cue> cues) {
      this.controller.setSubtitleCues(cues);
    }

}
