package ir.quarafen.hoseinie.network;

import com.android.volley.VolleyError;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers get the parsed object and array; which one is filled depends on the request.
 */
public interface ResponseListener {

    public void onSuccess(JSONObject data, JSONArray array);
    public void onError(VolleyError error);

}
