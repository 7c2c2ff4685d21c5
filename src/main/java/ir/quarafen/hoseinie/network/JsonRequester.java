/*
 * Wraps Volley's JSON requests: each call builds a request, attaches the header map from headers
 * and adds it to the queue kept by ConfigRequest, which must exist before any call. Answers come
 * back to the one ResponseListener, arrays as onSuccess(null, array) and objects as
 * onSuccess(object, null), so the null argument tells which kind arrived.
 */
package ir.quarafen.hoseinie.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import ir.quarafen.hoseinie.ConfigRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the app's JSON requests through the one RequestQueue of ConfigRequest. Every request
 * carries the validation header; an answer goes to onSuccess, any failure to onError.
 */
public class JsonRequester {

    private final ResponseListener listener;

    public JsonRequester(ResponseListener listener, Context context) {
        this.listener = listener;
    }

    private static Map<String, String> headers() {
        Map<String, String> headers = new HashMap<>();
        // A new map is built on every getHeaders call, so no request shares or changes another's
        // headers.
        headers.put(new String(ApiConstants.HEADER_NAME), new String(ApiConstants.HEADER_VALUE));
        return headers;
    }

    public void requestJsonArray(String url) {
        add(new JsonArrayRequest(url, array -> listener.onSuccess(null, array), listener::onError) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        });
    }

    public void requestJsonObject(String url) {
        sendObject(Request.Method.GET, url, null);
    }

    public void requestJsonObjectAt(String url, int page) {
        // The page number is appended as it is: a url ending in page= with page 3 becomes page=3.
        requestJsonObject(url + page);
    }

    public void postJsonObject(String url, JSONObject body) {
        sendObject(Request.Method.POST, url, body);
    }

    private void sendObject(int method, String url, JSONObject body) {
        add(new JsonObjectRequest(method, url, body, object -> listener.onSuccess(object, null), listener::onError) {
            @Override
            public Map<String, String> getHeaders() {
                return headers();
            }
        });
    }

    private void add(Request<?> request) {
        ConfigRequest.getInstance().getRequestQueue().add(request);
    }
}
