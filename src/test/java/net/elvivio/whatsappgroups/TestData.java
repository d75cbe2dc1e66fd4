package net.elvivio.whatsappgroups;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;

import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.model.User;
import net.elvivio.whatsappgroups.utils.Utils;

/**
 * Data for the tests, written the way the app writes it, and the main looper the app's task
 * listeners run on.
 */
public final class TestData {

    private TestData() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A layout pass over a list the given pixels high, which binds the rows that fit in it. */
    public static RecyclerView layout(RecyclerView list, int height) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, height);
        return list;
    }

    /** Stores a user as sign-up does and returns its id. */
    public static String addUser(String name, String email, String password, String role) {
        User user = new User();
        user.name = name;
        user.email = email;
        user.password = Utils.hashPassword(password);
        user.role = role;
        user.dateAdded = System.currentTimeMillis();
        return FirebaseFirestore.getInstance().collection("users").add(user).getResult().getId();
    }

    /** Stores a user and keeps the sign-in as the app does; returns the user's id. */
    public static String signIn(String name, String role) {
        String id = addUser(name, name.toLowerCase() + "@gmail.com", "secret1", role);
        new PrefsStorage().setUserInfo(id, name, role);
        return id;
    }

    /** A group as AddGroupFragment builds it, with the provider's link form. */
    public static Group group(String name, String provider, String category, long dateAdded) {
        Group group = new Group();
        group.groupName = name;
        group.groupDescription = "وصف " + name;
        group.groupLink = ("whatsapp".equals(provider) ? "https://chat.whatsapp.com/" : "https://t.me/") + name;
        group.category = category;
        group.country = "مصر";
        group.provider = provider;
        group.dateAdded = dateAdded;
        group.status = true;
        return group;
    }

    /** Stores a group and returns its id. */
    public static String add(Group group) {
        return FirebaseFirestore.getInstance().collection("groups").add(group).getResult().getId();
    }
}
