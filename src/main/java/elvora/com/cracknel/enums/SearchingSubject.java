/*
 * Search goal options, each with an index and a Label pairing a code with a string resource.
 */
package elvora.com.cracknel.enums;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.Label;

public enum SearchingSubject {
    UNKNOWN (0, new Label("unknown", R.string.unknown)),
    /**
     * FRIENDSHIPS and FRIENDSHIP share index 1 and differ in code and text, so an index does not
     * identify a single constant.
     */
    FRIENDSHIPS (1, new Label("friendships", R.string.fun)),
    FRIENDSHIP (1, new Label("friendship", R.string.friendships)),
    RELATIONSHIP (2, new Label("relationship", R.string.relationship)),
    CHAT (3, new Label("chat", R.string.search_subject_conversation)),
    SURPRISE (4, new Label("surprise", R.string.surprise));

    public final Label label;
    public final int index;

    SearchingSubject(int index, Label label) {
        this.label = label;
        this.index = index;
    }

    /**
     * Exact code match in declaration order; no match returns null.
     */
    public static SearchingSubject findSearchingSubjectByLabel(String label){
        for (SearchingSubject current:SearchingSubject.values()) {
            if (current.label.getLabel().equals(label)){
                return current;
            }
        }

        return null;
    }
}
