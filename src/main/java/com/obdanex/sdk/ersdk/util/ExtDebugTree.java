/*
 * Timber debug tree that prefixes each message with the current thread's name and can be switched
 * off globally.
 */
package com.obdanex.sdk.ersdk.util;

import timber.log.Timber;

public class ExtDebugTree extends Timber.DebugTree {
    public static ExtDebugTree tree = new ExtDebugTree();
    public static boolean enable = true;

    private ExtDebugTree() {
    }

    @Override
    protected void log(int priority, String tag, String message, Throwable t) {

        // Static switch: setting it to false drops every log from this tree.
        if (!enable) return;

        // For example, "start: in" logged on the main thread becomes "[th:main] start: in".
        super.log(priority, tag, "[th:" + Thread.currentThread().getName() + "] " + message, t);
    }
}
