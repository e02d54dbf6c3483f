/*
 * Opens the SQLite database notes_db and keeps Note rows in it, using the columns of
 * Note.createTableSql, including the iteration-time column. onCreate builds the table on first
 * open, and onUpgrade drops and rebuilds it, losing all rows, when DATABASE_VERSION rises. Callers
 * read with getAllNotes, change one row by id with updateNote or deleteNote, and either add a row
 * with insertNote or replace a contact's earlier row with saveNote. saveNote deletes rows by the
 * note column first and then hands over to insertNote.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.Note;

import java.util.ArrayList;
import java.util.List;

/**
 * Uses the same table name as the other helpers, but in its own database file, so the tables are
 * separate.
 */
public class NotesDbHelper extends SQLiteOpenHelper {

    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "notes_db";

    public NotesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /*
     * Updating a single note
     */
    public int updateNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // The id is not put into values, so the row keeps its primary key and only these five
        // columns change.
        values.put("note", note.getNote());
        values.put("number", note.getNumber());
        values.put("timestamp", note.getTimestamp());
        values.put("time",note.getTime());
        values.put(Note.COLUMN_TIME_4_ITERATION,note.getIterationTime());
       int id_to_update=note.getId();

        db.update(Note.tableName, values, "id="+note.getId(), null);

        // The result is the number of rows this second update changed: 1 when a row with the
        // note's id exists, otherwise 0.
        return db.update(Note.tableName, values, Note.COLUMN_ID + " = ?",
                new String[]{String.valueOf(id_to_update)});
    }

    /*
    * Deleting a note
    */
    public void deleteNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Deletes by primary key; an id matching no row leaves the table unchanged.
        db.delete(Note.tableName, Note.COLUMN_ID + " = ?",
                new String[]{String.valueOf(note.getId())});
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(Note.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + Note.tableName);
        onCreate(db);
    }

    /**
     * Getting all notes in descending order by timestamp
     * */
    public List<Note> getAllNotes() {
        List<Note> notes = new ArrayList<Note>();
        try {
            String selectQuery = "SELECT  * FROM " + Note.tableName
                    + " ORDER BY " + Note.COLUMN_TIMESTAMP + " DESC";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            if (c.moveToFirst()) {
                do {
                    Note note = new Note();
                    note.setId(c.getInt((c.getColumnIndex(Note.COLUMN_ID))));
                    note.setNote((c.getString(c.getColumnIndex(Note.COLUMN_NOTE))));
                    note.setNumber(c.getString(c.getColumnIndex(Note.COLUMN_NUMBER)));
                    // The time text is copied as stored, with no parsing or reformatting.
                    String fulldate=c.getString(c.getColumnIndex(Note.COLUMN_TIME));
                    note.setTime(fulldate);
                    String imgPathString=c.getString(c.getColumnIndex(Note.COLUMN_IMG_PATH));
                    note.setImgPath(imgPathString);
                    note.setTimestamp(c.getString(c.getColumnIndex(Note.COLUMN_TIMESTAMP)));
                    note.setIterationTime(c.getString(c.getColumnIndex(Note.COLUMN_TIME_4_ITERATION)));
                    // Every loaded note starts unselected, so a selection state from an earlier
                    // list does not carry over.
                    note.setSelected(false);
                    note.setFlag(false);
                    notes.add(note);

                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }
        catch (Exception e)
        {

        }
        // Exceptions during the read are swallowed, so the result may be partial or empty but is
        // never null.
        return notes;
    }

    /*
     * Saving a contact's newest note: the chat list keeps one row per name, so the older row of
     * that name is replaced.
     */
    public long saveNote(Note note) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(Note.tableName, Note.COLUMN_NOTE + " = ?", new String[]{note.getNote()});
        // Deleting by name before inserting means that if two earlier rows carry the name Ann,
        // both are removed and the returned id is that of the single new row. insertNote closes
        // the database this method opened.
        return insertNote(String.valueOf(note.getId()), note.getNote(), note.getNumber(), note.getTime(),
                note.getTimestamp(), note.getIterationTime(), note.getImgPath());
    }

    /*
    * Creating a note
    */
    public long insertNote(String id, String note, String number, String time, String timestamp, String time4iteration,String imgPath) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(Note.COLUMN_NOTE, note);
        values.put(Note.COLUMN_NUMBER, number);
        values.put(Note.COLUMN_TIME,time);
        // Putting timestamp explicitly overrides the CURRENT_TIMESTAMP default. A null value is
        // stored as NULL, not as the default, because the default only applies when the column is
        // left out.
        values.put(Note.COLUMN_TIMESTAMP,timestamp);
        values.put(Note.COLUMN_TIME_4_ITERATION,time4iteration);
        values.put(Note.COLUMN_IMG_PATH, imgPath);
        // Returns the new AUTOINCREMENT row id, or -1 if the insert failed; the id argument is not
        // written.
        long id2 = db.insert(Note.tableName, null, values);
        db.close(); // Closing database connection
        return id2;
    }
}
