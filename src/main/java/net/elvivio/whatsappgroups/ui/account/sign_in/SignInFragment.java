/*
 * Shows the email and password sign-in form and acts as the view for SignInPresenter. The sign-in
 * button hands the typed text to the presenter, which calls back into the error setters or
 * startMainActivity once validation or the Firestore lookup completes. The sign-up link swaps this
 * fragment for SignUpFragment in the same container.
 */
package net.elvivio.whatsappgroups.ui.account.sign_in;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.rengwuxian.materialedittext.MaterialEditText;

import net.elvivio.whatsappgroups.MainActivity;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.ui.account.sing_up.SignUpFragment;
import net.elvivio.whatsappgroups.ui.base.BaseFragment;

public class SignInFragment extends BaseFragment implements SignInPresenter.SignInView {

    private MaterialEditText email;
    private MaterialEditText password;
    private SignInPresenter presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate, which runs before onCreateView, so the click handler below always
        // finds a presenter.
        presenter = new SignInPresenter(SignInFragment.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);
        email = view.findViewById(R.id.email);
        password = view.findViewById(R.id.password);
        TextView sign_in = view.findViewById(R.id.sigIn);
        TextView sign_up = view.findViewById(R.id.sigUp);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Overrides the status bar colour the hosting activity chose, turning it blue while
            // this form shows.
            getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.colorBlueDark));
        }

        sign_in.setOnClickListener(l -> presenter.sigIn(email.getText().toString(), password.getText().toString()));

        sign_up.setOnClickListener(l -> {
            // The replace adds nothing to the back stack, so pressing back leaves the activity
            // rather than returning to this form.
            getFragmentManager().beginTransaction().replace(R.id.accountContainer, new SignUpFragment()).commit();
        });
        return view;
    }

    @Override
    public void setEmailEmptyError() {
        // Callbacks can arrive after the Firestore query finishes, when the fragment may be
        // detached; getString needs a context, so each setter returns early without one.
        if (getContext() == null){
            return;
        }
        email.setError(getString(R.string.error_email_empty));
    }

    @Override
    public void setEmailNotValidError() {
        if (getContext() == null){
            return;
        }
        email.setError(getString(R.string.error_email_not_valid));
    }

    @Override
    public void setEmailDoesNotExistError() {
        if (getContext() == null){
            return;
        }
        email.setError(getString(R.string.error_email_does_not_exist));
    }

    @Override
    public void setPasswordEmptyError() {
        if (getContext() == null){
            return;
        }
        password.setError(getString(R.string.error_password_empty));
    }

    @Override
    public void setPasswordLengthError() {
        if (getContext() == null){
            return;
        }
        password.setError(getString(R.string.error_password_length));
    }

    @Override
    public void setUserPasswordError() {
        if (getContext() == null){
            return;
        }
        // This error lands on the email field and covers both a wrong password and a disabled
        // account, since the presenter sends both cases here.
        email.setError(getString(R.string.error_wrong_password));
    }

    @Override
    public void startMainActivity() {
        FragmentActivity acc = getActivity();
        if (acc == null){
            return;
        }
        Intent intent = new Intent(acc, MainActivity.class);
        // Clearing the task removes this sign-in screen, so pressing back on the main screen does
        // not return to it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
