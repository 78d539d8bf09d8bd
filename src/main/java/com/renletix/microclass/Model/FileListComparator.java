/*
 * Orders File objects by last-modified time, newest first. date2 comes from the first argument, so
 * a file modified at 200 sorts before one modified at 100 (compare returns -1).
 */
package com.renletix.microclass.Model;

import java.io.File;
import java.util.Comparator;

public class FileListComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        long date2 = ((File)object1).lastModified();
        long date1 = ((File)object2).lastModified();

        int result = 0;
        if (date1 < date2) {
            result = -1;
        } else if (date1 == date2) {
            result = 0;
        } else if (date1 > date2) {
            result = 1;
        }
        return result;
    }
}
