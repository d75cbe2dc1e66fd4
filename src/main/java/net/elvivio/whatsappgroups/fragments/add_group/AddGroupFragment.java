/*
 * Collects a new group's name, description, link, category, country and language, checks them, and
 * hands a Group to AddGroupPresenter, which saves it to Firestore and calls finishFragment on
 * success. The "from" argument decides the provider: "whatsapp" sets providerFlag 1 and WhatsApp
 * styling, and anything else sets 2. The flag later drives link validation, picker button style
 * and the stored provider. Category, country and language are chosen in list dialogs built by
 * makeDialog; chosen indexes are kept in fields for validation, and the labels shown in TextViews
 * are what addGroup reads. A banner ad is loaded on view creation.
 */
package net.elvivio.whatsappgroups.fragments.add_group;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import java.util.Arrays;
import java.util.List;

import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.adapter.CustomSpinnerAdapter;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.ui.base.BaseFragment;

public class AddGroupFragment extends BaseFragment implements View.OnClickListener, AddGroupPresenter.AddGroupView {

    /**
     * Picker types passed to makeDialog and CustomSpinnerAdapter; the language picker uses the
     * literal 2, which falls into makeDialog's final else branch.
     */
    private static final int CATEGOTIES = 0;
    private static final int COUNTRIES = 1;

    private CardView btnHome;
    private TextView spnCategory, spnCountry, spnLanguage;
    private EditText groupDesc;
    private EditText groupLink;
    private EditText groupName;

    private AddGroupPresenter presenter;
    private Bundle bundle;

    private AdView mAdView;

    /**
     * Index into the picker array, or -1 until a choice is confirmed; onClick refuses to submit
     * while either is -1.
     */
    private int chosenCountry = -1;
    private int chosenCategory = -1;
    /**
     * 0 until onViewCreated runs, then 1 for WhatsApp or 2 for Telegram.
     */
    private int providerFlag = 0;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter holds this fragment as its view and is created once per fragment instance,
        // not per created view.
        presenter = new AddGroupPresenter(this);
        bundle = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_group, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnHome = view.findViewById(R.id.btnHome);
        Button btnAdd = view.findViewById(R.id.btnAdd);
        SweetAlertDialog pDialog = new SweetAlertDialog(getContext());
        pDialog.setTitleText(getString(R.string.please_wait));
        pDialog.setCancelable(false);
        pDialog.showContentText(true);
        pDialog.changeAlertType(SweetAlertDialog.PROGRESS_TYPE);
        btnHome.setOnClickListener(this);
        groupName = view.findViewById(R.id.mEt_groupName);
        groupDesc = view.findViewById(R.id.mEt_Desc);
        groupLink = view.findViewById(R.id.mEt_Link);
        RelativeLayout category = view.findViewById(R.id.category);
        RelativeLayout country = view.findViewById(R.id.country);
        spnCategory = view.findViewById(R.id.spnCategory);
        spnCountry = view.findViewById(R.id.spnCountry);
        spnLanguage = view.findViewById(R.id.spnLanguage);
        RelativeLayout language = view.findViewById(R.id.language);
        btnAdd.setOnClickListener(this);


        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Requires arguments with a non-null "from" string; a missing bundle or key throws here.
        if (bundle.getString("from").equals("whatsapp")) {
            providerFlag = 1;
            btnHome.setBackgroundColor(Color.WHITE);
            btnAdd.setBackground(getContext().getResources().getDrawable(R.drawable.join_button_selector_whatsapp));
        } else {
            providerFlag = 2;
            btnAdd.setText("اضافه قروبك او قناتك");
        }

