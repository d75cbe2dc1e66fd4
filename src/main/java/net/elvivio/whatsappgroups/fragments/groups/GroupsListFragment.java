/*
 * Lists groups from the Firestore "groups" collection, narrowed by optional arguments: provider,
 * category, a user ID and whether to show that user's favorites. fetchData asks for up to 50
 * documents at a time, newest first or by rating, then either replaces the adapter's list or
 * appends to it, keeping lastDocument as the paging cursor and shouldLoadMore as the signal that
 * more may exist. The adapter calls loadMoreData for the next page and reports join, like and
 * delete clicks; likes and deletes go to GroupsListPresenter, and removeGroup drops one group from
 * the adapter. A sort spinner, shown only when a category is set, resets the cursor and reloads
 * from the top.
 */
package net.elvivio.whatsappgroups.fragments.groups;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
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
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.ui.base.BaseFragment;
import net.elvivio.whatsappgroups.utils.LoadMoreDataListener;

public class GroupsListFragment extends BaseFragment implements View.OnClickListener, GroupsListPresenter.GroupsListView, LoadMoreDataListener {


    private static final int SORT_TIME = 0;
    private static final int SORT_LIKE = 1;
    private static final int SORT_DEFAULT = -1;

    private Boolean isFavorites =false;
    /**
     * SORT_DEFAULT and SORT_TIME build the same query; fetchData only tells SORT_LIKE apart.
     */
    private int sortType = SORT_DEFAULT;
    private String provider;
    private String category;

    FirebaseFirestore db;
    private GroupAdapter groupAdapter;

    private String userId;
    private GroupsListPresenter presenter;

    private LinearLayout placeholderView;
    private RelativeLayout contentView;

    private InterstitialAd mAd;

    private SweetAlertDialog mSweetAlertDialog;

    /**
     * Last document of the latest page, counting ones hidden by status; null makes the next query
     * start from the top.
     */
    private DocumentSnapshot lastDocument;

    /**
     * True when the last page came back full, so another page may exist; loadMoreData reads it.
     */
    Boolean shouldLoadMore = true;
    private AdView mAdView;
    public static final String USER_ID = "USER_ID";

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every argument is optional; missing ones leave provider, category and userId null and
        // isFavorites false.
        Bundle args = getArguments();
        if(args != null){
            if(args.containsKey("provider")){
                provider = args.getString("provider");
            }
            if(args.containsKey("category")){
                category = args.getString("category");
            }
            if (args.containsKey("is_favorites")){

                isFavorites = args.getBoolean("is_favorites");
            }
            if (args.containsKey(USER_ID)){
                userId = args.getString(USER_ID);
            }
        }

        presenter = new GroupsListPresenter(this);

