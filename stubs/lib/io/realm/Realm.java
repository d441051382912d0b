// Stand-in for io.realm (not served): an in-memory object store with only the members this app calls.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Realm {
    /**
     * Stored objects per class, in insertion order. A stored object stays the one instance for its
     * primary key: an update copies the new values into it, as a managed Realm object would see them.
     */
    private static Map<Class<?>, List<RealmObject>> store;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm() {
    }

    /**
     * Each call swaps in an empty store, dropping every stored object; Realm.init only sets up the
     * library and leaves saved data in place.
     */
    public static synchronized void init(Context context) {
        store = new HashMap<>();
    }

    public static synchronized Realm getDefaultInstance() {
        if (store == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    /**
     * Does nothing; a real Realm is released here, and reading its managed objects afterwards
     * throws IllegalStateException.
     */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Runs the block directly, so writes made before an exception stay; Realm cancels the
     * transaction and discards them.
     */
    public void executeTransaction(Transaction transaction) {
        transaction.execute(this);
    }

    /**
     * This and commitTransaction do nothing, so writes outside a transaction go through here,
     * where Realm throws IllegalStateException.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public void insertOrUpdate(RealmObject object) {
        put(object, new IdentityHashMap<RealmObject, RealmObject>());
    }

    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        Map<RealmObject, RealmObject> done = new IdentityHashMap<>();
        for (RealmObject object : objects) {
            put(object, done);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        return (E) put(object, new IdentityHashMap<RealmObject, RealmObject>());
    }

    /**
     * Stores the object and, recursively, the objects and list elements it links to. Returns the
     * stored instance, which links only to stored instances.
     */
    @SuppressWarnings("unchecked")
    private static synchronized RealmObject put(RealmObject object, Map<RealmObject, RealmObject> done) {
        RealmObject stored = done.get(object);
        if (stored != null) {
            return stored;
        }
        List<RealmObject> rows = rows(object.getClass());
        Field key = primaryKey(object.getClass());
        for (RealmObject row : rows) {
            if (row == object || key != null && Objects.equals(read(key, row), read(key, object))) {
                stored = row;
                break;
            }
        }
        if (stored == null) {
            stored = object;
            rows.add(object);
        }
        done.put(object, stored);
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmObject) {
                value = put((RealmObject) value, done);
            } else if (RealmList.class.isAssignableFrom(field.getType())) {
                List<Object> links = new ArrayList<>();
                if (value != null) {
                    for (Object element : (List<Object>) value) {
                        links.add(element instanceof RealmObject ? put((RealmObject) element, done) : element);
                    }
                }
                // The stored object keeps its own list instance, so lists read from it earlier stay current.
                RealmList<Object> list = (RealmList<Object>) read(field, stored);
                if (list == null) {
                    list = new RealmList<>();
                }
                list.clear();
                list.addAll(links);
                value = list;
            }
            write(field, stored, value);
        }
        return stored;
    }

    /**
     * A detached deep copy of a stored object, as Realm gives one: it stays readable after close,
     * and later writes to the store do not reach it.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E object) {
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied from Realm.");
        }
        return (E) copy(object, new IdentityHashMap<Object, Object>());
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        Map<Object, Object> done = new IdentityHashMap<>();
        List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add((E) copy(object, done));
        }
        return copies;
    }

    @SuppressWarnings("unchecked")
    private static synchronized Object copy(Object object, Map<Object, Object> done) {
        if (!(object instanceof RealmObject) || done.containsKey(object)) {
            return object instanceof RealmObject ? done.get(object) : object;
        }
        Object copy;
        try {
            Constructor<?> constructor = object.getClass().getDeclaredConstructor();
            constructor.setAccessible(true);
            copy = constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        done.put(object, copy);
        for (Field field : fields(object.getClass())) {
            Object value = read(field, object);
            if (value instanceof RealmList) {
                RealmList<Object> list = new RealmList<>();
                for (Object element : (List<Object>) value) {
                    list.add(copy(element, done));
                }
                value = list;
            }
            write(field, copy, copy(value, done));
        }
        return copy;
    }

    static synchronized <E extends RealmObject> List<E> find(Class<E> clazz, List<String> fieldNames, List<Object> values) {
        List<E> result = new ArrayList<>();
        rows:
        for (RealmObject row : rows(clazz)) {
            for (int i = 0; i < fieldNames.size(); i++) {
                if (!Objects.equals(read(field(clazz, fieldNames.get(i)), row), values.get(i))) {
                    continue rows;
                }
            }
            result.add(clazz.cast(row));
        }
        return result;
    }

    static synchronized void delete(RealmObject object) {
        Iterator<RealmObject> rows = rows(object.getClass()).iterator();
        while (rows.hasNext()) {
            if (rows.next() == object) {
                rows.remove();
            }
        }
    }

    private static List<RealmObject> rows(Class<?> clazz) {
        List<RealmObject> rows = store.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            store.put(clazz, rows);
        }
        return rows;
    }

    /**
     * The declared instance fields of the class and its superclasses.
     */
    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Field field(Class<?> clazz, String name) {
        for (Field field : fields(clazz)) {
            if (field.getName().equals(name)) {
                return field;
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' not found in class " + clazz.getSimpleName());
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : fields(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object read(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
