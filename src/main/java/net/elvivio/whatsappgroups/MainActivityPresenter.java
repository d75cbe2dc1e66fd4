/*
 * Presenter for MainActivity. It reads the login from PrefsStorage and the sign-in and role checks
 * from BasePresenter, then pushes the result to the view through MainActivityView. Logout clears
 * the stored login before telling the view.
 */
package net.elvivio.whatsappgroups;

import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.ui.base.BasePresenter;

class MainActivityPresenter extends BasePresenter {
    private PrefsStorage prefsStorage;
    private MainActivityView mainActivityView;

    MainActivityPresenter(MainActivityView mainActivityView) {
        prefsStorage = new PrefsStorage();
        this.mainActivityView = mainActivityView;
    }

    boolean isSigIn() {
        return isSignedIn();
    }


    void logOut() {
        prefsStorage.setLogOut();
        mainActivityView.setLogout();
    }


    /**
     * A stored login is checked for an existing account first. A verified user gets the stored
     * user name and the role's admin flag.
     */
    void initUser() {
        isEntered = true;
        if (isSigIn()) {
            checkIsUserExist(new BasePresenter.CheckIsUserExistCallback() {
                @Override
                public void onExist() {
                    String email = prefsStorage.getUserName();
                    mainActivityView.setSigIn(email);
                    mainActivityView.setAdmin(getRole().isAdmin());
                }

                @Override
                public void onNotExist() {
                    // A stored login with no matching account is logged out, which restarts the
                    // activity.
                    logOut();
                }
            });
        } else {
            mainActivityView.setSignInInsteadOfUserName();
            mainActivityView.setAdmin(false);
        }

    }


    interface MainActivityView {
        void openMyGroups();

        void setSigIn(String email);

        void setLogout();

        void setSignInInsteadOfUserName();

        void setAdmin(boolean visibility);
    }
}
