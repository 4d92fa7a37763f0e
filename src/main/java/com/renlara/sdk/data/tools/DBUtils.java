/*
 * The local store of events waiting to go up: one row per event, its upload params as JSON.
 */
package com.renlara.sdk.data.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renlara.sdk.common.util.JsonUtils;
import com.renlara.sdk.data.RData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One shared helper over a single-table database at schema version 1; onUpgrade does nothing.
 */
public class DBUtils extends SQLiteOpenHelper {
    private static final String DB_NAME = "rdata_events.db";
    private static final String TABLE = "pending_event";
    private static DBUtils instance;

    /**
     * Built on the first call from RData's context, so RData.init must come first; synchronized so
     * concurrent first calls share one helper.
     */
    public static synchronized DBUtils getInstance() {
        if (instance == null) {
            instance = new DBUtils(RData.getDataInstance().getContext());
        }
        return instance;
    }

    private DBUtils(Context context) {
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT keeps deleted ids from being reused, so the id an upload callback later
        // deletes can't name a newer row.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertEvent(Map<String, Object> map) {
        ContentValues values = new ContentValues();
        // Stored as JSON text through JsonUtils; getEvents reads it back with JsonUtils.getMap.
        values.put("data", JsonUtils.toJson(map));
        getWritableDatabase().insert(TABLE, null, values);
    }

    /** The oldest stored events, at most limit of them, by row id. */
    public Map<Long, Map<String, Object>> getEvents(int limit) {
        Map<Long, Map<String, Object>> events = new LinkedHashMap<>();
        // Rows come in _id order under a LIMIT of limit, and the LinkedHashMap keeps that order:
        // with 120 rows and limit 50, the 50 lowest ids come back.
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"_id", "data"},
                null, null, null, null, "_id", String.valueOf(limit))) {
            while (cursor.moveToNext()) {
                events.put(cursor.getLong(0), JsonUtils.getMap(cursor.getString(1)));
            }
        }
        return events;
    }

    public void deleteEvent(long id) {
        // An id that is already gone deletes nothing.
        getWritableDatabase().delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
    }
}
