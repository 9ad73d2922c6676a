// Stand-in for Realm's io.realm.RealmQuery: filters, sorts and limits the objects of one class in the
// in-memory store, reading fields by name.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class RealmQuery<E> {
    private final RealmStore store;
    private final Class<E> clazz;
    private final List<Predicate<Object>> filters = new ArrayList<>();
    private String sortField;
    private long limit = -1;

    RealmQuery(RealmStore store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        Field field = RealmStore.field(clazz, fieldName);
        filters.add(object -> Objects.equals(RealmStore.read(field, object), value));
        return this;
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        sortField = fieldName;
        return this;
    }

    public RealmQuery<E> limit(long limit) {
        // No check on the value: a negative limit means none and zero gives an empty list, where
        // Realm rejects any limit below 1.
        this.limit = limit;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, this, run());
    }

    public E findFirst() {
        List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    List<E> run() {
        return store.query(clazz, filters, sortField, limit);
    }
}
