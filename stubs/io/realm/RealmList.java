// Stand-in for the Realm library (io.realm), written for this project from the app's callers.
// A plain ArrayList; once its owner object is stored, the list is managed and adding an unmanaged
// RealmObject stores that object too (inside a transaction). Removing only removes from the list.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;

public class RealmList<E> extends ArrayList<E> {
    private static final long serialVersionUID = 1L;

    transient RealmStore store; // set when the owning object becomes managed

    public RealmList() {
    }

    @Override
    public boolean add(E element) {
        adopt(element);
        return super.add(element);
    }

    @Override
    public void add(int index, E element) {
        adopt(element);
        super.add(index, element);
    }

    @Override
    public E set(int index, E element) {
        adopt(element);
        return super.set(index, element);
    }

    @Override
    public boolean addAll(Collection<? extends E> elements) {
        for (E e : elements) adopt(e);
        return super.addAll(elements);
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> elements) {
        for (E e : elements) adopt(e);
        return super.addAll(index, elements);
    }

    private void adopt(E element) {
        if (store == null) return;
        store.checkInTransaction();
        if (element instanceof RealmObject) store.manage((RealmObject) element);
    }
}
