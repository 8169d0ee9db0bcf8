/*
 * Stand-in for the AVOS cloud query (a remote service that is not rebuilt here): finds objects
 * saved in this process by class and id.
 */
package com.avos.avoscloud;

public class AVQuery<T extends AVObject> {
    private final String className;

    public AVQuery(String className) {
        this.className = className;
    }

    @SuppressWarnings("unchecked")
    public void getInBackground(String objectId, final GetCallback<T> callback) {
        final T object;
        synchronized (AVObject.store) {
            object = (T) AVObject.store.get(className + "/" + objectId);
        }
        AVObject.post(new Runnable() {
            @Override
            public void run() {
                callback.done(object, object == null
                        ? new AVException(AVException.OBJECT_NOT_FOUND, "Object is not found.") : null);
            }
        });
    }
}