        mAdView = view.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mAdView.setAdListener(new AdListener() {


            // Every failed load immediately requests a new ad, with no delay or retry limit.
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Code to be executed when an ad request fails.
                mAdView.loadAd(new AdRequest.Builder()
                        .build());

            }
        });

        category.setOnClickListener(v -> {
            makeDialog(CATEGOTIES);
        });
        country.setOnClickListener(v -> {
            makeDialog(COUNTRIES);
        });
        language.setOnClickListener(v -> {
            makeDialog(2);
        });


    }


    @Override
    public void onClick(View v) {
        // btnHome and btnAdd share this listener; any view other than btnHome is treated as the
        // add button.
        if (v == btnHome) {
            getActivity().finish();
            return;
        }
        // The else-if chain reports only the first problem, in the order name, link, description,
        // country, category; language is not checked. An empty errorMessage means the form passed.
        String errorMessage = "";
        if (groupName.getText().toString().isEmpty())
            errorMessage = getString(R.string.group_name_can_not_empty);
        else if (groupLink.getText().toString().isEmpty()) {
            errorMessage = getString(R.string.group_link_can_not_empty);
        } else if (groupDesc.getText().toString().isEmpty()) {
            errorMessage = getString(R.string.no_group_desc);


        } else if (chosenCountry == -1) {
            errorMessage = getString(R.string.please_select_country);
        } else if (chosenCategory == -1) {
            errorMessage = getString(R.string.please_select_category);
        } else {
            if (providerFlag == 1) {

                if (!groupLink.getText().toString().startsWith("https://chat.whatsapp")) {
                    errorMessage = getString(R.string.provide_a_valid_link);
                }
            }
            if (providerFlag == 2) {
                if (!(groupLink.getText().toString().toLowerCase().startsWith("https://t.me") || groupLink.getText().toString().toLowerCase().startsWith("https://telegram.me"))) {
                    errorMessage = getString(R.string.provide_a_valid_link);
                }
            }
        }
        if (errorMessage.isEmpty()) {
            addGroup();
        } else Toast.makeText(getContext(), errorMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Text is stored as typed, without trimming. Category, country and language take the label shown in the
     * pickers, not the index.
     */
    private void addGroup() {
        PrefsStorage prefsStorage = new PrefsStorage();
        Group group = new Group();
        group.groupName = groupName.getText().toString();
        group.groupDescription = groupDesc.getText().toString();
        group.groupLink = groupLink.getText().toString();
        group.category = spnCategory.getText().toString();
        group.country = spnCountry.getText().toString();
        group.language = spnLanguage.getText().toString();
        group.dateAdded = System.currentTimeMillis();
        // userId comes from PrefsStorage, which returns "" when no user is signed in.
        group.userId = prefsStorage.getUserId();
        // Any providerFlag other than 1 is stored as "telegram".
        group.provider = providerFlag == 1 ? "whatsapp" : "telegram";
        group.status = true;
        // If the package lookup throws, versionCode and versionName are left unset on the Group.
        try {
            group.versionCode = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode;
            group.versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;

        } catch (Exception ignored) {

        }
        presenter.addGroup(group);
    }

    /**
     * Builds a single-choice list dialog over the string array for the given type and, when its
     * button is pressed, copies the adapter's selection into this fragment. Categories and
     * countries update both the chosen index and the label, while language updates only the label.
     * Pressing the button with nothing selected shows a toast and leaves the dialog open.
     */
    private void makeDialog(int type) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        LayoutInflater inflater = getLayoutInflater();
        List<String> items = null;
        View view = inflater.inflate(R.layout.custom_spinner_dialog, null);
        RecyclerView recyclerView = view.findViewById(R.id.custom_spinner_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);
        builder.setView(view);

        String title = "";
        if (type == CATEGOTIES) {
            items = Arrays.asList(getResources().getStringArray(R.array.categories));
            title = getString(R.string.please_select_category);

        } else if (type == COUNTRIES) {
            items = Arrays.asList(getResources().getStringArray(R.array.countries));
            title = getString(R.string.please_select_country);

        } else {
            items = Arrays.asList(getResources().getStringArray(R.array.languages));
            title = getString(R.string.language);
        }
        // The Telegram button style is applied only for providerFlag 2; otherwise the layout's own
        // background stays.
        if (providerFlag == 2) {
            view.findViewById(R.id.custom_spinner_btn).setBackground(getResources().getDrawable(R.drawable.join_button_selector_telegram));
        }

        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(getContext(), items, type);
        AlertDialog dialog = builder.create();
        dialog.setTitle(title);
        recyclerView.setAdapter(adapter);
        // Effectively-final copy so the click listener can capture the list.
        List<String> finalItems = items;
        view.findViewById(R.id.custom_spinner_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's type decides which of its selection getters to read, and each
                // returns -1 when nothing is chosen. Example: picking the third country stores 2
                // in chosenCountry and shows countries[2] in spnCountry.
                if (adapter.getType() == CATEGOTIES) {
                    if (adapter.getSelectedCategory() != -1) {
                        chosenCategory = adapter.getSelectedCategory();
                        spnCategory.setText(finalItems.get(chosenCategory));
                        dialog.dismiss();
                    } else
                        Toast.makeText(getContext(), getString(R.string.please_select), Toast.LENGTH_LONG).show();

                } else if (adapter.getType() == COUNTRIES) {
                    if (adapter.getSelectCountry() != -1) {
                        chosenCountry = adapter.getSelectCountry();
                        spnCountry.setText(finalItems.get(chosenCountry));
                        dialog.dismiss();
                    } else
                        Toast.makeText(getContext(), getString(R.string.please_select), Toast.LENGTH_LONG).show();

                } else if (adapter.getSelectedPosition() != -1) {
                    spnLanguage.setText(finalItems.get(adapter.getSelectedPosition()));
                    dialog.dismiss();
                } else
                    Toast.makeText(getContext(), getString(R.string.please_select), Toast.LENGTH_LONG).show();
            }
        });
        dialog.show();

    }

    /**
     * Called by the presenter after a successful save; a detached fragment has no activity, so the
     * call is skipped.
     */
    @Override
    public void finishFragment() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        activity.finish();
    }


    /**
     * Clears every entry in the private preferences file "your_prefs" on detach; this is a
     * different file from the default preferences PrefsStorage uses, so the session is untouched.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        getContext().getSharedPreferences(
                "your_prefs", Context.MODE_PRIVATE).edit().clear().commit();

    }
}
