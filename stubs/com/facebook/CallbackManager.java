/*
 * Plain stand-in for the Facebook SDK: login services are not rebuilt here. The app passes every
 * activity result it does not handle itself to onActivityResult, which hands it to the callback
 * registered for that request code (see com.facebook.login.LoginManager).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
