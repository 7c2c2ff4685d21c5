// Stand-in for the AdTrace attribution SDK, which cannot be had here: its log levels.
package io.adtrace.sdk;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT, SUPPRESS
}
