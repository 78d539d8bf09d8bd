/*
 * Callback contract that receives a file path whenever that path is selected or unselected.
 */
package com.renletix.microclass.listeners;

public interface OnSelectFileListener {
    void unselect(String path);

    void select(String path);
}
