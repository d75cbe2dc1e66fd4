/*
 * Shows WhatsApp group categories in a two-column grid; it mirrors the Telegram screen but uses
 * its own layout, spacing, adapter argument and "whatsapp" provider. Tapping a category starts
 * GroupListActivity for it and may show an interstitial, while the add-group card asks
 * CategoryPresenter to check sign-in and is answered by openAddGroupFragment, showAccountPopup or
 * logOut. The presenter exists from onCreate, before any click listener is set in onViewCreated.
 * The interstitial is reloaded after each close or failed load.
 */
package net.elvivio.whatsappgroups.fragments.category;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import net.elvivio.whatsappgroups.GroupListActivity;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.adapter.CategoryAdapter;
import net.elvivio.whatsappgroups.ui.SpaceItemDecoration;
import net.elvivio.whatsappgroups.ui.account.AccountActivity;
import net.elvivio.whatsappgroups.ui.base.BaseFragment;
import net.elvivio.whatsappgroups.ui.dialogs.user_account.AccountDialog;
import net.elvivio.whatsappgroups.utils.Utils;

public class WhatsAppCategoryFragment extends BaseFragment implements View.OnClickListener,
        CategoryAdapter.CategoryListener, CategoryPresenter.CategoryView{

    private CategoryPresenter presenter;
    private RecyclerView mRecyclerView;
    private CategoryAdapter mCategoryAdapter;
    private CardView btnAddGroup ;
    private InterstitialAd mInterstitialAd;
    /**
     * True from the moment AccountActivity is started until the next onResume, so a double tap
     * cannot start it twice.
     */
    private boolean isPresentingFragment;
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * One static count across all instances of this fragment, separate from the Telegram screen's
     * counter.
     */
    public static int counter=0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new CategoryPresenter(this);
    }

    @Override
    public void onResume() {
        isPresentingFragment = false;
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.category_whatssapp_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSweetAlertDialog = new SweetAlertDialog(getContext());
        mSweetAlertDialog.setTitleText(getString(R.string.please_wait));
        mSweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setCancelable(false);

        mRecyclerView = view.findViewById(R.id.rvGroups);
        RecyclerView.ItemDecoration itemDecoration = new SpaceItemDecoration(4);
        mRecyclerView.addItemDecoration(itemDecoration);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // Adapter argument 1 differs from the Telegram screen's 0; its meaning lives in
        // CategoryAdapter.
        mCategoryAdapter = new CategoryAdapter(getContext(), 1);
        mCategoryAdapter.setListener(this);
        mRecyclerView.setAdapter(mCategoryAdapter);
        btnAddGroup = view.findViewById(R.id.btnAddGroup);
        btnAddGroup.setOnClickListener(this);

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad));
        AdRequest adRequest =  new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Either callback starts a new load, so after a failure or a close another ad is requested
        // straight away.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdRequest adRequest =  new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
            @Override
            public void onAdClosed() {
                AdRequest adRequest =  new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

    }

    @Override
    public void onClick(View v) {

        presenter.checkIsSingedIn();

    }

    @Override
    public void onClick(int position) {
        FragmentActivity activity = getActivity();
        // No activity means the fragment is detached, so the tap is dropped.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, GroupListActivity.class);
        intent.putExtra("category", mCategoryAdapter.getItemAtPosition(position));
        intent.putExtra("provider", "whatsapp");
        // Started from the fragment rather than the activity; the check above has already
        // confirmed it is attached.
        startActivity(intent);

        // Show an interstitial once at least three categories have been opened
        counter++;
        // Example: after two taps counter is 2; the third makes it 3, and if an ad is loaded it
        // shows and counter returns to 0, otherwise every later tap retries the show.
        if(counter >= 3){
            if(mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                counter = 0;
            }
        }
    }

    @Override
    public void openAddGroupFragment() {
        String message = Utils.checkAllowCreateNewGroup();
        // Utils.checkAllowCreateNewGroup returns null when a new group is allowed, and otherwise
        // the message for the timer dialog.
        if (message == null) {
            FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            // A launch already in flight wins; this flag is cleared only by onResume.
            if (isPresentingFragment) {
                return;
            }
            isPresentingFragment = true;
            Intent intent = new Intent(activity, AccountActivity.class);
            intent.putExtra("from_whatsapp", true);
            startActivity(intent);
        }else {
            if (getContext() != null){
                Utils.showTimerDialog(getContext(), message);
            }
        }
    }

    @Override
    public void showAccountPopup() {

        if (getActivity() == null) return;

        AccountDialog user_account = new AccountDialog();
        // Tagged with this class's simple name rather than AccountDialog.TAG as the Telegram
        // screen does.
        user_account.show(getActivity().getSupportFragmentManager(),
                WhatsAppCategoryFragment.class.getSimpleName());

    }
}
