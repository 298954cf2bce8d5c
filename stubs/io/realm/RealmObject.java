// Stand-in for the Realm library (io.realm), written for this project from the app's callers.
// Base class of stored models. Managed objects are the stored instances themselves; field writes
// go straight to them (the stand-in cannot intercept setters).
package io.realm;

public abstract class RealmObject {
    transient RealmStore store; // null while unmanaged
    transient boolean deleted;

    public RealmObject() {
    }

    /** The open Realm of this thread for the object's store; null for an unmanaged object. */
    public final Realm getRealm() {
        if (store == null) return null;
        if (deleted) throw new IllegalStateException("Object has been deleted from the Realm.");
        return store.openRealmOnThisThread();
    }

    /** Removes the object from its store and from every managed RealmList; needs a transaction. */
    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("Object is not managed by a Realm, so it cannot be deleted.");
        store.delete(this);
    }

    public final boolean isValid() {
        return !deleted;
    }

    public final boolean isManaged() {
        return store != null;
    }
}
