// Stand-in for Google's App Indexing library (play-services-appindexing), which no registry here
// serves: indexing is a Google service that isn't here, so ending a view records nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndex {
    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }

    public static final class AppIndexApi {
        /**
         * Returns nothing, unlike the library's end, which returns a PendingResult.
         */
        public void end(GoogleApiClient client, Action action) {
        }
    }
}
