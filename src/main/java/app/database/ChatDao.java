package app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import app.model.MessengerNote;

import java.util.ArrayList;
import java.util.List;

/**
 * The Messenger chat list: one row per contact in "notes_messenger" of the "notes_db_messenger"
 * file. note holds the contact name and number the last message.
 */
public class ChatDao extends SQLiteOpenHelper {

    /**
     * Any change to this number makes onUpgrade drop the table and recreate it empty, so every
     * stored chat is lost rather than migrated.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String DATABASE_NAME = "notes_db_messenger";

    public ChatDao(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(MessengerNote.createTableSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + MessengerNote.tableName);
        onCreate(db);
    }

    /**
     * All chats, newest timestamp first, each unselected.
     */
    public List<MessengerNote> getChats() {
        List<MessengerNote> chats = new ArrayList<MessengerNote>();
        try {
            String selectQuery = "SELECT  * FROM " + MessengerNote.tableName
                    + " ORDER BY " + MessengerNote.COLUMN_TIMESTAMP + " DESC";

            SQLiteDatabase db = this.getWritableDatabase();
            Cursor c = db.rawQuery(selectQuery, null);

            // An empty table leaves moveToFirst false, and the method returns an empty list.
            if (c.moveToFirst()) {
                do {
                    MessengerNote chat = new MessengerNote();
                    chat.setId(c.getInt(c.getColumnIndex(MessengerNote.COLUMN_ID)));
                    chat.setNote(c.getString(c.getColumnIndex(MessengerNote.COLUMN_NOTE)));
                    chat.setNumber(c.getString(c.getColumnIndex(MessengerNote.COLUMN_NUMBER)));
                    chat.setTime(c.getString(c.getColumnIndex(MessengerNote.COLUMN_TIME)));
                    chat.setImgPath(c.getString(c.getColumnIndex(MessengerNote.COLUMN_IMG_PATH)));
                    chat.setTimestamp(c.getString(c.getColumnIndex(MessengerNote.COLUMN_TIMESTAMP)));
                    chat.setIterationTime(c.getString(c.getColumnIndex(MessengerNote.COLUMN_TIME_4_ITERATION)));
                    chat.setSelected(false);
                    chats.add(chat);
                } while (c.moveToNext());
            }
            c.close();
            db.close();
        }
        catch (Exception e)
        {

        }
        return chats;
    }

    /**
     * Replaces the contact's row, so the list keeps one row per contact. Returns the new row id.
     */
    public long saveChat(MessengerNote note) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows match on the note text alone, so two contacts with the same name share a single
        // row. Because the row is deleted and inserted again, a saved chat always gets a new row
        // id.
        db.delete(MessengerNote.tableName, MessengerNote.COLUMN_NOTE + " = ?",
                new String[]{note.getNote()});

        ContentValues values = new ContentValues();
        values.put(MessengerNote.COLUMN_NOTE, note.getNote());
        values.put(MessengerNote.COLUMN_NUMBER, note.getNumber());
        values.put(MessengerNote.COLUMN_TIME, note.getTime());
        values.put(MessengerNote.COLUMN_IMG_PATH, note.getImgPath());
        values.put(MessengerNote.COLUMN_TIME_4_ITERATION, note.getIterationTime());
        // Without a timestamp the column default (CURRENT_TIMESTAMP) applies.
        if (note.getTimestamp() != null) {
            values.put(MessengerNote.COLUMN_TIMESTAMP, note.getTimestamp());
        }
        // insert returns -1 on failure. By then the old row for this contact has already been
        // deleted.
        long id = db.insert(MessengerNote.tableName, null, values);
        db.close();
        return id;
    }
}
