// Stand-in for Google Play services' location host, seen through RxLocation: its fused-location
// updates come from the host stand-in (HostLocation) instead of a Google API client.
// Registered in robolectric.properties.
package standin.gms;

import android.location.Location;

import com.google.android.gms.location.LocationRequest;
import com.patloew.rxlocation.FusedLocation;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import io.reactivex.Observable;

@Implements(FusedLocation.class)
public class ShadowFusedLocation {
    @Implementation
    protected Observable<Location> updates(LocationRequest request) {
        // The request argument is never read, unlike RxLocation, whose updates follow the
        // request's interval and priority.
        return Observable.create(emitter -> {
            Object key = new Object();
            HostLocation.listen(RuntimeEnvironment.getApplication(), key, null, emitter::onNext);
            emitter.setCancellable(() -> HostLocation.stop(RuntimeEnvironment.getApplication(), key));
        });
    }

}
