/*
 * Stand-in for the USB pen SDK's device model, which no registry serves: the connected pen.
 */
package com.smart.pen.core.model;

public class DeviceObject {
    public String address;
    public String name;

    public DeviceObject(String address, String name) {
        this.address = address;
        this.name = name;
    }
}
