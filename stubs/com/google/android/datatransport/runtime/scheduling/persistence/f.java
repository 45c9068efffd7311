package com.google.android.datatransport.runtime.scheduling.persistence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stand-in for the transport runtime's obfuscated SQLite event store, over the tables
 * events(_id, backend_name, priority, transport_name, payload), event_metadata(event_id, name, value)
 * and log_event_dropped(log_source, reason, events_dropped_count).
 */
public class f {
    public static final String SCHEMA = "CREATE TABLE events (_id INTEGER PRIMARY KEY, backend_name TEXT NOT NULL, priority INTEGER NOT NULL, transport_name TEXT, payload BLOB);"
            + "CREATE TABLE event_metadata (_id INTEGER PRIMARY KEY, event_id INTEGER NOT NULL, name TEXT NOT NULL, value TEXT NOT NULL);"
            + "CREATE TABLE log_event_dropped (log_source TEXT NOT NULL, reason INTEGER NOT NULL, events_dropped_count INTEGER NOT NULL, PRIMARY KEY (log_source, reason))";

    private final SQLiteOpenHelper helper;
    public final a d;

    public f(SQLiteOpenHelper helper, a config) {
        this.helper = helper;
        this.d = config;
    }

    public SQLiteDatabase c() {
        return helper.getWritableDatabase();
    }

    /** Up to limit events of the context's backend and priority, oldest first. */
    public ArrayList t(SQLiteDatabase database, com.google.android.datatransport.runtime.i context, int limit) {
        ArrayList<b> events = new ArrayList<>();
        // The query ignores the context's extras; the library's store matches events through a
        // stored transport context that includes them.
        Cursor cursor = database.query("events", new String[]{"_id", "transport_name", "payload"}, "backend_name = ? AND priority = ?",
                new String[]{context.a, String.valueOf(context.c.ordinal())}, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                // Loaded events get empty metadata here, whereas the library's store also reads
                // each event's event_metadata rows.
                events.add(new b(cursor.getLong(0), context, new com.google.android.datatransport.runtime.h(cursor.getString(1), cursor.getBlob(2), new java.util.HashMap<>())));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    /** The ids as an SQL list, for example "(1,3)". */
    public static String w(Iterable ids) {
        StringBuilder sb = new StringBuilder("(");
        for (Object id : ids) {
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(((Number) id).longValue());
        }
        return sb.append(')').toString();
    }

    /** Adds count to the events dropped for the reason from the log source. */
    public void u(long count, com.google.android.datatransport.runtime.firebase.transport.c reason, String logSource) {
        // This stub updates and inserts without a transaction, unlike the library, which does the
        // whole count update in one.
        SQLiteDatabase database = c();
        String[] args = {logSource, String.valueOf(reason.a)};
        database.execSQL("UPDATE log_event_dropped SET events_dropped_count = events_dropped_count + ? WHERE log_source = ? AND reason = ?",
                new Object[]{count, logSource, reason.a});
        Cursor cursor = database.rawQuery("SELECT 1 FROM log_event_dropped WHERE log_source = ? AND reason = ?", args);
        try {
            if (!cursor.moveToNext()) {
                ContentValues values = new ContentValues();
                values.put("log_source", logSource);
                values.put("reason", reason.a);
                values.put("events_dropped_count", count);
                database.insert("log_event_dropped", null, values);
            }
        } finally {
            cursor.close();
        }
    }
}
