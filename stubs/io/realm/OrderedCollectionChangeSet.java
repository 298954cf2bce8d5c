// Stand-in for the Realm library (io.realm), written for this project from the app's callers.
// What one commit did to a RealmResults: insertions are indices in the new result, deletions
// indices in the previous one (objects compared by identity). Field changes are not tracked, so
// changes is always empty.
package io.realm;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class OrderedCollectionChangeSet {
    private final int[] insertions;
    private final int[] deletions;
    private final int[] changes;

    OrderedCollectionChangeSet(int[] insertions, int[] deletions, int[] changes) {
        this.insertions = insertions;
        this.deletions = deletions;
        this.changes = changes;
    }

    public int[] getInsertions() {
        return insertions.clone();
    }

    public int[] getDeletions() {
        return deletions.clone();
    }

    public int[] getChanges() {
        return changes.clone();
    }

    static OrderedCollectionChangeSet between(List<?> before, List<?> after) {
        return new OrderedCollectionChangeSet(missingFrom(before, after), missingFrom(after, before), new int[0]);
    }

    // Indices in list of the elements that are not in other.
    private static int[] missingFrom(List<?> other, List<?> list) {
        Map<Object, Boolean> present = new IdentityHashMap<>();
        for (Object o : other) present.put(o, Boolean.TRUE);
        List<Integer> found = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (!present.containsKey(list.get(i))) found.add(i);
        }
        int[] result = new int[found.size()];
        for (int i = 0; i < result.length; i++) result[i] = found.get(i);
        return result;
    }
}
