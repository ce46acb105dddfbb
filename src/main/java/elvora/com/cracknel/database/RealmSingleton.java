/*
 * Opens the default Realm on first request and returns that same instance on every later call.
 */
package elvora.com.cracknel.database;

import io.realm.Realm;

public class RealmSingleton {
    private static Realm realm = null;


    public static Realm getInstance() {
        if (realm == null) realm = Realm.getDefaultInstance();

        return realm;
    }
}
