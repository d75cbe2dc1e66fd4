/*
 * Package-private logout contract, reachable from other packages through BaseView.
 */
package net.elvivio.whatsappgroups.ui.base;

interface LogOut {
    void logOut();
}
