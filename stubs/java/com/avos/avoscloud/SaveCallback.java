/* Stand-in for the AVOS cloud SDK's save callback (the service is not rebuilt here). */
package com.avos.avoscloud;

public abstract class SaveCallback {
    public abstract void done(AVException e);
}
