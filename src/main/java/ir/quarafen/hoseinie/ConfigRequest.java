package ir.quarafen.hoseinie;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Keeps the process's Application instance and the one Volley RequestQueue that every request
 * of the app is added to.
 */
public class ConfigRequest extends Application {

    private static ConfigRequest instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        requestQueue = Volley.newRequestQueue(this);
    }

    public static ConfigRequest getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
