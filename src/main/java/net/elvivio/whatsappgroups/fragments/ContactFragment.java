/*
 * Shows a contact form as a dialog and, once the name, email and message pass validation, adds
 * them as a new document to the Firestore "messages" collection along with a timestamp and the
 * app's version info. A progress dialog is shown while the write runs. On success the form card is
 * swapped for a success card whose check mark animates, and on failure a toast is shown. The
 * isLoading flag ties the click handler to the asynchronous callbacks, so a second submit is
 * ignored until the first finishes.
 */
package net.elvivio.whatsappgroups.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;

import cdflynn.android.library.checkview.CheckView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.HashMap;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.utils.Utils;

public class ContactFragment extends DialogFragment {
    EditText name, email, message;
    CardView successView, messageView;
    CheckView check;
    /**
     * True from the moment a write starts until its failure callback runs or the success animation
     * is triggered.
     */
    boolean isLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MyDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_form, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built once per view and reused by every submit; it is only shown inside the click
        // handler.
        SweetAlertDialog pDialog = new SweetAlertDialog(getContext());
        pDialog.setTitleText(getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.showContentText(true);
        pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);

        check = view.findViewById(R.id.check);
        successView = view.findViewById(R.id.successView);
        messageView = view.findViewById(R.id.messageView);
        messageView.setVisibility(View.VISIBLE);
        successView.setVisibility(View.GONE);
        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        message = view.findViewById(R.id.details);
        // Sets the host activity's window to pan instead of resize when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        view.findViewById(R.id.submitBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoading) {
                    return;
                }
                // Checks run in order and stop at the first failure, putting the error on that
                // field only; values are trimmed, so whitespace-only input counts as empty.
                if (name.getText().toString().trim().length() == 0) {
                    name.setError(getString(R.string.error_name_empty));
                    return;
                }
                if (!Utils.isEmailValid(email.getText().toString().trim())) {
                    email.setError(getString(R.string.error_email_not_valid));
                    return;
                }
                if (message.getText().toString().trim().length() == 0) {
                    message.setError(getString(R.string.error_message_empty));
                    return;
                }
                FirebaseFirestore db = FirebaseFirestore.getInstance();

                HashMap<String, Object> insertTask = new HashMap<>();
                insertTask.put("name", name.getText().toString().trim());
                insertTask.put("email", email.getText().toString().trim());
                insertTask.put("message", message.getText().toString().trim());
                insertTask.put("dateAdded", System.currentTimeMillis());
                // Version info is optional: if the package lookup throws, the document is written
                // without versionCode and versionName.
                try {
                    insertTask.put("versionCode", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);
                    insertTask.put("versionName", getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName);

                } catch (Exception ignored) {

                }
                // Set only after validation passes, so a rejected form can be resubmitted at once.
                isLoading = true;
                pDialog.show();
                // Firestore assigns the document id, and the two listeners below are the only
                // place the progress dialog is hidden.
                db.collection("messages").add(insertTask)
                        .addOnSuccessListener(documentReference -> {
                            try {
                                pDialog.hide();
                            } catch (Exception ignored) {

                            }
                            messageView.setVisibility(View.GONE);
                            successView.setVisibility(View.VISIBLE);
                            check.setVisibility(View.VISIBLE);
                            // isLoading stays true for 399 ms after success, until the check
                            // animation starts.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    check.check();
                                    isLoading = false;
                                }
                            }, 399);
                        })
                        .addOnFailureListener(e -> {
                            try {
                                pDialog.hide();
                            } catch (Exception ignored) {

                            }
                            // No retry is made; the user can tap submit again because isLoading is
                            // reset.
                            e.printStackTrace();
                            isLoading = false;
                            Toast.makeText(App.getAppContext(), R.string.group_not_added, Toast.LENGTH_SHORT).show();
                        });


            }
        });
        view.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
