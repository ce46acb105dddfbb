/*
 * Static factories for platform AlertDialogs sharing one builder setup: a message with an OK
 * button, with or without a click listener, a message with Yes and No buttons, and a plain item
 * list. Each returns the created dialog without showing it, so the caller must call show().
 */
package elvora.com.cracknel.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import elvora.com.cracknel.R;

public class DialogsPack {


    public static AlertDialog getSimpleDialog(Context context,
                                                     String message,
                                                     DialogInterface.OnClickListener listener){

        AlertDialog.Builder builder = createBuilder(context);

        // Not cancelable, so back press and outside touches do nothing; the OK button is the only
        // way to close it.
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, listener)
                .setCancelable(false);

        return builder.create();
    }

    public static AlertDialog getSimpleDialog(Context context, String message){

        AlertDialog.Builder builder = createBuilder(context);

        // A null listener still closes the dialog on OK, since the platform dismisses after a
        // button click.
        builder.setMessage(message)
                .setPositiveButton(R.string.ok, null)
                .setCancelable(false);

        return builder.create();
    }

    public static AlertDialog getSimpleDialog(Context context,
                                                     String message,
                                                     DialogInterface.OnClickListener positiveButtonListener,
                                                     DialogInterface.OnClickListener negativeButtonListener){
        AlertDialog.Builder builder = createBuilder(context);
        // Left cancelable, so back press closes it without calling either listener.
        builder.setMessage(message)
                .setPositiveButton(R.string.dialog_yes, positiveButtonListener)
                .setNegativeButton(R.string.dialog_no, negativeButtonListener);

        return builder.create();
    }

    private static AlertDialog.Builder createBuilder(Context context){
        AlertDialog.Builder builder;
        // From API 21 the Material light alert theme is applied; older versions use the context's
        // default dialog theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            builder = new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog_Alert);
        }else {
            builder = new AlertDialog.Builder(context);
        }
        return builder;
    }

    public static AlertDialog getListDialog(Context context,
                                            String[] items,
                                            DialogInterface.OnClickListener listener){
        AlertDialog.Builder builder = createBuilder(context);
        // A tap passes the item's index as which to the listener, and the dialog then closes.
        builder.setItems(items, listener);
        return builder.create();
    }

}
