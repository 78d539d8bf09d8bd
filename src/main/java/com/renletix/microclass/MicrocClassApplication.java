/*
 * The application: holds what the screens share, the status bar height, the record level chosen in
 * the settings and the bound pen service.
 */
package com.renletix.microclass;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.smart.pen.core.services.PenService;

public class MicrocClassApplication extends Application {
    private static MicrocClassApplication mInstance;

    public int statusBarHeight;
    /**
     * 13 (standard level 3) until the settings choose another level.
     */
    private int mRecordLevel = 13;
    private PenService mPenService;

    private ServiceConnection mPenServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mPenService = ((PenService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPenService = null;
        }
    };

    public static MicrocClassApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }
    }

    public int getRecordLevel() {
        return mRecordLevel;
    }

    public void setRecordLevel(int level) {
        mRecordLevel = level;
    }

    /**
     * Binds the pen service of that class; getPenService returns it once the binding is done.
     */
    public void bindPenService(String className) {
        Intent intent = new Intent();
        intent.setClassName(this, className);
        bindService(intent, mPenServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public PenService getPenService() {
        return mPenService;
    }
}
