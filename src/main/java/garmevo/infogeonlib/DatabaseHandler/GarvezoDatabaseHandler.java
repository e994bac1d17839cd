/*
 * Creates the app's SQLite schema and runs every read and write against it. CREATE_TABLES holds
 * one statement per table, and DbHelper.onCreate runs them. Most columns are TEXT with string
 * defaults such as '0' or "". Public methods do three kinds of work: they upsert server pulls
 * inside one transaction, they fill and drain local queues (pending tables, outbox, chat, pulse
 * answers), and they run read queries that turn each Cursor row into a bean through a Row lambda.
 * Every query goes through list, map or first, which close the cursor in finally. Numbers are
 * stored as text, so sorting and range filters CAST them to INTEGER or REAL.
 */
package garmevo.infogeonlib.DatabaseHandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;

import garmevo.infogeonlib.Activity.Modules;
import garmevo.infogeonlib.POJO.AccounProfileFieldBean;
import garmevo.infogeonlib.POJO.AccountPendingBean;
import garmevo.infogeonlib.POJO.AccountProfileFieldDataBean;
import garmevo.infogeonlib.POJO.ContentListDataBean;
import garmevo.infogeonlib.POJO.ContentPendingJsonBean;
import garmevo.infogeonlib.POJO.FormFieldPointsBean;
import garmevo.infogeonlib.POJO.HTMLScoreInfoDataBean;
import garmevo.infogeonlib.POJO.InstantAlertBean;
import garmevo.infogeonlib.POJO.InstantAlertDataBean;
import garmevo.infogeonlib.POJO.LeadActionBean;
import garmevo.infogeonlib.POJO.LeadConfigBean;
import garmevo.infogeonlib.POJO.LeadsBean;
import garmevo.infogeonlib.POJO.ModuleChatDataBean;
import garmevo.infogeonlib.POJO.ModuleDocumentsDataBean;
import garmevo.infogeonlib.POJO.ModulesDataBean;
import garmevo.infogeonlib.POJO.MyPinsDataBean;
import garmevo.infogeonlib.POJO.PulseCheckCreatedQuestionBean;
import garmevo.infogeonlib.POJO.PulseCheckResponseBean;
import garmevo.infogeonlib.POJO.QuizHeaderListBean;
import garmevo.infogeonlib.POJO.QuizOptionListBean;
import garmevo.infogeonlib.POJO.QuizQuestionListBean;
import garmevo.infogeonlib.POJO.ReportListBean;
import garmevo.infogeonlib.POJO.RespondQuestionBean;
import garmevo.infogeonlib.POJO.RewardsDataBean;
import garmevo.infogeonlib.POJO.TaxonomyTermBean;
import garmevo.infogeonlib.POJO.UserGroupBean;
import garmevo.infogeonlib.POJO.WebformBean;
import garmevo.infogeonlib.POJO.WebformKeyValueBean;
import garmevo.infogeonlib.POJO.WebformReportBean;
import garmevo.infogeonlib.POJO.WebformReportDataBean;
import garmevo.infogeonlib.POJO.WebformReportDataJSON;

/**
 * The app's local SQLite store. Every instance shares one SQLiteOpenHelper (and so one database
 * connection), which makes it safe to create handlers freely and use them from several threads.
 */
public class GarvezoDatabaseHandler {

    private static final String DATABASE_NAME = "garvezo.db";
    /**
     * onUpgrade does nothing, so raising this number leaves existing tables as they are. onCreate
     * runs only when the database file does not exist yet.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Composite primary keys, such as quiz_questions (quiz_id, ques_id) or my_pins (id, pin_type,
     * form_guid), are what the upserts and CONFLICT_REPLACE inserts below match on. Key parts
     * declared NOT NULL DEFAULT '0' take '0' when an insert leaves them out, which put does for
     * null values.
     */
    private static final String[] CREATE_TABLES = {
            "CREATE TABLE channels (chid TEXT PRIMARY KEY, channel_name TEXT DEFAULT '', channel_desc TEXT DEFAULT '',"
                    + " channel_image TEXT DEFAULT '', channel_tags TEXT DEFAULT '', channel_weight TEXT DEFAULT '0', status TEXT DEFAULT '1')",
            "CREATE TABLE modules (mid TEXT PRIMARY KEY, chid TEXT DEFAULT '', module_name TEXT DEFAULT '', module_desc TEXT DEFAULT '',"
                    + " module_image TEXT DEFAULT '', created_date TEXT DEFAULT '0', completed_date TEXT DEFAULT '0',"
                    + " module_enddate TEXT DEFAULT '0', module_feedback TEXT DEFAULT '0', module_tags TEXT DEFAULT '',"
                    + " certification TEXT DEFAULT '0', chatStatus TEXT DEFAULT '0', chatName TEXT DEFAULT '', firebaseId TEXT DEFAULT '',"
                    + " quiz_avg_pass_percent TEXT DEFAULT '0', pass_status TEXT DEFAULT '0', pass_all_docs_viewed TEXT DEFAULT '0',"
                    + " all_docs_viewed_points TEXT DEFAULT '0', user_points TEXT DEFAULT '0', rating TEXT DEFAULT '-1',"
                    + " weight TEXT DEFAULT '0', status TEXT DEFAULT '1', sub_channel_id TEXT DEFAULT '0', sub_channel_name TEXT DEFAULT '')",
            "CREATE TABLE module_documents (mdid TEXT PRIMARY KEY, mid TEXT DEFAULT '', docid TEXT DEFAULT '', doc_file TEXT DEFAULT '',"
                    + " doc_name TEXT DEFAULT '', doc_desc TEXT DEFAULT '', doc_type TEXT DEFAULT '', doc_link TEXT DEFAULT '',"
                    + " uri TEXT DEFAULT '', filename TEXT DEFAULT '', html_s3_url TEXT DEFAULT '', entity_type TEXT DEFAULT 'doc',"
                    + " entity_id TEXT DEFAULT '0', section_name TEXT DEFAULT '', is_completed TEXT DEFAULT '0',"
                    + " allow_download_flag TEXT DEFAULT '0', doc_firebase_id TEXT DEFAULT '', min_doc_time TEXT DEFAULT '0',"
                    + " html_is_pass TEXT DEFAULT '0', html_pass_perc TEXT DEFAULT '0', weight TEXT DEFAULT '0',"
                    + " allow_likes INTEGER DEFAULT 0, allow_views INTEGER DEFAULT 0, allow_comments INTEGER DEFAULT 0,"
                    + " doc_liked INTEGER DEFAULT 0, doc_viewed INTEGER DEFAULT 0, doc_completed INTEGER DEFAULT 0)",
            "CREATE TABLE doc_counts (docid TEXT PRIMARY KEY, mid TEXT DEFAULT '', cmid TEXT DEFAULT '', doc_type TEXT DEFAULT '',"
                    + " likes_count INTEGER DEFAULT 0, views_count INTEGER DEFAULT 0)",
            "CREATE TABLE my_pins (id TEXT NOT NULL, pin_type TEXT NOT NULL, form_guid TEXT NOT NULL DEFAULT '0',"
                    + " created_time INTEGER DEFAULT 0, PRIMARY KEY (id, pin_type, form_guid))",
            "CREATE TABLE module_chat (keyId TEXT PRIMARY KEY, firebaseId TEXT DEFAULT '', timestamp TEXT DEFAULT '', text TEXT DEFAULT '',"
                    + " photoURL TEXT, senderName TEXT DEFAULT '', senderId TEXT DEFAULT '', messageId TEXT DEFAULT '',"
                    + " status TEXT DEFAULT '1', isLike TEXT DEFAULT '0', isReply TEXT DEFAULT '0', upload_status TEXT DEFAULT '0')",
            "CREATE TABLE quiz_header (quiz_id TEXT PRIMARY KEY, quiz_title TEXT DEFAULT '', quiz_desc TEXT DEFAULT '',"
                    + " quiz_date TEXT DEFAULT '', quiz_status TEXT DEFAULT '1', quiz_restrictions TEXT DEFAULT '0',"
                    + " quiz_attempts TEXT DEFAULT '0', quiz_pass_perc TEXT DEFAULT '0', quiz_limit TEXT DEFAULT '0',"
                    + " quiz_feedback TEXT DEFAULT '0', shuffle_ques TEXT DEFAULT '0', shuffle_ans TEXT DEFAULT '0',"
                    + " quiz_mid TEXT DEFAULT '', is_pool TEXT DEFAULT '0', pool_data TEXT DEFAULT '', quiz_enddate TEXT DEFAULT '0',"
                    + " quiz_group_id TEXT DEFAULT '', message TEXT DEFAULT '')",
            "CREATE TABLE quiz_questions (ques_id TEXT NOT NULL, quiz_id TEXT NOT NULL, ques_type TEXT DEFAULT '',"
                    + " ques_text TEXT DEFAULT '', ques_image TEXT DEFAULT '', ques_weight TEXT DEFAULT '0', ques_tags TEXT DEFAULT '',"
                    + " ques_date TEXT DEFAULT '', ques_status TEXT DEFAULT '1', ques_time_limit TEXT DEFAULT '0',"
                    + " answer_type TEXT DEFAULT '', media_type TEXT DEFAULT '', total_points TEXT DEFAULT '0',"
                    + " PRIMARY KEY (quiz_id, ques_id))",
            "CREATE TABLE quiz_options (option_id TEXT NOT NULL, ques_id TEXT NOT NULL, quiz_id TEXT DEFAULT '',"
                    + " op_text TEXT DEFAULT '', op_answer TEXT DEFAULT '0', op_ans_desc TEXT DEFAULT '', op_points TEXT DEFAULT '0',"
                    + " PRIMARY KEY (ques_id, option_id))",
            "CREATE TABLE training_scores (id INTEGER PRIMARY KEY AUTOINCREMENT, mid TEXT DEFAULT '', docid TEXT DEFAULT '',"
                    + " score TEXT DEFAULT '0', docType TEXT DEFAULT '', taken_date TEXT DEFAULT '', docStatus TEXT DEFAULT '',"
                    + " docScoreData TEXT DEFAULT '', htmlPercent TEXT DEFAULT '', maxScore TEXT DEFAULT '',"
                    + " completion_status TEXT DEFAULT '', success_status TEXT DEFAULT '')",
            "CREATE TABLE content_pending_json (sid INTEGER PRIMARY KEY AUTOINCREMENT, entity_id TEXT DEFAULT '',"
                    + " type TEXT DEFAULT '', json TEXT DEFAULT '', status TEXT DEFAULT '0')",
            "CREATE TABLE report_list (nid INTEGER NOT NULL, rid INTEGER NOT NULL, rdid TEXT NOT NULL DEFAULT '0',"
                    + " title TEXT DEFAULT '', type TEXT DEFAULT '0', periodicType TEXT DEFAULT '', gid TEXT DEFAULT '',"
                    + " code TEXT DEFAULT '0', rules TEXT DEFAULT '', gps TEXT DEFAULT '0', gpsMandatory TEXT DEFAULT '0',"
                    + " volume TEXT DEFAULT '0', revenue TEXT DEFAULT '0', revenueMandatory TEXT DEFAULT '0', comment TEXT DEFAULT '0',"
                    + " commentMandatory TEXT DEFAULT '0', discount TEXT DEFAULT '0', discountMandatory TEXT DEFAULT '0',"
                    + " barcode TEXT DEFAULT '0', is_customer_form TEXT DEFAULT '0', dueDate TEXT DEFAULT '0',"
                    + " singleSubmission INTEGER DEFAULT 0, PRIMARY KEY (nid, rid, rdid))",
            "CREATE TABLE webform_fields (nodeId INTEGER NOT NULL, fieldId INTEGER NOT NULL, fieldName TEXT DEFAULT '',"
                    + " fieldType TEXT DEFAULT '', defaultValue TEXT DEFAULT '', isMandatory INTEGER DEFAULT 0, weight INTEGER DEFAULT 0,"
                    + " isMultipleSelect INTEGER DEFAULT 0, asList INTEGER DEFAULT 0, cameraType INTEGER DEFAULT 0,"
                    + " PRIMARY KEY (nodeId, fieldId))",
            "CREATE TABLE webform_field_options (nid INTEGER NOT NULL, fieldId INTEGER NOT NULL, option_key TEXT NOT NULL,"
                    + " option_value TEXT DEFAULT '', PRIMARY KEY (nid, fieldId, option_key))",
            "CREATE TABLE form_field_points (pid INTEGER PRIMARY KEY, rid INTEGER, nid INTEGER, cid INTEGER, form_type TEXT DEFAULT '',"
                    + " option_id INTEGER, rules_id INTEGER, rules_operator TEXT DEFAULT '', rules_info TEXT DEFAULT '',"
                    + " range_from TEXT DEFAULT '', range_to TEXT DEFAULT '', points REAL DEFAULT 0)",
            "CREATE TABLE webform_report (sid INTEGER PRIMARY KEY AUTOINCREMENT, nid INTEGER, rid INTEGER, rdid TEXT DEFAULT '0',"
                    + " type TEXT DEFAULT '0', custGuid TEXT DEFAULT '0', fullJson TEXT DEFAULT '', latitude TEXT DEFAULT '',"
                    + " longitude TEXT DEFAULT '', submittedTime TEXT DEFAULT '0', dueDateTime TEXT DEFAULT '0', points TEXT DEFAULT '0',"
                    + " status TEXT DEFAULT '0', message TEXT DEFAULT '', server_sid TEXT DEFAULT '0')",
            "CREATE TABLE webform_report_data (id INTEGER PRIMARY KEY AUTOINCREMENT, sid INTEGER, fieldId INTEGER,"
                    + " fieldType TEXT DEFAULT '', fieldValue TEXT DEFAULT '', points TEXT DEFAULT '0')",
            "CREATE TABLE webform_uploaded_files (nid TEXT, sid TEXT NOT NULL, field_id TEXT NOT NULL, file_name TEXT,"
                    + " PRIMARY KEY (sid, field_id))",
            "CREATE TABLE accounts (guid TEXT PRIMARY KEY, account_id TEXT DEFAULT '', account_name TEXT DEFAULT '',"
                    + " customer_id TEXT DEFAULT '', website TEXT DEFAULT '', account_fburl TEXT DEFAULT '', account_twitterurl TEXT DEFAULT '',"
                    + " account_linkedurl TEXT DEFAULT '', lat_lng TEXT DEFAULT '', account_logo TEXT DEFAULT '', street TEXT DEFAULT '',"
                    + " locality TEXT DEFAULT '', city TEXT DEFAULT '', state TEXT DEFAULT '', country TEXT DEFAULT '', email TEXT DEFAULT '',"
                    + " contact_no TEXT DEFAULT '', aid TEXT DEFAULT '', upload_status TEXT DEFAULT '1')",
            pendingTable("account_pending"),
            pendingTable("account_address_pending"),
            pendingTable("account_profile_pending"),
            pendingTable("account_delete_pending"),
            pendingTable("lead_pending"),
            pendingTable("lead_action_pending"),
            "CREATE TABLE account_profile_fields (profile_field_id TEXT NOT NULL, profile_value_id TEXT NOT NULL DEFAULT '0',"
                    + " profile_field_name TEXT DEFAULT '', profile_field_option TEXT DEFAULT '', profile_status TEXT DEFAULT '',"
                    + " profile_field_weight TEXT DEFAULT '0', profile_value TEXT DEFAULT '', PRIMARY KEY (profile_field_id, profile_value_id))",
            "CREATE TABLE account_profile_field_data (field_guid TEXT PRIMARY KEY, field_id TEXT DEFAULT '',"
                    + " field_value_id TEXT DEFAULT '', account_id TEXT DEFAULT '', field_value TEXT DEFAULT '', field_status TEXT DEFAULT '')",
            "CREATE TABLE code_headers (header_id TEXT PRIMARY KEY, header_label TEXT DEFAULT '', weight INTEGER DEFAULT 0)",
            "CREATE TABLE code_values (record_id TEXT NOT NULL, header_id TEXT NOT NULL, value TEXT DEFAULT '',"
                    + " PRIMARY KEY (record_id, header_id))",
            "CREATE TABLE leads (lead_guid TEXT PRIMARY KEY, lead_id TEXT DEFAULT '', cid TEXT DEFAULT '', mid TEXT DEFAULT '',"
                    + " leadName TEXT DEFAULT '', leadEmail TEXT DEFAULT '', leadMobile TEXT DEFAULT '', leadProduct INTEGER DEFAULT 0,"
                    + " leadProgram INTEGER DEFAULT 0, leadDealStage INTEGER DEFAULT 0, leadEdc TEXT DEFAULT '0', leadCreatedBy TEXT DEFAULT '',"
                    + " leadManager TEXT DEFAULT '', lead_updated TEXT DEFAULT '0', lead_created TEXT DEFAULT '0', leadClosed TEXT DEFAULT '0',"
                    + " lead_assign_type INTEGER DEFAULT 0, lead_account TEXT, upload_status TEXT DEFAULT '1')",
            "CREATE TABLE lead_config (lead_configid INTEGER PRIMARY KEY, lead_config_type INTEGER DEFAULT 0,"
                    + " lead_config_name TEXT DEFAULT '', lead_config_weight TEXT DEFAULT '0', lead_closure TEXT DEFAULT '0')",
            "CREATE TABLE lead_actions (id INTEGER PRIMARY KEY AUTOINCREMENT, lead_action_guid TEXT DEFAULT '',"
                    + " lead_action_name TEXT DEFAULT '', lead_action_desc TEXT DEFAULT '', lead_action_type INTEGER DEFAULT 0,"
                    + " lead_action_value TEXT DEFAULT '', lead_action_created TEXT DEFAULT '0')",
            "CREATE TABLE pulse_assigned_questions (guid TEXT PRIMARY KEY, assignedGroup TEXT DEFAULT '', questionTitle TEXT DEFAULT '',"
                    + " questionType TEXT DEFAULT '', createdDate TEXT DEFAULT '')",
            "CREATE TABLE pulse_created_questions (guid TEXT PRIMARY KEY, assignedGroup TEXT DEFAULT '', questionTitle TEXT DEFAULT '',"
                    + " questionType TEXT DEFAULT '', createdDate TEXT DEFAULT '', upload_status TEXT DEFAULT '1')",
            "CREATE TABLE pulse_answers (guid TEXT PRIMARY KEY, submittedTime TEXT DEFAULT '', answeredValue TEXT DEFAULT '',"
                    + " upload_status TEXT DEFAULT '0')",
            "CREATE TABLE pulse_response_list (guid TEXT NOT NULL, submissionId TEXT NOT NULL, submittedTime TEXT DEFAULT '',"
                    + " answeredValue TEXT DEFAULT '', PRIMARY KEY (guid, submissionId))",
            "CREATE TABLE pulse_response_overview (guid TEXT PRIMARY KEY, totalResponded TEXT DEFAULT '0')",
            "CREATE TABLE user_groups (gid INTEGER PRIMARY KEY, groupName TEXT DEFAULT '', groupAdmin INTEGER DEFAULT 0)",
            "CREATE TABLE leaderboard (gid TEXT PRIMARY KEY, json TEXT DEFAULT '')",
            "CREATE TABLE instant_alerts (alertId TEXT PRIMARY KEY, aid TEXT DEFAULT '', nid TEXT DEFAULT '',"
                    + " discussion_token TEXT DEFAULT '', status TEXT DEFAULT '', title TEXT DEFAULT '', muteStatus TEXT DEFAULT '0',"
                    + " exception_time TEXT DEFAULT '')",
            "CREATE TABLE instant_alert_data (firebaseId TEXT NOT NULL, chatId TEXT NOT NULL, message TEXT DEFAULT '',"
                    + " time TEXT DEFAULT '0', type TEXT DEFAULT '', uid TEXT DEFAULT '', viewedTime TEXT DEFAULT '0',"
                    + " PRIMARY KEY (firebaseId, chatId))",
            "CREATE TABLE notifications (id INTEGER PRIMARY KEY AUTOINCREMENT, nid TEXT DEFAULT '', where_code TEXT DEFAULT '',"
                    + " message TEXT DEFAULT '', received_time INTEGER DEFAULT 0)",
            "CREATE TABLE rewards (id TEXT PRIMARY KEY, title TEXT DEFAULT '', points TEXT DEFAULT '0', created_time TEXT DEFAULT '0')",
            "CREATE TABLE taxonomy_terms (tid TEXT PRIMARY KEY, vid TEXT DEFAULT '', voc_name TEXT DEFAULT '',"
                    + " item_name TEXT DEFAULT '', pid TEXT DEFAULT '0')",
            "CREATE TABLE form_drafts (id INTEGER PRIMARY KEY AUTOINCREMENT, nid TEXT DEFAULT '', cust_guid TEXT DEFAULT '0',"
                    + " json TEXT DEFAULT '', saved_time TEXT DEFAULT '0')"
    };

