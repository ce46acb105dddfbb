// Stand-in for Realm Java 3.x (io.realm.RealmModel): marker for classes the in-memory store keeps.
package io.realm;

public interface RealmModel {
}
