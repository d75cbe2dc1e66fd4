package net.elvivio.whatsappgroups.fragments.groups;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import net.elvivio.whatsappgroups.R;

/**
 * Yes/No confirmation for deleting a group. The listener lives only in a field, so
 * setDeleteGroupClickListener must be called before Yes is pressed, and again when the dialog is
 * restored after its screen is recreated.
 */
public class DeleteGroupDialog extends DialogFragment {

    static final String TAG = DeleteGroupDialog.class.getSimpleName();
    private DeleteGroupClickListener deleteGroupClickListener;

    void setDeleteGroupClickListener(DeleteGroupClickListener deleteGroupClickListener) {
        this.deleteGroupClickListener = deleteGroupClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(R.string.delete_group_message);
        // Yes runs the delete callback first and then closes the dialog; No only closes it.
        builder.setPositiveButton(R.string.common_yes, (dialog, id) -> {
                deleteGroupClickListener.delete();
                dialog.cancel();
        });
        builder.setNegativeButton(R.string.common_no, (dialog, id) -> dialog.cancel());

        return builder.create();
    }

    interface DeleteGroupClickListener {

        void delete();

    }
}
