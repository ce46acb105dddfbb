/*
 * Wraps the app's Loader view in a dialog with no title and a transparent window, so only the
 * loader shows over the screen.
 */
package elvora.com.cracknel.custom.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import elvora.com.cracknel.custom.views.Loader;

/**
 * Modal loader shown while a request runs; only the caller's dismiss closes it.
 */
public class LoaderDialog extends Dialog {

    public LoaderDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new Loader(context));
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);
    }

    /**
     * Returns the dialog already showing, so the caller can keep it and dismiss it when the
     * request ends.
     */
    public static LoaderDialog show(Context context) {
        final LoaderDialog dialog = new LoaderDialog(context);
        dialog.show();
        return dialog;
    }
}
