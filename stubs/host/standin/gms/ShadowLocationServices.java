// Stand-in for Google Play services' location host: hands the play-services-location clients of the
// host stand-in (HostLocation) to the code. Registered in robolectric.properties.
package standin.gms;

import android.content.Context;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.LocationServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocationServices.class)
public class ShadowLocationServices {
    @Implementation
    protected static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return HostLocation.fusedClient(context);
    }

    @Implementation
    protected static GeofencingClient getGeofencingClient(Context context) {
        return HostLocation.geofencingClient(context);
    }
}
