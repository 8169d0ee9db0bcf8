/* Stand-in for the AVOS cloud SDK's query callback (the service is not rebuilt here). */
package com.avos.avoscloud;

public abstract class GetCallback<T extends AVObject> {
    public abstract void done(T object, AVException e);
}
