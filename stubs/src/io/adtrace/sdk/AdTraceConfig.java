// Stand-in for the AdTrace attribution SDK: holds the settings the app gives and sends nothing.
package io.adtrace.sdk;

import android.content.Context;

public class AdTraceConfig {

    /**
     * Every argument is ignored, unlike AdTrace, whose config keeps them for starting the SDK.
     */
    public AdTraceConfig(Context context, String appToken, String environment) {
    }

    public void setAppSecret(long secretId, long info1, long info2, long info3, long info4) {
    }

    public void enableSendInstalledApps(boolean enabled) {
    }

    public void setLogLevel(LogLevel logLevel) {
    }
}
