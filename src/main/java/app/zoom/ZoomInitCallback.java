package app.zoom;

import us.zoom.sdk.ZoomSDKInitializeListener;

/**
 * Told the Zoom SDK's initialization result: onZoomSDKInitializeResult(errorCode, internalErrorCode)
 * and onZoomAuthIdentityExpired().
 */
public interface ZoomInitCallback extends ZoomSDKInitializeListener {
}
