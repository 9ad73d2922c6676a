// Stand-in for Realm's io.realm.RealmResults: the stored objects a query found, as a list. A result
// with a change listener runs its query again after each commit, on the thread that added the
// listener, and tells the listener where objects were added.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class RealmResults<E> extends AbstractList<E> {
    private final RealmStore store;
    private final RealmQuery<E> query;
    /**
     * Replaced only by refresh, which runs once a listener is added, and by deleteAllFromRealm;
     * Realm's results on a Looper thread follow every commit even without a listener.
     */
    private List<E> items;
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(RealmStore store, RealmQuery<E> query, List<E> items) {
        this.store = store;
        this.query = query;
        this.items = items;
    }

    @Override
    public E get(int location) {
        return items.get(location);
    }

    @Override
    public int size() {
        return items.size();
    }

    public boolean deleteAllFromRealm() {
        store.checkInTransaction();
        for (E object : items) {
            if (store.holds(object)) {
                store.delete((RealmObject) object);
            }
        }
        boolean deleted = !items.isEmpty();
        items = new ArrayList<>();
        return deleted;
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            throw new IllegalStateException("Listeners can only be added on a thread with a Looper.");
        }
        listeners.add(listener);
        store.watch(this, new Handler(looper));
    }

    /** Runs the query again; a change of content is reported to the listeners. */
    void refresh() {
        List<E> old = items;
        items = query.run();
        Set<E> before = Collections.newSetFromMap(new IdentityHashMap<>());
        before.addAll(old);
        List<OrderedCollectionChangeSet.Range> insertions = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!before.contains(items.get(i))) {
                int start = i;
                while (i + 1 < items.size() && !before.contains(items.get(i + 1))) {
                    i++;
                }
                insertions.add(new OrderedCollectionChangeSet.Range(start, i - start + 1));
            }
        }
        if (insertions.isEmpty() && items.size() == old.size()) {
            return;
        }
        OrderedCollectionChangeSet.Range[] ranges = insertions.toArray(new OrderedCollectionChangeSet.Range[0]);
        for (OrderedRealmCollectionChangeListener<RealmResults<E>> listener : new ArrayList<>(listeners)) {
            // Only insertion ranges are passed; Realm's change set also reports deletions and
            // changed objects.
            listener.onChange(this, () -> ranges);
        }
    }
}
