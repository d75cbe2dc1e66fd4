/*
 * Shared string constants: a server base address and the names messages, users and groups.
 */
package net.elvivio.whatsappgroups.utils;

public class Globals {
    public static final String BASE_URL = "http://api.example/";
    public static final String MESSAGES ="messages";
    public static final String USERS = "users";
    public static final String GROUPS = "groups";
}
