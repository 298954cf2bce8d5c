// Stand-in for the Realm library (io.realm), written for this project from the app's callers.
package io.realm;

public interface RealmChangeListener<T> {
    void onChange(T t);
}
