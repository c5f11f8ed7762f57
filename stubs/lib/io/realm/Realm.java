// Stand-in for Realm (io.realm): an in-memory object store, one per configuration name, holding the
// model instances themselves in a list per class. No file, no schema, no threads of its own.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    private static final Map<String, Map<Class<?>, List<Object>>> stores = new HashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Map<Class<?>, List<Object>> tables;

    private Realm(Map<Class<?>, List<Object>> tables) {
        this.tables = tables;
    }

    // Nothing to load: the store lives in memory.
    public static void init(Context context) {
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<Class<?>, List<Object>> tables = stores.get(configuration.name);
        if (tables == null) {
            tables = new HashMap<>();
            stores.put(configuration.name, tables);
        }
        return new Realm(tables);
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (tables) {
            return new RealmQuery<>(this, clazz, new ArrayList<>((List<E>) (List<?>) table(clazz)));
        }
    }

    // Changes are made on the stored instances directly, so there is nothing to commit or roll back.
    public void executeTransaction(Transaction transaction) {
        synchronized (tables) {
            transaction.execute(this);
        }
    }

    public void insertOrUpdate(RealmObject object) {
        insertOrUpdate(Collections.singletonList(object));
    }

    // Models have no primary key: an instance already stored is skipped, any other is appended.
    public void insertOrUpdate(Collection<? extends RealmObject> objects) {
        synchronized (tables) {
            Set<Object> stored = Collections.newSetFromMap(new IdentityHashMap<>());
            for (List<Object> rows : tables.values()) {
                stored.addAll(rows);
            }
            for (RealmObject object : objects) {
                if (stored.add(object)) {
                    table(object.getClass()).add(object);
                }
            }
        }
    }

    void delete(Collection<?> objects) {
        Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
        gone.addAll(objects);
        synchronized (tables) {
            for (List<Object> rows : tables.values()) {
                rows.removeIf(gone::contains);
            }
        }
    }

    private List<Object> table(Class<?> clazz) {
        List<Object> rows = tables.get(clazz);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(clazz, rows);
        }
        return rows;
    }
}
