// Stand-in for Realm's RealmResults (see Realm.java): a List of the stored objects a query found.
package io.realm;

import android.os.Handler;
import android.os.Looper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the query's matches as a list that makeLive re-runs on the caller's Looper before
 * notifying listeners.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    final Realm realm;
    final RealmQuery<E> query;
    private volatile List<E> items;
    private Handler handler;
    private final List<RealmChangeListener<RealmResults<E>>> listeners = new ArrayList<>();

    RealmResults(RealmQuery<E> query, List<E> items) {
        this.realm = query.realm;
        this.query = query;
        this.items = items;
    }

    /** findAllAsync: re-run on the caller's Looper now and after each commit that changes this class. */
    void makeLive() {
        Looper looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException("Async queries need a Looper thread.");
        handler = new Handler(looper);
        synchronized (realm.store()) {
            realm.store().live.add(this);
        }
        postRefresh();
    }

    void postRefresh() {
        handler.post(() -> {
            synchronized (realm.store()) {
                if (!realm.store().live.contains(this)) return;
            }
            items = query.run();
            for (RealmChangeListener<RealmResults<E>> l : new ArrayList<>(listeners)) l.onChange(this);
        });
    }

    @Override
    public E get(int location) {
        realm.checkOpen();
        return items.get(location);
    }

    @Override
    public int size() {
        realm.checkOpen();
        return items.size();
    }

    public E last() {
        if (items.isEmpty()) throw new IndexOutOfBoundsException("No results were found.");
        return items.get(items.size() - 1);
    }

    public boolean deleteAllFromRealm() {
        Realm.Store store = realm.store();
        synchronized (store) {
            store.checkWrite();
            boolean any = !items.isEmpty();
            for (E obj : items) store.delete(obj);
            items = new ArrayList<>();
            return any;
        }
    }

    /**
     * Realm throws IllegalStateException when a listener is added on a thread without a Looper,
     * but this stub checks only for a null listener and an open Realm.
     */
    public void addChangeListener(RealmChangeListener<RealmResults<E>> listener) {
        if (listener == null) throw new IllegalArgumentException("Listener should not be null");
        realm.checkOpen();
        listeners.add(listener);
    }

    public void removeAllChangeListeners() {
        listeners.clear();
    }
}
