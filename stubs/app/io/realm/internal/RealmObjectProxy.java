// Stand-in for Realm's io.realm.internal.RealmObjectProxy, the interface of the proxy subclasses that
// Realm's processor generates. The in-memory store keeps the models themselves, so no object is ever
// a proxy; the models only test for it.
package io.realm.internal;

/**
 * Realm's realmGet$proxyState accessor is missing here.
 */
public interface RealmObjectProxy {
    void realm$injectObjectContext();
}
