// Stand-in for Realm's RealmResults (io.realm): a snapshot list of stored objects (the stored
// instances themselves), so callers may iterate it while deleting.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm realm;
    private final Class<E> clazz;

    RealmResults(Realm realm, Class<E> clazz, Collection<E> rows) {
        super(rows);
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        RealmResults<E> sorted = new RealmResults<>(realm, clazz, this);
        RealmQuery.sort(sorted, RealmQuery.field(clazz, fieldName), sortOrder);
        return sorted;
    }

    public void deleteAllFromRealm() {
        realm.delete(this);
        clear();
    }

    public void deleteFirstFromRealm() {
        if (!isEmpty()) {
            realm.delete(Collections.singletonList(get(0)));
            remove(0);
        }
    }
}
