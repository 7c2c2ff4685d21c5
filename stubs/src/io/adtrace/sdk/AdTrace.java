// Stand-in for the AdTrace attribution SDK: starting and the lifecycle calls track nothing.
package io.adtrace.sdk;

public class AdTrace {

    public static void onCreate(AdTraceConfig config) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
