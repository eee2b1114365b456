package com.lanronix.smscommandernew;

import android.app.Application;
import android.content.Context;

public class App extends Application {

    private static Context context;

    public void onCreate() {
        super.onCreate();
        // Keeps the application instance so services can reach a context that lives as long as the
        // process; it stays null until this runs.
        App.context = this;
    }

    public static Context getAppContext() {
        return App.context;
    }

}
