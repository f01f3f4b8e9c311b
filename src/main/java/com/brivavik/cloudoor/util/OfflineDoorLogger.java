package com.brivavik.cloudoor.util;

import com.brivavik.cloudoor.app.CloudoorApp;
import com.brivavik.cloudoor.database.dao.AccountDao;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Keeps the door-open records made while offline in a file of the app (a JSON array of the
 * records the online stat call sends one by one: time, doorId, result, userId, model), and puts
 * such a file into the parameters of the stat call that uploads it.
 */
public class OfflineDoorLogger {

    private static final String LOG_FILE = "offline_door_log.json";

    private OfflineDoorLogger() {
    }

    /**
     * The file the offline records are kept in.
     */
    public static File getLogFile() {
        return new File(CloudoorApp.getInstance().getFilesDir(), LOG_FILE);
    }

    /**
     * Adds one door-open record to the offline log.
     */
    public static synchronized void log(String time, String doorId, boolean result) {
        File file = getLogFile();
        try {
            String text = read(file);
            JSONArray records = text.length() == 0 ? new JSONArray() : new JSONArray(text);
            JSONObject record = new JSONObject();
            record.put("time", time);
            record.put("doorId", doorId);
            record.put("result", String.valueOf(result));
            AccountDao.Account account = AccountDao.getInstance().getCurrentAccount();
            record.put("userId", account == null ? "" : account.userId);
            record.put("model", DeviceInfo.getModel() + ":" + DeviceInfo.getOsVersion());
            records.put(record);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(records.toString().getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts the text of the file into params under key; a file that can't be read puts nothing.
     */
    public static void addFile(Map<String, String> params, String key, File file) {
        if (file == null) {
            return;
        }
        try {
            params.put(key, read(file));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String read(File file) throws IOException {
        if (!file.exists()) {
            return "";
        }
        InputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, "UTF-8").trim();
        } finally {
            in.close();
        }
    }
}
