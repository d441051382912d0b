// Stand-in for io.realm.RealmResults (not served): a snapshot list of query results.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.NoSuchElementException;

/**
 * A fixed copy; RealmResults stay live as data changes.
 */
public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    RealmResults(Collection<E> rows) {
        super(rows);
    }

    public E first() {
        if (isEmpty()) {
            throw new NoSuchElementException("No results");
        }
        return get(0);
    }

    public void deleteAllFromRealm() {
        for (E row : this) {
            Realm.delete(row);
        }
        clear();
    }
}
