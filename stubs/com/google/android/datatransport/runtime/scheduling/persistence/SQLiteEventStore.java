package com.google.android.datatransport.runtime.scheduling.persistence;

import android.database.sqlite.SQLiteOpenHelper;

/** Stand-in for the transport runtime's event store, its public name for the store f. */
public class SQLiteEventStore extends f {
    public SQLiteEventStore(SQLiteOpenHelper helper, a config) {
        super(helper, config);
    }
}
