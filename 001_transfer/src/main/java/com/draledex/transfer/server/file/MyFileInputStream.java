/*
 * A FileInputStream that records the opened file's path and its size at open time. available()
 * then reports that fixed size no matter how much has been read.
 */
package com.draledex.transfer.server.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class MyFileInputStream extends FileInputStream {
    private String path = null;
    private int size = -1;

    public MyFileInputStream(String path) throws FileNotFoundException, IOException {
        super(path);
        // On a freshly opened file, available() gives the bytes left, which is the file's length
        // as an int.
        this.size = super.available();
        this.path = path;
    }

    public MyFileInputStream(File file) throws FileNotFoundException, IOException {
        super(file);
        this.size = super.available();
        this.path = file.getAbsolutePath();
    }

    @Override
    public int available() {
        return size;
    }

    public String getFilePath() {
        return path;
    }

    public int getSize() {
        return size;
    }

}
