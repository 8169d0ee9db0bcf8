/* Stand-in for the AVOS cloud SDK's error (the service is not rebuilt here). */
package com.avos.avoscloud;

public class AVException extends Exception {
    public static final int OBJECT_NOT_FOUND = 101;
    public static final int USERNAME_PASSWORD_MISMATCH = 210;

    public AVException(int code, String message) {
        super(message);
    }
}
