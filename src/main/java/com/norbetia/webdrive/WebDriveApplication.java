package com.norbetia.webdrive;

import android.app.Application;
import android.util.Log;

import com.norbetia.webdrive.wdinet.WDSystemParams;

/**
 * Its onCreate logs startup, calls the framework and loads the system params.
 */
public class WebDriveApplication extends Application {

    @Override
    public void onCreate() {

        Log.d("WebDrive", "Application - onCreate()");

        super.onCreate();
        WDSystemParams.GetSystemParams(this);
    }
}
