/*
 * Orders File objects by last-modified time, newest first, so a file modified at 200 sorts before
 * one modified at 100 (compare returns -1).
 */
package com.renletix.microclass.Model;

import java.io.File;
import java.util.Comparator;

public class FileListComparator implements Comparator {
    @Override
    public int compare(Object object1, Object object2) {
        long firstDate = ((File)object1).lastModified();
        long secondDate = ((File)object2).lastModified();

        int result = 0;
        if (secondDate < firstDate) {
            result = -1;
        } else if (secondDate == firstDate) {
            result = 0;
        } else if (secondDate > firstDate) {
            result = 1;
        }
        return result;
    }
}
