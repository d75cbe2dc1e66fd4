/*
 * Application subclass that stores itself in a static field on creation, so getAppContext can hand
 * out the application context from anywhere, and starts Mobile Ads initialization, which logs once
 * it completes. getAppContext returns null until onCreate has run.
 */
package net.elvivio.whatsappgroups;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class App extends Application {

    private static Context context;
    public static int joinClicked = 0;


    @Override
    public void onCreate() {
        super.onCreate();
        context = this;

       MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
               Log.d("TAG", "Mobile ads initialized");
            }
       });
    }

    public static Context getAppContext() {
        return App.context;
    }




}
