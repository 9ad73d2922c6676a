// Stand-in for Realm's io.realm.RealmObjectSchema as a migration sees it: field names only. A schema
// of the in-memory store holds no objects of an older version, so transform has none to visit.
package io.realm;

import java.util.HashSet;
import java.util.Set;

public class RealmObjectSchema {
    private final String className;
    private final Set<String> fields = new HashSet<>();

    RealmObjectSchema(String className) {
        this.className = className;
    }

    /**
     * Ignores the type and attributes, whereas Realm rejects unsupported types and applies the
     * attributes.
     */
    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        if (!fields.add(fieldName)) {
            throw new IllegalArgumentException("Field already exists in " + className + ": " + fieldName);
        }
        return this;
    }

    public RealmObjectSchema addRealmObjectField(String fieldName, RealmObjectSchema objectSchema) {
        return addField(fieldName, RealmModel.class);
    }

    /**
     * Changes nothing, whereas Realm's setNullable changes whether the field may hold null.
     */
    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        if (!fields.contains(fieldName)) {
            throw new IllegalArgumentException("No field in " + className + ": " + fieldName);
        }
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}
