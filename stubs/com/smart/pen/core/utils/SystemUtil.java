/*
 * Stand-in for the USB pen SDK's system helpers, which no registry serves; written from this app's
 * calls.
 */
package com.smart.pen.core.utils;

import android.content.Context;

public class SystemUtil {

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }
}
