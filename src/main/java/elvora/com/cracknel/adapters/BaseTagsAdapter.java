/*
 * Holds the interest tags shown in a FlowListView and gives subclasses index access, adding,
 * deleting and a copy without one entry; subclasses only build each tag's view.
 */
package elvora.com.cracknel.adapters;

import elvora.com.cracknel.custom.viewGroups.FlowListView;
import elvora.com.cracknel.models.Interest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base adapter for tags
 */
public abstract class BaseTagsAdapter extends FlowListView.Adapter {
    /**
     * Tags list
     */
    private List<Interest> interests;

    public BaseTagsAdapter(List<Interest> interests) {

        // Keeps the caller's list itself, so changes from either side are shared.
        this.interests = interests;
    }

    public BaseTagsAdapter(Interest[] interests) {

        // Copied into an ArrayList because Arrays.asList is fixed size, and delete or add would
        // throw on it.
        this.interests = new ArrayList<>(Arrays.asList(interests));
    }

    @Override
    public int getCount() {
        return interests.size();
    }

    public Interest getItem(int position) {
        return interests.get(position);
    }

    public void delete(int position) {
        interests.remove(position);
    }

    public void add(Interest interest) {
        interests.add(interest);
    }

    /**
     * @param position position of element to be ignored
     * @return array of not ignored element in {@link Interest} array
     */
    public Interest[] getAllExcept(int position) {
        // For tags [a, b, c] and position 1 the copy loses b and [a, c] is returned while
        // interests keeps all three; an empty list returns null.
        if(interests.size() != 0) {
            List<Interest> dest = new ArrayList<>(interests);
            dest.remove(position);
            return dest.toArray(new Interest[dest.size()]);
        }

        return null;
    }
}
