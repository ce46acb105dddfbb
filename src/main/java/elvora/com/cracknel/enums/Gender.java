/*
 * Gender choices, each with an index and a Label pairing a short code with a string resource.
 */
package elvora.com.cracknel.enums;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.Label;

public enum Gender {

    MALE(0, new Label("m", R.string.man)),
    FEMALE(1, new Label("w", R.string.woman)),
    BOTH(2, new Label("b", R.string.both));

    public final Label label;
    public final int index;

    Gender(int position, Label label) {
        this.label = label;
        this.index = position;
    }

    /**
     * Any unmatched code, such as "x", falls back to BOTH rather than null.
     */
    public static Gender findGenderByLabel(String label) {
        for (Gender current : Gender.values()) {
            if (current.label.getLabel().equals(label))
                return current;
        }
        return BOTH;
    }
}
