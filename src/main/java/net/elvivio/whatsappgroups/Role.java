package net.elvivio.whatsappgroups;

/**
 * A user's role. getValue() is the text stored as "role" in "users" and in the prefs, where
 * PrefsStorage.getRole reads "admin" as ADMIN.
 */
public enum Role {
    USER("user"),
    ADMIN("admin");

    private String value;

    Role(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public boolean isAdmin() {
        return this == ADMIN;
    }
}
