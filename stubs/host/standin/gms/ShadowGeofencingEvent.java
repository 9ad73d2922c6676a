// Stand-in for Google Play services' location host: reads the geofence reports that HostLocation
// sends. Registered in robolectric.properties.
package standin.gms;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

@Implements(GeofencingEvent.class)
public class ShadowGeofencingEvent {
    @Implementation
    protected static GeofencingEvent fromIntent(Intent intent) {
        List<Geofence> triggering = null;
        ArrayList<String> ids = intent.getStringArrayListExtra(HostLocation.EXTRA_IDS);
        if (ids != null) {
            triggering = new ArrayList<>();
            for (String id : ids) {
                triggering.add(HostLocation.geofences.get(id));
            }
        }
        // The error code is fixed at -1, so the event never reports an error, unlike Play
        // services, which reads the code from the intent.
        return ReflectionHelpers.callConstructor(GeofencingEvent.class,
                ClassParameter.from(int.class, -1),
                ClassParameter.from(int.class, intent.getIntExtra(HostLocation.EXTRA_TRANSITION, -1)),
                ClassParameter.from(List.class, triggering),
                ClassParameter.from(Location.class, intent.getParcelableExtra(HostLocation.EXTRA_LOCATION)));
    }
}
