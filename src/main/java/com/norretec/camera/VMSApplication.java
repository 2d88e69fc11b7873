/*
 * Keeps the application context in a static field set in onCreate, so code with no Context of its
 * own can reach it later.
 */
package com.norretec.camera;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context so that code without a Context of its own (such as
 * FunctionModel) can read resources.
 */
public class VMSApplication extends Application {
    private static Context sAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        sAppContext = getApplicationContext();
    }

    /**
     * Returns null until onCreate has run.
     */
    public static Context getAppContext() {
        return sAppContext;
    }
}
