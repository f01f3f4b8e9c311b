package com.brivavik.cloudoor.network.http.multipart;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * A file part of a multipart body, sent under its own file name.
 */
public class FilePart extends ContentPart {

    private final File file;

    /**
     * @throws FileNotFoundException when the file is missing or not a plain file
     */
    public FilePart(String name, File file) throws FileNotFoundException {
        super(name);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(String.valueOf(file));
        }
        this.file = file;
    }

    @Override
    void addTo(MultipartEntityBuilder builder) {
        builder.addBinaryBody(getName(), file, ContentType.DEFAULT_BINARY, file.getName());
    }
}
