/*
 * Carries one row of the notes table read and written by MessengerNotesDbHelper, with its id, note
 * text, number, image path and a selection flag. It also holds the table's SQL names and CREATE
 * statement. The table has time and timestamp columns, but the object keeps no field for them.
 */
package app.model;

public class NewMessengerNote {
    public int id;
    public String note;
    public String number;
    public String imgPath;
    /**
     * Boxed, so null until setSelected runs.
     */
    public Boolean selected;
    /**
     * The same name as in NewNote and Note; each helper uses it inside its own database file.
     */
    public static String tableName = "notes";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_IMG_PATH = "img_path";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String createTableSql = "CREATE TABLE " + tableName
            + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NOTE + " TEXT,"
            + COLUMN_NUMBER + " TEXT,"
            + COLUMN_TIME + " TEXT,"
            + COLUMN_IMG_PATH + " TEXT,"
            + COLUMN_TIMESTAMP + " DATETIME DEFAULT CURRENT_TIMESTAMP"
            + ")";

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public String getNumber() {
        return number;
    }

    public String getImgPath() {
        return imgPath;
    }

    public Boolean getSelected() {
        return selected;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setImgPath(String imgPath) {
        this.imgPath = imgPath;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    /**
     * There is no time field, so the value passed in is not kept.
     */
    public void setTime(String time) {
    }

    /**
     * There is no timestamp field, so the value passed in is not kept.
     */
    public void setTimestamp(String timestamp) {
    }
}
