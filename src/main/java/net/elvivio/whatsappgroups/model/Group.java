/*
 * Holds one group listing read from a Firestore document. The snapshot constructor copies each
 * field and substitutes a default whenever an optional one is missing or unreadable, while equals
 * and hashCode rest on the document id alone. The no-argument constructor leaves fields at Java
 * defaults except status, which starts true.
 */
package net.elvivio.whatsappgroups.model;

import com.google.firebase.firestore.DocumentSnapshot;

import java.util.ArrayList;
import java.util.List;

public class Group {
    public String groupName;
    public String groupDescription;
    public String groupLink;
    public String country;
    public String language;
    public String category;
    public String provider;
    public String id;
    public String userId;
    public boolean status = true;
    public Long rating;
    public long dateAdded;
    public List<String> likers;
    public String versionName;
    public int versionCode;

    public Group() {
    }

    public Group(DocumentSnapshot snapshot) {
        id = snapshot.getId();
        groupName = snapshot.getString("groupName");
        groupDescription = snapshot.getString("groupDescription");
        groupLink = snapshot.getString("groupLink");
        country = snapshot.getString("country");
        language = snapshot.getString("language");
        category = snapshot.getString("category");
        userId = snapshot.getString("userId");
        provider = snapshot.getString("provider");
        try {
            // versionCode is stored as text and parsed here: "12" gives 12, while "abc", null or a
            // non-text value throws and ends as 0.
            this.versionCode = !snapshot.contains("versionCode") ? 0 : Integer.valueOf(snapshot.getString("versionCode"));
        } catch (Exception e) {
            this.versionCode = 0;
        }
        try {
            // If this read throws, the empty catch leaves versionName null rather than empty.
            this.versionName = !snapshot.contains("versionName") ? "" : snapshot.getString("versionName");
        } catch (Exception e) {
        }
        try {
            this.rating = !snapshot.contains("rating") ? 0L : snapshot.getLong("rating");
        } catch (Exception e) {
            this.rating = 0L;
        }
        try {
            // A status that is present but null throws on unboxing, so it too becomes true.
            this.status = !snapshot.contains("status") ? true : snapshot.getBoolean("status");
        } catch (Exception e) {
            this.status = true;
        }
        try {
            // The list is cast unchecked, so its elements are not verified to be strings.
            this.likers = !snapshot.contains("likers") || snapshot.get("likers") == null ? new ArrayList<>() : (List<String>) snapshot.get("likers");
        } catch (Exception e) {
            this.likers = new ArrayList<>();
        }
        // dateAdded has no fallback: the document must hold a number here, because the returned
        // Long is unboxed.
        dateAdded = snapshot.getLong("dateAdded");
    }

    /** Groups are the same when their documents are, as with one restored from a saved screen. */
    @Override
    public boolean equals(Object other) {
        // Groups without an id are equal only to themselves.
        return this == other || other instanceof Group && id != null && id.equals(((Group) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
