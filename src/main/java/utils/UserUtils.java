/*
 * Holds one lazily created, process-wide instance whose user, email and token fields are plain
 * unsynchronized holders that start null; addUser and updateUser hand a user to a fresh
 * DatabaseOperator and leave those fields unchanged.
 */
package utils;

import android.content.Context;

import bean.User;

import data.DatabaseOperator;

/**
 * The process-wide current user with the email and token of the session.
 */
public class UserUtils {

    private static UserUtils instance;

    private User user;
    private String email;
    private String token;

    /**
     * Synchronized so that two threads calling it first at the same time cannot create two
     * instances.
     */
    public static synchronized UserUtils getInstance() {
        if (instance == null) {
            instance = new UserUtils();
        }
        return instance;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void addUser(Context context, User user) {
        new DatabaseOperator(context).addUser(user);
    }

    public void updateUser(Context context, User user) {
        new DatabaseOperator(context).updateUser(user);
    }
}
