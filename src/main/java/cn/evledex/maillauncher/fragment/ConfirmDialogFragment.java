/*
 * A message dialog: setMessage stores the text, and onCreateDialog builds an AlertDialog with it
 * and one confirm button.
 */
package cn.evledex.maillauncher.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

import mail139.launcher.R;

/**
 * 提示框：一条消息和确定按钮
 */
public class ConfirmDialogFragment extends DialogFragment {

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The button has no listener, so a tap only dismisses the dialog. setMessage must be
        // called before the dialog is shown.
        return new AlertDialog.Builder(getActivity()).setMessage(message)
                .setPositiveButton(R.string.dialog_confirm, null).create();
    }
}
