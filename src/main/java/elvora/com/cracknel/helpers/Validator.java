package elvora.com.cracknel.helpers;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;

/**
 * Checks input fields and tints the background of a failing field with the alert colour. Messages
 * are left to the callers.
 */
public class Validator {

    private final Context context;

    private Validator(Context context) {
        this.context = context;
    }

    public static Validator newInstance(Context context) {
        return new Validator(context);
    }

    /**
     * Checks every field, so each empty one gets tinted; a filled one loses its tint.
     */
    public boolean notEmptyValidation(EditText... fields) {
        boolean valid = true;
        for (EditText field : fields) {
            if (field.getText().toString().isEmpty()) {
                markInvalid(field);
                valid = false;
            } else {
                field.getBackground().clearColorFilter();
            }
        }
        return valid;
    }

    /**
     * Tints the field only on failure, so a tint set by an earlier check on the same field stays.
     */
    public boolean validation(ExtraValidator extraValidator) {
        final boolean valid = extraValidator.isValid(extraValidator.field.getText().toString());
        if (!valid) {
            markInvalid(extraValidator.field);
        }
        return valid;
    }

    private void markInvalid(EditText field) {
        field.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.alertMessageColor), PorterDuff.Mode.SRC_IN);
    }

    /**
     * A caller's own rule for the text of one field.
     */
    public abstract static class ExtraValidator {

        private final EditText field;

        public ExtraValidator(EditText field) {
            this.field = field;
        }

        public abstract boolean isValid(String text);
    }
}
