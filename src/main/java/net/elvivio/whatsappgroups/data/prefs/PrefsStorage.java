/*
 * Persists the signed-in user's state in the app's default SharedPreferences: a sign-in flag, user
 * id, name, role string and a Gson-serialized GroupCreatedLimit. setUserInfo and setLogOut write
 * the four session values together. Each getter reads the same shared file on every call, so
 * separate instances see the same data. Writes use apply(), which updates the in-memory
 * preferences at once and saves to disk asynchronously.
 */
package net.elvivio.whatsappgroups.data.prefs;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.google.gson.Gson;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.Role;
import net.elvivio.whatsappgroups.model.GroupCreatedLimit;

public class PrefsStorage {

    public PrefsStorage() {
    }

    /**
     * Each constant carries the literal preference key, so renaming a value stops the code from
     * reading data saved under the old key.
     */
    public enum PrefsKeys {
        SIGN_IN("sign_in"),
        USER_ID("user_id"),
        USER_NAME("user_name"),
        ROLE("role"),
        GROUP_CREATED_LIMIT("group_created_reached_limited");


        private String value;

        private PrefsKeys(String value) {
            this.value = value;
        }
    }

    public void setUserInfo(String id, String name, String role) {
        setSigIn(true);
        setUserId(id);
        setUserName(name);
        setRole(role);
    }

    /**
     * Clears the session by writing empty strings rather than removing keys, so getUserId and
     * getUserName then return "" just as when nothing was ever stored.
     */
    public void setLogOut() {
        setSigIn(false);
        setUserId("");
        setUserName("");
        setRole("");
    }

    public void setSigIn(boolean val) {
        getDefaultSharePreferences().edit().putBoolean(PrefsKeys.SIGN_IN.value, val).apply();
    }

    public boolean getSigIn() {
        return getDefaultSharePreferences().getBoolean(PrefsKeys.SIGN_IN.value, false);
    }

    private void setUserId(String val) {
        getDefaultSharePreferences().edit().putString(PrefsKeys.USER_ID.value, val).apply();
    }

    public String getUserId() {
        return getDefaultSharePreferences().getString(PrefsKeys.USER_ID.value, "");
    }

    private void setUserName(String val) {
        getDefaultSharePreferences().edit().putString(PrefsKeys.USER_NAME.value, val).apply();
    }

    public String getUserName() {
        return getDefaultSharePreferences().getString(PrefsKeys.USER_NAME.value, "");
    }

    private SharedPreferences getDefaultSharePreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getAppContext());
    }

    /**
     * Only a stored value equal to Role.ADMIN.getValue() yields ADMIN; a missing key, the empty
     * string left by logout or any other text gives USER.
     */
    public Role getRole() {
        return (getDefaultSharePreferences().getString(PrefsKeys.ROLE.value, Role.USER.name())).equals(Role.ADMIN.getValue()) ? Role.ADMIN : Role.USER;
    }

    public void setRole(String role) {

        getDefaultSharePreferences().edit().putString(PrefsKeys.ROLE.value, role).apply();
    }

    public void setGroupCreatedLimit(GroupCreatedLimit groupCreatedLimit) {
        String json = new Gson().toJson(groupCreatedLimit);
        getDefaultSharePreferences().edit().putString(PrefsKeys.GROUP_CREATED_LIMIT.value, json).apply();
    }

    public GroupCreatedLimit getGroupCreatedLimit() {
        String json = getDefaultSharePreferences().getString(PrefsKeys.GROUP_CREATED_LIMIT.value, "");
        // An absent or empty entry returns null, so callers must handle a null limit.
        return !TextUtils.isEmpty(json) ? new Gson().fromJson(json, GroupCreatedLimit.class) : null;
    }
}
