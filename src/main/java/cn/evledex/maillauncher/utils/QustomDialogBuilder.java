package cn.evledex.maillauncher.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * An alert dialog builder whose calls chain to showDialog.
 */
public class QustomDialogBuilder extends AlertDialog.Builder {

    public QustomDialogBuilder(Context context, boolean cancelable) {
        super(context);
        setCancelable(cancelable);
    }

    @Override
    public QustomDialogBuilder setMessage(CharSequence message) {
        super.setMessage(message);
        return this;
    }

    @Override
    public QustomDialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
        super.setPositiveButton(text, listener);
        return this;
    }

    /** Builds the dialog, shows it and returns it. */
    public Dialog showDialog() {
        return show();
    }
}
