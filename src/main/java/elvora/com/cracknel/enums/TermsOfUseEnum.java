/*
 * Rows of the terms screen. Each constant holds one view model, built once when the enum loads.
 */
package elvora.com.cracknel.enums;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.ListLinearModel;
import elvora.com.cracknel.viewModels.LinearItemViewModel;

public enum TermsOfUseEnum {
    TERMS_OF_USE(new LinearItemViewModel(new ListLinearModel(R.drawable.terms_of_use, R.string.terms_of_use))),

    PRIVACY(new LinearItemViewModel(new ListLinearModel(R.drawable.privacy_policy, R.string.privacy_and_policy))),

    IMPRINT(new LinearItemViewModel(new ListLinearModel(R.drawable.imprint, R.string.imprint)));

    private LinearItemViewModel item;

    TermsOfUseEnum(LinearItemViewModel item) {

        this.item = item;
    }

    /**
     * Returns the models in declaration order, so a list position maps back to the same enum
     * ordinal.
     */
    public static LinearItemViewModel[] getItems() {
        LinearItemViewModel[] models = new LinearItemViewModel[values().length];
        for(int i=0; i < values().length; i++)
            models[i] = values()[i].item;
        return models;
    }

    /**
     * Position must be 0 to 2, or the array access throws; getItem(1) returns the PRIVACY row's
     * model.
     */
    public static ListLinearModel getItem(int position) {
        return values()[position].item.getItem();
    }
}
