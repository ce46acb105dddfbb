/*
 * Marital status options, each with an index from 0 to 7 that follows declaration order, and a
 * Label whose code equals the constant name.
 */
package elvora.com.cracknel.enums;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.Label;

public enum MaritalStatus {

    unknown (0, new Label("unknown", R.string.unknown)),
    single (1, new Label("single", R.string.single)),
    awarded (2, new Label("awarded", R.string.awarded)),
    married (3, new Label("married", R.string.married)),
    separated (4, new Label("separated", R.string.separated)),
    divorced (5, new Label("divorced", R.string.divorced)),
    widowed (6, new Label("widowed", R.string.widowed)),
    complicated (7, new Label("complicated", R.string.complicated));

    public final Label label;
    public final int index;

    MaritalStatus(int index, Label label) {
        this.label = label;
        this.index = index;
    }

    /**
     * Exact match on the Label code in declaration order; unlike Gender, an unmatched label
     * returns null, so callers must check the result before use.
     */
    public static MaritalStatus findMaritalStatusByLabel(String label){
        for(MaritalStatus current:MaritalStatus.values()) {
            if(current.label.getLabel().equals(label)) {
                return current;
            }
        }
        return null;
    }
}
