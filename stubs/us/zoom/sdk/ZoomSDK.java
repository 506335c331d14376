// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): initialize
// reports its result to the listener on the main looper; afterwards the MeetingService takes the meetings asked for.
package us.zoom.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ZoomSDK {
    private static ZoomSDK instance;
    private final MeetingService meetingService = new MeetingService();
    private final MeetingSettingsHelper meetingSettingsHelper = new MeetingSettingsHelper();
    private volatile boolean initialized;

    public static synchronized ZoomSDK getInstance() {
        if (instance == null) instance = new ZoomSDK();
        return instance;
    }

    /**
     * Reports ZOOM_ERROR_SUCCESS, or ZOOM_ERROR_INVALID_ARGUMENTS when there is no context or params, or the jwtToken is
     * not a JWT (three dot-separated base64url parts).
     */
    public void initialize(Context context, ZoomSDKInitializeListener listener, ZoomSDKInitParams params) {
        boolean valid = context != null && params != null && params.jwtToken != null
                && params.jwtToken.matches("[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+\\.[A-Za-z0-9_-]+");
        new Handler(Looper.getMainLooper()).post(() -> {
            if (valid) initialized = true;
            int error = valid ? ZoomError.ZOOM_ERROR_SUCCESS : ZoomError.ZOOM_ERROR_INVALID_ARGUMENTS;
            if (listener != null) listener.onZoomSDKInitializeResult(error, error);
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    public MeetingService getMeetingService() {
        return initialized ? meetingService : null;
    }

    public MeetingSettingsHelper getMeetingSettingsHelper() {
        return meetingSettingsHelper;
    }
}
