// Stand-in for the Realm library (io.realm), written for this project from the app's callers.
// Conditions on fields read by reflection; all conditions (and groups) are ANDed. null matches null.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class RealmQuery<E> {
    private final Realm realm;
    private final Class<E> type;
    private final Group root = new Group();
    private final Deque<Group> openGroups = new ArrayDeque<>();

    RealmQuery(Realm realm, Class<E> type) {
        this.realm = realm;
        this.type = type;
        openGroups.push(root);
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return condition(fieldName, value, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return condition(fieldName, value, false);
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        openGroups.peek().conditions.add(group);
        openGroups.push(group);
        return this;
    }

    public RealmQuery<E> and() {
        return this; // conditions are ANDed anyway
    }

    public RealmQuery<E> endGroup() {
        if (openGroups.size() == 1) throw new IllegalStateException("endGroup() without a matching beginGroup().");
        openGroups.pop();
        return this;
    }

    public E findFirst() {
        List<E> found = evaluate();
        return found.isEmpty() ? null : found.get(0);
    }

    public RealmResults<E> findAll() {
        evaluate(); // checks the instance and the groups now
        return new RealmResults<>(realm, this);
    }

    /** The matching stored objects, in insertion order. */
    List<E> evaluate() {
        realm.checkOpen();
        if (openGroups.size() != 1) throw new IllegalStateException("Missing endGroup() for a beginGroup().");
        List<E> result = new ArrayList<>();
        for (E object : realm.store.objectsOf(type)) if (root.matches(object)) result.add(object);
        return result;
    }

    private RealmQuery<E> condition(String fieldName, Object value, boolean equal) {
        realm.checkOpen();
        // Only direct fields are found. A dotted link path, which the library accepts, throws
        // IllegalArgumentException here.
        openGroups.peek().conditions.add(new FieldCondition(RealmStore.field(type, fieldName), value, equal));
        return this;
    }

    private interface Condition {
        boolean matches(Object object);
    }

    private static final class Group implements Condition {
        final List<Condition> conditions = new ArrayList<>();

        @Override
        public boolean matches(Object object) {
            for (Condition c : conditions) if (!c.matches(object)) return false;
            return true;
        }
    }

    private static final class FieldCondition implements Condition {
        private final Field field;
        private final Object value;
        private final boolean equal;

        FieldCondition(Field field, Object value, boolean equal) {
            this.field = field;
            this.value = value;
            this.equal = equal;
        }

        @Override
        public boolean matches(Object object) {
            Object actual = RealmStore.read(field, object);
            // Plain equals needs the same boxed type: Integer 5 never equals a long field holding
            // 5, whereas the library compares all integer fields by number.
            boolean same = actual == null ? value == null : actual.equals(value);
            return same == equal;
        }
    }
}
