package elvora.com.cracknel.helpers;

import android.text.InputType;
import android.widget.EditText;

import java.lang.reflect.Method;

public class General {

    // Disables suggestions and sets, via reflection, whether the soft keyboard is shown on focus.
    public static void setShowSoftInputOnFocus(EditText edittext, boolean focus) {
        try {
            edittext.setInputType(edittext.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            // Any lookup or invoke failure is only printed. The no-suggestions flag set above
            // stays either way.
            final Method method = EditText.class.getMethod(
                    "setShowSoftInputOnFocus",
                    boolean.class);
            method.setAccessible(true);
            method.invoke(edittext, focus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
