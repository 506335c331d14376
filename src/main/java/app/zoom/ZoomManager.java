package app.zoom;

import android.content.Context;

import app.session.SessionHelper;

import us.zoom.sdk.ZoomError;
import us.zoom.sdk.ZoomSDK;
import us.zoom.sdk.ZoomSDKInitParams;
import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Initializes the Zoom SDK with the SDK token held in SessionHelper.zoomSdkToken. When the SDK is
 * already initialized the callback is told success at once.
 */
public class ZoomManager {
    private static ZoomManager instance;

    public static synchronized ZoomManager getInstance() {
        if (instance == null) {
            instance = new ZoomManager();
        }
        return instance;
    }

    public void initialize(Context context, ZoomSDKInitializeListener callback) {
        ZoomSDK zoomSDK = ZoomSDK.getInstance();
        if (zoomSDK.isInitialized()) {
            callback.onZoomSDKInitializeResult(ZoomError.ZOOM_ERROR_SUCCESS, 0);
            return;
        }
        ZoomSDKInitParams params = new ZoomSDKInitParams();
        params.jwtToken = SessionHelper.zoomSdkToken;
        params.domain = "zoom.us";
        params.enableLog = true;
        zoomSDK.initialize(context, callback, params);
    }
}
