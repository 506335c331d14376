/*
 * Static helpers that inflate a view from a parent's context, start StringBuilders with a prefix
 * and log request params at debug level.
 */
package app.util;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import org.json.JSONException;

public class ViewUtils {

    public static View inflate(ViewGroup parent, int layoutId, ViewGroup root, boolean attach) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, root, attach);
    }

    public static StringBuilder newBuilder(String prefix) {
        return new StringBuilder().append(prefix);
    }

    public static void logParams(Map<String, String> params, StringBuilder prefix, String tag) {
        // This appends to the caller's builder, so logging twice with the same builder repeats the
        // earlier text.
        Log.d(tag, prefix.append(params.toString()).toString());
    }

    /**
     * Prints the stack trace and returns a fresh builder holding only the prefix; the exception's
     * message is not added.
     */
    public static StringBuilder errorBuilder(JSONException e, String prefix) {
        e.printStackTrace();
        return new StringBuilder().append(prefix);
    }
}
