// Stand-in for Realm's io.realm.DynamicRealm, the argument of RealmMigration.migrate: only its
// schema, which the in-memory store never needs (see RealmMigration).
package io.realm;

public class DynamicRealm {
    private final RealmSchema schema = new RealmSchema();

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
