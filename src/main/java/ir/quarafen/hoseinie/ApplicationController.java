/*
 * Application-wide setup that runs once per process, after the superclass's onCreate. It gets the
 * Firebase Analytics and Crashlytics instances and requests the Firebase instance ID, logging its
 * token. It then initializes Tapsell and configures and starts AdTrace. The last step registers a
 * lifecycle listener that reports each activity resume and pause to AdTrace.
 */
package ir.quarafen.hoseinie;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import io.adtrace.sdk.AdTrace;
import io.adtrace.sdk.AdTraceConfig;
import io.adtrace.sdk.LogLevel;

import ir.tapsell.sdk.Tapsell;

public class ApplicationController extends ConfigRequest {
    @Override
    public void onCreate() {
        super.onCreate();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance();

        // The request is asynchronous, so onComplete runs later. On failure it logs a warning with
        // the exception and returns before calling getResult, because a failed task has no token
        // to read.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
            @Override
            public void onComplete(Task<InstanceIdResult> task) {
                if (!task.isSuccessful()) {
                    Log.w("VolleyPatterns", "getInstanceId failed", task.getException());
                    return;
                }
                String token = task.getResult().getToken();
                Log.d("FirebaseInstanceId", token);
            }
        });

        Tapsell.initialize(this, "YOUR_TAPSELL_APP_KEY");

        // The third argument selects the production environment for this configuration.
        AdTraceConfig adTraceConfig = new AdTraceConfig(this, "YOUR_ADTRACE_APP_TOKEN", "production");

        adTraceConfig.setAppSecret(0L, 0L, 0L, 0L, 0L);
        adTraceConfig.enableSendInstalledApps(true);
        adTraceConfig.setLogLevel(LogLevel.DEBUG);
        AdTrace.onCreate(adTraceConfig);
        // The listener is registered only after AdTrace.onCreate has run, so every resume or pause
        // it forwards reaches a configured SDK.
        registerActivityLifecycleCallbacks(new AdTraceLifecycleCallbacks());
    }

    /**
     * Forwards only resume and pause events to AdTrace and leaves the other callbacks empty. It
     * holds no state, so the single registered instance serves every activity.
     */
    private static final class AdTraceLifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            AdTrace.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            AdTrace.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
