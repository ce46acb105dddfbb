/*
 * A list of Interest objects shared through one static instance, with helpers to add from an
 * array, look up or remove by id, and render the ids as text. getInstance creates the shared list
 * on first use; newInstance replaces it, so lists obtained earlier are no longer the shared one.
 */
package elvora.com.cracknel.models.containers;

import elvora.com.cracknel.models.Interest;

import java.util.ArrayList;
import java.util.Arrays;

public class InterestsContainer extends ArrayList<Interest> {
    private static final String TAG = InterestsContainer.class.getSimpleName();
    private static InterestsContainer instance;

    public static InterestsContainer getInstance() {
        if (instance == null) {
            instance = new InterestsContainer();
        }
        return instance;
    }

    public static InterestsContainer newInstance() {
        instance = new InterestsContainer();
        return instance;
    }

    @Override
    public String toString() {
        // Joins ids in list order: ids 3, 7 and 12 give "3,7,12", and an empty list gives an empty
        // string.
        StringBuilder builder = new StringBuilder();
        if (size() != 0) {
            builder.append(get(0).getId());
            for (int i = 1; i < size(); i++) {
                builder.append(",");
                builder.append(get(i).getId());
            }
            return builder.toString();
        }
        return "";
    }

    public void addAll(Interest[] interests) {
        if (interests != null) {
            addAll(Arrays.asList(interests));
        }
    }

    /**
     * Removes at most one element, the first whose id matches, because findById stops at the first
     * hit.
     */
    public void removeById(int id) {
        Interest interest = findById(id);
        if (interest != null) {
            remove(interest);
        }
    }

    public boolean containsId(int id) {
        Interest interest = findById(id);
        return interest != null;
    }

    public Interest findById(int id) {
        for (Interest interest : this) {
            if (interest.getId() == id) {
                return interest;
            }
        }
        return null;
    }
}
