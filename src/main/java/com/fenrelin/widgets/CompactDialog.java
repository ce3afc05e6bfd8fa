package com.fenrelin.widgets;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialogFragment;
import android.text.TextUtils;
import android.view.View;

/**
 * Alert with a title, a message, a positive button and an optional negative button. A button
 * whose listener is null dismisses the dialog; a listener decides itself whether to dismiss.
 * Listeners are not kept across recreation, so a restored dialog's buttons just dismiss.
 */
public class CompactDialog extends AppCompatDialogFragment {

    public interface DialogListener {
        void onClick(DialogFragment dialog);
    }

    private DialogListener positiveListener, negativeListener;

    public static CompactDialog newInstance(String title, String message, String positiveText, String negativeText,
                                            DialogListener positiveListener, DialogListener negativeListener) {
        CompactDialog dialog = new CompactDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("message", message);
        args.putString("positive", positiveText);
        args.putString("negative", negativeText);
        dialog.setArguments(args);
        dialog.positiveListener = positiveListener;
        dialog.negativeListener = negativeListener;
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(args.getString("title"))
                .setMessage(args.getString("message"))
                .setPositiveButton(args.getString("positive"), null);
        if (!TextUtils.isEmpty(args.getString("negative")))
            builder.setNegativeButton(args.getString("negative"), null);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog is shown by super.onStart(), so its buttons exist now. Own click listeners
        // replace the builder's, which would always dismiss.
        AlertDialog dialog = (AlertDialog) getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(buttonClick(positiveListener));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(buttonClick(negativeListener));
    }

    private View.OnClickListener buttonClick(final DialogListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    dismiss();
                else
                    listener.onClick(CompactDialog.this);
            }
        };
    }
}
