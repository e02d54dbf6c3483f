/*
 * Opens the SQLite database notes_db_new and stores NewNote rows in the table that NewNote's
 * CREATE statement describes. SQLiteOpenHelper runs onCreate on first open, and runs onUpgrade
 * when DATABASE_VERSION rises, which drops and rebuilds the table and empties it. Each public
 * method opens the writable database, performs a single delete, insert or full read, then closes
 * it. getAllNotes differs from the other readers in that it turns any failure into a shorter or
 * empty list instead of an exception.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.NewNote;

import java.util.ArrayList;
import java.util.List;

public class NewNotesDbHelper extends SQLiteOpenHelper {
    /**
     * Any increase triggers onUpgrade, which deletes all rows by dropping the table.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "notes_db_new";

    public NewNotesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
    * Deleting a note
    */
    public void deleteNote(NewNote note)
    {

            SQLiteDatabase db = this.getWritableDatabase();
            // Deletes by primary key; a note whose id matches no row leaves the table unchanged.
            db.delete(NewNote.tableName, NewNote.COLUMN_ID + " = ?",
                    new String[]{String.valueOf(note.getId())});
            db.close();

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NewNote.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + NewNote.tableName);
        // Create tables again
        onCreate(db);
    }

    /**
     * Getting all notes in descending order by timestamp
     * */
    public List<NewNote> getAllNotes() {
        List<NewNote> notes = new ArrayList<NewNote>();
        try {
            // Select All Query
            String selectQuery = "SELECT  * FROM " + NewNote.tableName
                    + " ORDER BY " + NewNote.COLUMN_TIMESTAMP + " DESC";
            SQLiteDatabase db = this.getWritableDatabase();
            // Ordering by the timestamp column, which defaults to the insert time as sortable
            // text, puts the newest notes first.
            Cursor c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    NewNote note = new NewNote();
                    // Each field is located by column name, so adding or reordering columns in
                    // createTableSql does not break this mapping.
                    note.setId(c.getInt((c.getColumnIndex(NewNote.COLUMN_ID))));
                    note.setNote((c.getString(c.getColumnIndex(NewNote.COLUMN_NOTE))));
                    note.setNumber(c.getString(c.getColumnIndex(NewNote.COLUMN_NUMBER)));
                    note.setTime(c.getString(c.getColumnIndex(NewNote.COLUMN_TIME)));
                    String imgPathString=c.getString(c.getColumnIndex(NewNote.COLUMN_IMG_PATH));
                    note.setImgPath(imgPathString);
                    note.setTimestamp(c.getString(c.getColumnIndex(NewNote.COLUMN_TIMESTAMP)));

                    notes.add(note);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }
        catch (Exception e)
        {

        }
        // Any exception in the block above is caught and ignored, so callers get whatever notes
        // were added before the failure, possibly an empty list, never null.
        return notes;
    }

    /*
      * Creating a note
      */
    public long insertNote(String id, String note, String number, String time,String imgPath)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(NewNote.COLUMN_NOTE, note);
        values.put(NewNote.COLUMN_NUMBER, number);
        values.put(NewNote.COLUMN_TIME,time);
        values.put(NewNote.COLUMN_IMG_PATH, imgPath);
        // Only the four values above are written; the row id comes from AUTOINCREMENT and the
        // timestamp from its CURRENT_TIMESTAMP default. The returned value is the new row id, or
        // -1 on failure.
        long id2 = db.insert(NewNote.tableName, null, values);
        db.close();
        return id2;
    }
}
