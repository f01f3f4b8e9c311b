/*
 * Part of the backend stand-in (see BackendServer): its in-memory data, one list of JSON records
 * a table ("users", "zones", "doors", ...), loaded from seed.json and changed by the endpoints.
 */
package com.brivavik.cloudoor.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class State {

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private long nextId = 1000;

    static State fromSeed() {
        State s = new State();
        s.load("seed.json");
        return s;
    }

    /** Adds the rows of a seed file beside this class (each area's module loads its own). */
    public synchronized void load(String resource) {
        java.io.InputStream in = State.class.getResourceAsStream(resource);
        if (in == null) {
            throw new IllegalStateException("seed file not found beside State: " + resource);
        }
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> table : seed.entrySet()) {
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                table(table.getKey()).add(row.getAsJsonObject());
                skipSeededIds(row.getAsJsonObject());
            }
        }
    }

    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<JsonObject>();
            tables.put(name, t);
        }
        return t;
    }

    /** Keeps newId above every numeric id ("...Id" field) of a seeded row. */
    private void skipSeededIds(JsonObject row) {
        for (Map.Entry<String, JsonElement> field : row.entrySet()) {
            JsonElement v = field.getValue();
            if (field.getKey().endsWith("Id") && v.isJsonPrimitive() && v.getAsString().matches("[0-9]{1,15}")) {
                nextId = Math.max(nextId, Long.parseLong(v.getAsString()));
            }
        }
    }

    /** A new id, unique in this server. */
    public synchronized String newId() {
        return String.valueOf(++nextId);
    }

    /** The first record of table whose field equals value, or null. */
    public JsonObject byId(String table, String field, String value) {
        for (JsonObject row : table(table)) {
            JsonElement e = row.get(field);
            if (e != null && !e.isJsonNull() && e.getAsString().equals(value)) {
                return row;
            }
        }
        return null;
    }

    /** Every record of table whose field equals value. */
    public List<JsonObject> where(String table, String field, String value) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject row : table(table)) {
            JsonElement e = row.get(field);
            if (e != null && !e.isJsonNull() && e.getAsString().equals(value)) {
                out.add(row);
            }
        }
        return out;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject r : rows) {
            a.add(r.deepCopy());
        }
        return a;
    }

    /** A page of rows, from the offset and limit the app sends (as strings or numbers). */
    public static List<JsonObject> page(List<JsonObject> rows, String offset, String limit) {
        int from = offset == null ? 0 : Integer.parseInt(offset);
        int n = limit == null ? rows.size() : Integer.parseInt(limit);
        from = Math.min(Math.max(from, 0), rows.size());
        return new ArrayList<JsonObject>(rows.subList(from, Math.min(rows.size(), from + Math.max(n, 0))));
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static boolean bool(String value) {
        return "true".equalsIgnoreCase(value) || "1".equals(value);
    }

    static boolean bool(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e != null && !e.isJsonNull() && e.getAsBoolean();
    }

    static int intOf(JsonObject row, String field) {
        JsonElement e = row.get(field);
        if (e == null || e.isJsonNull()) {
            return 0;
        }
        try {
            return e.getAsInt();
        } catch (RuntimeException ex) {
            return 0;
        }
    }

    static String str(JsonObject row, String field) {
        JsonElement e = row.get(field);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
