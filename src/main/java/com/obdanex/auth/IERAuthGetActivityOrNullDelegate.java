/*
 * Single-method delegate that supplies an Activity to whoever asks for one.
 */
package com.obdanex.auth;

import android.app.Activity;

public interface IERAuthGetActivityOrNullDelegate {
    Activity getActivityOrNull();
}
