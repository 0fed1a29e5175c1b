package utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class WarnUtils {

    private static final int MAX_NAME_LENGTH = 10;

    public interface AlertDialogCallBack {
        void alertDialogCallback();
    }

    /**
     * Shows the message with an OK button, and a Cancel button when withCancel is set; OK runs
     * the callback when one is given.
     */
    public static void AlertDialog(Context context, String message, boolean withCancel,
                                   final AlertDialogCallBack callBack) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        // Either button closes the dialog. The callback runs only on OK, never on Cancel or back.
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callBack != null) {
                    callBack.alertDialogCallback();
                }
            }
        });
        if (withCancel) {
            // A null listener means Cancel only closes the dialog.
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        // Showing needs an Activity context, because an application context has no window token to
        // attach to.
        builder.show();
    }

    /**
     * Shortens a long name with an ellipsis, e.g. "Maximilian Schmidt" to "Maximilian...".
     */
    public static String EllipsisUserName(String name) {
        // A name of exactly 10 characters stays whole. Longer results are always 13 characters
        // long.
        if (name == null || name.length() <= MAX_NAME_LENGTH) {
            return name;
        }
        return name.substring(0, MAX_NAME_LENGTH) + "...";
    }
}
