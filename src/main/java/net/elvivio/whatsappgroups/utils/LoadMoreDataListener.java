/*
 * A one-method callback taking no arguments and returning nothing, called when more data should be
 * loaded.
 */
package net.elvivio.whatsappgroups.utils;

public interface LoadMoreDataListener {
     void  loadMoreData();
}
