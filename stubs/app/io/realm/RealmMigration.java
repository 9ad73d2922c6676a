// Stand-in for Realm's io.realm.RealmMigration. The in-memory store starts empty at the configured
// schema version in each process, so no migration is ever due and none is run.
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
