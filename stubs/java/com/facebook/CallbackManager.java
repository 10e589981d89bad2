// Stand-in for the Facebook SDK's CallbackManager (no Facebook sign-in service on this host): the
// stand-in login answers its callback at once, so no activity result is ever the manager's.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
