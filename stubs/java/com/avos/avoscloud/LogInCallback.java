/* Stand-in for the AVOS cloud SDK's sign-in callback (the service is not rebuilt here). */
package com.avos.avoscloud;

public abstract class LogInCallback<T extends AVUser> {
    public abstract void done(T user, AVException e);
}
