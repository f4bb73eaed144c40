/*
 * A buffered file output stream that remembers the path it was opened on, so callers can report
 * where the bytes go; data reaches the file only after flush or close.
 */
package com.draledex.transfer.server.file;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class MyFileOutputStream extends BufferedOutputStream {

    String path = null;
    FileOutputStream fis = null;

    public MyFileOutputStream(String path) throws FileNotFoundException {
        super(new FileOutputStream(path));
        this.path = path;
    }

    public MyFileOutputStream(File file) throws FileNotFoundException {
        super(new FileOutputStream(file));
        this.path = file.getAbsolutePath();
    }

    public String getFilePath() {
        return this.path;
    }


}
