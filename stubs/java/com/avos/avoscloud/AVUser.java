/*
 * Stand-in for the AVOS cloud sign-in service (not rebuilt here): a name with a password signs
 * in as that user for this process, until logOut.
 */
package com.avos.avoscloud;

public class AVUser extends AVObject {
    private static AVUser currentUser;
    private final String username;

    AVUser(String username) {
        super("_User");
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public static AVUser getCurrentUser() {
        return currentUser;
    }

    public static void logOut() {
        currentUser = null;
    }

    public static void logInInBackground(final String username, String password,
                                         final LogInCallback<AVUser> callback) {
        final boolean valid = username != null && !username.isEmpty() && password != null && !password.isEmpty();
        if (valid) currentUser = new AVUser(username);
        post(new Runnable() {
            @Override
            public void run() {
                callback.done(valid ? currentUser : null,
                        valid ? null : new AVException(AVException.USERNAME_PASSWORD_MISMATCH, "The username and password mismatch."));
            }
        });
    }
}
