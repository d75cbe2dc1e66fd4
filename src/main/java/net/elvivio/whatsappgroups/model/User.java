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

    public User(DocumentSnapshot snapshot) {
        this.id = snapshot.getId();
        this.name = snapshot.contains("name") ? snapshot.getString("name") : "-";
        this.email = snapshot.contains("name") ? snapshot.getString("email") : "-";
        this.password = snapshot.contains("name") ? snapshot.getString("password") : "-";
        this.role = snapshot.getString("role");
        this.provider_id = snapshot.contains("name") ? snapshot.getString("provider_id") : "-";
        try {
            this.status = !snapshot.contains("status") ? true : snapshot.getBoolean("status");
        } catch (Exception e) {
            this.status = true;
        }
    }
}
