/*
 * Adds tap-to-toggle controls and optional pinch zoom to the player view. The constructor records
 * the controller timeout and puts a touch listener on the overlay frame; that listener feeds the
 * scale detector only while pinch zoom is on. Each scale step multiplies the current scale and
 * passes it to setVideoScale, which clamps it and scales the video surface. revealController sets
 * the base timeout to zero for an indefinite show, and the overridden setControllerShowTimeoutMs
 * keeps showTimeoutMs as the value to use for normal shows.
 */
package com.jaldevik.shrikrupascienceacademy.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

/**
 * The player view of VideoPlayerFragment: taps on touchOverlay (the view's overlay frame, below the
 * controls) toggle the controls, and while pinch zoom is enabled a pinch scales the video.
 */
public class ZoomableExoPlayerView extends PlayerView {
    /**
     * Upper clamp for the zoom; the lower clamp in setVideoScale is 1, the unzoomed size.
     */
    private static final float MAX_SCALE = 4f;

    public View touchOverlay;
    private final ScaleGestureDetector scaleDetector;
    private boolean pinchZoomEnabled;
    private float scale = 1f;
    private int showTimeoutMs;

    public ZoomableExoPlayerView(Context context) {
        this(context, null);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomableExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Captures the starting timeout so revealController can return to it after an indefinite
        // show.
        showTimeoutMs = getControllerShowTimeoutMs();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Scale grows by the gesture's factor, e.g. scale 2 with factor 1.5 gives 3, while
                // factor 3 would give 6 and is clamped to 4.
                setVideoScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        touchOverlay = getOverlayFrameLayout();
        touchOverlay.setOnTouchListener((view, event) -> {
            if (pinchZoomEnabled) {
                scaleDetector.onTouchEvent(event);
            }
            // Returning false leaves the event unconsumed, so the overlay's own touch handling
            // still runs after the detector sees it.
            return false;
        });
    }

    /**
     * Hides the controls when they are visible. Otherwise it shows them, with no timeout when
     * shouldKeepControllerVisible is true.
     */
    public void onTouchOverlayClick(View view) {
        if (isControllerVisible()) {
            hideController();
        } else {
            revealController(shouldKeepControllerVisible());
        }
    }

    public void enablePinchZoom() {
        pinchZoomEnabled = true;
    }

    public void disablePinchZoom() {
        pinchZoomEnabled = false;
        // Resets the surface to scale 1, so turning zoom off never leaves the video enlarged.
        setVideoScale(1f);
    }

    /**
     * True while the controls should stay up: no player, or a player that is idle, ended or paused.
     */
    public boolean shouldKeepControllerVisible() {
        Player player = getPlayer();
        if (player == null) {
            return true;
        }
        int state = player.getPlaybackState();
        // Auto-show must be on for a playing player too: a paused player with auto-show off
        // returns false. A missing player returns true regardless.
        return getControllerAutoShow()
                && (state == Player.STATE_IDLE || state == Player.STATE_ENDED || !player.getPlayWhenReady());
    }

    public void revealController(boolean showIndefinitely) {
        // Calls super to skip the override, so showTimeoutMs keeps the normal timeout while 0
        // keeps the controls up until hidden.
        super.setControllerShowTimeoutMs(showIndefinitely ? 0 : showTimeoutMs);
        showController();
    }

    @Override
    public void setControllerShowTimeoutMs(int controllerShowTimeoutMs) {
        showTimeoutMs = controllerShowTimeoutMs;
        super.setControllerShowTimeoutMs(controllerShowTimeoutMs);
    }

    private void setVideoScale(float newScale) {
        // Clamps to the range 1 to 4, e.g. 0.5 becomes 1 and 5 becomes 4.
        scale = Math.max(1f, Math.min(newScale, MAX_SCALE));
        View surface = getVideoSurfaceView();
        // The clamped scale is stored even when there is no surface view to apply it to.
        if (surface != null) {
            surface.setScaleX(scale);
            surface.setScaleY(scale);
        }
    }
}
