/*
 * Combines the loading overlay and logout contracts that screen views implement.
 */
package net.elvivio.whatsappgroups.ui.base;

public interface BaseView extends ShowLoading, LogOut {
}
