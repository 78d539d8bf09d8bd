/*
 * Stand-in for the USB pen SDK's USB pen service, which no registry serves, and for the pen device
 * itself, which does not exist here. The device's side is played through plugPen, unplugPen and
 * report: a plugged pen is found and connected by the next scan, and its reports reach the
 * listeners on the main thread the way the real service hands them on.
 */
package com.smart.pen.core.services;

import com.smart.pen.core.common.Listeners;
import com.smart.pen.core.model.DeviceObject;
import com.smart.pen.core.model.PointObject;
import com.smart.pen.core.symbol.BatteryState;
import com.smart.pen.core.symbol.ConnectState;

public class UsbPenService extends PenService {

    private DeviceObject mPluggedPen;

    /**
     * Connects the pen on the USB port, if one is there; with none, the scan finds nothing.
     */
    @Override
    public void scanDevice(final Listeners.OnScanDeviceListener listener) {
        final DeviceObject pen = mPluggedPen;
        if (pen != null && mConnectDevice == null) {
            mConnectDevice = pen;
            if (listener != null) {
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        listener.find(pen);
                    }
                });
            }
            sendConnectState(pen.address, ConnectState.CONNECTED);
        }
        super.scanDevice(listener);
    }

    /** Device side: a pen is put on the USB port. */
    public void plugPen(DeviceObject pen) {
        mPluggedPen = pen;
    }

    /** Device side: the pen leaves the USB port; a connected pen disconnects. */
    public void unplugPen() {
        DeviceObject connected = mConnectDevice;
        mPluggedPen = null;
        mConnectDevice = null;
        if (connected != null) {
            sendConnectState(connected.address, ConnectState.DISCONNECTED);
        }
    }

    /** Device side: the connected pen reports its position in scene units, pen down or up. */
    public void report(int x, int y, boolean isRoute, BatteryState battery) {
        if (mConnectDevice == null) {
            return;
        }
        PointObject point = new PointObject();
        point.originalX = x;
        point.originalY = y;
        point.isRoute = isRoute;
        point.battery = battery;
        sendPoint(point);
    }
}
