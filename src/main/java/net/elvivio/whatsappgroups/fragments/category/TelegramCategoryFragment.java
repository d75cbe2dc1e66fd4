/*
 * Shows Telegram group categories in a two-column grid and routes two kinds of taps. A category
 * tap opens GroupListActivity with that category and provider "telegram", and counts toward an
 * interstitial ad. A tap on the add-group card goes to CategoryPresenter, which answers through
 * openAddGroupFragment, showAccountPopup or logOut. The presenter is created in onCreate with this
 * fragment as its view, before onViewCreated wires any click listener. isPresentingFragment lets
 * only one AccountActivity launch through until the fragment resumes.
 */
package net.elvivio.whatsappgroups.fragments.category;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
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

public class TelegramCategoryFragment extends BaseFragment implements View.OnClickListener,
        CategoryAdapter.CategoryListener, CategoryPresenter.CategoryView{

    private CategoryPresenter presenter;
    private RecyclerView mRecyclerView;
    private CategoryAdapter mCategoryAdapter;
    private CardView btnAddGroup ;
    private InterstitialAd mInterstitialAd;
    private SweetAlertDialog mSweetAlertDialog;
    /**
     * Set when openAddGroupFragment starts AccountActivity and cleared in onResume, so repeated
     * taps before the screen leaves open it only once.
     */
    private boolean isPresentingFragment;
    /**
     * Static, so the tap count is shared by every instance of this fragment and outlives any one
     * of them; WhatsAppCategoryFragment keeps its own.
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
        return inflater.inflate(R.layout.telegram_fragment_category, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSweetAlertDialog = new SweetAlertDialog(getContext());
        mSweetAlertDialog.setTitleText(getString(R.string.please_wait));
        mSweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        mSweetAlertDialog.setCancelable(false);

        mRecyclerView = view.findViewById(R.id.rvGroups);
        RecyclerView.ItemDecoration itemDecoration = new SpaceItemDecoration(2);
        mRecyclerView.addItemDecoration(itemDecoration);
        RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(getContext(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Passes 0 where the WhatsApp screen passes 1; the adapter decides what that selects.
        mCategoryAdapter = new CategoryAdapter(getContext(), 0);
        mCategoryAdapter.setListener(this);
        mRecyclerView.setAdapter(mCategoryAdapter);
        btnAddGroup = view.findViewById(R.id.btnAddGroup);
        // Only this card uses the View click handler, which asks the presenter to check sign-in.
        btnAddGroup.setOnClickListener(this);

        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(getString(R.string.full_ad));
        AdRequest adRequest =  new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest =  new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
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

        Activity activity = getActivity();
        // A tap can arrive after the fragment is detached, when there is no activity to start
        // from.
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), GroupListActivity.class);
        intent.putExtra("category", mCategoryAdapter.getItemAtPosition(position));
        intent.putExtra("provider", "telegram");
        activity.startActivity(intent);

        // Show an interstitial once at least three categories have been opened
        counter++;
        // Example: taps one and two leave counter at 2, tap three makes it 3 and shows the ad if
        // loaded, then resets it to 0; with no ad loaded the count keeps rising and the next tap
        // that finds one shows it.
        if(counter >= 3){
            if(mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                counter = 0;
            }
        }

    }

    @Override
    public void openAddGroupFragment() {
        // A null message means a new group may be created; any other value is the text shown in
        // the timer dialog instead.
        String message = Utils.checkAllowCreateNewGroup();
        if (message == null) {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (isPresentingFragment) {
                return;
            }
            isPresentingFragment = true;
            Intent intent = new Intent(getContext(), AccountActivity.class);
            intent.putExtra("from_telegram", true);
            activity.startActivity(intent);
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
        user_account.show(getActivity().getSupportFragmentManager(),
                AccountDialog.TAG);
    }
}
