package ir.quarafen.hoseinie;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import apiserver.ApiServer;

import ir.quarafen.hoseinie.Database.HoseinieDatabase;
import ir.quarafen.hoseinie.MediaPlayer.PlaylistRepository;
import ir.quarafen.hoseinie.network.ApiConstants;

import java.lang.reflect.Field;

import java.time.Duration;
import java.util.concurrent.Callable;

/** What the tests share: the stub API server, waiting on the main looper, and going offline. */
public final class Host {

    /**
     * This is the base URL the app itself uses, so tests address the same server.
     */
    public static final String BASE = new String(ApiConstants.BASE_URL);

    private Host() {
    }

    public static ApiServer server() {
        try {
            // Any launch failure is made unchecked, so tests need not declare it.
            return ApiServer.launch();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock moving on with real time, until the condition holds, for at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        // The limit is measured in real time because Volley answers from its own threads, not from
        // the paused looper.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                if (condition.call())
                    return;
                if (System.currentTimeMillis() > end)
                    throw new AssertionError("condition not met in time");
                // Gives the network threads real time between looper runs.
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            // Rethrown as is, so the timeout message is not wrapped.
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Drops the process-wide singletons an earlier test's activity left behind. */
    public static void reset() {
        try {
            for (Class<?> type : new Class<?>[] {HoseinieDatabase.class, PlaylistRepository.class}) {
                // Each listed class needs a static field named "instance". Setting it to null lets
                // the next use build it anew.
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Cancels the app's requests still under way, so that none answers into a later test. */
    public static void cancelRequests() {
        // The filter matches every request.
        ConfigRequest.getInstance().getRequestQueue().cancelAll(request -> true);
    }

    public static void offline() {
        // A null active network reads as no connection.
        network(null);
    }

    public static void online() {
        // Makes the active network a connected Wi-Fi, so connection checks pass.
        network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void network(NetworkInfo info) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }
}
