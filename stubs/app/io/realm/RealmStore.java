// Part of the Realm stand-in, with no counterpart in Realm's API: the in-memory contents of one
// Realm (one per configuration name, for the life of the process). Objects are kept per class in
// insertion order; a class with a @PrimaryKey field keeps one object per key. Persisted fields are
// the non-static, non-transient fields without @Ignore, in the class and its superclasses.
package io.realm;

import android.os.Handler;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Predicate;

final class RealmStore {
    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static final Map<Class<?>, List<Field>> FIELDS = new HashMap<>();

    /** Held by the thread in a write transaction. */
    private final ReentrantLock writeLock = new ReentrantLock();
    private final Set<Class<?>> classes;
    private final Map<Class<?>, List<RealmObject>> tables = new HashMap<>();
    /** Results with change listeners, and the handlers of their threads. */
    private final Map<RealmResults<?>, Handler> watched = new IdentityHashMap<>();

    private RealmStore(Set<Class<?>> classes) {
        this.classes = classes;
    }

    static synchronized RealmStore get(RealmConfiguration configuration) {
        RealmStore store = STORES.get(configuration.name);
        // A later configuration with the same name gets this store with the first one's classes,
        // whatever its own; Realm refuses a differing configuration while a Realm of that file is
        // open.
        if (store == null) {
            store = new RealmStore(configuration.classes);
            STORES.put(configuration.name, store);
        }
        return store;
    }

    // ---- transactions

    boolean inTransaction() {
        return writeLock.isHeldByCurrentThread();
    }

    void checkInTransaction() {
        if (!inTransaction()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    void begin() {
        if (inTransaction()) {
            throw new IllegalStateException("The Realm is already in a write transaction.");
        }
        writeLock.lock();
    }

    /** Ends the transaction; the results with listeners refresh on their own threads. */
    void commit() {
        checkInTransaction();
        writeLock.unlock();
        synchronized (this) {
            for (Map.Entry<RealmResults<?>, Handler> entry : watched.entrySet()) {
                entry.getValue().post(entry.getKey()::refresh);
            }
        }
    }

    /** Ends the transaction without notifying anyone; changes made so far stay. */
    void cancel() {
        // Without a transaction on this thread the unlock throws IllegalMonitorStateException,
        // where Realm throws IllegalStateException.
        writeLock.unlock();
    }

    synchronized void watch(RealmResults<?> results, Handler handler) {
        watched.put(results, handler);
    }

    // ---- reading

    synchronized <E> List<E> query(Class<E> clazz, List<Predicate<Object>> filters,
                                   String sortField, long limit) {
        // The found objects are the stored instances themselves, read and changed from any thread
        // with no check, so another thread's writes show at once; Realm confines managed objects
        // to their thread and shows a commit there only after that Realm advances.
        List<E> found = new ArrayList<>();
        for (RealmObject object : table(clazz)) {
            if (filters.stream().allMatch(filter -> filter.test(object))) {
                found.add(clazz.cast(object));
            }
        }
        if (sortField != null) {
            Field field = field(clazz, sortField);
            found.sort(Comparator.comparing(object -> (Comparable<Object>) read(field, object),
                    Comparator.nullsFirst(Comparator.naturalOrder())));
        }
        return limit >= 0 && found.size() > limit ? new ArrayList<>(found.subList(0, (int) limit)) : found;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Invalid field name '" + name + "' in " + clazz.getSimpleName());
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    boolean holds(Object object) {
        return object instanceof RealmObject && ((RealmObject) object).store == this;
    }

    // ---- writing

    /**
     * Copies a detached object, and the objects and lists it links to, into the store and returns
     * the stored object. An object whose primary key is stored already updates that object, or
     * fails when update is false.
     */
    synchronized <E> E copyIn(E object, boolean update, Map<Object, Object> done) {
        if (object == null || holds(object)) {
            return object;
        }
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Class<?> clazz = object.getClass();
        List<RealmObject> table = table(clazz);
        Field key = primaryKey(clazz);
        RealmObject target = null;
        if (key != null) {
            Object value = read(key, object);
            for (RealmObject stored : table) {
                if (Objects.equals(read(key, stored), value)) {
                    if (!update) {
                        throw new IllegalArgumentException("Primary key value already exists: " + value);
                    }
                    target = stored;
                }
            }
        }
        boolean added = target == null;
        if (added) {
            target = (RealmObject) newInstance(clazz);
        }
        done.put(object, target);
        copyFields(object, target, true, done);
        if (added) {
            table.add(target);
            target.store = this;
        }
        return (E) target;
    }

    /** A detached deep copy of a stored object. */
    synchronized <E> E copyOut(E object, Map<Object, Object> done) {
        if (done.containsKey(object)) {
            return (E) done.get(object);
        }
        Object copy = newInstance(object.getClass());
        done.put(object, copy);
        copyFields(object, copy, false, done);
        return (E) copy;
    }

    synchronized void delete(RealmObject object) {
        table(object.getClass()).removeIf(stored -> stored == object);
        object.store = null;
    }

    synchronized void deleteAll() {
        for (List<RealmObject> table : tables.values()) {
            for (RealmObject object : table) {
                object.store = null;
            }
            table.clear();
        }
    }

    // ---- helpers

    private List<RealmObject> table(Class<?> clazz) {
        if (classes != null && !classes.contains(clazz)) {
            throw new IllegalArgumentException(clazz.getSimpleName() + " is not part of the schema for this Realm");
        }
        return tables.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static synchronized List<Field> fields(Class<?> clazz) {
        List<Field> fields = FIELDS.get(clazz);
        if (fields == null) {
            fields = new ArrayList<>();
            for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers)
                            && !field.isAnnotationPresent(Ignore.class) && !field.isSynthetic()) {
                        field.setAccessible(true);
                        fields.add(field);
                    }
                }
            }
            FIELDS.put(clazz, fields);
        }
        return fields;
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " needs a constructor without arguments", e);
        }
    }

    private void copyFields(Object from, Object to, boolean in, Map<Object, Object> done) {
        for (Field field : fields(from.getClass())) {
            try {
                field.set(to, copyValue(field.get(from), in, done));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private Object copyValue(Object value, boolean in, Map<Object, Object> done) {
        if (value instanceof RealmModel) {
            return in ? copyIn(value, true, done) : copyOut(value, done);
        } else if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) {
                list.add(copyValue(element, in, done));
            }
            return list;
        } else if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        } else if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }
}