    /**
     * The six queue tables share this layout. Each row holds one JSON payload, and the
     * AUTOINCREMENT id gives the queue order that pendingRows reads back.
     */
    private static String pendingTable(String name) {
        return "CREATE TABLE " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT, acc_name TEXT DEFAULT '', json TEXT DEFAULT '',"
                + " time TEXT DEFAULT '', upload_status TEXT DEFAULT '0', guid TEXT DEFAULT '')";
    }

    /**
     * One helper for each application context. The constructor replaces it only when a handler is
     * built with a different context.
     */
    private static DbHelper sharedHelper;
    private final DbHelper helper;

    public GarvezoDatabaseHandler(Context context) {
        // The application context is kept because the helper is static and outlives the caller. A
        // context whose getApplicationContext returns null is used as it is.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        synchronized (GarvezoDatabaseHandler.class) {
            // The comparison is by identity. With the same application context every new handler
            // reuses the existing helper and its open database.
            if (sharedHelper == null || sharedHelper.context != app) {
                sharedHelper = new DbHelper(app);
            }
            helper = sharedHelper;
        }
    }

    private static class DbHelper extends SQLiteOpenHelper {
        final Context context;

        DbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
            this.context = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file is first created, executing each CREATE TABLE in
            // array order. SQLiteOpenHelper wraps this in a transaction, so a failing statement
            // leaves no partial schema.
            for (String sql : CREATE_TABLES) {
                db.execSQL(sql);
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // ---------------------------------------------------------------- helpers

    private interface Row<T> {
        /**
         * Turns the cursor's current row into a value. list and map call it once per row, first at
         * most once.
         */
        T from(Cursor c);
    }

    private interface Work {
        /**
         * A body run by inTransaction. Its long result goes back to the caller, usually the number
         * of rows written.
         */
        long run(SQLiteDatabase db);
    }

    /**
     * Ready-made readers for queries whose select list fixes the column positions. The COL readers
     * return text with null as "". The INT and FLOAT readers return numbers, where a NULL reads as
     * 0.
     */
    private static final Row<String> COL0 = c -> text(c, 0);
    private static final Row<String> COL1 = c -> text(c, 1);
    private static final Row<Integer> INT0 = c -> c.getInt(0);
    private static final Row<Integer> INT1 = c -> c.getInt(1);
    private static final Row<Float> FLOAT1 = c -> c.getFloat(1);

    private SQLiteDatabase db() {
        // getWritableDatabase opens or creates the file on first use and returns the same
        // connection after that. Read queries use it too.
        return helper.getWritableDatabase();
    }

    /**
     * Collects every row in cursor order. An empty result gives an empty list, not null.
     */
    private <T> ArrayList<T> list(Row<T> row, String sql, String... args) {
        ArrayList<T> out = new ArrayList<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                out.add(row.from(c));
            }
        } finally {
            c.close();
        }
        return out;
    }

    /**
     * Keys keep query order. A key that comes twice keeps its first position but takes the later
     * row's value, which several quiz and lead maps below rely on.
     */
    private <K, V> LinkedHashMap<K, V> map(Row<K> key, Row<V> value, String sql, String... args) {
        LinkedHashMap<K, V> out = new LinkedHashMap<>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                out.put(key.from(c), value.from(c));
            }
        } finally {
            c.close();
        }
        return out;
    }

    private <T> T first(Row<T> row, T fallback, String sql, String... args) {
        Cursor c = db().rawQuery(sql, args);
        try {
            // The fallback covers both no row and a first column that is NULL, which is what SUM
            // or MAX return over no rows.
            return c.moveToFirst() && !c.isNull(0) ? row.from(c) : fallback;
        } finally {
            c.close();
        }
    }

    private int count(String sql, String... args) {
        // Works for COUNT(*) as well as MAX(...) in column 0. The result is 0 when the query gives
        // no row or a NULL.
        return first(INT0, 0, sql, args);
    }

    /**
     * The body's writes are committed only if it returns normally. An exception skips
     * setTransactionSuccessful, so endTransaction rolls back every change and the exception goes
     * on to the caller.
     */
    private long inTransaction(Work work) {
        SQLiteDatabase db = db();
        db.beginTransaction();
        try {
            long result = work.run(db);
            db.setTransactionSuccessful();
            return result;
        } finally {
            db.endTransaction();
        }
    }

    /** Updates the rows matching where, or inserts cv when none match. Returns 1 when a row was written. */
    private static long upsert(SQLiteDatabase db, String table, ContentValues cv, String where, String... args) {
        // Update comes first. When where matches the table's key, an existing row keeps the
        // columns cv leaves out (null bean fields). A new row takes the column defaults for them
        // instead.
        if (db.update(table, cv, where, args) > 0) {
            return 1;
        }
        // An insert that fails, for example on a NOT NULL constraint, returns −1 and counts as 0
        // rows written.
        return db.insert(table, null, cv) == -1 ? 0 : 1;
    }

    private static String text(Cursor c, int index) {
        String value = c.getString(index);
        // Null text becomes "", so every bean filled through s or opt gets "" rather than null.
        return value == null ? "" : value;
    }

    private static String s(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the query does not select the
        // column, so mappers built on s need queries that select every column they read.
        return text(c, c.getColumnIndexOrThrow(column));
    }

    /** The column's text, or "" when the query does not select it (search rows select only their own kind's columns). */
    private static String opt(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        return index < 0 ? "" : text(c, index);
    }

    private static int i(Cursor c, String column) {
        // Integer columns. A NULL reads as 0.
        return c.getInt(c.getColumnIndexOrThrow(column));
    }

    /** Puts value unless it is null, so inserts keep the column default and updates keep the stored value. */
    private static void put(ContentValues cv, String column, String value) {
        if (value != null) {
            cv.put(column, value);
        }
    }

    /**
     * Builds the IN list for n bound arguments, so 3 gives "?,?,?". 0 gives "", and every caller
     * returns early or skips the clause on empty input.
     */
    private static String placeholders(int n) {
        StringBuilder sb = new StringBuilder();
        for (int k = 0; k < n; k++) {
            sb.append(k == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    private static String nowSeconds() {
        // Unix time in whole seconds as text, the form the date columns compare against through
        // CAST(... AS INTEGER).
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    private static String startOfTodaySeconds() {
        // Local midnight today in the default time zone. At 15:20 local time this returns the
        // seconds value of 00:00 on the same day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return String.valueOf(calendar.getTimeInMillis() / 1000);
    }

    private static String formatNumber(double value) {
        // Whole values lose their fraction, so 12.0 gives "12" and 12.5 gives "12.5".
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    // ---------------------------------------------------------------- channels

    private static ContentListDataBean channel(Cursor c) {
        // Reads by column name, so the query has to select every channels column; a missing one
        // throws.
        ContentListDataBean bean = new ContentListDataBean();
        bean.setChid(s(c, "chid"));
        bean.setChannel_name(s(c, "channel_name"));
        bean.setChannel_desc(s(c, "channel_desc"));
        bean.setChannel_image(s(c, "channel_image"));
        bean.setChannel_tags(s(c, "channel_tags"));
        bean.setChannel_weight(s(c, "channel_weight"));
        bean.setStatus(s(c, "status"));
        return bean;
    }

    public long insertContentsBulkData(final List<ContentListDataBean> channels) {
        // All channels are written in one transaction. The result is how many were updated or
        // inserted.
        return inTransaction(db -> {
            long written = 0;
            for (ContentListDataBean bean : channels) {
                ContentValues cv = new ContentValues();
                put(cv, "chid", bean.getChid());
                put(cv, "channel_name", bean.getChannel_name());
                put(cv, "channel_desc", bean.getChannel_desc());
                put(cv, "channel_image", bean.getChannel_image());
                put(cv, "channel_tags", bean.getChannel_tags());
                put(cv, "channel_weight", bean.getChannel_weight());
                put(cv, "status", bean.getStatus());
                written += upsert(db, "channels", cv, "chid=?", bean.getChid());
            }
            return written;
        });
    }

    public ArrayList<ContentListDataBean> getAllChannelList(String chid, String unused) {
        // Weights are text, so CAST makes "10" sort after "9". Equal weights fall back to
        // case-insensitive name order.
        String order = " ORDER BY CAST(channel_weight AS INTEGER), channel_name COLLATE NOCASE";
        // A null or empty chid lists every channel. Otherwise the result holds at most the one row
        // with that key.
        if (chid == null || chid.isEmpty()) {
            return list(GarvezoDatabaseHandler::channel, "SELECT * FROM channels" + order);
        }
        return list(GarvezoDatabaseHandler::channel, "SELECT * FROM channels WHERE chid=?" + order, chid);
    }

    public LinkedHashMap<String, String> getChannelsModulesCount() {
        // chid maps to the count, as text, of modules whose status is not '0'. Channels with no
        // such module are absent from the map.
        return map(COL0, COL1, "SELECT chid, COUNT(*) FROM modules WHERE status<>'0' GROUP BY chid");
    }

    public int getChannelCompletedModulesCount(String chid) {
        // A module counts as completed when completed_date is neither the default '0' nor "".
        return count("SELECT COUNT(*) FROM modules WHERE chid=? AND status<>'0' AND completed_date NOT IN ('0','')", chid);
    }

    // ---------------------------------------------------------------- modules

    private static ModulesDataBean module(Cursor c) {
        // channelName is optional: only the join in getAllCompletedModulesList selects it, and
        // every other query leaves it "".
        ModulesDataBean bean = new ModulesDataBean();
        bean.setMid(s(c, "mid"));
        bean.setChid(s(c, "chid"));
        bean.setModule_name(s(c, "module_name"));
        bean.setModule_desc(s(c, "module_desc"));
        bean.setModule_image(s(c, "module_image"));
        bean.setCreated_date(s(c, "created_date"));
        bean.setCompleted_date(s(c, "completed_date"));
        bean.setModule_enddate(s(c, "module_enddate"));
        bean.setModule_feedback(s(c, "module_feedback"));
        bean.setModule_tags(s(c, "module_tags"));
        bean.setCertification(s(c, "certification"));
        bean.setChatStatus(s(c, "chatStatus"));
        bean.setChatName(s(c, "chatName"));
        bean.setFirebaseId(s(c, "firebaseId"));
        bean.setQuiz_avg_pass_percent(s(c, "quiz_avg_pass_percent"));
        bean.setPass_status(s(c, "pass_status"));
        bean.setPass_all_docs_viewed(s(c, "pass_all_docs_viewed"));
        bean.setAll_docs_viewed_points(s(c, "all_docs_viewed_points"));
        bean.setUser_points(s(c, "user_points"));
        bean.setRating(s(c, "rating"));
        bean.setWeight(s(c, "weight"));
        bean.setStatus(s(c, "status"));
        bean.setSub_channel_id(s(c, "sub_channel_id"));
        bean.setSub_channel_name(s(c, "sub_channel_name"));
        int channelName = c.getColumnIndex("channelName");
        bean.setChannelName(channelName == -1 ? "" : text(c, channelName));
        return bean;
    }

    /**
     * Lowest numeric weight first. Within equal weights the newest created_date comes first.
     */
    private static final String MODULE_ORDER = " ORDER BY CAST(m.weight AS INTEGER), CAST(m.created_date AS INTEGER) DESC";

    /** Upserts module rows from the module pull. */
    public long insertModulesData(final List<ModulesDataBean> modules) {
        // Upserts by mid in one transaction. Fields the bean leaves null keep their stored value
        // on update and their default on insert.
        return inTransaction(db -> {
            long written = 0;
            for (ModulesDataBean bean : modules) {
                ContentValues cv = new ContentValues();
                put(cv, "mid", bean.getMid());
                put(cv, "chid", bean.getChid());
                put(cv, "module_name", bean.getModule_name());
                put(cv, "module_desc", bean.getModule_desc());
                put(cv, "module_image", bean.getModule_image());
                put(cv, "created_date", bean.getCreated_date());
                put(cv, "completed_date", bean.getCompleted_date());
                put(cv, "module_enddate", bean.getModule_enddate());
                put(cv, "module_feedback", bean.getModule_feedback());
                put(cv, "module_tags", bean.getModule_tags());
                put(cv, "certification", bean.getCertification());
                put(cv, "chatStatus", bean.getChatStatus());
                put(cv, "chatName", bean.getChatName());
                put(cv, "firebaseId", bean.getFirebaseId());
                put(cv, "quiz_avg_pass_percent", bean.getQuiz_avg_pass_percent());
                put(cv, "pass_status", bean.getPass_status());
                put(cv, "pass_all_docs_viewed", bean.getPass_all_docs_viewed());
                put(cv, "all_docs_viewed_points", bean.getAll_docs_viewed_points());
                put(cv, "user_points", bean.getUser_points());
                put(cv, "rating", bean.getRating());
                put(cv, "weight", bean.getWeight());
                put(cv, "status", bean.getStatus());
                put(cv, "sub_channel_id", bean.getSub_channel_id());
                put(cv, "sub_channel_name", bean.getSub_channel_name());
                written += upsert(db, "modules", cv, "mid=?", bean.getMid());
            }
            return written;
        });
    }

    public ArrayList<ModulesDataBean> getAllModulesListByMid(String mid) {
        // Matches on the key alone, so a module with status '0' is returned here too, unlike the
        // chid queries.
        return list(GarvezoDatabaseHandler::module, "SELECT m.* FROM modules m WHERE m.mid=?", mid);
    }

    public ArrayList<ModulesDataBean> getAllModulesListByChid(String chid) {
        // A null or empty chid returns active modules of every channel.
        if (chid == null || chid.isEmpty()) {
            return list(GarvezoDatabaseHandler::module, "SELECT m.* FROM modules m WHERE m.status<>'0'" + MODULE_ORDER);
        }
        return list(GarvezoDatabaseHandler::module, "SELECT m.* FROM modules m WHERE m.status<>'0' AND m.chid=?" + MODULE_ORDER, chid);
    }

    public ArrayList<ModulesDataBean> getAllCompletedModulesListByChid(String chid) {
        String sql = "SELECT m.* FROM modules m WHERE m.status<>'0' AND m.completed_date NOT IN ('0','')";
        if (chid == null || chid.isEmpty()) {
            return list(GarvezoDatabaseHandler::module, sql + MODULE_ORDER);
        }
        return list(GarvezoDatabaseHandler::module, sql + " AND m.chid=?" + MODULE_ORDER, chid);
    }

    public ArrayList<ModulesDataBean> getAllCompletedModulesList(boolean completed) {
        // The LEFT JOIN keeps modules whose channel row is missing, and their channelName reads as
        // "". true selects modules that have a real completed_date; false selects those still at
        // '0' or "".
        return list(GarvezoDatabaseHandler::module, "SELECT m.*, c.channel_name AS channelName FROM modules m"
                + " LEFT JOIN channels c ON c.chid=m.chid WHERE m.status<>'0' AND m.completed_date "
                + (completed ? "NOT IN ('0','')" : "IN ('0','')") + MODULE_ORDER);
    }

    public ArrayList<Modules> getLast60DaysModulesData() {
        // The cutoff is now − 60 × 86400 s. At now = 1,700,000,000 it is 1,694,816,000, and active
        // modules created at or after it come back newest first.
        String since = String.valueOf(System.currentTimeMillis() / 1000 - 60L * 86400);
        return list(c -> {
            Modules bean = new Modules();
            bean.setMid(s(c, "mid"));
            bean.setModule_name(s(c, "module_name"));
            bean.setModule_image(s(c, "module_image"));
            bean.setChannel_name(s(c, "channel_name"));
            bean.setMod_desc(s(c, "module_desc"));
            bean.setMod_created_on(s(c, "created_date"));
            bean.setCompleted_date(s(c, "completed_date"));
            return bean;
        }, "SELECT m.*, IFNULL(c.channel_name, '') AS channel_name FROM modules m LEFT JOIN channels c ON c.chid=m.chid"
                + " WHERE m.status<>'0' AND CAST(m.created_date AS INTEGER)>=CAST(? AS INTEGER)"
                + " ORDER BY CAST(m.created_date AS INTEGER) DESC", since);
    }

    public ArrayList<String> getAllActvieModulesList(String unused, ArrayList<String> chids) {
        // Without chids the result is empty rather than every module, and no SQL runs.
        if (chids == null || chids.isEmpty()) {
            return new ArrayList<>();
        }
        // One ? per chid, with the chids bound in list order.
        return list(COL0, "SELECT mid FROM modules WHERE status<>'0' AND chid IN (" + placeholders(chids.size()) + ")",
                chids.toArray(new String[0]));
    }

    public LinkedHashMap<String, String> getModuleRatingValue() {
        // Covers every module, inactive ones included. rating defaults to '-1' in the schema.
        return map(COL0, COL1, "SELECT mid, rating FROM modules");
    }

    public void updateModulePoints(String score, String passStatus, String mid) {
        // Writes the score and the pass status first, then stamps the completion time as a
        // separate update.
        SQLiteDatabase db = db();
        ContentValues cv = new ContentValues();
        put(cv, "user_points", score);
        put(cv, "pass_status", passStatus);
        // A null score or passStatus leaves that column as it is.
        db.update("modules", cv, "mid=?", new String[]{mid});
        ContentValues completed = new ContentValues();
        completed.put("completed_date", nowSeconds());
        // The completion time is set only once: the where clause skips a module that already has a
        // completed_date, so a later attempt keeps the first date.
        db.update("modules", completed, "mid=? AND completed_date IN ('0','')", new String[]{mid});
    }

    // ---------------------------------------------------------------- module documents

    private static ModuleDocumentsDataBean document(Cursor c) {
        // The six allow and doc flags are INTEGER columns read with getInt. The other columns are
        // text.
        ModuleDocumentsDataBean bean = new ModuleDocumentsDataBean();
        bean.setMdid(s(c, "mdid"));
        bean.setMid(s(c, "mid"));
        bean.setDocid(s(c, "docid"));
        bean.setDoc_file(s(c, "doc_file"));
        bean.setDoc_name(s(c, "doc_name"));
        bean.setDoc_desc(s(c, "doc_desc"));
        bean.setDoc_type(s(c, "doc_type"));
        bean.setDoc_link(s(c, "doc_link"));
        bean.setUri(s(c, "uri"));
        bean.setFilename(s(c, "filename"));
        bean.setHtml_s3_url(s(c, "html_s3_url"));
        bean.setEntity_type(s(c, "entity_type"));
        bean.setEntity_id(s(c, "entity_id"));
        bean.setSection_name(s(c, "section_name"));
        bean.setIs_completed(s(c, "is_completed"));
        bean.setAllow_download_flag(s(c, "allow_download_flag"));
        bean.setDoc_firebase_id(s(c, "doc_firebase_id"));
        bean.setMin_doc_time(s(c, "min_doc_time"));
        bean.setHtml_is_pass(s(c, "html_is_pass"));
        bean.setHtml_pass_perc(s(c, "html_pass_perc"));
        bean.setWeight(s(c, "weight"));
        bean.setAllow_likes(i(c, "allow_likes"));
        bean.setAllow_views(i(c, "allow_views"));
        bean.setAllow_comments(i(c, "allow_comments"));
        bean.setDoc_liked(i(c, "doc_liked"));
        bean.setDoc_viewed(i(c, "doc_viewed"));
        bean.setDoc_completed(i(c, "doc_completed"));
        return bean;
    }

    /**
     * Upserts document, quiz and section rows from the module-documents pull. The user flags
     * (liked, viewed, completed) are only ever raised by a pull, never cleared.
     */
    public long insertModulesDocumentsData(final List<ModuleDocumentsDataBean> documents) {
        // Upserts by mdid in one transaction and returns how many rows were written.
        return inTransaction(db -> {
            long written = 0;
            for (ModuleDocumentsDataBean bean : documents) {
                ContentValues cv = new ContentValues();
                put(cv, "mdid", bean.getMdid());
                put(cv, "mid", bean.getMid());
                put(cv, "docid", bean.getDocid());
                put(cv, "doc_file", bean.getDoc_file());
                put(cv, "doc_name", bean.getDoc_name());
                put(cv, "doc_desc", bean.getDoc_desc());
                put(cv, "doc_type", bean.getDoc_type());
                put(cv, "doc_link", bean.getDoc_link());
                put(cv, "uri", bean.getUri());
                put(cv, "filename", bean.getFilename());
                put(cv, "html_s3_url", bean.getHtml_s3_url());
                put(cv, "entity_type", bean.getEntity_type());
                put(cv, "entity_id", bean.getEntity_id());
                put(cv, "section_name", bean.getSection_name());
                put(cv, "is_completed", bean.getIs_completed());
                put(cv, "allow_download_flag", bean.getAllow_download_flag());
                put(cv, "doc_firebase_id", bean.getDoc_firebase_id());
                put(cv, "min_doc_time", bean.getMin_doc_time());
                put(cv, "html_is_pass", bean.getHtml_is_pass());
                put(cv, "html_pass_perc", bean.getHtml_pass_perc());
                put(cv, "weight", bean.getWeight());
                // The allow_likes, allow_views and allow_comments permissions are always written,
                // so a pull can turn them off.
                cv.put("allow_likes", bean.getAllow_likes());
                cv.put("allow_views", bean.getAllow_views());
                cv.put("allow_comments", bean.getAllow_comments());
                // A 0 is left out of cv, so it cannot overwrite a 1 already stored. For example, a
                // stored doc_viewed of 1 and a pulled 0 keep 1.
                if (bean.getDoc_liked() > 0) {
                    cv.put("doc_liked", bean.getDoc_liked());
                }
                if (bean.getDoc_viewed() > 0) {
                    cv.put("doc_viewed", bean.getDoc_viewed());
                }
                if (bean.getDoc_completed() > 0) {
                    cv.put("doc_completed", bean.getDoc_completed());
                }
                // mdid is the key. Documents of different modules are told apart only by it.
                written += upsert(db, "module_documents", cv, "mdid=?", bean.getMdid());
            }
            return written;
        });
    }

    public ArrayList<ModuleDocumentsDataBean> getAllModulesDocumentsListByChid(String mid) {
        // Numeric weight order, then rowid (first-insert order) for equal weights. Section rows
        // are included here.
        return list(GarvezoDatabaseHandler::document,
                "SELECT * FROM module_documents WHERE mid=? ORDER BY CAST(weight AS INTEGER), rowid", mid);
    }

    public ArrayList<ModuleDocumentsDataBean> getAllModulesDocumentsInfoByMdid(String mdid) {
        return list(GarvezoDatabaseHandler::document, "SELECT * FROM module_documents WHERE mdid=?", mdid);
    }

    public LinkedHashMap<String, String> getModulesDocumentsCount() {
        // mid maps to the count, as text, of rows whose entity_type is not 'section'.
        return map(COL0, COL1, "SELECT mid, COUNT(*) FROM module_documents WHERE entity_type<>'section' GROUP BY mid");
    }

    public LinkedHashMap<String, Integer> getModulesDocumentsViewedCount() {
        // Counts only doc_viewed = 1, so a module with nothing viewed is absent from the map
        // rather than mapped to 0.
        return map(COL0, INT1, "SELECT mid, COUNT(*) FROM module_documents WHERE entity_type<>'section' AND doc_viewed=1 GROUP BY mid");
    }

    public long updateModulesDocumentsViewed(String mdid, String flag) {
        ContentValues cv = new ContentValues();
        // flag must be an integer string. A non-numeric value throws NumberFormatException before
        // anything is written. The result is the number of rows changed, 0 for an unknown mdid.
        cv.put("doc_viewed", Integer.parseInt(flag));
        return db().update("module_documents", cv, "mdid=?", new String[]{mdid});
    }

    public long updateModulesDocumentsCompleted(String mdid, String flag) {
        ContentValues cv = new ContentValues();
        // Same rule as above for doc_completed. An upsert from a later pull keeps this value
        // unless the pull carries a value above 0.
        cv.put("doc_completed", Integer.parseInt(flag));
        return db().update("module_documents", cv, "mdid=?", new String[]{mdid});
    }

    public void updateModuleDocLikes(String mdid) {
        ContentValues cv = new ContentValues();
        // Only ever sets 1. A later pull with doc_liked 0 leaves it as it is.
        cv.put("doc_liked", 1);
        db().update("module_documents", cv, "mdid=?", new String[]{mdid});
    }

    // ---------------------------------------------------------------- document like/view totals

    public HashMap<String, Integer> getDocSumLikesCount(String mid) {
        // docid is the key of doc_counts, so each SUM covers a single row. The value is that row's
        // total, or 0 when NULL.
        return map(COL0, INT1, "SELECT docid, SUM(likes_count) FROM doc_counts WHERE mid=? GROUP BY docid", mid);
    }

    public HashMap<String, Integer> getDocSumViewsCount(String mid) {
        return map(COL0, INT1, "SELECT docid, SUM(views_count) FROM doc_counts WHERE mid=? GROUP BY docid", mid);
    }

    public void updateModuleDocLikedCount(String docid, String mid, Integer likesCount, String cmid, String docType) {
        // Overwrites likes_count with the given total, with null read as 0, rather than adding to
        // it. views_count keeps its stored value, or 0 on a new row.
        ContentValues cv = new ContentValues();
        put(cv, "docid", docid);
        put(cv, "mid", mid);
        put(cv, "cmid", cmid);
        put(cv, "doc_type", docType);
        cv.put("likes_count", likesCount == null ? 0 : likesCount);
        upsert(db(), "doc_counts", cv, "docid=?", docid);
    }

    // ---------------------------------------------------------------- pins

    public void insertMyPinsData(String id, String pinType) {
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("pin_type", pinType);
        cv.put("form_guid", "0");
        // created_time is in milliseconds and sets the pin list order. Pinning again replaces the
        // row, which moves the pin to the top.
        cv.put("created_time", System.currentTimeMillis());
        db().insertWithOnConflict("my_pins", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deleteMyPinsData(String id, String pinType) {
        // Removes the pin under every form_guid for this id and type.
        db().delete("my_pins", "id=? AND pin_type=?", new String[]{id, pinType});
    }

    /**
     * Removes only the pin with this exact form_guid; pins of the same id under other guids stay.
     */
    public void deleteMyPinsAccountFormData(String id, String pinType, String formGuid) {
        db().delete("my_pins", "id=? AND pin_type=? AND form_guid=?", new String[]{id, pinType, formGuid});
    }

    public LinkedHashMap<String, String> getContentPinInfo(String pinType) {
        // Key and value are both the pinned id, so the map serves as an ordered set for
        // containsKey checks.
        return map(COL0, COL0, "SELECT id FROM my_pins WHERE pin_type=?", pinType);
    }

    public List<MyPinsDataBean> getAllPinData(String unused) {
        // Each pin type joins only its own table, because the pin_type test sits in every ON
        // clause, and the CASE picks that table's columns: '0' channel, '1' module, '2' account,
        // '3' form, '4' lead, '5' document. A pin whose target row is gone still appears, with
        // name and the other columns read as "". Forms are grouped by nid first, so a form with
        // several report_list rows gives one pin row. Leads match on either lead_guid or lead_id.
        return list(c -> {
            MyPinsDataBean bean = new MyPinsDataBean();
            bean.setChid(s(c, "id"));
            bean.setPin_type(s(c, "pin_type"));
            bean.setForm_guid(s(c, "form_guid"));
            bean.setChannel_name(s(c, "name"));
            bean.setChannel_desc(s(c, "description"));
            bean.setChannel_image(s(c, "image"));
            bean.setDoc_type(s(c, "doc_type"));
            bean.setIsCustomerForm(s(c, "is_customer_form"));
            bean.setLeadEmail(s(c, "leadEmail"));
            bean.setLeadMobile(s(c, "leadMobile"));
            bean.setLead_edc(s(c, "leadEdc"));
            bean.setLeadCreatedBy(s(c, "leadCreatedBy"));
            bean.setLeadManager(s(c, "leadManager"));
            return bean;
        }, "SELECT p.id, p.pin_type, p.form_guid,"
                + " CASE p.pin_type WHEN '0' THEN c.channel_name WHEN '1' THEN m.module_name WHEN '2' THEN a.account_name"
                + " WHEN '3' THEN r.title WHEN '4' THEN l.leadName WHEN '5' THEN d.doc_name END AS name,"
                + " CASE p.pin_type WHEN '0' THEN c.channel_desc WHEN '1' THEN m.module_desc WHEN '5' THEN d.doc_desc END AS description,"
                + " CASE p.pin_type WHEN '0' THEN c.channel_image WHEN '1' THEN m.module_image WHEN '2' THEN a.account_logo END AS image,"
                + " d.doc_type, r.is_customer_form, l.leadEmail, l.leadMobile, l.leadEdc, l.leadCreatedBy, l.leadManager"
                + " FROM my_pins p"
                + " LEFT JOIN channels c ON p.pin_type='0' AND c.chid=p.id"
                + " LEFT JOIN modules m ON p.pin_type='1' AND m.mid=p.id"
                + " LEFT JOIN accounts a ON p.pin_type='2' AND a.account_id=p.id"
                + " LEFT JOIN (SELECT nid, title, is_customer_form FROM report_list GROUP BY nid) r"
                + " ON p.pin_type='3' AND r.nid=CAST(p.id AS INTEGER)"
                + " LEFT JOIN leads l ON p.pin_type='4' AND (l.lead_guid=p.id OR l.lead_id=p.id)"
                + " LEFT JOIN module_documents d ON p.pin_type='5' AND d.mdid=p.id"
                + " ORDER BY p.created_time DESC");
    }

    public int getAllPinDataCount() {
        // Counts every pin, including those whose target row no longer exists.
        return count("SELECT COUNT(*) FROM my_pins");
    }

    // ---------------------------------------------------------------- content search

    private static MyPinsDataBean searchHeader(String title) {
        // A heading row for the grouped search list. chid is "0", only the title is set, and
        // pin_type is left unset.
        MyPinsDataBean bean = new MyPinsDataBean();
        bean.setChid("0");
        bean.setChannel_name(title);
        bean.setChannel_desc("");
        bean.setChannel_image("");
        bean.setForm_guid("0");
        bean.setDoc_type("");
        return bean;
    }

    private static Row<MyPinsDataBean> searchRow(final String pinType) {
        // The aliases id and name are required, because s throws without them. Every other column
        // goes through opt, so each kind's query selects only the columns it has.
        return c -> {
            MyPinsDataBean bean = new MyPinsDataBean();
            bean.setPin_type(pinType);
            bean.setChid(s(c, "id"));
            bean.setChannel_name(s(c, "name"));
            bean.setChannel_desc(opt(c, "description"));
            bean.setChannel_image(opt(c, "image"));
            bean.setForm_guid(opt(c, "form_guid"));
            bean.setDoc_type(opt(c, "doc_type"));
            bean.setIsCustomerForm(opt(c, "is_customer_form"));
            bean.setLeadEmail(opt(c, "leadEmail"));
            bean.setLeadMobile(opt(c, "leadMobile"));
            bean.setLead_edc(opt(c, "leadEdc"));
            bean.setLeadCreatedBy(opt(c, "leadCreatedBy"));
            bean.setLeadManager(opt(c, "leadManager"));
            return bean;
        };
    }

    private static void addGroup(ArrayList<MyPinsDataBean> out, String title, ArrayList<MyPinsDataBean> rows) {
        // An empty group adds nothing, not even its heading.
        if (!rows.isEmpty()) {
            out.add(searchHeader(title));
            out.addAll(rows);
        }
    }

    private ArrayList<MyPinsDataBean> searchChannels(String like, LinkedHashMap<String, String> channelModuleCount) {
        // A channel is kept only when channelModuleCount has an entry for its chid. A null map
        // keeps every match.
        ArrayList<MyPinsDataBean> rows = list(searchRow("0"), "SELECT chid AS id, channel_name AS name, channel_desc AS description,"
                + " channel_image AS image, '0' AS form_guid FROM channels WHERE channel_name LIKE ?"
                + " ORDER BY channel_name COLLATE NOCASE", like);
        ArrayList<MyPinsDataBean> active = new ArrayList<>();
        for (MyPinsDataBean row : rows) {
            if (channelModuleCount == null || channelModuleCount.get(row.getChid()) != null) {
                active.add(row);
            }
        }
        return active;
    }

    private ArrayList<MyPinsDataBean> searchModules(String like, ArrayList<String> activeMids) {
        // Without active mids no module matches, and the query is not run.
        if (activeMids == null || activeMids.isEmpty()) {
            return new ArrayList<>();
        }
        // args[0] binds the LIKE pattern and the rest fill the IN list in order. Two mids give
        // ["%abc%", mid1, mid2].
        String[] args = new String[activeMids.size() + 1];
        args[0] = like;
        for (int k = 0; k < activeMids.size(); k++) {
            args[k + 1] = activeMids.get(k);
        }
        return list(searchRow("1"), "SELECT mid AS id, module_name AS name, module_desc AS description, module_image AS image,"
                + " mid AS form_guid FROM modules WHERE module_name LIKE ? AND mid IN (" + placeholders(activeMids.size()) + ")"
                + " ORDER BY module_name COLLATE NOCASE", args);
    }

    private ArrayList<MyPinsDataBean> searchDocuments(String like, ArrayList<String> activeMids, String pinType) {
        if (activeMids == null || activeMids.isEmpty()) {
            return new ArrayList<>();
        }
        // Same argument layout as searchModules: pattern first, then the mids.
        String[] args = new String[activeMids.size() + 1];
        args[0] = like;
        for (int k = 0; k < activeMids.size(); k++) {
            args[k + 1] = activeMids.get(k);
        }
        // form_guid carries the parent mid for document rows. Section rows are left out.
        return list(searchRow(pinType), "SELECT mdid AS id, doc_name AS name, doc_desc AS description, '' AS image,"
                + " mid AS form_guid, doc_type FROM module_documents WHERE entity_type<>'section' AND doc_name LIKE ?"
                + " AND mid IN (" + placeholders(activeMids.size()) + ") ORDER BY doc_name COLLATE NOCASE", args);
    }

    public ArrayList<MyPinsDataBean> getAllContentSearch(String word, LinkedHashMap<String, String> channelModuleCount,
                                                         ArrayList<String> activeMids) {
        // SQLite's LIKE matches ASCII letters regardless of case, so "sale" finds "Sales Kit".
        String like = "%" + word + "%";
        ArrayList<MyPinsDataBean> out = new ArrayList<>();
        // The groups appear in the result in this order, each as a heading bean followed by its
        // rows.
        addGroup(out, "Channels", searchChannels(like, channelModuleCount));
        addGroup(out, "Modules", searchModules(like, activeMids));
        addGroup(out, "Documents", searchDocuments(like, activeMids, "5"));
        // description holds the account's city, and form_guid holds its guid.
        addGroup(out, "Accounts", list(searchRow("2"), "SELECT account_id AS id, account_name AS name, city AS description,"
                + " account_logo AS image, guid AS form_guid FROM accounts WHERE account_name LIKE ?"
                + " ORDER BY account_name COLLATE NOCASE", like));
        // Only type '0' forms, one row per nid.
        addGroup(out, "Forms", list(searchRow("3"), "SELECT nid AS id, title AS name, '0' AS form_guid, is_customer_form"
                + " FROM report_list WHERE type='0' AND title LIKE ? GROUP BY nid ORDER BY title COLLATE NOCASE", like));
        // description holds the email. Lead rows also carry the contact columns the pin list
        // reads.
        addGroup(out, "Leads", list(searchRow("4"), "SELECT lead_guid AS id, leadName AS name, leadEmail AS description,"
                + " '0' AS form_guid, leadEmail, leadMobile, leadEdc, leadCreatedBy, leadManager FROM leads"
                + " WHERE leadName LIKE ? ORDER BY leadName COLLATE NOCASE", like));
        return out;
    }

    public ArrayList<MyPinsDataBean> getAllRecommendedContentSearch(String word, LinkedHashMap<String, String> channelModuleCount,
                                                                    ArrayList<String> activeMids) {
        // Channels, modules and documents only. Documents get pin type "4" here instead of "5".
        String like = "%" + word + "%";
        ArrayList<MyPinsDataBean> out = new ArrayList<>();
        addGroup(out, "Channels", searchChannels(like, channelModuleCount));
        addGroup(out, "Modules", searchModules(like, activeMids));
        addGroup(out, "Documents", searchDocuments(like, activeMids, "4"));
        return out;
    }

    public HashMap<String, String> getAllChannelModuleName(int type) {
        return channelModuleNames(type, " - ");
    }

    public HashMap<String, String> getAllChannelModuleNameNewLine(int type) {
        return channelModuleNames(type, "\n");
    }

    private HashMap<String, String> channelModuleNames(int type, String separator) {
        // type 1 maps each mid to its channel name alone. Any other value gives
        // "channel<separator>module", such as "Sales - Intro". The inner JOIN drops modules whose
        // channel is not stored.
        if (type == 1) {
            return map(COL0, COL1, "SELECT m.mid, c.channel_name FROM modules m JOIN channels c ON c.chid=m.chid");
        }
        return map(COL0, COL1, "SELECT m.mid, c.channel_name || ? || m.module_name FROM modules m JOIN channels c ON c.chid=m.chid",
                separator);
    }

    // ---------------------------------------------------------------- module chat

    private static ModuleChatDataBean chat(Cursor c) {
        // photoURL is read as stored, so a message without a photo keeps null instead of "".
        ModuleChatDataBean bean = new ModuleChatDataBean();
        bean.setKeyId(s(c, "keyId"));
        bean.setFirebaseId(s(c, "firebaseId"));
        bean.setTimestamp(s(c, "timestamp"));
        bean.setText(s(c, "text"));
        bean.setPhotoURL(c.getString(c.getColumnIndexOrThrow("photoURL")));
        bean.setSenderName(s(c, "senderName"));
        bean.setSenderId(s(c, "senderId"));
        bean.setMessageId(s(c, "messageId"));
        bean.setStatus(s(c, "status"));
        bean.setIsLike(s(c, "isLike"));
        bean.setIsReply(s(c, "isReply"));
        return bean;
    }

    public void insertModuleChatData(final List<ModuleChatDataBean> rows) {
        // Messages written on the device. upload_status '0' queues them for
        // getAllPendingUploadChatList, and a row with the same keyId is replaced.
        insertModuleChatData(rows, "0", SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores messages received from Firebase, keyed by their push key, as uploaded; status "1" marks them read. */
    public void insertReceivedModuleChatData(final List<ModuleChatDataBean> rows) {
        // REPLACE overwrites a stored message with the same keyId, including its status.
        insertModuleChatData(rows, "1", SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Stores messages received from Firebase that are not stored yet; a message already stored keeps its status. */
    public void insertNewReceivedModuleChatData(final List<ModuleChatDataBean> rows) {
        // IGNORE leaves any stored row with the same keyId untouched and adds only the new ones.
        insertModuleChatData(rows, "1", SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * uploadStatus is always written. conflict decides whether an existing keyId is replaced or
     * kept.
     */
    private void insertModuleChatData(final List<ModuleChatDataBean> rows, final String uploadStatus, final int conflict) {
        inTransaction(db -> {
            for (ModuleChatDataBean bean : rows) {
                ContentValues cv = new ContentValues();
                put(cv, "keyId", bean.getKeyId());
                put(cv, "firebaseId", bean.getFirebaseId());
                put(cv, "timestamp", bean.getTimestamp());
                put(cv, "text", bean.getText());
                put(cv, "photoURL", bean.getPhotoURL());
                put(cv, "senderName", bean.getSenderName());
                put(cv, "senderId", bean.getSenderId());
                put(cv, "messageId", bean.getMessageId());
                put(cv, "status", bean.getStatus());
                put(cv, "isLike", bean.getIsLike());
                put(cv, "isReply", bean.getIsReply());
                cv.put("upload_status", uploadStatus);
                // A failed insert returns −1 here and does not stop the loop or the transaction.
                db.insertWithOnConflict("module_chat", null, cv, conflict);
            }
            return rows.size();
        });
    }

    /**
     * Renames keyId from oldKeyId to newKeyId and sets upload_status '1', which takes the message
     * out of the upload queue. A null or empty photoUrl keeps the stored one.
     */
    public long updateModuleChatData(String oldKeyId, String newKeyId, String photoUrl) {
        ContentValues cv = new ContentValues();
        put(cv, "keyId", newKeyId);
        if (photoUrl != null && !photoUrl.isEmpty()) {
            cv.put("photoURL", photoUrl);
        }
        cv.put("upload_status", "1");
        return db().update("module_chat", cv, "keyId=?", new String[]{oldKeyId});
    }

    public ArrayList<ModuleChatDataBean> getAllPendingUploadChatList() {
        // Rows still waiting for upload, oldest first by their timestamp text.
        return list(GarvezoDatabaseHandler::chat, "SELECT * FROM module_chat WHERE upload_status='0' ORDER BY timestamp");
    }

    public HashMap<String, Integer> getModuleChatOverallCount() {
        // firebaseId maps to the total number of stored messages in that chat.
        return map(COL0, INT1, "SELECT firebaseId, COUNT(*) FROM module_chat GROUP BY firebaseId");
    }

    public HashMap<String, Integer> getModuleChatUnreadCount(String firebaseId) {
        // A null or empty firebaseId counts unread (status '0') messages in every chat; otherwise
        // only in that chat. Chats with nothing unread are absent.
        if (firebaseId == null || firebaseId.isEmpty()) {
            return map(COL0, INT1, "SELECT firebaseId, COUNT(*) FROM module_chat WHERE status='0' GROUP BY firebaseId");
        }
        return map(COL0, INT1, "SELECT firebaseId, COUNT(*) FROM module_chat WHERE status='0' AND firebaseId=? GROUP BY firebaseId",
                firebaseId);
    }

    public int getModuleChatUnreadOverallCount() {
        // Unread messages across all chats; 0 when none.
        return count("SELECT COUNT(*) FROM module_chat WHERE status='0'");
    }

    // ---------------------------------------------------------------- quiz definitions

    private static QuizHeaderListBean quizHeader(Cursor c) {
        QuizHeaderListBean bean = new QuizHeaderListBean();
        bean.setQuiz_id(s(c, "quiz_id"));
        bean.setQuiz_title(s(c, "quiz_title"));
        bean.setQuiz_desc(s(c, "quiz_desc"));
        bean.setQuiz_date(s(c, "quiz_date"));
        bean.setQuiz_status(s(c, "quiz_status"));
        bean.setQuiz_restrictions(s(c, "quiz_restrictions"));
        bean.setQuiz_attempts(s(c, "quiz_attempts"));
        bean.setQuiz_pass_perc(s(c, "quiz_pass_perc"));
        bean.setQuiz_limit(s(c, "quiz_limit"));
        bean.setQuiz_feedback(s(c, "quiz_feedback"));
        bean.setShuffle_ques(s(c, "shuffle_ques"));
        bean.setShuffle_ans(s(c, "shuffle_ans"));
        bean.setQuiz_mid(s(c, "quiz_mid"));
        bean.setQuiz_is_pool(s(c, "is_pool"));
        bean.setQuiz_pool_data(s(c, "pool_data"));
        bean.setQuiz_enddate(s(c, "quiz_enddate"));
        bean.setQuiz_group_id(s(c, "quiz_group_id"));
        bean.setMessage(s(c, "message"));
        return bean;
    }

    private static QuizQuestionListBean quizQuestion(Cursor c) {
        QuizQuestionListBean bean = new QuizQuestionListBean();
        bean.setQues_id(s(c, "ques_id"));
        bean.setQuiz_id(s(c, "quiz_id"));
        bean.setQues_type(s(c, "ques_type"));
        bean.setQues_text(s(c, "ques_text"));
        bean.setQues_image(s(c, "ques_image"));
        bean.setQues_weight(s(c, "ques_weight"));
        bean.setQues_tags(s(c, "ques_tags"));
        bean.setQues_date(s(c, "ques_date"));
        bean.setQues_status(s(c, "ques_status"));
        bean.setQues_time_limit(s(c, "ques_time_limit"));
        bean.setAnswer_type(s(c, "answer_type"));
        bean.setMedia_type(s(c, "media_type"));
        bean.setTotal_points(s(c, "total_points"));
        return bean;
    }

    private static QuizOptionListBean quizOption(Cursor c) {
        QuizOptionListBean bean = new QuizOptionListBean();
        bean.setOption_id(s(c, "option_id"));
        bean.setQues_id(s(c, "ques_id"));
        bean.setQuiz_id(s(c, "quiz_id"));
        bean.setOp_text(s(c, "op_text"));
        bean.setOp_answer(s(c, "op_answer"));
        bean.setOp_ans_desc(s(c, "op_ans_desc"));
        bean.setOp_points(s(c, "op_points"));
        return bean;
    }

    /** Upserts quiz headers from the quiz pull. */
    public long insertQuizHeaderData(final List<QuizHeaderListBean> headers) {
        // Upserts by quiz_id in one transaction. A pull overwrites every field the bean carries.
        return inTransaction(db -> {
            long written = 0;
            for (QuizHeaderListBean bean : headers) {
                ContentValues cv = new ContentValues();
                put(cv, "quiz_id", bean.getQuiz_id());
                put(cv, "quiz_title", bean.getQuiz_title());
                put(cv, "quiz_desc", bean.getQuiz_desc());
                put(cv, "quiz_date", bean.getQuiz_date());
                put(cv, "quiz_status", bean.getQuiz_status());
                put(cv, "quiz_restrictions", bean.getQuiz_restrictions());
                put(cv, "quiz_attempts", bean.getQuiz_attempts());
                put(cv, "quiz_pass_perc", bean.getQuiz_pass_perc());
                put(cv, "quiz_limit", bean.getQuiz_limit());
                put(cv, "quiz_feedback", bean.getQuiz_feedback());
                put(cv, "shuffle_ques", bean.getShuffle_ques());
                put(cv, "shuffle_ans", bean.getShuffle_ans());
                put(cv, "quiz_mid", bean.getQuiz_mid());
                put(cv, "is_pool", bean.getQuiz_is_pool());
                put(cv, "pool_data", bean.getQuiz_pool_data());
                put(cv, "quiz_enddate", bean.getQuiz_enddate());
                put(cv, "quiz_group_id", bean.getQuiz_group_id());
                put(cv, "message", bean.getMessage());
                written += upsert(db, "quiz_header", cv, "quiz_id=?", bean.getQuiz_id());
            }
            return written;
        });
    }

    /** Upserts quiz questions (and "Message" entries) from the quiz pull. */
    public long insertQuizQuestionsData(final List<QuizQuestionListBean> questions) {
        // Keyed by the pair (quiz_id, ques_id), so the same question id can be stored under
        // several quizzes.
        return inTransaction(db -> {
            long written = 0;
            for (QuizQuestionListBean bean : questions) {
                ContentValues cv = new ContentValues();
                put(cv, "ques_id", bean.getQues_id());
                put(cv, "quiz_id", bean.getQuiz_id());
                put(cv, "ques_type", bean.getQues_type());
                put(cv, "ques_text", bean.getQues_text());
                put(cv, "ques_image", bean.getQues_image());
                put(cv, "ques_weight", bean.getQues_weight());
                put(cv, "ques_tags", bean.getQues_tags());
                put(cv, "ques_date", bean.getQues_date());
                put(cv, "ques_status", bean.getQues_status());
                put(cv, "ques_time_limit", bean.getQues_time_limit());
                put(cv, "answer_type", bean.getAnswer_type());
                put(cv, "media_type", bean.getMedia_type());
                put(cv, "total_points", bean.getTotal_points());
                written += upsert(db, "quiz_questions", cv, "quiz_id=? AND ques_id=?", bean.getQuiz_id(), bean.getQues_id());
            }
            return written;
        });
    }

    /** Upserts answer options from the quiz pull. */
    public long insertQuizOptionsData(final List<QuizOptionListBean> options) {
        // Keyed by (ques_id, option_id). quiz_id is stored but is not part of the key.
        return inTransaction(db -> {
            long written = 0;
            for (QuizOptionListBean bean : options) {
                ContentValues cv = new ContentValues();
                put(cv, "option_id", bean.getOption_id());
                put(cv, "ques_id", bean.getQues_id());
                put(cv, "quiz_id", bean.getQuiz_id());
                put(cv, "op_text", bean.getOp_text());
                put(cv, "op_answer", bean.getOp_answer());
                put(cv, "op_ans_desc", bean.getOp_ans_desc());
                put(cv, "op_points", bean.getOp_points());
                written += upsert(db, "quiz_options", cv, "ques_id=? AND option_id=?", bean.getQues_id(), bean.getOption_id());
            }
            return written;
        });
    }

    public QuizHeaderListBean getQuizDetailsById(String quizId, String mid) {
        // quiz_id is the key, so there is at most one row; null when the quiz is not stored.
        ArrayList<QuizHeaderListBean> rows = list(GarvezoDatabaseHandler::quizHeader, "SELECT * FROM quiz_header WHERE quiz_id=?", quizId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    public LinkedHashMap<String, String> getQuizQuestionsCount() {
        // Rows with ques_type 'Message' are left out. The counts are text.
        return map(COL0, COL1, "SELECT quiz_id, COUNT(*) FROM quiz_questions WHERE ques_type<>'Message' GROUP BY quiz_id");
    }

    public ArrayList<QuizQuestionListBean> getQuizQuestionsById(String quizId) {
        // rowid order is first-insert order. An upsert update keeps a row's rowid, so pulling
        // again does not reorder the questions.
        return list(GarvezoDatabaseHandler::quizQuestion, "SELECT * FROM quiz_questions WHERE quiz_id=? ORDER BY rowid", quizId);
    }

    public ArrayList<QuizQuestionListBean> getQuizQuestionsWithoutMessageById(String quizId) {
        // Same order as above, without the 'Message' entries.
        return list(GarvezoDatabaseHandler::quizQuestion,
                "SELECT * FROM quiz_questions WHERE quiz_id=? AND ques_type<>'Message' ORDER BY rowid", quizId);
    }

    public ArrayList<QuizOptionListBean> getQuizOptionsById(String quizId, String quesId) {
        // Options of one question by ques_id, in first-insert order.
        return list(GarvezoDatabaseHandler::quizOption, "SELECT * FROM quiz_options WHERE ques_id=? ORDER BY rowid", quesId);
    }

    public HashMap<String, String> getQuizAllAnswerPointsOptionsById(String quizId) {
        // Correct options (op_answer '1') of each question in the quiz. With several correct
        // options, the key keeps its first position but the value ends as the last one in rowid
        // order.
        return map(COL0, COL1, "SELECT o.ques_id, o.option_id FROM quiz_options o JOIN quiz_questions q"
                + " ON q.ques_id=o.ques_id AND q.quiz_id=? WHERE o.op_answer='1' ORDER BY o.rowid", quizId);
    }

    public HashMap<String, String> getQuizAllAnswerPointsOptionsById(String quizId, String quesId) {
        // option_id maps to op_points, as text, for every option of one question.
        return map(COL0, COL1, "SELECT option_id, op_points FROM quiz_options WHERE ques_id=? ORDER BY rowid", quesId);
    }

    public ArrayList<String> getQuizAllAnswersOptionsById(String quesId) {
        // Every correct option of one question, unlike the quiz-wide map above, which keeps one
        // per question.
        return list(COL0, "SELECT option_id FROM quiz_options WHERE ques_id=? AND op_answer='1' ORDER BY rowid", quesId);
    }

    public HashMap<String, String> getQuizAllAnswerOptionsByQuesId(String quizId) {
        // ques_id maps to the op_points of its correct option. With several correct options the
        // points of the last one win.
        return map(COL0, COL1, "SELECT o.ques_id, o.op_points FROM quiz_options o JOIN quiz_questions q"
                + " ON q.ques_id=o.ques_id AND q.quiz_id=? WHERE o.op_answer='1' ORDER BY o.rowid", quizId);
    }

    /**
     * quiz_id → total points available. A pool quiz's questions are stored under the ids of its pool_data's banks, and
     * it draws total_question of each bank's questions at random (QuizStartOverviewActivity): its total is that many
     * times the bank's points per question (their average where a bank's questions differ).
     */
    public LinkedHashMap<String, String> getQuizPointsCount() {
        // Gives every stored id its summed total_points. Plain quizzes keep this sum; pool quizzes
        // overwrite their own entry below.
        LinkedHashMap<String, Float> sums = map(COL0, FLOAT1, "SELECT quiz_id, SUM(CAST(total_points AS REAL)) FROM quiz_questions"
                + " WHERE ques_type<>'Message' GROUP BY quiz_id");
        // Average points per question for each id. A pool's banks use it because only some of
        // their questions are drawn.
        LinkedHashMap<String, Float> perQuestion = map(COL0, FLOAT1, "SELECT quiz_id, AVG(CAST(total_points AS REAL))"
                + " FROM quiz_questions WHERE ques_type<>'Message' GROUP BY quiz_id");
        for (QuizHeaderListBean pool : list(GarvezoDatabaseHandler::quizHeader, "SELECT * FROM quiz_header WHERE is_pool='1'")) {
            float total = 0;
            try {
                JSONObject banks = new JSONObject(pool.getQuiz_pool_data());
                for (Iterator<String> keys = banks.keys(); keys.hasNext(); ) {
                    String bank = keys.next();
                    // Banks whose is_message is not "0", or with no stored questions, add nothing.
                    // A bank holding questions worth 2 and 4 (average 3) with total_question 5
                    // adds 15.
                    if (banks.getJSONObject(bank).getString("is_message").equals("0") && perQuestion.get(bank) != null) {
                        total += banks.getJSONObject(bank).getInt("total_question") * perQuestion.get(bank);
                    }
                }
            } catch (JSONException e) {
                // as in the quiz player, a pool that stops parsing keeps the banks read so far
            }
            // A pool whose pool_data does not parse at all, such as "", still gets an entry of 0.
            sums.put(pool.getQuiz_id(), total);
        }
        LinkedHashMap<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<String, Float> entry : sums.entrySet()) {
            // The float totals become text through formatNumber, so 15.0 gives "15".
            out.put(entry.getKey(), formatNumber(entry.getValue()));
        }
        return out;
    }

    public HashMap<Integer, Float> getQuizRestrictionDetailsByMid(String mid) {
        // One entry for each quiz placed in the module, keyed by its id as an integer. A quiz
        // without a header row reads as 0 through IFNULL.
        return map(INT0, FLOAT1, "SELECT CAST(d.entity_id AS INTEGER), CAST(IFNULL(h.quiz_restrictions, '0') AS REAL)"
                + " FROM module_documents d LEFT JOIN quiz_header h ON h.quiz_id=d.entity_id"
                + " WHERE d.mid=? AND d.entity_type='quiz'", mid);
    }

    public HashMap<Integer, Float> getQuizPassPercentageDetailsByMid(String mid) {
        // Same keys as above, with the pass percentage as the value; 0 when the header row is
        // missing.
        return map(INT0, FLOAT1, "SELECT CAST(d.entity_id AS INTEGER), CAST(IFNULL(h.quiz_pass_perc, '0') AS REAL)"
                + " FROM module_documents d LEFT JOIN quiz_header h ON h.quiz_id=d.entity_id"
                + " WHERE d.mid=? AND d.entity_type='quiz'", mid);
    }

    // ---------------------------------------------------------------- training scores

    private long insertTrainingPoints(final List<HTMLScoreInfoDataBean> rows, final boolean withPercent) {
        // Every call adds new rows and never upserts, so each attempt is kept. The result is the
        // id of the last row inserted: 0 for an empty list, −1 if that last insert failed.
        return inTransaction(db -> {
            long lastId = 0;
            for (HTMLScoreInfoDataBean bean : rows) {
                ContentValues cv = new ContentValues();
                put(cv, "mid", bean.getMid());
                put(cv, "docid", bean.getDocid());
                put(cv, "score", bean.getScore());
                put(cv, "docType", bean.getDocType());
                put(cv, "taken_date", bean.getTaken_date());
                put(cv, "docStatus", bean.getDocStatus());
                put(cv, "docScoreData", bean.getDocScoreData());
                put(cv, "maxScore", bean.getMaxScore());
                put(cv, "completion_status", bean.getCompletion_status());
                put(cv, "success_status", bean.getSuccess_status());
                // With withPercent false, htmlPercent keeps its default "" on the new row.
                if (withPercent) {
                    put(cv, "htmlPercent", bean.getHtmlPercent());
                }
                lastId = db.insert("training_scores", null, cv);
            }
            return lastId;
        });
    }

    public long insertHTMLTrainingPointsWithPercent(List<HTMLScoreInfoDataBean> rows) {
        return insertTrainingPoints(rows, true);
    }

    public long insertHTMLTrainingPoints(List<HTMLScoreInfoDataBean> rows) {
        return insertTrainingPoints(rows, false);
    }

    /**
     * Rewrites one stored attempt by the id an insert above returned. Null arguments keep their
     * stored value.
     */
    public long updateHTMLTrainingPoints(String id, String score, String scoreData, String percent) {
        ContentValues cv = new ContentValues();
        put(cv, "score", score);
        put(cv, "docScoreData", scoreData);
        put(cv, "htmlPercent", percent);
        return db().update("training_scores", cv, "id=?", new String[]{id});
    }

    public void updateScormTrainingPoints(String id, String score, String scoreRaw, String completionStatus, String successStatus) {
        ContentValues cv = new ContentValues();
        put(cv, "score", score);
        // The raw score goes into htmlPercent, the column getQuizMaxAvgValueInfo takes the maximum
        // of.
        put(cv, "htmlPercent", scoreRaw);
        put(cv, "completion_status", completionStatus);
        put(cv, "success_status", successStatus);
        db().update("training_scores", cv, "id=?", new String[]{id});
    }

    public HashMap<String, Integer> getQuizTotalCountInfo(String mid) {
        // docid maps to the number of stored attempts in this module.
        return map(COL0, INT1, "SELECT docid, COUNT(*) FROM training_scores WHERE mid=? GROUP BY docid", mid);
    }

    public String getQuizLastResultInfo(String mid, String quizId) {
        // The latest attempt by id, which is insert order. "" when there is none or its
        // docScoreData is NULL.
        return first(COL0, "", "SELECT docScoreData FROM training_scores WHERE mid=? AND docid=? ORDER BY id DESC LIMIT 1",
                mid, quizId);
    }

    public HashMap<String, Float> getQuizMaxAvgValueInfo(String mid) {
        // The best htmlPercent for each docid. CAST turns "" into 0, so attempts without a percent
        // still give an entry.
        return map(COL0, FLOAT1, "SELECT docid, MAX(CAST(htmlPercent AS REAL)) FROM training_scores WHERE mid=? GROUP BY docid", mid);
    }

    public HashMap<String, Float> getQuizTotalPointsInfo(String mid) {
        // The highest score for each docid across attempts, not the latest one.
        return map(COL0, FLOAT1, "SELECT docid, MAX(CAST(score AS REAL)) FROM training_scores WHERE mid=? GROUP BY docid", mid);
    }

    public HashMap<String, String> getScormCompletionStatusValues(String mid) {
        // Only docids with at least one attempt whose completion_status is 'completed'; the value
        // is that text.
        return map(COL0, COL1, "SELECT docid, completion_status FROM training_scores WHERE mid=? AND completion_status='completed'", mid);
    }

    public HashMap<String, String> getScormSuccessStatusValues(String mid) {
        // Only docids with at least one attempt whose success_status is 'passed'.
        return map(COL0, COL1, "SELECT docid, success_status FROM training_scores WHERE mid=? AND success_status='passed'", mid);
    }

    // ---------------------------------------------------------------- pending content JSON

    public long insertContentPendingJson(String entityId, String type, String json) {
        // Adds a queue row with status '0' and returns its sid, or −1 if the insert failed.
        ContentValues cv = new ContentValues();
        put(cv, "entity_id", entityId);
        put(cv, "type", type);
        put(cv, "json", json);
        cv.put("status", "0");
        return db().insert("content_pending_json", null, cv);
    }

    public void updateContentPendingJson(String sid, String json) {
        ContentValues cv = new ContentValues();
        put(cv, "json", json);
        // Rewriting the JSON also sets status back to '0', so a row already marked sent is queued
        // again.
        cv.put("status", "0");
        db().update("content_pending_json", cv, "sid=?", new String[]{sid});
    }

    public ArrayList<ContentPendingJsonBean> getAllContentJsonByType(String type, String entityId) {
        Row<ContentPendingJsonBean> row = c -> {
            ContentPendingJsonBean bean = new ContentPendingJsonBean();
            bean.setSid(i(c, "sid"));
            bean.setEntity_id(s(c, "entity_id"));
            bean.setType(s(c, "type"));
            bean.setJson(s(c, "json"));
            return bean;
        };
        // Only status '0' rows, oldest sid first. A null or empty entityId matches every entity of
        // the type.
        if (entityId == null || entityId.isEmpty()) {
            return list(row, "SELECT * FROM content_pending_json WHERE status='0' AND type=? ORDER BY sid", type);
        }
        return list(row, "SELECT * FROM content_pending_json WHERE status='0' AND type=? AND entity_id=? ORDER BY sid", type, entityId);
    }

    public void updateContentJsonStatus(int sid) {
        ContentValues cv = new ContentValues();
        // Status '1' takes the row out of getAllContentJsonByType without deleting it.
        cv.put("status", "1");
        db().update("content_pending_json", cv, "sid=?", new String[]{String.valueOf(sid)});
    }

    public void deleteContentJsonStatus(String mid, String type) {
        // Deletes the rows for that entity and type whatever their status.
        db().delete("content_pending_json", "entity_id=? AND type=?", new String[]{mid, type});
    }

    // ---------------------------------------------------------------- form definitions

    private static ReportListBean report(Cursor c) {
        ReportListBean bean = new ReportListBean();
        bean.setNid(i(c, "nid"));
        bean.setRid(i(c, "rid"));
        bean.setRdid(s(c, "rdid"));
        bean.setTitle(s(c, "title"));
        bean.setType(s(c, "type"));
        bean.setPeriodicType(s(c, "periodicType"));
        bean.setGid(s(c, "gid"));
        bean.setCode(s(c, "code"));
        bean.setRules(s(c, "rules"));
        bean.setGps(s(c, "gps"));
        bean.setGpsMandatory(s(c, "gpsMandatory"));
        bean.setVolume(s(c, "volume"));
        bean.setRevenue(s(c, "revenue"));
        bean.setRevenueMandatory(s(c, "revenueMandatory"));
        bean.setComment(s(c, "comment"));
        bean.setCommentMandatory(s(c, "commentMandatory"));
        bean.setDiscount(s(c, "discount"));
        bean.setDiscountMandatory(s(c, "discountMandatory"));
        bean.setBarcode(s(c, "barcode"));
        bean.setIs_customer_form(s(c, "is_customer_form"));
        bean.setDueDate(s(c, "dueDate"));
        bean.setSingleSubmission(i(c, "singleSubmission"));
        return bean;
    }

    /**
     * rdid is text, so CAST gives numeric window order, with "10" after "9".
     */
    private static final String REPORT_ORDER = " ORDER BY rid, CAST(rdid AS INTEGER)";

    public long insertReportList(final List<ReportListBean> reports, String lastPulledTime) {
        // A form with periodic windows has one row per (nid, rid, rdid). Upserts run in one
        // transaction, and the result is the number of rows written.
        return inTransaction(db -> {
            long written = 0;
            for (ReportListBean bean : reports) {
                ContentValues cv = new ContentValues();
                cv.put("nid", bean.getNid());
                cv.put("rid", bean.getRid());
                // A null rdid is stored as "0", and the upsert matches on the same value through
                // cv.getAsString, so a later pull finds the row again.
                cv.put("rdid", bean.getRdid() == null ? "0" : bean.getRdid());
                put(cv, "title", bean.getTitle());
                put(cv, "type", bean.getType());
                put(cv, "periodicType", bean.getPeriodicType());
                put(cv, "gid", bean.getGid());
                put(cv, "code", bean.getCode());
                put(cv, "rules", bean.getRules());
                put(cv, "gps", bean.getGps());
                put(cv, "gpsMandatory", bean.getGpsMandatory());
                put(cv, "volume", bean.getVolume());
                put(cv, "revenue", bean.getRevenue());
                put(cv, "revenueMandatory", bean.getRevenueMandatory());
                put(cv, "comment", bean.getComment());
                put(cv, "commentMandatory", bean.getCommentMandatory());
                put(cv, "discount", bean.getDiscount());
                put(cv, "discountMandatory", bean.getDiscountMandatory());
                put(cv, "barcode", bean.getBarcode());
                put(cv, "is_customer_form", bean.getIs_customer_form());
                put(cv, "dueDate", bean.getDueDate());
                cv.put("singleSubmission", bean.getSingleSubmission());
                // The where clause covers all three key columns, so a new window of a stored form
                // is inserted, not merged.
                written += upsert(db, "report_list", cv, "nid=? AND rid=? AND rdid=?", String.valueOf(bean.getNid()),
                        String.valueOf(bean.getRid()), cv.getAsString("rdid"));
            }
            return written;
        });
    }

    public List<ReportListBean> getReportListToCheckAlreadyStored() {
        return list(GarvezoDatabaseHandler::report, "SELECT * FROM report_list" + REPORT_ORDER);
    }

    public void deleteReportsFromReportList(final HashSet<String> rids) {
        // Removes every row of each rid inside one transaction. Only report_list is touched.
        inTransaction(db -> {
            for (String rid : rids) {
                db.delete("report_list", "rid=?", new String[]{rid});
            }
            return 0;
        });
    }

    public void deleteReports(final TreeSet<Integer> nids) {
        // Removes a form's definition from all three tables in one transaction: its report_list
        // rows, its fields and its field options.
        inTransaction(db -> {
            for (Integer nid : nids) {
                String[] args = {String.valueOf(nid)};
                db.delete("report_list", "nid=?", args);
                db.delete("webform_fields", "nodeId=?", args);
                db.delete("webform_field_options", "nid=?", args);
            }
            return 0;
        });
    }

    /** Builds the shared filter of getReportList/getReportListCount; with rdid, only windows after that rdid. */
    private String reportFilter(String type, String rid, String rdid, List<String> args) {
        // type is required. rid and rdid add filters only when non-empty, and args gets one entry
        // per ? in the order the text is built.
        StringBuilder where = new StringBuilder(" WHERE type=?");
        args.add(type);
        if (rid != null && !rid.isEmpty()) {
            where.append(" AND rid=?");
            args.add(rid);
        }
        if (rdid != null && !rdid.isEmpty()) {
            where.append(" AND CAST(rdid AS INTEGER)>CAST(? AS INTEGER)");
            args.add(rdid);
        }
        return where.toString();
    }

    public List<ReportListBean> getReportList(String type, String rid, String unused, String rdid) {
        List<String> args = new ArrayList<>();
        String where = reportFilter(type, rid, rdid, args);
        // Both getReportList and getReportListCount use reportFilter, so the list and its count
        // always match for the same arguments.
        return list(GarvezoDatabaseHandler::report, "SELECT * FROM report_list" + where + REPORT_ORDER, args.toArray(new String[0]));
    }

    public int getReportListCount(String type, String rid, String unused, String rdid) {
        List<String> args = new ArrayList<>();
        String where = reportFilter(type, rid, rdid, args);
        return count("SELECT COUNT(*) FROM report_list" + where, args.toArray(new String[0]));
    }

    public List<ReportListBean> getRecentThreeReportList() {
        // One row per nid among type '0' forms, for the three highest nids. SQLite's GROUP BY
        // picks which row of a nid is returned.
        return list(GarvezoDatabaseHandler::report, "SELECT * FROM report_list WHERE type='0' GROUP BY nid ORDER BY nid DESC LIMIT 3");
    }

    public List<ReportListBean> getReportListFromNid(String nid) {
        return list(GarvezoDatabaseHandler::report, "SELECT * FROM report_list WHERE nid=?" + REPORT_ORDER, nid);
    }

    public List<ReportListBean> getReportListFromSubmitted(String type, String rid, String flag, String unused) {
        // All windows of one rid and type, in window order.
        return list(GarvezoDatabaseHandler::report, "SELECT * FROM report_list WHERE type=? AND rid=?" + REPORT_ORDER, type, rid);
    }

    /**
     * Windows of one rid whose dueDate is set and already past at call time, minus those whose
     * rdid is in submittedRdids. With dueDates 100, 200 and 0 at now = 150 and nothing submitted,
     * only the 100 window comes back.
     */
    public List<ReportListBean> getMissedPeriodicReportList(String type, String rid, String[] submittedRdids) {
        List<String> args = new ArrayList<>();
        args.add(type);
        args.add(rid);
        args.add(nowSeconds());
        String sql = "SELECT * FROM report_list WHERE type=? AND rid=? AND dueDate NOT IN ('0','')"
                + " AND CAST(dueDate AS INTEGER)<CAST(? AS INTEGER)";
        if (submittedRdids != null && submittedRdids.length > 0) {
            sql += " AND rdid NOT IN (" + placeholders(submittedRdids.length) + ")";
            for (String rdid : submittedRdids) {
                args.add(rdid);
            }
        }
        return list(GarvezoDatabaseHandler::report, sql + REPORT_ORDER, args.toArray(new String[0]));
    }

    public int getPointsandSubmissionValue(int nid, boolean flag) {
        // The largest singleSubmission among the form's rows; 0 when the form is not stored.
        return count("SELECT MAX(singleSubmission) FROM report_list WHERE nid=?", String.valueOf(nid));
    }

    // ---------------------------------------------------------------- web form fields

    public List<Integer> getExistingWebFormNid() {
        // The form ids that already have stored fields.
        return list(INT0, "SELECT DISTINCT nodeId FROM webform_fields");
    }

    public void insertWebfromFields(final List<WebformBean> fields) {
        // CONFLICT_REPLACE on (nodeId, fieldId) overwrites a field as a whole. Booleans are stored
        // as 1 or 0.
        inTransaction(db -> {
            for (WebformBean bean : fields) {
                ContentValues cv = new ContentValues();
                cv.put("nodeId", bean.getNodeId());
                cv.put("fieldId", bean.getFieldId());
                put(cv, "fieldName", bean.getFieldName());
                put(cv, "fieldType", bean.getFieldType());
                put(cv, "defaultValue", bean.getDefaultValue());
                cv.put("isMandatory", bean.getIsMandatory());
                cv.put("weight", bean.getWeight());
                cv.put("isMultipleSelect", bean.getIsMultipleSelect() ? 1 : 0);
                cv.put("asList", bean.getAsList() ? 1 : 0);
                cv.put("cameraType", bean.getCameraType());
                db.insertWithOnConflict("webform_fields", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            return 0;
        });
    }

    public void insertWebfromFieldskeyValueOptions(final List<WebformKeyValueBean> options) {
        inTransaction(db -> {
            for (WebformKeyValueBean bean : options) {
                ContentValues cv = new ContentValues();
                cv.put("nid", bean.getNid());
                cv.put("fieldId", bean.getFieldId());
                // option_key is part of the key and NOT NULL, so a null key is stored as "".
                cv.put("option_key", bean.getKey() == null ? "" : bean.getKey());
                put(cv, "option_value", bean.getValue());
                db.insertWithOnConflict("webform_field_options", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            return 0;
        });
    }

    // ---------------------------------------------------------------- form field points

    public long insertFormFieldPoints(final List<FormFieldPointsBean> rules) {
        // pid is the INTEGER PRIMARY KEY, so a rule with a stored pid is replaced. written counts
        // the inserts that did not fail.
        return inTransaction(db -> {
            long written = 0;
            for (FormFieldPointsBean bean : rules) {
                ContentValues cv = new ContentValues();
                cv.put("pid", bean.getPid());
                cv.put("rid", bean.getRid());
                cv.put("nid", bean.getNid());
                cv.put("cid", bean.getCid());
                put(cv, "form_type", bean.getForm_type());
                cv.put("option_id", bean.getOption_id());
                cv.put("rules_id", bean.getRules_id());
                put(cv, "rules_operator", bean.getRules_operator());
                put(cv, "rules_info", bean.getRules_info());
                put(cv, "range_from", bean.getRange_from());
                put(cv, "range_to", bean.getRange_to());
                cv.put("points", bean.getPoints());
                if (db.insertWithOnConflict("form_field_points", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    written++;
                }
            }
            return written;
        });
    }

    public String getPointsFromNid(String nid) {
        // Totals that are not positive print as "0". 12.0 gives "12" and 7.5 gives "7.5".
        double total = getFormTotalPointsFromNid(nid, "");
        return total > 0 ? formatNumber(total) : "0";
    }

    public double getFormTotalPointsFromNid(String nid, String unused) {
        // The highest score a form can give: each field (cid) counts only its best-scoring option,
        // then those maxima are summed. Field A with options worth 2 and 5 plus field B worth 3
        // gives 8. A form with no rules gives 0.
        return first(c -> c.getDouble(0), 0d,
                "SELECT SUM(best) FROM (SELECT MAX(points) AS best FROM form_field_points WHERE nid=? GROUP BY cid)", nid);
    }

    // ---------------------------------------------------------------- submitted reports and outbox

    private static WebformReportBean submitted(Cursor c) {
        WebformReportBean bean = new WebformReportBean();
        bean.setSid(i(c, "sid"));
        bean.setNid(i(c, "nid"));
        bean.setRid(i(c, "rid"));
        bean.setRdid(s(c, "rdid"));
        bean.setType(s(c, "type"));
        bean.setCustGuid(s(c, "custGuid"));
        bean.setSubmittedTime(s(c, "submittedTime"));
        bean.setDueDateTime(s(c, "dueDateTime"));
        bean.setPoints(s(c, "points"));
        bean.setStatus(s(c, "status"));
        bean.setFullJson(s(c, "fullJson"));
        bean.setLatitude(s(c, "latitude"));
        bean.setLongitude(s(c, "longitude"));
        return bean;
    }

    /** Stores one submitted form (status "0", waiting in the outbox) and returns its new sid. */
    public long insertWebformReport(WebformReportBean report) {
        // Null bean fields keep the column defaults. The returned sid is the value that
        // webform_report_data rows carry in their sid column to link back to this report.
        ContentValues cv = new ContentValues();
        cv.put("nid", report.getNid());
        cv.put("rid", report.getRid());
        put(cv, "rdid", report.getRdid());
        put(cv, "type", report.getType());
        put(cv, "custGuid", report.getCustGuid());
        put(cv, "fullJson", report.getFullJson());
        put(cv, "latitude", report.getLatitude());
        put(cv, "longitude", report.getLongitude());
        put(cv, "submittedTime", report.getSubmittedTime());
        put(cv, "dueDateTime", report.getDueDateTime());
        put(cv, "points", report.getPoints());
        // Status '0' puts the report in the outbox counted by getOutboxDataCount.
        cv.put("status", "0");
        return db().insert("webform_report", null, cv);
    }

    /** Stores the field rows of a submitted form: one row per value of a multi-value field. */
    public void insertWebformReportData(final List<WebformReportDataBean> rows) {
        // Plain inserts, so one field can appear several times for the same sid.
        inTransaction(db -> {
            for (WebformReportDataBean bean : rows) {
                ContentValues cv = new ContentValues();
                cv.put("sid", bean.getSid());
                cv.put("fieldId", bean.getFieldId());
                put(cv, "fieldType", bean.getFieldType());
                put(cv, "fieldValue", bean.getFieldValue());
                put(cv, "points", bean.getPoints());
                db.insert("webform_report_data", null, cv);
            }
            return 0;
        });
    }

    public List<WebformReportDataJSON> retrieveWebfromReportDataJSON(String status) {
        // Reports of the given status, oldest sid first. Only the columns needed for upload are
        // selected and read.
        return list(c -> {
            WebformReportDataJSON bean = new WebformReportDataJSON();
            bean.setSid(i(c, "sid"));
            bean.setNid(i(c, "nid"));
            bean.setFullJson(s(c, "fullJson"));
            bean.setLatitude(s(c, "latitude"));
            bean.setLongitude(s(c, "longitude"));
            return bean;
        }, "SELECT sid, nid, fullJson, latitude, longitude FROM webform_report WHERE status=? ORDER BY sid", status);
    }

    /**
     * Sets the status and the server message on one report. Null arguments leave the stored
     * values.
     */
    public void updateWebfromReportDataJSONDuplicate(String sid, String status, String message) {
        ContentValues cv = new ContentValues();
        put(cv, "status", status);
        put(cv, "message", message);
        db().update("webform_report", cv, "sid=?", new String[]{sid});
    }

    public void updateWebfromReportDataServerSid(String sid, String serverSid) {
        // A null serverSid writes nothing, and server_sid keeps its stored value.
        ContentValues cv = new ContentValues();
        put(cv, "server_sid", serverSid);
        db().update("webform_report", cv, "sid=?", new String[]{sid});
    }

    public int getOutboxDataCount() {
        // Status '0' rows are those still waiting to be sent.
        return count("SELECT COUNT(*) FROM webform_report WHERE status='0'");
    }

    public List<WebformReportBean> getSubmittedReportList(String rid, String type, String flag, String custGuid) {
        // "1=1" lets each optional filter be added with AND. Null or empty filters are skipped.
        StringBuilder where = new StringBuilder(" WHERE 1=1");
        List<String> args = new ArrayList<>();
        if (rid != null && !rid.isEmpty()) {
            where.append(" AND rid=?");
            args.add(rid);
        }
        if (type != null && !type.isEmpty()) {
            where.append(" AND type=?");
            args.add(type);
        }
        if (custGuid != null && !custGuid.isEmpty()) {
            where.append(" AND custGuid=?");
            args.add(custGuid);
        }
        // flag "1" puts the latest submission first within each rid. sid breaks ties.
        String order = " ORDER BY rid, CAST(submittedTime AS INTEGER)" + ("1".equals(flag) ? " DESC" : "") + ", sid";
        return list(GarvezoDatabaseHandler::submitted, "SELECT * FROM webform_report" + where + order, args.toArray(new String[0]));
    }

    public int getSubmittedReportSubmittedTimeByDatesCount(String type, String nid, String startUnix, String endUnix, int flag) {
        // Both bounds are inclusive, and the times compare as integers.
        return count("SELECT COUNT(*) FROM webform_report WHERE type=? AND nid=?"
                        + " AND CAST(submittedTime AS INTEGER) BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)",
                type, nid, startUnix, endUnix);
    }

    public HashMap<Integer, String> getSubmittedReportSubmittedTimeBySidList(String custGuid, String nid, String fromUnix, String toUnix) {
        // sid maps to submittedTime, in sid order, for one customer and form within an inclusive
        // time range.
        return map(INT0, COL1, "SELECT sid, submittedTime FROM webform_report WHERE custGuid=? AND nid=?"
                        + " AND CAST(submittedTime AS INTEGER) BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER) ORDER BY sid",
                custGuid, nid, fromUnix, toUnix);
    }

    public HashMap<Integer, String> getSubmittedPointsResponseHashMap(String nid) {
        // sid maps to the points text of each report of the form.
        return map(INT0, COL1, "SELECT sid, points FROM webform_report WHERE nid=?", nid);
    }

    private static WebformReportDataBean reportData(Cursor c) {
        WebformReportDataBean bean = new WebformReportDataBean();
        bean.setSid(i(c, "sid"));
        bean.setFieldId(i(c, "fieldId"));
        bean.setFieldType(s(c, "fieldType"));
        bean.setFieldValue(s(c, "fieldValue"));
        bean.setPoints(s(c, "points"));
        return bean;
    }

    public List<WebformReportDataBean> getSubmittedReportDetails(String sid, String unused) {
        // Rows of one submission, by field and then in insert order for a multi-value field.
        return list(GarvezoDatabaseHandler::reportData, "SELECT * FROM webform_report_data WHERE sid=? ORDER BY fieldId, id", sid);
    }

    public List<WebformReportDataBean> getSubmittedReportDetailsByKey(String unused, String cid, HashMap<Integer, String> sids,
                                                                      boolean flag) {
        // An empty sid map gives no rows, and no SQL runs.
        if (sids == null || sids.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> args = new ArrayList<>();
        args.add(cid);
        // cid comes first, then each sid in the map's key order, matching the order of the ? marks
        // in the SQL.
        for (Integer sid : sids.keySet()) {
            args.add(String.valueOf(sid));
        }
        return list(GarvezoDatabaseHandler::reportData, "SELECT * FROM webform_report_data WHERE fieldId=? AND sid IN ("
                + placeholders(sids.size()) + ") ORDER BY sid, fieldId, id", args.toArray(new String[0]));
    }

    public HashMap<String, String> getSubmittedFieldsResponseSidCidHashMap(HashMap<Integer, String> sids, String nid, String cid) {
        if (sids == null || sids.isEmpty()) {
            return new HashMap<>();
        }
        List<String> args = new ArrayList<>();
        args.add(cid);
        for (Integer sid : sids.keySet()) {
            args.add(String.valueOf(sid));
        }
        // The key is "sid_fieldId" and the value is the points of that field's rows joined by
        // commas. Sid 7 and field 3 with values worth 2 and 5 give "7_3" → "2,5". SQLite does not
        // fix GROUP_CONCAT order.
        return map(COL0, COL1, "SELECT sid || '_' || fieldId, GROUP_CONCAT(points, ',') FROM webform_report_data"
                + " WHERE fieldId=? AND sid IN (" + placeholders(sids.size()) + ") GROUP BY sid, fieldId", args.toArray(new String[0]));
    }

    public HashMap<Integer, String> getUploadedFileInfo(String sid, String nid) {
        // field_id is text and is cast to an integer key.
        return map(INT0, COL1, "SELECT CAST(field_id AS INTEGER), file_name FROM webform_uploaded_files WHERE sid=?", sid);
    }

    public void insertWebformUploadedFileData(String nid, String sid, String fieldId, String fileName) {
        ContentValues cv = new ContentValues();
        put(cv, "nid", nid);
        cv.put("sid", sid);
        cv.put("field_id", fieldId);
        put(cv, "file_name", fileName);
        // One file per (sid, field_id). Storing again replaces the file name.
        db().insertWithOnConflict("webform_uploaded_files", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- form screens

    /** The fields of form nid in the order the form shows them. */
    public List<WebformBean> getWebformFields(String nid) {
        // Stored 1 and 0 come back as true and false. Weight, then fieldId, gives a stable order.
        return list(c -> {
            WebformBean bean = new WebformBean();
            bean.setNodeId(i(c, "nodeId"));
            bean.setFieldId(i(c, "fieldId"));
            bean.setFieldName(s(c, "fieldName"));
            bean.setFieldType(s(c, "fieldType"));
            bean.setDefaultValue(s(c, "defaultValue"));
            bean.setIsMandatory(i(c, "isMandatory"));
            bean.setWeight(i(c, "weight"));
            bean.setIsMultipleSelect(i(c, "isMultipleSelect") == 1);
            bean.setAsList(i(c, "asList") == 1);
            bean.setCameraType(i(c, "cameraType"));
            return bean;
        }, "SELECT * FROM webform_fields WHERE nodeId=? ORDER BY weight, fieldId", nid);
    }

    /** The select options of form nid in stored order. */
    public List<WebformKeyValueBean> getWebformFieldOptions(String nid) {
        // rowid order is first-insert order. CONFLICT_REPLACE deletes and re-adds a row, so a
        // replaced option moves to the end.
        return list(c -> {
            WebformKeyValueBean bean = new WebformKeyValueBean();
            bean.setNid(i(c, "nid"));
            bean.setFieldId(i(c, "fieldId"));
            bean.setKey(s(c, "option_key"));
            bean.setValue(s(c, "option_value"));
            return bean;
        }, "SELECT * FROM webform_field_options WHERE nid=? ORDER BY rowid", nid);
    }

    /** "fieldId_optionKey" → the points of that option of form nid. */
    public LinkedHashMap<String, Float> getFieldOptionPoints(String nid) {
        // The key is built from cid and option_id, so field 3 and option 12 read "3_12".
        return map(COL0, FLOAT1, "SELECT cid || '_' || option_id, points FROM form_field_points WHERE nid=?", nid);
    }

    /** Stores a draft of form nid (id -1 adds one) and returns its id. */
    public long saveFormDraft(long id, String nid, String custGuid, String json) {
        // nid and json go in even when null, while custGuid is skipped when null and keeps its
        // default.
        ContentValues cv = new ContentValues();
        cv.put("nid", nid);
        put(cv, "cust_guid", custGuid);
        cv.put("json", json);
        cv.put("saved_time", nowSeconds());
        // An id that no longer exists falls through to insert like −1, and the new id is returned.
        // A successful update keeps the id.
        if (id != -1 && db().update("form_drafts", cv, "id=?", new String[]{String.valueOf(id)}) > 0) {
            return id;
        }
        return db().insert("form_drafts", null, cv);
    }

    /** Every draft, newest first, as column → value. */
    public ArrayList<HashMap<String, String>> getFormDrafts() {
        // Each row map holds every column of form_drafts as text, so id comes back as a string.
        return list(c -> {
            HashMap<String, String> row = new HashMap<>();
            for (int k = 0; k < c.getColumnCount(); k++) {
                row.put(c.getColumnName(k), text(c, k));
            }
            return row;
        }, "SELECT * FROM form_drafts ORDER BY id DESC");
    }

    public void deleteFormDraft(long id) {
        // An unknown id deletes nothing.
        db().delete("form_drafts", "id=?", new String[]{String.valueOf(id)});
    }

    // ---------------------------------------------------------------- accounts

    private static final String[] ACCOUNT_COLUMNS = {"guid", "account_id", "account_name", "customer_id", "website", "account_fburl",
            "account_twitterurl", "account_linkedurl", "lat_lng", "account_logo", "street", "locality", "city", "state", "country",
            "email", "contact_no", "aid"};

    public List<String> getAllAccountsGuids() {
        // Every stored account guid, in no set order.
        return list(COL0, "SELECT guid FROM accounts");
    }

    public long deleteAccountByGuids(final List<String> guids) {
        // Deletes in one transaction and returns how many rows went. Unknown guids add 0.
        return inTransaction(db -> {
            long deleted = 0;
            for (String guid : guids) {
                deleted += db.delete("accounts", "guid=?", new String[]{guid});
            }
            return deleted;
        });
    }

    /**
     * Upserts accounts by guid. Each element is one account as a map from column name (the server's
     * JSON key, see ACCOUNT_COLUMNS) to value; other keys are ignored.
     */
    public long insertAccountsData(final List<Map<String, String>> accounts, List<String> existingGuids) {
        // Pulled accounts are stored as uploaded, with upload_status '1'. A key missing from the
        // map counts as null and leaves that column as it was.
        return inTransaction(db -> {
            long written = 0;
            for (Map<String, String> account : accounts) {
                ContentValues cv = new ContentValues();
                for (String column : ACCOUNT_COLUMNS) {
                    put(cv, column, account.get(column));
                }
                cv.put("upload_status", "1");
                // guid is the key, and a map without "guid" binds null, matches nothing and falls
                // through to insert.
                written += upsert(db, "accounts", cv, "guid=?", account.get("guid"));
            }
            return written;
        });
    }

    public int getAllAccountsDataCount() {
        return count("SELECT COUNT(*) FROM accounts");
    }

    public LinkedHashMap<String, String> getAllAccountsIDsGuids() {
        // account_id maps to guid, covering every account.
        return map(COL0, COL1, "SELECT account_id, guid FROM accounts");
    }

    public LinkedHashMap<String, String> getAllAccountsGuidsNames() {
        // guid maps to name, in case-insensitive name order.
        return map(COL0, COL1, "SELECT guid, account_name FROM accounts ORDER BY account_name COLLATE NOCASE");
    }

    public void updateAccountUploadStatus(String accountId, String status) {
        // Matches on account_id, not guid.
        ContentValues cv = new ContentValues();
        put(cv, "upload_status", status);
        db().update("accounts", cv, "account_id=?", new String[]{accountId});
    }

    public void updateAccountAddressId(String localId, String serverAddressId) {
        // Replaces a local address id with the server's on every account that carries it.
        ContentValues cv = new ContentValues();
        put(cv, "aid", serverAddressId);
        db().update("accounts", cv, "aid=?", new String[]{localId});
    }

    // ---------------------------------------------------------------- pending uploads (accounts, leads)

    private static AccountPendingBean pending(Cursor c) {
        AccountPendingBean bean = new AccountPendingBean();
        bean.setId(i(c, "id"));
        bean.setAcc_name(s(c, "acc_name"));
        bean.setJson(s(c, "json"));
        bean.setTime(s(c, "time"));
        bean.setUpload_status(s(c, "upload_status"));
        bean.setGuid(s(c, "guid"));
        return bean;
    }

    private List<AccountPendingBean> pendingRows(String table) {
        // Queue order is id order. table is one of the fixed names this class passes.
        return list(GarvezoDatabaseHandler::pending, "SELECT * FROM " + table + " ORDER BY id");
    }

    /** Queues a row in one of the pending tables; the id is assigned by the database and returned. */
    private long insertPending(String table, AccountPendingBean row) {
        // Null fields keep the defaults, so upload_status starts at '0' unless the row sets it.
        ContentValues cv = new ContentValues();
        put(cv, "acc_name", row.getAcc_name());
        put(cv, "json", row.getJson());
        put(cv, "time", row.getTime());
        put(cv, "upload_status", row.getUpload_status());
        put(cv, "guid", row.getGuid());
        return db().insert(table, null, cv);
    }

    public long insertPendingAccountData(AccountPendingBean row) {
        return insertPending("account_pending", row);
    }

    public long insertPendingAccountAddressData(AccountPendingBean row) {
        return insertPending("account_address_pending", row);
    }

    public long insertPendingAccountProfileData(AccountPendingBean row) {
        return insertPending("account_profile_pending", row);
    }

    public long insertPendingAccountDeleteData(AccountPendingBean row) {
        return insertPending("account_delete_pending", row);
    }

    public List<AccountPendingBean> getAllPendingAccount() {
        return pendingRows("account_pending");
    }

    public List<AccountPendingBean> getAllPendingAccountAddress() {
        return pendingRows("account_address_pending");
    }

    public List<AccountPendingBean> getAllPendingAccountProfile() {
        return pendingRows("account_profile_pending");
    }

    public List<AccountPendingBean> getAllPendingAccountDelete() {
        return pendingRows("account_delete_pending");
    }

    public void deletePendingAccountData(String id) {
        db().delete("account_pending", "id=?", new String[]{id});
    }

    public void updatePendingAccountUploadStatus(String id, String status) {
        // Changes only the status; the row stays queued.
        ContentValues cv = new ContentValues();
        put(cv, "upload_status", status);
        db().update("account_pending", cv, "id=?", new String[]{id});
    }

    public void deletePendingAccountAddressData(String id) {
        db().delete("account_address_pending", "id=?", new String[]{id});
    }

    public void deletePendingAccountProfileData(String guid) {
        // Matches on guid, so every queued profile change for that guid goes at once.
        db().delete("account_profile_pending", "guid=?", new String[]{guid});
    }

    public void deletePendingAccountDeleteData(String id) {
        db().delete("account_delete_pending", "id=?", new String[]{id});
    }

    /** Queues a new or edited lead's JSON for upload (read back by getAllPendingLeads). */
    public long insertPendingLeadData(AccountPendingBean row) {
        return insertPending("lead_pending", row);
    }

    public List<AccountPendingBean> getAllPendingLeads() {
        return pendingRows("lead_pending");
    }

    public void deletePendingAccountDataByGuid(String guid) {
        // Clears every lead_pending row with this guid, so all queued versions of that lead go at
        // once.
        db().delete("lead_pending", "guid=?", new String[]{guid});
    }

    public long insertLeadPendingData(AccountPendingBean row) {
        return insertPending("lead_action_pending", row);
    }

    public List<AccountPendingBean> getAllPendingActionLeads() {
        // Queued lead actions, oldest id first.
        return pendingRows("lead_action_pending");
    }

    public void deletePendingLeadActionDataById(String id) {
        db().delete("lead_action_pending", "id=?", new String[]{id});
    }

    // ---------------------------------------------------------------- account profile fields

    public List<Integer> getAllAccountsProfileFieldsIds() {
        // Distinct field ids as integers.
        return list(INT0, "SELECT DISTINCT CAST(profile_field_id AS INTEGER) FROM account_profile_fields");
    }

    public long insertAccountProfileFieldData(final List<AccounProfileFieldBean> rows, final List<Integer> existingIds) {
        // Replaces each field's options as a whole. The first time a profile_field_id appears in
        // rows, all its stored rows are deleted, then each row is inserted. Fields absent from
        // rows are untouched: stored options 1, 2 and 3 of field 9 with pulled options 1 and 2
        // leave only 1 and 2.
        return inTransaction(db -> {
            HashSet<String> replaced = new HashSet<>();
            long written = 0;
            for (AccounProfileFieldBean bean : rows) {
                if (replaced.add(bean.getProfile_field_id())) {
                    db.delete("account_profile_fields", "profile_field_id=?", new String[]{bean.getProfile_field_id()});
                }
                ContentValues cv = new ContentValues();
                put(cv, "profile_field_id", bean.getProfile_field_id());
                // profile_value_id is part of the key, so a missing one becomes "0", the value
                // getAccountProfileFieldValues joins on for fields that are not option fields.
                cv.put("profile_value_id", bean.getProfile_value_id() == null ? "0" : bean.getProfile_value_id());
                put(cv, "profile_field_name", bean.getProfile_field_name());
                put(cv, "profile_field_option", bean.getProfile_field_option());
                put(cv, "profile_status", bean.getProfile_status());
                put(cv, "profile_field_weight", bean.getProfile_field_weight());
                put(cv, "profile_value", bean.getProfile_value());
                if (db.insertWithOnConflict("account_profile_fields", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                    written++;
                }
            }
            return written;
        });
    }

    public long insertAccountProfileFieldUserData(final List<AccountProfileFieldDataBean> rows) {
        return inTransaction(db -> {
            long written = 0;
            for (AccountProfileFieldDataBean bean : rows) {
                ContentValues cv = new ContentValues();
                put(cv, "field_guid", bean.getField_guid());
                put(cv, "field_id", bean.getField_id());
                put(cv, "field_value_id", bean.getField_value_id());
                put(cv, "account_id", bean.getAccount_id());
                put(cv, "field_value", bean.getField_value());
                put(cv, "field_status", bean.getField_status());
                // Upserts by field_guid in one transaction and returns how many rows were written.
                written += upsert(db, "account_profile_field_data", cv, "field_guid=?", bean.getField_guid());
            }
            return written;
        });
    }

    /**
     * The account's profile values, field name → value, in field weight order. An option field
     * shows its option's text (several options joined by ", "), another field its stored value.
     */
    public LinkedHashMap<String, String> getAccountProfileFieldValues(String guid) {
        // For an option field (profile_field_option '1'), the join picks the option row whose
        // profile_value_id equals the stored field_value_id and shows that option's profile_value.
        // Other fields join the row with profile_value_id '0' and show the account's own
        // field_value. Grouping by field joins several chosen options into text such as "Retail,
        // Online".
        return map(COL0, COL1, "SELECT f.profile_field_name, GROUP_CONCAT(CASE f.profile_field_option WHEN '1'"
                + " THEN f.profile_value ELSE d.field_value END, ', ') FROM accounts a"
                + " JOIN account_profile_field_data d ON d.account_id=a.account_id"
                + " JOIN account_profile_fields f ON f.profile_field_id=d.field_id"
                + " AND f.profile_value_id=(CASE f.profile_field_option WHEN '1' THEN d.field_value_id ELSE '0' END)"
                + " WHERE a.guid=? GROUP BY f.profile_field_id ORDER BY CAST(f.profile_field_weight AS INTEGER)", guid);
    }

    // ---------------------------------------------------------------- code search

    /** Upserts code headers; each map holds "header_id", "header_label" and optionally "weight" (display order). */
    public long insertCodeSearchHeaderData(final List<HashMap<String, String>> headers) {
        return inTransaction(db -> {
            long written = 0;
            // position counts every header, so a header without a weight sorts by its place in the
            // list. The third header with no weight gets 2.
            int position = 0;
            for (HashMap<String, String> header : headers) {
                ContentValues cv = new ContentValues();
                put(cv, "header_id", header.get("header_id"));
                put(cv, "header_label", header.get("header_label"));
                String weight = header.get("weight");
                // A weight that is not numeric throws NumberFormatException and rolls back every
                // header in this call.
                cv.put("weight", weight == null || weight.isEmpty() ? position : Integer.parseInt(weight));
                position++;
                written += upsert(db, "code_headers", cv, "header_id=?", header.get("header_id"));
            }
            return written;
        });
    }

    /**
     * Upserts code records. Each map is one record, header id to value; its value under header "1"
     * (the code/value id column) identifies the record.
     */
    public long insertCodeSearchValues(final List<HashMap<String, String>> records) {
        return inTransaction(db -> {
            long written = 0;
            for (HashMap<String, String> record : records) {
                // Every value of a record is stored under the record's header "1" value, one row
                // per header. A record without header "1" has a null record_id, so its inserts
                // fail on NOT NULL and are not counted.
                String recordId = record.get("1");
                for (Map.Entry<String, String> value : record.entrySet()) {
                    ContentValues cv = new ContentValues();
                    cv.put("record_id", recordId);
                    cv.put("header_id", value.getKey());
                    cv.put("value", value.getValue() == null ? "" : value.getValue());
                    if (db.insertWithOnConflict("code_values", null, cv, SQLiteDatabase.CONFLICT_REPLACE) != -1) {
                        written++;
                    }
                }
            }
            return written;
        });
    }

    public LinkedHashMap<Integer, LinkedHashMap<String, String>> getAllCodeSkuWithValuesDB() {
        // Builds a grid. Each record, in first-stored order, becomes a map over every header in
        // weight order, with "" where the record has no value. The outer keys are positions 0, 1,
        // 2 and so on, not record ids, and one query runs per record.
        LinkedHashMap<Integer, LinkedHashMap<String, String>> out = new LinkedHashMap<>();
        LinkedHashMap<String, String> headers = getAllCodeHeaderPairValues();
        ArrayList<String> records = list(COL0, "SELECT DISTINCT record_id FROM code_values ORDER BY rowid");
        for (int k = 0; k < records.size(); k++) {
            LinkedHashMap<String, String> stored = map(COL0, COL1, "SELECT header_id, value FROM code_values WHERE record_id=?",
                    records.get(k));
            LinkedHashMap<String, String> values = new LinkedHashMap<>();
            for (String headerId : headers.keySet()) {
                String value = stored.get(headerId);
                values.put(headerId, value == null ? "" : value);
            }
            out.put(k, values);
        }
        return out;
    }

    public LinkedHashMap<String, String> getAllCodeHeaderPairValues() {
        // Header id maps to label, in weight order.
        return map(COL0, COL1, "SELECT header_id, header_label FROM code_headers ORDER BY weight");
    }

    public ArrayList<String> getAllCodeNameValues() {
        // Record ids in first-stored order, the same order the grid above uses.
        return list(COL0, "SELECT DISTINCT record_id FROM code_values ORDER BY rowid");
    }

    // ---------------------------------------------------------------- leads

    private static LeadsBean lead(Cursor c) {
        // lead_account is read as stored and stays null when unset.
        LeadsBean bean = new LeadsBean();
        bean.setLead_guid(s(c, "lead_guid"));
        bean.setLead_id(s(c, "lead_id"));
        bean.setCid(s(c, "cid"));
        bean.setMid(s(c, "mid"));
        bean.setLeadName(s(c, "leadName"));
        bean.setLeadEmail(s(c, "leadEmail"));
        bean.setLeadMobile(s(c, "leadMobile"));
        bean.setLeadProduct(i(c, "leadProduct"));
        bean.setLeadProgram(i(c, "leadProgram"));
        bean.setLeadDealStage(i(c, "leadDealStage"));
        bean.setLeadEdc(s(c, "leadEdc"));
        bean.setLeadCreatedBy(s(c, "leadCreatedBy"));
        bean.setLeadManager(s(c, "leadManager"));
        bean.setLead_updated(s(c, "lead_updated"));
        bean.setLead_created(s(c, "lead_created"));
        bean.setLeadClosed(s(c, "leadClosed"));
        bean.setLead_assign_type(i(c, "lead_assign_type"));
        bean.setLead_account(c.getString(c.getColumnIndexOrThrow("lead_account")));
        bean.setUpload_status(s(c, "upload_status"));
        return bean;
    }

    /** Upserts leads by guid (lead pull, or a lead added or edited on the device). */
    public long insertLeadsData(final List<LeadsBean> leads) {
        // Upserts by lead_guid in one transaction. The int fields are always written, and
        // upload_status comes from the bean.
        return inTransaction(db -> {
            long written = 0;
            for (LeadsBean bean : leads) {
                ContentValues cv = new ContentValues();
                put(cv, "lead_guid", bean.getLead_guid());
                put(cv, "lead_id", bean.getLead_id());
                put(cv, "cid", bean.getCid());
                put(cv, "mid", bean.getMid());
                put(cv, "leadName", bean.getLeadName());
                put(cv, "leadEmail", bean.getLeadEmail());
                put(cv, "leadMobile", bean.getLeadMobile());
                cv.put("leadProduct", bean.getLeadProduct());
                cv.put("leadProgram", bean.getLeadProgram());
                cv.put("leadDealStage", bean.getLeadDealStage());
                put(cv, "leadEdc", bean.getLeadEdc());
                put(cv, "leadCreatedBy", bean.getLeadCreatedBy());
                put(cv, "leadManager", bean.getLeadManager());
                put(cv, "lead_updated", bean.getLead_updated());
                put(cv, "lead_created", bean.getLead_created());
                put(cv, "leadClosed", bean.getLeadClosed());
                cv.put("lead_assign_type", bean.getLead_assign_type());
                put(cv, "lead_account", bean.getLead_account());
                put(cv, "upload_status", bean.getUpload_status());
                written += upsert(db, "leads", cv, "lead_guid=?", bean.getLead_guid());
            }
            return written;
        });
    }

    public LeadsBean getLeadBasedOnId(String leadId) {
        // The argument can be either the guid or the server lead_id. The first matching row is
        // returned, or null.
        ArrayList<LeadsBean> rows = list(GarvezoDatabaseHandler::lead, "SELECT * FROM leads WHERE lead_guid=? OR lead_id=?", leadId, leadId);
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Open leads whose expected closing date falls within the next seven days. */
    private static final String DFW_FILTER = " WHERE leadClosed IN ('0','') AND CAST(leadEdc AS INTEGER)"
            + " BETWEEN CAST(? AS INTEGER) AND CAST(? AS INTEGER)";

    /**
     * A seven-day window from now in seconds: now = 1,700,000,000 gives [1,700,000,000,
     * 1,700,604,800].
     */
    private static String[] dfwArgs() {
        long now = System.currentTimeMillis() / 1000;
        return new String[]{String.valueOf(now), String.valueOf(now + 7L * 86400)};
    }

    public List<LeadsBean> getFilteredDFWLeads(String offset, String limit, String filter) {
        String[] window = dfwArgs();
        String sql = "SELECT * FROM leads" + DFW_FILTER;
        List<String> args = new ArrayList<>();
        // Arguments are appended in the order of their ? marks: window start, window end, the
        // optional name pattern, then limit and offset.
        args.add(window[0]);
        args.add(window[1]);
        if (filter != null && !filter.isEmpty()) {
            sql += " AND leadName LIKE ?";
            args.add("%" + filter + "%");
        }
        // Soonest expected closing date first, then one page of limit rows starting at offset.
        sql += " ORDER BY CAST(leadEdc AS INTEGER) LIMIT ? OFFSET ?";
        args.add(limit);
        args.add(offset);
        return list(GarvezoDatabaseHandler::lead, sql, args.toArray(new String[0]));
    }

    public int getDFWLeadsCount() {
        // Uses the same filter and window as getFilteredDFWLeads, without a name filter.
        return count("SELECT COUNT(*) FROM leads" + DFW_FILTER, dfwArgs());
    }

    public int getAllLeadsCount() {
        return count("SELECT COUNT(*) FROM leads");
    }

    /** All leads whose name contains the filter text (the Leads tab and "Total leads"). */
    public List<LeadsBean> getAllLeads(String filter) {
        // An empty filter gives "%%", which matches every lead.
        return list(GarvezoDatabaseHandler::lead, "SELECT * FROM leads WHERE leadName LIKE ? ORDER BY leadName COLLATE NOCASE",
                "%" + filter + "%");
    }

    /** Open leads with no recorded action yet. */
    private static final String NEW_FILTER = " FROM leads l WHERE l.leadClosed IN ('0','')"
            + " AND NOT EXISTS (SELECT 1 FROM lead_actions a WHERE a.lead_action_guid=l.lead_guid)";

    public int getNewLeadsCount() {
        // A lead stops counting as new once any lead_actions row carries its guid, or once it is
        // closed.
        return count("SELECT COUNT(*)" + NEW_FILTER);
    }

    public List<LeadsBean> getNewLeads() {
        return list(GarvezoDatabaseHandler::lead, "SELECT l.*" + NEW_FILTER + " ORDER BY l.leadName COLLATE NOCASE");
    }

    public void updateLeadStageInfo(String stageId, String leadClosed, String leadGuid) {
        ContentValues cv = new ContentValues();
        // stageId must be numeric. A closing value other than "0" or empty closes the lead, and
        // "0" never reopens a closed one.
        cv.put("leadDealStage", Integer.parseInt(stageId));
        if (leadClosed != null && !leadClosed.isEmpty() && !leadClosed.equals("0")) {
            cv.put("leadClosed", leadClosed);
        }
        // Every stage change stamps lead_updated with the current time in seconds.
        cv.put("lead_updated", nowSeconds());
        db().update("leads", cv, "lead_guid=?", new String[]{leadGuid});
    }

    public void updateLeadUploadStatus(String cid, String mid, String guid) {
        // Stores cid and mid, where null keeps each, and sets upload_status '1'.
        ContentValues cv = new ContentValues();
        put(cv, "cid", cid);
        put(cv, "mid", mid);
        cv.put("upload_status", "1");
        db().update("leads", cv, "lead_guid=?", new String[]{guid});
    }

    /** Upserts lead configuration (deal stages, products, programs) from the lead pull. */
    public long insertLeadConfigData(final List<LeadConfigBean> configs) {
        // Upserts by lead_configid in one transaction and returns how many rows were written.
        return inTransaction(db -> {
            long written = 0;
            for (LeadConfigBean bean : configs) {
                ContentValues cv = new ContentValues();
                cv.put("lead_configid", bean.getLead_configid());
                cv.put("lead_config_type", bean.getLead_config_type());
                put(cv, "lead_config_name", bean.getLead_config_name());
                put(cv, "lead_config_weight", bean.getLead_config_weight());
                put(cv, "lead_closure", bean.getLead_closure());
                written += upsert(db, "lead_config", cv, "lead_configid=?", String.valueOf(bean.getLead_configid()));
            }
            return written;
        });
    }

    public ArrayList<LeadConfigBean> getAllLeadsConfigData() {
        // Numeric weight order, then id for equal weights.
        return list(c -> {
            LeadConfigBean bean = new LeadConfigBean();
            bean.setLead_configid(i(c, "lead_configid"));
            bean.setLead_config_type(i(c, "lead_config_type"));
            bean.setLead_config_name(s(c, "lead_config_name"));
            bean.setLead_config_weight(s(c, "lead_config_weight"));
            bean.setLead_closure(s(c, "lead_closure"));
            return bean;
        }, "SELECT * FROM lead_config ORDER BY CAST(lead_config_weight AS INTEGER), lead_configid");
    }

    public ArrayList<Integer> getAllLeadsClosureStages() {
        // Config ids whose lead_closure is '1'.
        return list(INT0, "SELECT lead_configid FROM lead_config WHERE lead_closure='1'");
    }

    public HashMap<Integer, String> getAllLeadsConfigIDDataByHash() {
        // id maps to name, covering every config type.
        return map(INT0, COL1, "SELECT lead_configid, lead_config_name FROM lead_config");
    }

    public HashMap<String, Integer> getAllLeadsConfigDataByHash() {
        // name maps to id. Two configs with the same name keep one entry, holding the id read
        // last.
        return map(COL0, INT1, "SELECT lead_config_name, lead_configid FROM lead_config");
    }

    public long insertLeadActionData(final ArrayList<LeadActionBean> actions) {
        return inTransaction(db -> {
            // Actions are only appended. The result is the last new id, or 0 for an empty list.
            long lastId = 0;
            for (LeadActionBean bean : actions) {
                ContentValues cv = new ContentValues();
                put(cv, "lead_action_guid", bean.getLead_action_guid());
                put(cv, "lead_action_name", bean.getLead_action_name());
                put(cv, "lead_action_desc", bean.getLead_action_desc());
                cv.put("lead_action_type", bean.getLead_action_type());
                put(cv, "lead_action_value", bean.getLead_action_value());
                put(cv, "lead_action_created", bean.getLead_action_created());
                lastId = db.insert("lead_actions", null, cv);
            }
            return lastId;
        });
    }

    private static LeadActionBean leadAction(Cursor c) {
        LeadActionBean bean = new LeadActionBean();
        bean.setLead_action_guid(s(c, "lead_action_guid"));
        bean.setLead_action_name(s(c, "lead_action_name"));
        bean.setLead_action_desc(s(c, "lead_action_desc"));
        bean.setLead_action_type(i(c, "lead_action_type"));
        bean.setLead_action_value(s(c, "lead_action_value"));
        bean.setLead_action_created(s(c, "lead_action_created"));
        return bean;
    }

    public ArrayList<LeadActionBean> getAllLeadsActionsData(String leadGuid) {
        // One lead's actions, newest first, with id breaking ties in creation time.
        return list(GarvezoDatabaseHandler::leadAction,
                "SELECT * FROM lead_actions WHERE lead_action_guid=? ORDER BY CAST(lead_action_created AS INTEGER) DESC, id DESC", leadGuid);
    }

    public String getLAstLeadsActionsDate(String leadGuid) {
        // "0" when the lead has no action yet.
        return first(COL0, "0", "SELECT lead_action_created FROM lead_actions WHERE lead_action_guid=?"
                + " ORDER BY CAST(lead_action_created AS INTEGER) DESC LIMIT 1", leadGuid);
    }

    public int getCountActionsForTheDay(long startUnix, long endUnix) {
        // Both ends are inclusive and in seconds.
        return count("SELECT COUNT(*) FROM lead_actions WHERE CAST(lead_action_created AS INTEGER) BETWEEN ? AND ?",
                String.valueOf(startUnix), String.valueOf(endUnix));
    }

    /** The actions counted by getCountActionsForTheDay, latest first. */
    public ArrayList<LeadActionBean> getActionsForTheDay(long startUnix, long endUnix) {
        return list(GarvezoDatabaseHandler::leadAction, "SELECT * FROM lead_actions WHERE CAST(lead_action_created AS INTEGER)"
                + " BETWEEN ? AND ? ORDER BY CAST(lead_action_created AS INTEGER) DESC, id DESC",
                String.valueOf(startUnix), String.valueOf(endUnix));
    }

    // ---------------------------------------------------------------- pulse check

    private static PulseCheckCreatedQuestionBean pulseQuestion(Cursor c) {
        PulseCheckCreatedQuestionBean bean = new PulseCheckCreatedQuestionBean();
        bean.setGuid(s(c, "guid"));
        bean.setAssignedGroup(s(c, "assignedGroup"));
        bean.setQuestionTitle(s(c, "questionTitle"));
        bean.setQuestionType(s(c, "questionType"));
        bean.setCreatedDate(s(c, "createdDate"));
        return bean;
    }

    /**
     * Shared by the assigned and created tables, upserting by guid. upload_status is not written
     * here, so a new created question takes its default '1'.
     */
    private long insertPulseQuestions(final String table, final List<PulseCheckCreatedQuestionBean> questions) {
        return inTransaction(db -> {
            long written = 0;
            for (PulseCheckCreatedQuestionBean bean : questions) {
                ContentValues cv = new ContentValues();
                put(cv, "guid", bean.getGuid());
                put(cv, "assignedGroup", bean.getAssignedGroup());
                put(cv, "questionTitle", bean.getQuestionTitle());
                put(cv, "questionType", bean.getQuestionType());
                put(cv, "createdDate", bean.getCreatedDate());
                written += upsert(db, table, cv, "guid=?", bean.getGuid());
            }
            return written;
        });
    }

    public List<String> getPulseCheckAssignedQuestionGuids() {
        return list(COL0, "SELECT guid FROM pulse_assigned_questions");
    }

    public void insertPulseCheckAssignedQuestions(List<PulseCheckCreatedQuestionBean> questions, List<String> existingGuids) {
        insertPulseQuestions("pulse_assigned_questions", questions);
    }

    public List<String> getPulseCheckQuestionGuids() {
        return list(COL0, "SELECT guid FROM pulse_created_questions");
    }

    public void insertPulseCheckQuestionData(List<PulseCheckCreatedQuestionBean> questions, List<String> existingGuids) {
        insertPulseQuestions("pulse_created_questions", questions);
    }

    public List<PulseCheckCreatedQuestionBean> getPulseCheckAssignedQuestionList(String filter) {
        // "-1" means every group. Otherwise only questions assigned to that group, newest
        // createdDate first.
        if ("-1".equals(filter)) {
            return list(GarvezoDatabaseHandler::pulseQuestion, "SELECT * FROM pulse_assigned_questions ORDER BY createdDate DESC");
        }
        return list(GarvezoDatabaseHandler::pulseQuestion,
                "SELECT * FROM pulse_assigned_questions WHERE assignedGroup=? ORDER BY createdDate DESC", filter);
    }

    public List<PulseCheckCreatedQuestionBean> getPulseCheckQuestion(String uploaded) {
        // Created questions whose upload_status equals the given text.
        return list(GarvezoDatabaseHandler::pulseQuestion, "SELECT * FROM pulse_created_questions WHERE upload_status=?", uploaded);
    }

    public void updatePulseCheckQuestionData(String guid) {
        ContentValues cv = new ContentValues();
        cv.put("upload_status", "1");
        db().update("pulse_created_questions", cv, "guid=?", new String[]{guid});
    }

    public List<RespondQuestionBean> getPulseCheckUploadRespondDataToUploadToServer(String unused) {
        // Answers still waiting for upload, those with upload_status '0'.
        return list(c -> {
            RespondQuestionBean bean = new RespondQuestionBean();
            bean.setGuid(s(c, "guid"));
            bean.setSubmittedTime(s(c, "submittedTime"));
            bean.setAnsweredValue(s(c, "answeredValue"));
            return bean;
        }, "SELECT * FROM pulse_answers WHERE upload_status='0'");
    }

    public void updatePulseCheckUploadRespondDataStatus(final List<RespondQuestionBean> answers) {
        // Marks each answer uploaded, one update per guid, in one transaction.
        inTransaction(db -> {
            ContentValues cv = new ContentValues();
            cv.put("upload_status", "1");
            for (RespondQuestionBean bean : answers) {
                db.update("pulse_answers", cv, "guid=?", new String[]{bean.getGuid()});
            }
            return 0;
        });
    }

    public void insertPulseCheckResponseList(final List<PulseCheckResponseBean> responses) {
        inTransaction(db -> {
            for (PulseCheckResponseBean bean : responses) {
                ContentValues cv = new ContentValues();
                // guid and submissionId form the key and are NOT NULL, so nulls become "". A
                // repeated pair replaces the earlier row.
                cv.put("guid", bean.getGuid() == null ? "" : bean.getGuid());
                cv.put("submissionId", bean.getSubmissionId() == null ? "" : bean.getSubmissionId());
                put(cv, "submittedTime", bean.getSubmittedTime());
                put(cv, "answeredValue", bean.getAnsweredValue());
                db.insertWithOnConflict("pulse_response_list", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            return 0;
        });
    }

    public void insertPulseCheckResponseOverView(final List<PulseCheckResponseBean> overview) {
        // One overview row per guid, replaced on each save.
        inTransaction(db -> {
            for (PulseCheckResponseBean bean : overview) {
                ContentValues cv = new ContentValues();
                put(cv, "guid", bean.getGuid());
                put(cv, "totalResponded", bean.getTotalResponded());
                db.insertWithOnConflict("pulse_response_overview", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            return 0;
        });
    }

    // ---------------------------------------------------------------- user groups

    public ArrayList<UserGroupBean> getUserGroupData(int gid) {
        Row<UserGroupBean> row = c -> {
            UserGroupBean bean = new UserGroupBean();
            bean.setGid(i(c, "gid"));
            bean.setGroupName(s(c, "groupName"));
            bean.setGroupAdmin(i(c, "groupAdmin"));
            return bean;
        };
        // −1 lists every group by name. Any other gid returns at most that one group.
        if (gid == -1) {
            return list(row, "SELECT * FROM user_groups ORDER BY groupName COLLATE NOCASE");
        }
        return list(row, "SELECT * FROM user_groups WHERE gid=?", String.valueOf(gid));
    }

    public List<Integer> getExistingUserGroupGIDData() {
        return list(INT0, "SELECT gid FROM user_groups");
    }

    public void insertUserGroupData(final List<UserGroupBean> groups, List<Integer> existingGids) {
        // Replaces rows by gid. Groups missing from the list stay until deleteUserGroupData
        // removes them.
        inTransaction(db -> {
            for (UserGroupBean bean : groups) {
                ContentValues cv = new ContentValues();
                cv.put("gid", bean.getGid());
                put(cv, "groupName", bean.getGroupName());
                cv.put("groupAdmin", bean.getGroupAdmin());
                db.insertWithOnConflict("user_groups", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            return 0;
        });
    }

    public void deleteUserGroupData(String gid) {
        db().delete("user_groups", "gid=?", new String[]{gid});
    }

    // ---------------------------------------------------------------- leaderboard cache

    public String getLeaderboardData(String gid) {
        // "" when no leaderboard is cached for the gid.
        return first(COL0, "", "SELECT json FROM leaderboard WHERE gid=?", gid);
    }

    public void insertLeaderboardData(String gid, String json) {
        ContentValues cv = new ContentValues();
        cv.put("gid", gid);
        put(cv, "json", json);
        // One cached JSON per gid, replaced on each save.
        db().insertWithOnConflict("leaderboard", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
    }

    // ---------------------------------------------------------------- instant alerts

    public ArrayList<InstantAlertBean> getAllInstantAlerts(String firebaseId) {
        Row<InstantAlertBean> row = c -> {
            InstantAlertBean bean = new InstantAlertBean();
            bean.setAlertId(s(c, "alertId"));
            bean.setAid(s(c, "aid"));
            bean.setNid(s(c, "nid"));
            bean.setDiscussion_token(s(c, "discussion_token"));
            bean.setStatus(s(c, "status"));
            bean.setTitle(s(c, "title"));
            bean.setMuteStatus(s(c, "muteStatus"));
            bean.setException_time(s(c, "exception_time"));
            return bean;
        };
        // The filter is on discussion_token. Null or empty returns every alert in stored order.
        if (firebaseId == null || firebaseId.isEmpty()) {
            return list(row, "SELECT * FROM instant_alerts ORDER BY rowid");
        }
        return list(row, "SELECT * FROM instant_alerts WHERE discussion_token=? ORDER BY rowid", firebaseId);
    }

    public int insertAllInstantAlerts(final ArrayList<InstantAlertBean> alerts) {
        // muteStatus is not written, so an upsert keeps the stored mute setting and a new alert
        // starts at '0'.
        return (int) inTransaction(db -> {
            long written = 0;
            for (InstantAlertBean bean : alerts) {
                ContentValues cv = new ContentValues();
                put(cv, "alertId", bean.getAlertId());
                put(cv, "aid", bean.getAid());
                put(cv, "nid", bean.getNid());
                put(cv, "discussion_token", bean.getDiscussion_token());
                put(cv, "status", bean.getStatus());
                put(cv, "title", bean.getTitle());
                put(cv, "exception_time", bean.getException_time());
                written += upsert(db, "instant_alerts", cv, "alertId=?", bean.getAlertId());
            }
            return written;
        });
    }

    public void toggleMuteStatus(String alertId, String muteStatus) {
        ContentValues cv = new ContentValues();
        put(cv, "muteStatus", muteStatus);
        db().update("instant_alerts", cv, "alertId=?", new String[]{alertId});
    }

    /** Alert time may be stored in seconds or milliseconds; this SQL expression gives seconds. */
    private static final String ALERT_SECONDS = "(CASE WHEN CAST(time AS INTEGER)>100000000000"
            + " THEN CAST(time AS INTEGER)/1000 ELSE CAST(time AS INTEGER) END)";

    public int getResponseCount(String discussionToken) {
        // Counts today's non-reply messages of the feed: each time is brought to seconds and
        // compared with local midnight.
        return count("SELECT COUNT(*) FROM instant_alert_data WHERE firebaseId=? AND type<>'reply' AND " + ALERT_SECONDS + ">=CAST(? AS INTEGER)",
                discussionToken, startOfTodaySeconds());
    }

    public int getUnreadAlertCount(String discussionTokenOrFirebaseId) {
        // viewedTime '0' marks a message as unread, and updateInstantAlertViewed clears it.
        return count("SELECT COUNT(*) FROM instant_alert_data WHERE firebaseId=? AND viewedTime='0'", discussionTokenOrFirebaseId);
    }

    public ArrayList<String> getAllInstantAlertFirebaseIds() {
        // Distinct non-empty discussion tokens.
        return list(COL0, "SELECT DISTINCT discussion_token FROM instant_alerts WHERE discussion_token<>''");
    }

    public ArrayList<InstantAlertDataBean> getAllInstantAlertData(String firebaseId, String chatId) {
        Row<InstantAlertDataBean> row = c -> {
            InstantAlertDataBean bean = new InstantAlertDataBean();
            bean.setFirebaseId(s(c, "firebaseId"));
            bean.setChatId(s(c, "chatId"));
            bean.setMessage(s(c, "message"));
            bean.setTime(s(c, "time"));
            bean.setType(s(c, "type"));
            bean.setUid(s(c, "uid"));
            bean.setViewedTime(s(c, "viewedTime"));
            return bean;
        };
        // Without a chatId, the whole feed in time order, with rowid breaking ties. With one, at
        // most the single message under that key.
        if (chatId == null || chatId.isEmpty()) {
            return list(row, "SELECT * FROM instant_alert_data WHERE firebaseId=? ORDER BY " + ALERT_SECONDS + ", rowid", firebaseId);
        }
        return list(row, "SELECT * FROM instant_alert_data WHERE firebaseId=? AND chatId=?", firebaseId, chatId);
    }

    public void insertAllInstantAlertData(final ArrayList<InstantAlertDataBean> rows) {
        inTransaction(db -> {
            for (InstantAlertDataBean bean : rows) {
                ContentValues cv = new ContentValues();
                put(cv, "firebaseId", bean.getFirebaseId());
                put(cv, "chatId", bean.getChatId());
                put(cv, "message", bean.getMessage());
                put(cv, "time", bean.getTime());
                put(cv, "type", bean.getType());
                put(cv, "uid", bean.getUid());
                put(cv, "viewedTime", bean.getViewedTime());
                // Replaces by (firebaseId, chatId). A bean without viewedTime gives the row the
                // default '0'. REPLACE deletes the old row first, so this applies to a message
                // stored before as well.
                db.insertWithOnConflict("instant_alert_data", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
            }
            return 0;
        });
    }

    /** Marks the feed's unread alert messages read (viewedTime = now, ms). */
    public void updateInstantAlertViewed(String firebaseId) {
        ContentValues cv = new ContentValues();
        // Milliseconds here, unlike the second-based times used elsewhere in this class.
        cv.put("viewedTime", String.valueOf(System.currentTimeMillis()));
        db().update("instant_alert_data", cv, "firebaseId=? AND viewedTime='0'", new String[]{firebaseId});
    }

    // ---------------------------------------------------------------- notifications

    public void insertNotificationData(String nid, String whereCode, String message) {
        ContentValues cv = new ContentValues();
        put(cv, "nid", nid);
        put(cv, "where_code", whereCode);
        put(cv, "message", message);
        // received_time is in milliseconds, the unit getAllNotificationByTimestamp compares
        // against.
        cv.put("received_time", System.currentTimeMillis());
        db().insert("notifications", null, cv);
    }

    /** Notifications received after since (ms), newest first, each as nid, where_code, message and received_time. */
    public ArrayList<HashMap<String, String>> getAllNotificationByTimestamp(long since) {
        // received_time is an INTEGER column, so s reads it as its decimal text.
        return list(c -> {
            HashMap<String, String> row = new HashMap<>();
            row.put("nid", s(c, "nid"));
            row.put("where_code", s(c, "where_code"));
            row.put("message", s(c, "message"));
            row.put("received_time", s(c, "received_time"));
            return row;
        }, "SELECT * FROM notifications WHERE received_time>? ORDER BY received_time DESC", String.valueOf(since));
    }

    // ---------------------------------------------------------------- rewards

    /** Upserts rewards from the reward pull. */
    public long insertRewardsData(final List<RewardsDataBean> rewards) {
        // Upserts by id in one transaction and returns how many rows were written.
        return inTransaction(db -> {
            long written = 0;
            for (RewardsDataBean bean : rewards) {
                ContentValues cv = new ContentValues();
                put(cv, "id", bean.getId());
                put(cv, "title", bean.getTitle());
                put(cv, "points", bean.getPoints());
                put(cv, "created_time", bean.getCreated_time());
                written += upsert(db, "rewards", cv, "id=?", bean.getId());
            }
            return written;
        });
    }

    public int getRewardsCount(String sinceTime) {
        // Rewards created strictly after sinceTime seconds, so sinceTime "100" leaves out a reward
        // at 100.
        return count("SELECT COUNT(*) FROM rewards WHERE CAST(created_time AS INTEGER)>CAST(? AS INTEGER)", sinceTime);
    }

    public ArrayList<RewardsDataBean> getRewardsDataList(String unused) {
        // Newest first by numeric created_time.
        return list(c -> {
            RewardsDataBean bean = new RewardsDataBean();
            bean.setId(s(c, "id"));
            bean.setTitle(s(c, "title"));
            bean.setPoints(s(c, "points"));
            bean.setCreated_time(s(c, "created_time"));
            return bean;
        }, "SELECT * FROM rewards ORDER BY CAST(created_time AS INTEGER) DESC");
    }

    // ---------------------------------------------------------------- taxonomy terms

    /** Upserts taxonomy terms from the taxonomy pull. */
    public long insertTaxonomyTerms(final List<TaxonomyTermBean> terms) {
        // Upserts by tid in one transaction. A null pid keeps its default '0' on a new row.
        return inTransaction(db -> {
            long written = 0;
            for (TaxonomyTermBean bean : terms) {
                ContentValues cv = new ContentValues();
                put(cv, "tid", bean.getTid());
                put(cv, "vid", bean.getVid());
                put(cv, "voc_name", bean.getVoc_name());
                put(cv, "item_name", bean.getItem_name());
                put(cv, "pid", bean.getPid());
                written += upsert(db, "taxonomy_terms", cv, "tid=?", bean.getTid());
            }
            return written;
        });
    }
}
