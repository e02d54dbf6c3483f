/*
 * Opens the SQLite database notes_db_messenger_new and keeps NewMessengerNote rows in it, using
 * the table name, columns and CREATE statement that NewMessengerNote defines. SQLiteOpenHelper
 * calls onCreate when the database file is first made. It calls onUpgrade when DATABASE_VERSION
 * rises, and onUpgrade drops the table with all its rows before recreating it. Each public method
 * opens the writable database, does one query or change, and closes it again, so no connection is
 * held between calls.
 */
package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.NewMessengerNote;

import java.util.ArrayList;
import java.util.List;

public class MessengerNotesDbHelper extends SQLiteOpenHelper {
    /**
     * Raising this value makes SQLiteOpenHelper run onUpgrade on the next open, which discards
     * every stored note.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "notes_db_messenger_new";

    public MessengerNotesDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public void deleteNote(NewMessengerNote note) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Matches on the primary key only; if no row has that id, nothing is deleted and no error
        // is raised.
        db.delete(NewMessengerNote.tableName, NewMessengerNote.COLUMN_ID + " = ?",
                new String[]{String.valueOf(note.getId())});
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(NewMessengerNote.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + NewMessengerNote.tableName);
        // Create tables again
        onCreate(db);
    }

    /**
     * Getting all notes in descending order by timestamp
     * */
    public List<NewMessengerNote> getAllNotes() {
        List<NewMessengerNote> notes = new ArrayList<NewMessengerNote>();

        // Select All Query
        String selectQuery = "SELECT  * FROM " + NewMessengerNote.tableName
                + " ORDER BY " + NewMessengerNote.COLUMN_TIMESTAMP + " DESC";
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows come newest first because the timestamp column defaults to CURRENT_TIMESTAMP, text
        // in YYYY-MM-DD HH:MM:SS form, so text order matches time order.
        Cursor c = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (c.moveToFirst()) {
            do {
                NewMessengerNote note = new NewMessengerNote();
                // Columns are looked up by name, so the column order in the CREATE statement does
                // not matter here.
                note.setId(c.getInt((c.getColumnIndex(NewMessengerNote.COLUMN_ID))));
                note.setNote((c.getString(c.getColumnIndex(NewMessengerNote.COLUMN_NOTE))));
                note.setNumber(c.getString(c.getColumnIndex(NewMessengerNote.COLUMN_NUMBER)));
                note.setTime(c.getString(c.getColumnIndex(NewMessengerNote.COLUMN_TIME)));
                String imgPathString=c.getString(c.getColumnIndex(NewMessengerNote.COLUMN_IMG_PATH));
                note.setImgPath(imgPathString);
                note.setTimestamp(c.getString(c.getColumnIndex(NewMessengerNote.COLUMN_TIMESTAMP)));

                notes.add(note);
            } while (c.moveToNext());
        }
        c.close();
        db.close();
        // return notes list
        return notes;
    }

    /*
      * Creating a note
    */
    public long insertNote(String id, String note, String number, String time,String imgPath) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(NewMessengerNote.COLUMN_NOTE, note);
        values.put(NewMessengerNote.COLUMN_NUMBER, number);
        values.put(NewMessengerNote.COLUMN_TIME,time);
        values.put(NewMessengerNote.COLUMN_IMG_PATH, imgPath);
        // The id argument is not put into values; the AUTOINCREMENT column assigns the row id and
        // the timestamp default fills in the time of insert. insert returns that new id, or -1 if
        // the row could not be written.
        long id2 = db.insert(NewMessengerNote.tableName, null, values);
        db.close(); // Closing database connection
        return id2;
    }
}
