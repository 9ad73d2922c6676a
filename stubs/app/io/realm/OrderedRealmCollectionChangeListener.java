// Stand-in for Realm's io.realm.OrderedRealmCollectionChangeListener (see RealmResults.addChangeListener).
package io.realm;

public interface OrderedRealmCollectionChangeListener<T> {
    void onChange(T t, OrderedCollectionChangeSet changeSet);
}
