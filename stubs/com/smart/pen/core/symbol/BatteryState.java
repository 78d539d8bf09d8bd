/*
 * Stand-in for the USB pen SDK's battery states, which no registry serves; written from this app's
 * calls.
 */
package com.smart.pen.core.symbol;

public enum BatteryState {
    NORMAL,
    LOW
}
