/*
 * Asks the user to confirm logging out and reports the answer to an ExitListener. Confirm calls
 * doPositiveClick, cancel calls doNegativeClick, and the dialog closes after either one.
 */
package cn.evledex.maillauncher.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import mail139.launcher.R;

/**
 * 退出登录确认框
 */
public class ExitAppDialogFragment extends DialogFragment {

    /**
     * Implemented by whatever acts on the answer; SettingFragment passes its WebViewActivity.
     */
    public interface ExitListener {
        void doPositiveClick();

        void doNegativeClick();
    }

    /**
     * Must be set through setExitListener before either button is tapped, since both button
     * handlers call it.
     */
    private ExitListener exitListener;

    public void setExitListener(ExitListener exitListener) {
        this.exitListener = exitListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity()).setMessage(R.string.exit_login_confirm)
                .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitListener.doPositiveClick();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitListener.doNegativeClick();
                    }
                }).create();
    }
}
