// Stand-in for the Facebook SDK's FacebookCallback (no Facebook sign-in service on this host).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
