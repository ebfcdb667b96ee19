package com.norbetia.webdrive;

import android.app.Application;
import android.util.Log;

/**
 * Its onCreate only logs startup and then calls the framework.
 */
public class WebDriveApplication extends Application {

    @Override
    public void onCreate() {

        Log.d("WebDrive", "Application - onCreate()");

        super.onCreate();
    }
}
