// Stand-in for the Realm library (io.realm), written for this project from the app's callers.
// Live query results: every get/size re-runs the query (iteration walks a snapshot). After each
// commit to the store, registered listeners are called on the main thread; the ordered listener
// gets that commit's insertions and deletions against the previous snapshot.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RealmResults<E> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new CopyOnWriteArrayList<>();
    private final List<OrderedRealmCollectionChangeListener<RealmResults<E>>> orderedListeners = new CopyOnWriteArrayList<>();
    private List<E> previous;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    @Override
    public E get(int index) {
        return query.evaluate().get(index);
    }

    @Override
    public int size() {
        return query.evaluate().size();
    }

    @Override
    public Iterator<E> iterator() {
        return Collections.unmodifiableList(query.evaluate()).iterator();
    }

    public boolean isValid() {
        return !realm.isClosedInternal();
    }

    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        startWatching();
        listeners.add(listener);
    }

    public void addChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        startWatching();
        orderedListeners.add(listener);
    }

    public void removeChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        listeners.remove(listener);
        stopWatchingIfUnused();
    }

    public void removeChangeListener(OrderedRealmCollectionChangeListener<RealmResults<E>> listener) {
        orderedListeners.remove(listener);
        stopWatchingIfUnused();
    }

    public void removeAllChangeListeners() {
        listeners.clear();
        orderedListeners.clear();
        stopWatchingIfUnused();
    }

    private synchronized void startWatching() {
        if (listeners.isEmpty() && orderedListeners.isEmpty()) previous = query.evaluate();
        realm.store.watch(this);
    }

    private void stopWatchingIfUnused() {
        if (listeners.isEmpty() && orderedListeners.isEmpty()) realm.store.unwatch(this);
    }

    /** Called by the store after each commit. */
    synchronized void committed() {
        if (realm.isClosedInternal()) {
            realm.store.unwatch(this);
            return;
        }
        List<E> now = query.evaluate();
        // Every commit posts, even one that leaves these results unchanged, and then the arrays
        // are empty. The library skips collections that a commit did not change.
        final OrderedCollectionChangeSet changes = OrderedCollectionChangeSet.between(previous, now);
        previous = now;
        // Listeners run on the main thread whatever thread added them. The library calls them on
        // the results' own thread, which must have a Looper.
        RealmStore.postToMainThread(new Runnable() {
            @Override
            public void run() {
                if (realm.isClosedInternal()) return;
                for (RealmChangeListener<RealmResults<E>> l : listeners) l.onChange(RealmResults.this);
                for (OrderedRealmCollectionChangeListener<RealmResults<E>> l : orderedListeners) {
                    l.onChange(RealmResults.this, changes);
                }
            }
        });
    }
}
