// Stand-in for Realm's RealmObject (see Realm.java): base class of the stored model classes.
package io.realm;

public abstract class RealmObject {
    /** The store holding this object; null while unmanaged or after deletion. */
    transient Realm.Store store;

    public final void deleteFromRealm() {
        if (store == null) throw new IllegalStateException("Object is not managed by Realm, or was deleted.");
        Realm.Store s = store;
        synchronized (s) {
            s.checkWrite();
            s.delete(this);
        }
    }
}
