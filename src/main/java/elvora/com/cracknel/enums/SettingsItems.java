/*
 * Rows of the settings screen. Each constant holds one view model built when the enum loads, and
 * getItems hands those out in declaration order, so list position i is the constant with ordinal
 * i.
 */
package elvora.com.cracknel.enums;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.ListLinearModel;
import elvora.com.cracknel.viewModels.LinearItemViewModel;

public enum  SettingsItems {

    PUSH(new LinearItemViewModel(new ListLinearModel(R.drawable.push_notification, R.string.push_settings))),

    /**
     * The empty body makes PAYMENT an anonymous subclass, so PAYMENT.getClass() is not
     * SettingsItems.class; getDeclaringClass() gives the enum type.
     */
    PAYMENT(new LinearItemViewModel(new ListLinearModel(R.drawable.payment, R.string.payment))) {
    },

    TERMS(new LinearItemViewModel(new ListLinearModel(R.drawable.terms, R.string.terms_of_user_settings))),

    HELP(new LinearItemViewModel(new ListLinearModel(R.drawable.help_settings, R.string.help_settings))),

    CHANGE_PASSWORD(new LinearItemViewModel(new ListLinearModel(R.drawable.change_password, R.string.change_password))),

    LOG_OUT(new LinearItemViewModel(new ListLinearModel(R.drawable.log_out, R.string.log_out))),

    DELETE_ACCOUNT(new LinearItemViewModel(new ListLinearModel(R.drawable.delete_settings, R.string.delete_account)));

    /**
     * Returns a new array on each call, but it holds the same shared view model instances every
     * time.
     */
    public static LinearItemViewModel[] getItems() {
        LinearItemViewModel[] models = new LinearItemViewModel[values().length];
        for(int i=0; i < values().length; i++)
            models[i] = values()[i].item;
        return models;
    }

    private final LinearItemViewModel item;

    SettingsItems(LinearItemViewModel item) {

        this.item = item;
    }
}
