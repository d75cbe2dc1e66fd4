package net.elvivio.whatsappgroups.fragments.users;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import net.elvivio.whatsappgroups.R;

public class DeleteUserDialog extends DialogFragment {

    static final String TAG = DeleteUserDialog.class.getSimpleName();
    private DeleteUserClickListener deleteUserClickListener;

    /**
     * Must be called before the dialog is shown, and again when it is restored after its screen
     * is recreated, because the Yes button calls this listener directly.
     */
    void setDeleteUserClickListener(DeleteUserClickListener deleteUserClickListener) {
        this.deleteUserClickListener = deleteUserClickListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(R.string.delete_user_message);
        // Yes runs the delete and then closes the dialog. No only closes it.
        builder.setPositiveButton(R.string.common_yes, (dialog, id) -> {
            deleteUserClickListener.delete();
            dialog.cancel();
        });
        builder.setNegativeButton(R.string.common_no, (dialog, id) -> dialog.cancel());
        return builder.create();
    }

    interface DeleteUserClickListener {

        void delete();
    }


}
