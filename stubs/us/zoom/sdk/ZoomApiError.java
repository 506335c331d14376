// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): result codes
// of SDK calls.
package us.zoom.sdk;

public class ZoomApiError {
    public static final int ZOOM_API_ERROR_SUCCESS = 0;
}
