// Plain stand-in for the Adjust SDK's log levels (the Adjust SDK is not served here).
package com.adjust.sdk;

public enum LogLevel {
    VERBOSE
}
