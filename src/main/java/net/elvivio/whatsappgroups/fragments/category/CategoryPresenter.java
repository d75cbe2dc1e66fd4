/*
 * Decides what the add-group button leads to: a signed-in user whose account exists gets
 * openAddGroupFragment, a signed-in user without one is sent to logOut, and anyone not signed in
 * gets showAccountPopup.
 */
package net.elvivio.whatsappgroups.fragments.category;

import net.elvivio.whatsappgroups.ui.base.BasePresenter;
import net.elvivio.whatsappgroups.ui.base.BaseView;

class CategoryPresenter extends BasePresenter {

    private CategoryView categoryView;

    CategoryPresenter(CategoryView categoryView){

        this.categoryView = categoryView;

    }

    interface CategoryView extends BaseView{

        void openAddGroupFragment();

        void showAccountPopup();

    }

    void checkIsSingedIn(){

        if (isSignedIn()){

            // The outcome reaches the view only through one of these two callbacks.
            checkIsUserExist(new CheckIsUserExistCallback() {
                @Override
                public void onExist() {
                    categoryView.openAddGroupFragment();
                }

                @Override
                public void onNotExist() {

                    categoryView.logOut();
                }
            });

        }else {
            categoryView.showAccountPopup();
        }

    }

}
