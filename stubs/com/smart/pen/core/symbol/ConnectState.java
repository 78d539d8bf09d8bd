/*
 * Stand-in for the USB pen SDK's connection states, which no registry serves; written from this
 * app's calls.
 */
package com.smart.pen.core.symbol;

public enum ConnectState {
    CONNECTED,
    DISCONNECTED
}
