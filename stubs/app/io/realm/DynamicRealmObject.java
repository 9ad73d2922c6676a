// Stand-in for Realm's io.realm.DynamicRealmObject, the object a migration's transform visits: its
// values by field name.
package io.realm;

import java.util.HashMap;
import java.util.Map;

public class DynamicRealmObject {
    private final Map<String, Object> values = new HashMap<>();

    DynamicRealmObject() {
    }

    /**
     * Accepts any name, whereas Realm's set throws for a field the object lacks.
     */
    public void set(String fieldName, Object value) {
        values.put(fieldName, value);
    }
}
