/*
 * Stand-in for the USB pen SDK's pen service, which no registry serves; written from this app's
 * calls. Its binder hands over the service itself. It keeps the paper kind and the listeners and
 * hands every pen event to them on the main thread; UsbPenService plays the device's side.
 */
package com.smart.pen.core.services;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.smart.pen.core.common.Listeners;
import com.smart.pen.core.model.DeviceObject;
import com.smart.pen.core.model.PointObject;
import com.smart.pen.core.symbol.ConnectState;
import com.smart.pen.core.symbol.SceneType;

public class PenService extends Service {

    public class LocalBinder extends Binder {
        public PenService getService() {
            return PenService.this;
        }
    }

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private SceneType mSceneType = SceneType.NOTHING;
    private Listeners.OnConnectStateListener mOnConnectStateListener;
    private Listeners.OnPointChangeListener mOnPointChangeListener;
    protected DeviceObject mConnectDevice;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void setSceneType(SceneType sceneType) {
        mSceneType = sceneType;
    }

    public SceneType getSceneType() {
        return mSceneType;
    }

    public int getSceneWidth() {
        return mSceneType.width;
    }

    public int getSceneHeight() {
        return mSceneType.height;
    }

    public void setOnConnectStateListener(Listeners.OnConnectStateListener listener) {
        mOnConnectStateListener = listener;
    }

    public void setOnPointChangeListener(Listeners.OnPointChangeListener listener) {
        mOnPointChangeListener = listener;
    }

    /**
     * Looks for a pen; this base service has no device, so the scan ends finding none.
     */
    public void scanDevice(final Listeners.OnScanDeviceListener listener) {
        if (listener != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.complete();
                }
            });
        }
    }

    /**
     * The connected pen, or null while none is connected.
     */
    public DeviceObject getConnectDevice() {
        return mConnectDevice;
    }

    protected void sendConnectState(final String address, final ConnectState state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnConnectStateListener != null) {
                    mOnConnectStateListener.stateChange(address, state);
                }
            }
        });
    }

    /**
     * Hands a pen report to the point listener, with the scene's size so it can be scaled.
     */
    protected void sendPoint(final PointObject point) {
        point.sceneWidth = getSceneWidth();
        point.sceneHeight = getSceneHeight();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mOnPointChangeListener != null) {
                    mOnPointChangeListener.change(point);
                }
            }
        });
    }

    protected Handler getHandler() {
        return mHandler;
    }
}
