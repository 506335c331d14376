/*
 * POST request that names one banner by its id in the "banner_id" form field. It sends the auth
 * headers built from the adapter's context and logs its parameters under the adapter's TAG.
 */
package app.adapters;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import app.course.model.BannerData;
import app.session.SessionHelper;
import app.util.ViewUtils;

import java.util.HashMap;
import java.util.Map;

public class BannerDetailRequest extends StringRequest {
    public final BannerAdapter adapter;
    public final BannerData banner;

    public BannerDetailRequest(BannerAdapter adapter, int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener, BannerData banner) {
        super(method, url, listener, errorListener);
        this.adapter = adapter;
        this.banner = banner;
    }

    @Override
    public Map<String, String> getHeaders() {
        // Built when Volley sends the request, from the adapter that queued it.
        return SessionHelper.getAuthHeaders(adapter.context);
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // The only body field. The server picks the banner by this id.
        params.put("banner_id", banner.id);
        ViewUtils.logParams(params, ViewUtils.newBuilder("fetchVideosDetails params -"), adapter.TAG);
        return params;
    }
}
