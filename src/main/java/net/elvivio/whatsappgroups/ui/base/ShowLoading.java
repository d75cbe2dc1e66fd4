/*
 * Paired show and hide calls for a blocking progress overlay.
 */
package net.elvivio.whatsappgroups.ui.base;

public interface ShowLoading {
    void showLoading();

    void hideLoading();
}
