// Stand-in for Realm's io.realm.Realm: a handle on the in-memory store of a configuration (see
// RealmStore). As in Realm, getInstance hands each thread one counted instance per configuration,
// and a write transaction is held by one thread at a time. Closing the last count of an instance
// that is still in a transaction ends the transaction, but keeps its changes.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;

public class Realm implements Closeable {
    static volatile Context applicationContext;
    private static final ThreadLocal<Map<String, Realm>> OPEN = ThreadLocal.withInitial(HashMap::new);

    private final RealmConfiguration configuration;
    private final RealmStore store;
    /** The open instances of the thread that opened this one. */
    private final Map<String, Realm> openOnThread = OPEN.get();
    private int references;

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        this.store = RealmStore.get(configuration);
    }

    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        // Only keeps the application context, whereas Realm's init also loads its native library
        // and sets a default configuration.
        applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        Realm realm = OPEN.get().get(configuration.name);
        if (realm == null) {
            realm = new Realm(configuration);
            OPEN.get().put(configuration.name, realm);
        }
        realm.references++;
        return realm;
    }

    /**
     * Any thread may close this instance, whereas Realm throws IllegalStateException when close is
     * called from a thread other than the one that opened it.
     */
    @Override
    public void close() {
        if (references == 0) {
            return;
        }
        references--;
        if (references == 0) {
            openOnThread.remove(configuration.name, this);
            if (store.inTransaction()) {
                store.cancel();
            }
        }
    }

    public void beginTransaction() {
        checkOpen();
        store.begin();
    }

    public void commitTransaction() {
        checkOpen();
        store.commit();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(store, clazz);
    }

    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        checkWritable(object);
        if (RealmStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return store.copyIn(object, true, new IdentityHashMap<>());
    }

    public void insert(RealmModel object) {
        checkWritable(object);
        store.copyIn(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> E copyFromRealm(E realmObject) {
        checkOpen();
        if (!store.holds(realmObject)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return store.copyOut(realmObject, new IdentityHashMap<>());
    }

    public void deleteAll() {
        checkOpen();
        store.checkInTransaction();
        store.deleteAll();
    }

    private void checkWritable(RealmModel object) {
        checkOpen();
        store.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
    }

    /**
     * Checks only the reference count, whereas Realm also throws when an instance is used from a
     * thread other than the one that opened it.
     */
    private void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}
