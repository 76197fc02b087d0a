/*
 * Stores packing-list tasks in one SQLite table of id, name and checked flag. The helper creates
 * the table on first open, and on a version change it drops and recreates the table, losing all
 * rows. Callers add rows one at a time, read them all back in id order, or clear the table.
 */
package fenvedex.tools.vacationcountdown;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The packing list's SQLite table: one row per task (id, name, checked).
 */
public class DatabaseHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "tasksManager";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_TASKS = "tasks";
    private static final String KEY_ID = "id";
    private static final String KEY_NAME = "name";
    private static final String KEY_CHECKED = "checked";

    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_TASKS + " (" + KEY_ID + " INTEGER PRIMARY KEY, "
                + KEY_NAME + " TEXT, " + KEY_CHECKED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade keeps no data; every stored task is lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
        onCreate(db);
    }

    public void addTask(VCTask task) {
        ContentValues values = new ContentValues();
        // id is the primary key, so inserting an existing id fails, and insert reports that by
        // returning -1 instead of throwing.
        values.put(KEY_ID, task.getId());
        values.put(KEY_NAME, task.getName());
        // VCTask keeps checked as an int, so 1 or 0 is stored.
        values.put(KEY_CHECKED, task.isChecked());
        getWritableDatabase().insert(TABLE_TASKS, null, values);
    }

    /**
     * All tasks in id order.
     */
    public List<VCTask> getAllTasks() {
        List<VCTask> tasks = new ArrayList<>();
        // Null columns selects every column, so indexes 0, 1 and 2 follow the CREATE order: id,
        // name, checked. try-with-resources closes the cursor.
        try (Cursor cursor = getReadableDatabase().query(TABLE_TASKS, null, null, null, null, null, KEY_ID)) {
            while (cursor.moveToNext()) {
                tasks.add(new VCTask(cursor.getInt(0), cursor.getString(1), cursor.getInt(2)));
            }
        }
        return tasks;
    }

    public void deleteAll() {
        getWritableDatabase().delete(TABLE_TASKS, null, null);
    }
}
