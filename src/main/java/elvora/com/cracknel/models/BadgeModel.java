/*
 * A Realm-stored counter keyed by a unique string. newInstance builds an unmanaged object with the
 * given key and count.
 */
package elvora.com.cracknel.models;

import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class BadgeModel implements RealmModel {

    @PrimaryKey private String badgeKey;
    private int badgeCount;
    
    /**
     * Realm needs a public no-argument constructor.
     */
    public BadgeModel() {
        
    }

    public static BadgeModel newInstance(String key, int count){
        BadgeModel instance = new BadgeModel();
        instance.setBadgeCount(count);
        instance.badgeKey = key;
        return instance;
    }

    public String getBadgeKey() {
        return badgeKey;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    /**
     * Pre-increments and returns the new value: a count of 4 is stored as 5, and 5 is returned.
     */
    public int increaseBadgeCount() {
        int count = getBadgeCount();
        setBadgeCount(++count );
        return count;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }
}
