/*
 * Volley string request that sends the search text as the form field "search_query", with session
 * auth headers taken from the search fragment's host activity.
 */
package app.home;

import android.util.Log;

import com.android.volley.toolbox.StringRequest;

import app.session.SessionHelper;

import java.util.HashMap;
import java.util.Map;

public class SearchQueryRequest extends StringRequest {
      public final SearchFragment fragment;
      public final String query;
    public SearchQueryRequest(SearchFragment fragment, int method, String url, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener ,String query) {
        super(method, url, listener, errorListener);
        this.fragment = fragment;
        this.query = query;
    }

    @Override
    public Map<String, String> getHeaders() {
        // The headers come from fragment.getActivity() at the time Volley builds the request, not
        // when it is created.
        return SessionHelper.getAuthHeaders(fragment.getActivity());
    }

    @Override
    public Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        // For a POST request, Volley form-encodes these params into the body.
        params.put("search_query", query);

        Log.e("SearchFragment", "trendingList params -" + params.toString());

        return params;
    }
}
