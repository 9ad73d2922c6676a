/*
 * Gets a single location fix by requesting updates every second at the caller's priority.
 */
package com.obdanex.sdk.block.executor;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.RxLocation;

import io.reactivex.Single;

public class ServiceBlockHelper {
    static Single<Location> getLocationFirst(RxLocation rxLocation, int priority) {
        LocationRequest locationRequest = LocationRequest.create()
            .setPriority(priority)
            .setInterval(1000);
        // firstOrError emits the first fix, or an error if the update stream completes with no
        // fix.
        return rxLocation.location().updates(locationRequest).firstOrError();
    }
}
