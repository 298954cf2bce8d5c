// Stand-in for the Realm library (io.realm), written for this project from the app's callers.
// Not a library class: the in-memory store behind one data directory and configuration name,
// shared by all Realm instances opened on it, plus the reflection helpers the stand-in uses.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

final class RealmStore {
    final ReentrantLock writeLock = new ReentrantLock();       // one writer at a time
    final ThreadLocal<Realm> cachedRealm = new ThreadLocal<>(); // this thread's shared instance
    private final List<RealmObject> objects = new ArrayList<>(); // insertion order
    private final List<RealmResults<?>> watched = new ArrayList<>(); // results with listeners

    void checkInTransaction() {
        if (!writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    Realm openRealmOnThisThread() {
        Realm realm = cachedRealm.get();
        if (realm == null || realm.isClosedInternal()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
        return realm;
    }

    synchronized boolean isEmpty() {
        return objects.isEmpty();
    }

    @SuppressWarnings("unchecked")
    synchronized <E> List<E> objectsOf(Class<E> type) {
        List<E> result = new ArrayList<>();
        for (RealmObject o : objects) if (o.getClass() == type) result.add((E) o);
        return result;
    }

    /** Stores the object (if not stored yet) and, through its RealmList fields, what they hold. */
    synchronized void manage(RealmObject object) {
        if (object.deleted) throw new IllegalArgumentException("Object has been deleted from the Realm.");
        if (object.store == this) return;
        if (object.store != null) throw new IllegalArgumentException("Object belongs to another Realm.");
        object.store = this;
        objects.add(object);
        for (Field f : fieldsOf(object.getClass())) {
            Object value = read(f, object);
            if (value instanceof RealmList) {
                RealmList<?> list = (RealmList<?>) value;
                list.store = this;
                for (Object e : list) if (e instanceof RealmObject) manage((RealmObject) e);
            }
        }
    }

    synchronized void delete(RealmObject object) {
        checkInTransaction();
        if (object.deleted) throw new IllegalStateException("Object has already been deleted.");
        for (int i = objects.size() - 1; i >= 0; i--) if (objects.get(i) == object) objects.remove(i);
        object.deleted = true;
        for (RealmObject holder : objects) {
            for (Field f : fieldsOf(holder.getClass())) {
                Object value = read(f, holder);
                if (value instanceof RealmList) {
                    List<?> list = (List<?>) value;
                    for (int i = list.size() - 1; i >= 0; i--) if (list.get(i) == object) list.remove(i);
                }
            }
        }
    }

    // By identity: results are Lists, so equals would compare their contents.
    synchronized void watch(RealmResults<?> results) {
        for (RealmResults<?> r : watched) if (r == results) return;
        watched.add(results);
    }

    synchronized void unwatch(RealmResults<?> results) {
        for (int i = watched.size() - 1; i >= 0; i--) if (watched.get(i) == results) watched.remove(i);
    }

    /** After a commit: every watched results computes its change and posts its listeners. */
    void committed() {
        List<RealmResults<?>> copy;
        synchronized (this) {
            copy = new ArrayList<>(watched);
        }
        for (RealmResults<?> r : copy) r.committed();
    }

    static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- reflection over model fields (declared in the class and its superclasses below RealmObject)

    private static final Map<Class<?>, List<Field>> FIELDS = new ConcurrentHashMap<>();

    static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = FIELDS.get(type);
        if (fields != null) return fields;
        fields = new ArrayList<>();
        for (Class<?> c = type; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()) continue;
                f.setAccessible(true);
                fields.add(f);
            }
        }
        fields = Collections.unmodifiableList(fields);
        FIELDS.put(type, fields);
        return fields;
    }

    static Field field(Class<?> type, String name) {
        for (Field f : fieldsOf(type)) if (f.getName().equals(name)) return f;
        throw new IllegalArgumentException("Invalid query: field '" + name + "' does not exist in class " + type.getSimpleName() + ".");
    }

    static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A detached copy: a new instance with the same field values; RealmLists become new unmanaged lists of copies. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E source, Map<Object, Object> copied) {
        if (!(source instanceof RealmObject)) return source;
        Object done = copied.get(source);
        if (done != null) return (E) done;
        try {
            java.lang.reflect.Constructor<?> constructor = source.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            Object target = constructor.newInstance();
            copied.put(source, target);
            for (Field f : fieldsOf(source.getClass())) {
                Object value = f.get(source);
                if (value instanceof RealmList) {
                    RealmList<Object> list = new RealmList<>();
                    for (Object e : (RealmList<?>) value) list.add(copy(e, copied));
                    value = list;
                }
                f.set(target, value);
            }
            return (E) target;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot copy " + source.getClass().getName() + ": " + e, e);
        }
    }

    static Map<Object, Object> newCopyMap() {
        return new IdentityHashMap<>();
    }
}
