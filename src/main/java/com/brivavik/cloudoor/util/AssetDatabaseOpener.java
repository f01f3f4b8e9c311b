/*
 * Copies a SQLite database bundled as a raw resource into the app's "databases" folder and opens
 * it read-only. openDatabase builds the target path with getDatabasePath, calls copyDatabase only
 * when no file exists at that path, then opens the file. A failed copy or a failed open returns
 * null instead of throwing, so callers must check for null. Once the file exists it is reused as
 * is, so later calls never copy the resource again.
 */
package com.brivavik.cloudoor.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetDatabaseOpener {

    private static final int BUFFER_SIZE = 8192;

    public static String getDatabasePath(Context context, String databaseName) {
        // The path is the parent of getFilesDir() plus "/databases/" plus the name; for a files
        // dir of /data/data/pkg/files and name "a.db" this gives /data/data/pkg/databases/a.db.
        return context.getFilesDir().getParent() + "/databases/" + databaseName;
    }

    public static SQLiteDatabase openDatabase(Context context, String databaseName,
            int databaseResId) {
        SQLiteDatabase database = null;
        String databasePath = getDatabasePath(context, databaseName);
        // Only the file's existence is checked, not its contents.
        if (!new File(databasePath).exists()) {
            // 数据库不存在，复制进去
            try {
                copyDatabase(context, databaseName, databaseResId);
            } catch (IOException e) {
                return database;
            }
        }
        // 复制进去完事了，或者一开始就存在
        try {
            // NO_LOCALIZED_COLLATORS skips Android's locale collator setup, and OPEN_READONLY
            // means the returned handle cannot write.
            database = SQLiteDatabase.openDatabase(databasePath, null,
                    SQLiteDatabase.NO_LOCALIZED_COLLATORS | SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            // database couldn't be opened
        }
        return database;
    }

    private static void copyDatabase(Context context, String databaseName, int resourceId)
            throws IOException {
        String databaseFolder = context.getFilesDir().getParent() + "/databases";
        File databaseDir = new File(databaseFolder);
        if (!databaseDir.exists()) {
            databaseDir.mkdir();
        }

        String databasePath = getDatabasePath(context, databaseName);
        FileOutputStream targetStrem = new FileOutputStream(databasePath);
        InputStream sourceStream = context.getResources().openRawResource(resourceId);
        byte[] buffer = new byte[BUFFER_SIZE];
        int bytesRead = 0;
        // The resource is copied in 8192-byte chunks; read returns -1 at end of stream, which ends
        // the loop.
        while ((bytesRead = sourceStream.read(buffer)) > 0) {
            targetStrem.write(buffer, 0, bytesRead);
            targetStrem.flush();
        }
        sourceStream.close();
        targetStrem.close();
    }

}
