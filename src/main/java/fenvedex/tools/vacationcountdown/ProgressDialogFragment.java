/*
 * Wraps an indeterminate progress dialog with a fixed message in a DialogFragment. The dialog is
 * built in onCreateDialog, so the fragment can build it again when it is recreated.
 */
package fenvedex.tools.vacationcountdown;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * A progress indicator shown while an image is being cropped.
 */
public class ProgressDialogFragment extends DialogFragment {

    public static ProgressDialogFragment getInstance() {
        return new ProgressDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage("Please wait...");
        return dialog;
    }
}
