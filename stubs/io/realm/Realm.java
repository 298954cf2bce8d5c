// Stand-in for the Realm library (io.realm), written for this project from the app's callers.
// A small in-memory object store: one store per data directory (Context.getFilesDir()) and
// configuration name, kept for the life of the process. As with the library, each thread shares one
// cached instance per store, reference-counted by getDefaultInstance/close.
package io.realm;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, RealmStore> STORES = new HashMap<>();
    private static Context applicationContext;
    private static RealmConfiguration defaultConfiguration;

    final RealmStore store;
    private int referenceCount;
    private volatile boolean closed;
    private boolean inTransaction;

    private Realm(RealmStore store) {
        this.store = store;
    }

    public static synchronized void init(Context context) {
        if (context == null) throw new IllegalArgumentException("Non-null context required.");
        Context app = context.getApplicationContext();
        applicationContext = app != null ? app : context;
        if (defaultConfiguration == null) defaultConfiguration = new RealmConfiguration.Builder().build();
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        defaultConfiguration = configuration;
    }

    public static Realm getDefaultInstance() {
        RealmStore store;
        synchronized (Realm.class) {
            if (applicationContext == null || defaultConfiguration == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
            }
            String key = new File(applicationContext.getFilesDir(), defaultConfiguration.getRealmFileName()).getAbsolutePath();
            store = STORES.get(key);
            if (store == null) {
                store = new RealmStore();
                STORES.put(key, store);
            }
        }
        return instanceOnThisThread(store);
    }

    private static Realm instanceOnThisThread(RealmStore store) {
        Realm realm = store.cachedRealm.get();
        if (realm == null || realm.closed) {
            realm = new Realm(store);
            store.cachedRealm.set(realm);
        }
        synchronized (realm) {
            realm.referenceCount++;
        }
        return realm;
    }

    /** Releases one reference; the last one closes the instance (an open transaction is cancelled). */
    @Override
    public synchronized void close() {
        if (closed) return;
        if (--referenceCount > 0) return;
        if (inTransaction) cancelTransaction();
        closed = true;
        if (store.cachedRealm.get() == this) store.cachedRealm.remove();
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) throw new IllegalStateException("The Realm is already in a write transaction.");
        store.writeLock.lock();
        inTransaction = true;
    }

    /** Ends the transaction, then notifies the change listeners of the store's results. */
    public void commitTransaction() {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Changes cannot be committed outside a write transaction.");
        inTransaction = false;
        store.writeLock.unlock();
        store.committed();
    }

    // Ends the transaction without notifying; the in-memory store does not roll writes back.
    private void cancelTransaction() {
        inTransaction = false;
        store.writeLock.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (Throwable e) {
            // The library rolls back writes made before the failure. Here they stay in the store;
            // only the lock is released, and no listener is notified.
            if (inTransaction) cancelTransaction();
            throw e;
        }
        commitTransaction();
    }

    /** Runs the transaction later on the main thread, with that thread's instance of this store. */
    public void executeTransactionAsync(final Transaction transaction) {
        // The library runs the transaction on a background thread. Here it runs later on the main
        // thread, after the caller's current main-thread task ends.
        checkOpen();
        if (transaction == null) throw new IllegalArgumentException("Transaction should not be null");
        final RealmStore target = store;
        RealmStore.postToMainThread(new Runnable() {
            @Override
            public void run() {
                Realm realm = instanceOnThisThread(target);
                try {
                    realm.executeTransaction(transaction);
                } finally {
                    realm.close();
                }
            }
        });
    }

    /** Instantiates the class with its no-arg constructor and stores it; needs a transaction. */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkOpen();
        if (!inTransaction) throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        E object;
        try {
            // There is no schema or primary-key check. The library rejects classes outside the
            // configured schema and needs the key value for a class that has a primary key.
            java.lang.reflect.Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            object = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz.getName() + ": " + e, e);
        }
        store.manage(object);
        return object;
    }

    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        Map<Object, Object> copied = RealmStore.newCopyMap();
        List<E> result = new ArrayList<>();
        for (E object : objects) result.add(RealmStore.copy(checkCopyable(object), copied));
        return result;
    }

    public <E extends RealmObject> E copyFromRealm(E object) {
        checkOpen();
        return RealmStore.copy(checkCopyable(object), RealmStore.newCopyMap());
    }

    /** True when the store holds no objects at all. */
    public boolean isEmpty() {
        checkOpen();
        return store.isEmpty();
    }

    private static <E extends RealmObject> E checkCopyable(E object) {
        if (object == null || !object.isManaged() || !object.isValid()) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return object;
    }

    /**
     * Checks only that the instance is open. The library also throws when an instance is used from
     * a thread other than the one that opened it.
     */
    void checkOpen() {
        if (closed) throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
    }

    boolean isClosedInternal() {
        return closed;
    }
}
