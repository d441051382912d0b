// Stand-in for io.realm.RealmQuery (not served): equality filters over the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final Class<E> clazz;
    private final List<String> fieldNames = new ArrayList<>();
    private final List<Object> values = new ArrayList<>();

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    /**
     * Takes Integer values only; RealmQuery also has equalTo for String, Boolean and other types.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        fieldNames.add(fieldName);
        values.add(value);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(Realm.find(clazz, fieldNames, values));
    }

    public E findFirst() {
        List<E> rows = Realm.find(clazz, fieldNames, values);
        return rows.isEmpty() ? null : rows.get(0);
    }
}
