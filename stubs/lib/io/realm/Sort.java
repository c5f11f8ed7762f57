// Stand-in for Realm's Sort (io.realm): sort order.
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
