/*
 * Searches Firestore groups of one provider by name prefix and shows the matches, newest first, in
 * a GroupAdapter. The provider is "whatsapp" unless the "provider" argument says otherwise. A
 * non-empty query from the search button or the keyboard's search action runs fetchData, which
 * clears the list, shows a progress dialog and then shows either the list or a placeholder. Join
 * taps open chat links, with an interstitial ad taking the place of some taps. Like taps go to
 * SearchGroupPresenter. The banner reloads after a failed load, and the interstitial reloads after
 * it is closed.
 */
package net.elvivio.whatsappgroups.fragments.search;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;

import java.util.ArrayList;
import java.util.List;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.adapter.GroupAdapter;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.ui.base.BaseFragment;
import net.elvivio.whatsappgroups.utils.LoadMoreDataListener;
import net.elvivio.whatsappgroups.utils.Utils;

public class SearchGroupFragment extends BaseFragment implements LoadMoreDataListener,
        SearchGroupPresenter.GroupsListView {

    FirebaseFirestore db;
    private AdView mAdView;
    private InterstitialAd mAd;
    private SearchGroupPresenter presenter;
    private SweetAlertDialog mSweetAlertDialog;
    private GroupAdapter groupAdapter;
    /**
     * Picks both the search filter and the icon set. If the "provider" argument holds null,
     * fetchData searches every provider.
     */
    private String provider = "whatsapp";
    /**
     * fetchData shows this placeholder and hides contentView when a search finds nothing, and does
     * the reverse when it finds something.
     */
    private LinearLayout placeholderView;
    private FrameLayout contentView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new SearchGroupPresenter(this);
        db = FirebaseFirestore.getInstance();
        if (getArguments() != null && getArguments().containsKey("provider"))
            provider = getArguments().getString("provider");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(
                R.layout.fragment_search_group, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = view.findViewById(R.id.holder_frame);
        placeholderView = view.findViewById(R.id.placeholder);

        EditText etSearch = view.findViewById(R.id.et_search);
        ImageView btnSearch = view.findViewById(R.id.btn_search);
        ImageView btnHome = view.findViewById(R.id.btn_home);

        RecyclerView rvGroups = view.findViewById(R.id.rvGroups);

        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        // Each failed banner load starts a fresh request, with no limit on retries.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                mAdView.loadAd(new AdRequest.Builder().build());
            }
        });

        mAd = new InterstitialAd(getContext());
        mAd.setAdUnitId(getString(R.string.full_ad));
        mAd.loadAd(new AdRequest.Builder().build());
        // A shown interstitial is used up, so closing it loads the next one.
        mAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mAd.loadAd(new AdRequest.Builder().build());
            }
        });

        // The adapter starts empty. Its load-more callback reaches the empty loadMoreData, because
        // one search query returns all of its matches at once.
        groupAdapter = new GroupAdapter(getContext(), new ArrayList<>(), this, false);

        rvGroups.setLayoutManager(new LinearLayoutManager(getContext()));
        rvGroups.setAdapter(groupAdapter);


        // The dialog cannot be cancelled, so it blocks the screen from each search until the query
        // succeeds or fails.
        mSweetAlertDialog = new SweetAlertDialog(getContext());
        mSweetAlertDialog.setTitleText(getString(R.string.please_wait));
        mSweetAlertDialog.setCancelable(false);
        mSweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);

        // Only these two providers get their own icons; any other provider keeps the icons from
        // the layout.
        if ("whatsapp".equals(provider) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnHome.setImageResource(R.drawable.ic_home_whatsapp_24dp);
            btnSearch.setImageResource(R.drawable.ic_search_whatsapp);
        } else if ("telegram".equals(provider) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            btnHome.setImageResource(R.drawable.ic_home_telegram_24dp);
            btnSearch.setImageResource(R.drawable.ic_search_telegram);
        }

        groupAdapter.setOnJoinClickListener(url -> {
            Utils.hideKeyboardFrom(getContext(), view);
            Activity activity = getActivity();
            // The fragment may already be detached when the tap arrives, and in that case nothing
            // happens.
            if (activity == null)
                return;
            // App.joinClicked is a shared static counter. While it is below 7, a tap adds one and
            // opens the link. At 7, the next tap resets it to 0 and shows the ad instead of
            // opening anything. Starting from 0, taps one to seven open links and tap eight shows
            // the ad.
            if (App.joinClicked < 7) {
                App.joinClicked++;
                // Links without one of these prefixes are ignored, but they still count toward the
                // ad counter.
                if (url.startsWith("https://chat.whatsapp.com")
                        || url.startsWith("https://t.me")
                        || url.startsWith("https://telegram.me")) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    // With no app able to handle the link, nothing is started, which avoids an
                    // ActivityNotFoundException.
                    if (i.resolveActivity(activity.getPackageManager()) != null)
                        activity.startActivity(i);
                }
            } else {
                App.joinClicked = 0;
                // If the interstitial has not loaded yet, the tap does nothing, and the counter is
                // still reset.
                if (mAd.isLoaded())
                    mAd.show();
            }

        });

        groupAdapter.setOnLikeClickListener((group, isLike) -> {
            presenter.likeGroup(group, isLike);
            Utils.hideKeyboardFrom(getContext(), view);
        });

        btnHome.setOnClickListener(v -> {
            if (getActivity() != null)
                getActivity().finish();
        });

        btnSearch.setOnClickListener(v -> {
            String query = etSearch.getText().toString();
            if (!TextUtils.isEmpty(query))
                fetchData(query);
        });

        etSearch.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String query = etSearch.getText().toString();
                if (!TextUtils.isEmpty(query))
                    fetchData(query);
                // The search action is consumed even when the query is empty. Other editor actions
                // return false so the default handling still runs.
                return true;
            }
            return false;
        });

        // Returning false lets the touch pass through after the keyboard is hidden.
        view.setOnTouchListener(((v, event) -> {
            Utils.hideKeyboardFrom(getContext(), view);
            return false;
        }));

        // Returning false here too, so the list still scrolls while the keyboard goes away.
        rvGroups.setOnTouchListener(((v, event) -> {
            Utils.hideKeyboardFrom(getContext(), view);
            return false;
        }));

        // Posting the request runs it after the view has been attached and laid out.
        new Handler().post(() -> etSearch.requestFocus());
    }

    @Override
    public void loadMoreData() {

    }

    private void fetchData(String query) {
        // Old results are cleared at once, so a failed search leaves an empty list behind.
        groupAdapter.clear();
        // prefix match on the group name
        Query dbQuery = db.collection("groups").orderBy("groupName").startAt(query).endAt(query + "\uf8ff");
        if (provider != null) {
            // This equality filter is added on top of the orderBy on groupName.
            dbQuery = dbQuery.whereEqualTo("provider", provider);
        }
        try {
            // Exceptions from showing or dismissing the dialog are swallowed, so the query runs
            // even if the dialog cannot be shown.
            mSweetAlertDialog.show();
        } catch (Exception ignored) {
        }
        dbQuery.get().addOnSuccessListener(queryDocumentSnapshots -> {
            try {
                mSweetAlertDialog.dismiss();
            } catch (Exception ignored) {
            }
            List<Group> groups = new ArrayList<>();
            for (DocumentSnapshot doc : queryDocumentSnapshots.getDocuments()) {
                Group group = new Group(doc);
                groups.add(group);
            }
            // The query returns rows in name order, so they are sorted again here with the newest
            // first.
            Utils.sortByDateAddedDescending(groups);
            groupAdapter.set(groups);
            // Checks the adapter's count after set, so the choice follows what the list now holds.
            if (groupAdapter.getItemCount() > 0) {
                placeholderView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            } else {
                placeholderView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        }).addOnFailureListener(e -> {
            try {
                mSweetAlertDialog.dismiss();
            } catch (Exception ignored) {
            }
            Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT)
                    .show();
        });
    }
}
