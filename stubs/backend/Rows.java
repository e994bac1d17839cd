// Stand-in for the app's backend: its tables. Each table is a list of rows in the wire format the
// app reads; a row carries its change time (_changed, unix seconds) and, when it belongs to one
// user, that user's uid (_uid). A user's row replaces a shared row with the same key for that user.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class Rows {

    /** The field that identifies a row of a table; tables not named here only grow. */
    private static final Map<String, String> KEYS = new HashMap<>();
    static {
        String[] keys = {"users", "uid", "content_list", "chid", "module_list", "mid", "module_docs", "mdid",
                "quiz_list", "grp_id", "accounts", "guid", "account_profile_field_data", "guid", "leads", "lead_m_guid",
                "submitted_reports", "guid", "pulse_questions", "guid", "push_tokens", "registration_id"};
        for (int i = 0; i < keys.length; i += 2) {
            KEYS.put(keys[i], keys[i + 1]);
        }
    }

    /** Tables whose pull gives every row when any changed: the app drops local rows missing from it. */
    private static final String WHOLE = "accounts";

    private final Map<String, List<JSONObject>> tables = new HashMap<>();
    private final Map<String, Long> removed = new HashMap<>();

    Rows(JSONObject data) throws Exception {
        Iterator<String> names = data.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONArray rows = data.optJSONArray(name);
            if (rows != null) {
                List<JSONObject> table = table(name);
                for (int i = 0; i < rows.length(); i++) {
                    table.add(rows.getJSONObject(i));
                }
            }
        }
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private List<JSONObject> table(String name) {
        List<JSONObject> table = tables.get(name);
        if (table == null) {
            tables.put(name, table = new ArrayList<>());
        }
        return table;
    }

    synchronized boolean has(String name) {
        return tables.containsKey(name);
    }

    /** Every row of a table, whoever it belongs to. */
    synchronized List<JSONObject> all(String name) {
        return new ArrayList<>(table(name));
    }

    /** The rows uid sees: shared rows and its own, its own replacing shared ones with the same key. */
    synchronized List<JSONObject> visible(String name, String uid) {
        String key = KEYS.get(name);
        List<JSONObject> rows = new ArrayList<>();
        for (JSONObject row : table(name)) {
            String owner = row.optString("_uid", null);
            if (owner == null ? !(key != null && uid != null && find(name, uid, key, row.optString(key)) != null)
                    : owner.equals(uid)) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** The rows uid sees that changed after since, without their bookkeeping fields. */
    synchronized JSONArray pull(String name, String uid, long since) {
        List<JSONObject> rows = visible(name, uid);
        boolean whole = false;
        if (name.equals(WHOLE)) {
            Long gone = removed.get(name);
            whole = gone != null && gone > since;
            for (JSONObject row : rows) {
                whole |= row.optLong("_changed") > since;
            }
        }
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            if (whole || row.optLong("_changed") > since) {
                out.put(strip(row));
            }
        }
        return out;
    }

    /** Stores row as changed now, for uid alone when uid is given, replacing the row with its key. */
    synchronized JSONObject put(String name, String uid, JSONObject row) throws Exception {
        String key = KEYS.get(name);
        if (key != null) {
            JSONObject old = find(name, uid, key, row.optString(key));
            table(name).remove(old);
        }
        row.put("_changed", now());
        if (uid != null) {
            row.put("_uid", uid);
        }
        table(name).add(row);
        return row;
    }

    /** Gives uid its own copy of each row it sees whose field equals value, with changes applied. */
    synchronized void overlay(String name, String uid, String field, String value, JSONObject changes) throws Exception {
        for (JSONObject row : visible(name, uid)) {
            if (row.optString(field).equals(value)) {
                JSONObject copy = new JSONObject(row.toString());
                copy.remove("_uid");
                Iterator<String> keys = changes.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    copy.put(key, changes.get(key));
                }
                put(name, uid, copy);
            }
        }
    }

    /** The row of owner (null: a shared row) whose field equals value. */
    synchronized JSONObject find(String name, String owner, String field, String value) {
        for (JSONObject row : table(name)) {
            if (row.optString(field).equals(value) && equal(row.optString("_uid", null), owner)) {
                return row;
            }
        }
        return null;
    }

    synchronized void remove(String name, String field, String value) {
        Iterator<JSONObject> rows = table(name).iterator();
        while (rows.hasNext()) {
            if (rows.next().optString(field).equals(value)) {
                rows.remove();
                removed.put(name, now());
            }
        }
    }

    static JSONObject strip(JSONObject row) {
        JSONObject out = new JSONObject();
        Iterator<String> keys = row.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (!key.startsWith("_")) {
                try {
                    out.put(key, row.get(key));
                } catch (Exception ignored) {
                }
            }
        }
        return out;
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
