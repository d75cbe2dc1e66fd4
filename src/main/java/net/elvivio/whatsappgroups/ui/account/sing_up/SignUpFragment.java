/*
 * Hosts the email sign-up form: it binds the four input fields, forwards their text to
 * SigUpPresenter on the sign-up tap, and implements the presenter's callbacks by setting an error
 * message on the matching field. The sign-in link swaps SignInFragment into the host's account
 * container, and a successful sign-up starts MainActivity in a fresh task.
 */
package net.elvivio.whatsappgroups.ui.account.sing_up;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.rengwuxian.materialedittext.MaterialEditText;

import net.elvivio.whatsappgroups.MainActivity;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.ui.account.sign_in.SignInFragment;
import net.elvivio.whatsappgroups.ui.base.BaseFragment;

public class SignUpFragment extends BaseFragment implements SigUpPresenter.SignUpView {
    private SigUpPresenter presenter;
    private MaterialEditText name;
    private MaterialEditText email;
    private MaterialEditText password;
    private MaterialEditText confirmPassword;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, so the click listener below always
        // finds a presenter.
        presenter = new SigUpPresenter(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);

        name = view.findViewById(R.id.name);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);
        confirmPassword = view.findViewById(R.id.confirmPassword);
        TextView sigIn = view.findViewById(R.id.sigIn);
        TextView sigUp = view.findViewById(R.id.sigUp);

        // Field text is read at tap time, so the presenter sees whatever is typed when the button
        // is pressed.
        sigUp.setOnClickListener(v -> presenter.sigUpUser(name.getText().toString(), email.getText().toString(), password.getText().toString(), confirmPassword.getText().toString()));
        // Replaces this fragment inside the host's accountContainer view; no back stack entry is
        // added, so back does not return here.
        sigIn.setOnClickListener(v -> getFragmentManager().beginTransaction().replace(R.id.accountContainer, new SignInFragment()).commit());

        return view;
    }

    @Override
    public void setNameEmptyError() {
        // Presenter callbacks can arrive after the fragment is detached; getString needs an
        // attached context and would throw, so the error is dropped instead.
        if (getContext() == null) {
            return;
        }

        name.setError(getString(R.string.error_name_empty));
    }

    @Override
    public void setEmailEmptyError() {
        if (getContext() == null) {
            return;
        }

        email.setError(getString(R.string.error_email_empty));
    }

    @Override
    public void setEmailNotValidError() {
        if (getContext() == null) {
            return;
        }

        email.setError(getString(R.string.error_email_not_valid));
    }

    @Override
    public void setEmailAlreadyExistError() {
        if (getContext() == null) {
            return;
        }

        email.setError(getString(R.string.error_email_already_exist));
    }

    @Override
    public void setPasswordEmptyError() {
        if (getContext() == null) {
            return;
        }

        password.setError(getString(R.string.error_password_empty));
    }

    @Override
    public void setPasswordLengthError() {
        if (getContext() == null) {
            return;
        }

        password.setError(getString(R.string.error_password_length));
    }

    @Override
    public void setConfirmPasswordEmptyError() {
        if (getContext() == null) {
            return;
        }

        confirmPassword.setError(getString(R.string.error_confirm_password_empty));
    }

    @Override
    public void setConfirmPasswordLengthError() {
        if (getContext() == null) {
            return;
        }

        // The confirmation field reuses the password length message.
        confirmPassword.setError(getString(R.string.error_password_length));
    }

    @Override
    public void setConfirmPasswordDoesNotMuch() {
        if (getContext() == null) {
            return;
        }

        confirmPassword.setError(getString(R.string.error_passwords_do_not_much));
    }

    @Override
    public void openMainActivity() {
        // Null when the fragment is no longer attached, in which case navigation is skipped.
        FragmentActivity activity = getActivity();

        if(activity == null) {
            return;
        }

        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK drops the existing task, so back from MainActivity cannot
        // return to the sign-up screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
