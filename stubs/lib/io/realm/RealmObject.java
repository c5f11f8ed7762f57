// Stand-in for Realm's RealmObject (io.realm): base class of the stored models. It also carries the
// two realmGet$ field accessors that Realm's bytecode plugin would add to the models and that the
// app calls on RecentWatchModel; they read the field by name.
package io.realm;

public abstract class RealmObject {

    public boolean realmGet$selected() {
        return (Boolean) RealmQuery.value(this, RealmQuery.field(getClass(), "selected"));
    }

    public boolean realmGet$isEmpty() {
        return (Boolean) RealmQuery.value(this, RealmQuery.field(getClass(), "isEmpty"));
    }
}
