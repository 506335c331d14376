/*
 * Carries one video's activate or deactivate command as a POST StringRequest. Volley asks
 * getParams for the form body, which holds video_id and command. It asks getHeaders for the
 * session headers, which SessionHelper builds from the owning adapter's context.
 */
package app.adapters;

import android.util.Log;

import app.videos.model.VideoItem;
import app.session.SessionHelper;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

public class VideoActivationRequest extends StringRequest {
    public final VideosAdapter adapter;
    public final VideoItem video;
    public final String command;

    @Override
    public Map<String, String> getHeaders() {
        return SessionHelper.getAuthHeaders(adapter.context);
    }

    public VideoActivationRequest(final VideosAdapter adapter, int method, String url, Response.Listener listener, Response.ErrorListener errorListener, VideoItem video, final String command) {
        super(method, url, listener, errorListener);
        this.adapter = adapter;
        this.video = video;
        this.command = command;
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put("video_id", this.video.videoId);
        params.put("command", this.command);
        Log.d("videosAdadpter", "fetchVideosDetails params -" + params);
        return params;
    }
}
