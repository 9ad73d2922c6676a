// Stand-in for Realm's io.realm.RealmObject: a model kept by the in-memory store knows the store
// that holds it, so that it can remove itself.
package io.realm;

public abstract class RealmObject implements RealmModel {
    /** The store holding this object, null while the object is detached. */
    transient RealmStore store;

    /**
     * Works even after the Realm that loaded the object is closed, whereas Realm's deleteFromRealm
     * throws IllegalStateException then.
     */
    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object not managed by Realm, so it cannot be removed.");
        }
        store.checkInTransaction();
        store.delete(this);
    }
}
