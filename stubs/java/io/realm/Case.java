// Stand-in for Realm's Case (see Realm.java).
package io.realm;

public enum Case {
    /**
     * Realm's Case also has SENSITIVE, missing here.
     */
    INSENSITIVE
}
