/*
 * Holds a user account read from a Firestore document, with equals and hashCode based on the
 * document id; being Serializable, it can be put into a Bundle or Intent.
 */
package net.elvivio.whatsappgroups.model;

import com.google.firebase.firestore.DocumentSnapshot;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {
    public String id;
    public String name;
    public String email;
    public String password;
    public String role;
    public List<String> groups;
    public long dateAdded;
    public String provider_id;
    public boolean status = true;

    public User() {
    }

    /**
     * A missing name, email, password or provider_id reads as "-", and a missing role reads as
     * null; groups and dateAdded are never filled here, so they stay null and 0.
     */
    public User(DocumentSnapshot snapshot) {
        this.id = snapshot.getId();
        this.name = snapshot.contains("name") ? snapshot.getString("name") : "-";
        this.email = snapshot.contains("email") ? snapshot.getString("email") : "-";
        this.password = snapshot.contains("password") ? snapshot.getString("password") : "-";
        this.role = snapshot.getString("role");
        this.provider_id = snapshot.contains("provider_id") ? snapshot.getString("provider_id") : "-";
        try {
            // A status that is present but null throws on unboxing and so also ends as true.
            this.status = !snapshot.contains("status") ? true : snapshot.getBoolean("status");
        } catch (Exception e) {
            this.status = true;
        }
    }

    /** Users are the same when their documents are, as with one restored from a saved screen. */
    @Override
    public boolean equals(Object other) {
        return this == other || other instanceof User && id != null && id.equals(((User) other).id);
    }

    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
