package ir.quarafen.hoseinie;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * Keeps the process's Application instance and the one Volley RequestQueue that every request
 * of the app is added to.
 */
public class ConfigRequest extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static ConfigRequest instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The disk cache sits in a "volley" folder under the app's cache dir. start() launches the
        // queue's dispatcher threads; without it, added requests are never sent.
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
    }

    public static ConfigRequest getInstance() {
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
