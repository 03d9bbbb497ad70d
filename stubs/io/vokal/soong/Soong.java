// Stand-in for the Soong ORM's Soong (SQLiteOpenHelper): one table per registered Model class (its fields as columns); clearDB empties them.
package io.vokal.soong;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import io.vokal.soong.annotation.Unique;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Soong extends SQLiteOpenHelper {
    public static Map<Class<?>, String> TABLE_MAP = new ConcurrentHashMap<>();

    public Soong(Context context, String dbName, int version) {
        super(context, dbName, null, version);
    }

    static void register(Class<?> modelClass) {
        if (!TABLE_MAP.containsKey(modelClass)) {
            TABLE_MAP.put(modelClass, modelClass.getSimpleName());
        }
    }

    @Override
    public synchronized SQLiteDatabase getWritableDatabase() {
        SQLiteDatabase db = super.getWritableDatabase();
        createTables(db);
        return db;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        List<String> tables = new ArrayList<>();
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", null);
        try {
            while (c.moveToNext()) {
                tables.add(c.getString(0));
            }
        } finally {
            c.close();
        }
        for (String table : tables) {
            db.execSQL("DROP TABLE IF EXISTS \"" + table + "\"");
        }
        createTables(db);
    }

    public void clearDB() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (String table : TABLE_MAP.values()) {
                db.delete("\"" + table + "\"", null, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static void createTables(SQLiteDatabase db) {
        for (Map.Entry<Class<?>, String> entry : TABLE_MAP.entrySet()) {
            db.execSQL(createTableSql(entry.getKey(), entry.getValue()));
        }
    }

    private static String createTableSql(Class<?> modelClass, String table) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table)
                .append("\" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : modelClass.getDeclaredFields()) {
            int mod = field.getModifiers();
            if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()) {
                continue;
            }
            sql.append(", \"").append(field.getName()).append('"');
            if (field.isAnnotationPresent(Unique.class)) {
                sql.append(" UNIQUE");
            }
        }
        Unique unique = modelClass.getAnnotation(Unique.class);
        if (unique != null && unique.columns().length > 0) {
            sql.append(", UNIQUE(\"").append(TextUtils.join("\", \"", unique.columns())).append("\")");
        }
        return sql.append(')').toString();
    }
}
