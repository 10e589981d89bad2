// Stand-in for the Facebook SDK's FacebookException (no Facebook sign-in service on this host).
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(Throwable throwable) {
        super(throwable);
    }
}
