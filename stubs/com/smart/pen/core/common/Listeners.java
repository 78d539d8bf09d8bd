/*
 * Stand-in for the USB pen SDK's listener types, which no registry serves; written from this app's
 * calls.
 */
package com.smart.pen.core.common;

import com.smart.pen.core.model.DeviceObject;
import com.smart.pen.core.model.PointObject;
import com.smart.pen.core.symbol.ConnectState;

public class Listeners {

    public interface OnConnectStateListener {
        void stateChange(String address, ConnectState state);
    }

    public interface OnPointChangeListener {
        void change(PointObject point);
    }

    public interface OnScanDeviceListener {
        void find(DeviceObject device);

        void complete();
    }
}
