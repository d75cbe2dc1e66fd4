/*
 * Gives fragments a shared SweetAlertDialog progress overlay and a logout hook that asks the
 * hosting MainActivity to refresh; it implements BaseView so subclasses only add their own screen
 * callbacks.
 */
package net.elvivio.whatsappgroups.ui.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import cn.pedant.SweetAlert.SweetAlertDialog;

import net.elvivio.whatsappgroups.MainActivity;
import net.elvivio.whatsappgroups.R;

public class BaseFragment extends Fragment implements BaseView {
    private SweetAlertDialog mSweetAlertDialog;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built once the view exists; showLoading dereferences it without a null check, so it must
        // not run before this, and subclasses overriding this method must call super.
        mSweetAlertDialog = new SweetAlertDialog(getContext());
    }

    @Override
    public void showLoading() {
        // Reconfigures and shows only when not already visible, so repeated calls keep a single
        // overlay.
        if (!mSweetAlertDialog.isShowing()) {
            mSweetAlertDialog.setTitleText(getString(R.string.please_wait));
            mSweetAlertDialog.setCancelable(false);
            mSweetAlertDialog.showContentText(true);
            mSweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
            mSweetAlertDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        try {
            if (mSweetAlertDialog != null) {
                mSweetAlertDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void logOut() {
        try {
            // to refresh activity
            ((MainActivity) getActivity()).refreshActivity();
        } catch (Exception e) {
        }
    }
}
