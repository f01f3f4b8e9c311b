package com.brivavik.cloudoor.network.http.multipart;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A file part of a multipart body, sent under its own file name (the name the portrait upload uses).
 */
public class FilePart extends FileBody {

    public FilePart(String name, File file) throws FileNotFoundException {
        super(name, file);
    }
}
