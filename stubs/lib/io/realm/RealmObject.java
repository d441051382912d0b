// Stand-in for io.realm.RealmObject (not served): base class of the stored model classes.
package io.realm;

public abstract class RealmObject {

    public final void deleteFromRealm() {
        Realm.delete(this);
    }
}
