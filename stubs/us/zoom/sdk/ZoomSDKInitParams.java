// Stand-in for the Zoom meeting SDK (us.zoom.sdk, not served by Maven Central; needs a Zoom account's keys): the
// credentials and settings given to ZoomSDK.initialize (a JWT, or an app key and secret).
package us.zoom.sdk;

public class ZoomSDKInitParams {
    public String jwtToken;
    public String appKey;
    public String appSecret;
    public String domain;
    public boolean enableLog;
    public boolean enableGenerateDump;
    public int logSize;
}
