/*
 * Plain holder pairing a file path with whether it is selected.
 */
package com.renletix.microclass.Model;

public class FileObject {

    public String Path;

    public boolean isSelect;

}