        db = FirebaseFirestore.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_groups_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        contentView = view.findViewById(R.id.holder_frame);
        placeholderView = view.findViewById(R.id.placeholder);
        TextView titleTex = view.findViewById(R.id.titleTex);
        Spinner spinner = view.findViewById(R.id.spinner_sort);

        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest  = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                AdRequest adRequest  = new AdRequest.Builder().build();
                mAdView.loadAd(adRequest);
            }
        });

        CardView cardView = view.findViewById(R.id.btnHome);
        ImageView imageHome = cardView.findViewById(R.id.imageTitle);
        RecyclerView mRecyclerView = view.findViewById(R.id.rvGroups);

        // Only "whatsapp" and "telegram" restyle the header; a null or other provider keeps the
        // layout's look.
        if(provider != null && provider.equals("whatsapp")){
            // setBackground needs API 16, so older devices keep the layout's default home image.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                imageHome.setBackground(getResources().getDrawable(R.drawable.ic_home_whatsapp_24dp));

            titleTex.setTextColor(getResources().getColor(R.color.colorWhatsApp));

        }
        if(provider != null && provider.equals("telegram")){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                imageHome.setBackground(getResources().getDrawable(R.drawable.ic_home_telegram_24dp));

            titleTex.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        if (isFavorites){

            titleTex.setText(getResources().getString(R.string.favourires));
        }

        // Example: category null with isFavorites false gives true; a set category or isFavorites
        // true gives false. The adapter receives this flag.
        Boolean isUserGroups = category == null && !isFavorites;
        groupAdapter = new GroupAdapter(getContext(), new ArrayList<>(), this, isUserGroups);

        mAd = new InterstitialAd(getContext());
        mAd.setAdUnitId(getString(R.string.full_ad));
        AdRequest adRequest1 =  new AdRequest.Builder().build();
        // This interstitial serves the join listener below.
        mAd.loadAd(adRequest1);
        // A shown interstitial is used up, so closing it loads the next one.
        mAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mAd.loadAd(new AdRequest.Builder().build());
            }
        });

        mSweetAlertDialog = new SweetAlertDialog(getContext());
        mSweetAlertDialog.setTitleText(getString(R.string.please_wait));
        mSweetAlertDialog.setCancelable(false);
        mSweetAlertDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);

        CardView btnHome = view.findViewById(R.id.btnHome);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mRecyclerView.setAdapter(groupAdapter);

        groupAdapter.setOnJoinClickListener(url -> {

            Activity activity = getActivity();
                if (activity == null) {
                    return;
                }

                // When a user ID is given without favorites, join clicks do nothing at all.
                if(userId != null && !isFavorites) return;

                // Every eighth join click shows an interstitial instead of opening the link
                if(App.joinClicked < 7) {
                    App.joinClicked++;
                    // Only links with these three prefixes open, and only if some installed app
                    // handles the view intent.
                    if (url.startsWith("https://chat.whatsapp.com")||url.startsWith("https://t.me")||url.startsWith("https://telegram.me")) {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                        if (browse.resolveActivity(activity.getPackageManager()) != null) {
                            activity.startActivity(browse);
                        }
                    }
                }else {
                    // Example: from 0, join clicks one to seven raise App.joinClicked to 7 and
                    // open links; click eight resets it to 0 and shows the ad if loaded, so that
                    // link is not opened. The count lives in App and is shared by every list.
                    App.joinClicked = 0;
                    if(mAd.isLoaded()) {
                        mAd.show();
                    }
                }

        });

        // Supplies the current user's ID compared with userId further down.
        PrefsStorage preferences = new PrefsStorage();

        groupAdapter.setOnDeleteClickListener(group -> {
            DeleteGroupDialog deleteGroupDialog = new DeleteGroupDialog();
            Bundle arguments = new Bundle();
            // The group ID goes into the arguments so it survives recreation, where the restore
            // step below reads it back.
            arguments.putString("GROUP_ID", group.id);
            deleteGroupDialog.setArguments(arguments);
            deleteGroupDialog.setDeleteGroupClickListener(() -> {
                    presenter.deleteGroup(group);
            });
            deleteGroupDialog.show(getFragmentManager(), DeleteGroupDialog.TAG);

        });

        // A confirmation shown before the screen was recreated comes back without its listener.
        DeleteGroupDialog restoredDialog = (DeleteGroupDialog) getFragmentManager().findFragmentByTag(DeleteGroupDialog.TAG);
        if (restoredDialog != null) {
            // Only the ID is restored, so the presenter gets a Group whose other fields keep their
            // defaults.
            Group restoredGroup = new Group();
            restoredGroup.id = restoredDialog.getArguments().getString("GROUP_ID");
            restoredDialog.setDeleteGroupClickListener(() -> presenter.deleteGroup(restoredGroup));
        }

        // The adapter supplies the group and a liked flag, both passed straight to the presenter.
        groupAdapter.setOnLikeClickListener((group, liked) -> presenter.likeGroup(group, liked));

        btnHome.setOnClickListener(this);

        // First page: lastDocument is still null, so the query starts at the top and the list is
        // replaced.
        fetchData(false);

        // For another user's groups the home button is hidden and a users button goes back
        // instead; for the stored user's own ID nothing changes.
        if(userId != null){
            if(!userId.equals(preferences.getUserId())){
                CardView btnUsers = view.findViewById(R.id.btnUsers);
                btnUsers.setVisibility(View.VISIBLE);
                btnHome.setVisibility(View.INVISIBLE);
                btnUsers.setOnClickListener(view1 -> getActivity().onBackPressed());
            }
        }

        // Sorting is offered only inside a category.
        if(category == null){
            spinner.setVisibility(View.GONE);
        }else{
            spinner.setVisibility(View.VISIBLE);

        String[] arraySpinner = new String[] {
                getString(R.string.sort),
                getString(R.string.sort_by_like),
                getString(R.string.sort_by_time),
        };

            ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_dropdown_item, arraySpinner);
            spinner.setAdapter(adapter);

            spinner.setSelection(0);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Positions follow arraySpinner: 0 default, 1 by likes, 2 by time.
                    switch (i) {
                        case 0:
                            sortType = SORT_DEFAULT;
                            break;
                        case 1:
                            sortType = SORT_LIKE;
                            break;
                        case 2:
                            sortType = SORT_TIME;
                            break;
                    }
                    // Clearing the cursor makes the new order start at its first page; with
                    // isLoadMore false the list is replaced, not appended.
                    lastDocument = null;
                    fetchData(false);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }

    }

    /**
     * isLoadMore false replaces the adapter's list with the page and true appends to it; both move
     * lastDocument forward.
     */
    private void fetchData(boolean isLoadMore){

        Query query;
        // Every page is capped at 50; SORT_LIKE orders by rating, anything else by dateAdded, both
        // highest first.
        if(sortType != SORT_LIKE) {
            query = db.collection("groups")
                    .orderBy("dateAdded", Query.Direction.DESCENDING).limit(50);
        }else {
            query = db.collection("groups")
                    .orderBy("rating", Query.Direction.DESCENDING).limit(50);
        }

        // Each non-null argument adds an equality filter on top of that ordering.
        if(provider != null) {
            query = query.whereEqualTo("provider", provider);
        }

        if(category != null) {
            query = query.whereEqualTo("category", category);
        }

        if (userId != null){

            // Favorites match groups whose likers array holds the user; otherwise the group's own
            // userId must match.
            if (isFavorites) query = query.whereArrayContains("likers", userId);
            else query = query.whereEqualTo("userId", userId);

        }

        // Resumes after the last document fetched, so the next page follows it in the same order.
        if(lastDocument != null) {
            query = query.startAfter(lastDocument);
        }

        // Any exception from showing the progress dialog is swallowed, so the query still runs.
        try {
            mSweetAlertDialog.show();
        } catch (Exception e) {

        }
        query.get().addOnSuccessListener(queryDocumentSnapshots -> {
            try {
                mSweetAlertDialog.dismiss();
            } catch (Exception exception) {

            }

            // Example: 50 documents keep paging on, 37 stop it; a total that is an exact multiple
            // of 50 costs one more fetch that returns none.
            shouldLoadMore = queryDocumentSnapshots.getDocuments().size() == 50;

            if (!isLoadMore) {

                List<Group> tempList = new ArrayList<>();
                List<DocumentSnapshot> documents = queryDocumentSnapshots.getDocuments();
                for (DocumentSnapshot document : documents) {
                    Group group = new Group(document);
                    // Groups with status false are skipped, but lastDocument moves past them too,
                    // so the next page never fetches them again.
                    lastDocument = document;
                    if (group.status) {
                        tempList.add(group);
                    }
                }
                groupAdapter.set(tempList);
            } else{
                List<DocumentSnapshot> documents = queryDocumentSnapshots.getDocuments();
                for (DocumentSnapshot document : documents) {
                    Group group = new Group(document);
                    lastDocument = document;
                    if (group.status) {
                        groupAdapter.add(group);
                    }
                }
            }

            // The placeholder shows whenever the adapter ends up empty, including when every
            // fetched group had status false.
            if (groupAdapter.getItemCount() > 0) {
                placeholderView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            } else{
                placeholderView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
        }).addOnFailureListener(e -> {
            try {
                mSweetAlertDialog.dismiss();
            } catch (Exception exception) {

            }
            // Uses the application context, which does not depend on this fragment still being
            // attached.
            Toast.makeText(App.getAppContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public void onClick(View view) {
        // The home card closes the host activity.
        getActivity().finish();
    }

    @Override
    public void removeGroup(Group group) {
        // Called through GroupsListView; removes one group from the adapter without refetching.
        groupAdapter.deleteItem(group);
    }

    @Override
    public void loadMoreData() {

        // Paging needs a full last page and at least two items already listed; e.g. an empty or
        // one-item list never asks for more.
        if (shouldLoadMore){
            if (groupAdapter.getItemCount() >= 2) {
                fetchData(true);
            }
        }
        
    }
}
