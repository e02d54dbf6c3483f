/*
 * Holds one row of the notes table managed by NewNotesDbHelper: id, note, number, image path and
 * selection flag, plus the table's SQL names and CREATE statement. A second set of accessor names
 * at the end reads and writes the same fields. Time and timestamp have setters but no fields, so
 * those values are not kept.
 */
package app.model;

public class NewNote  {
    public int id;
    public String note;
    public String number;
    public String imgPath;
    public Boolean selected;
    /**
     * Not final; changing it at run time changes the table every later query and CREATE uses.
     */
    public static String tableName= "notes";
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_IMG_PATH = "img_path";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String createTableSql = "CREATE TABLE "+tableName
            + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NOTE + " TEXT,"
            + COLUMN_NUMBER+" TEXT,"
            + COLUMN_TIME+" TEXT,"
            + COLUMN_IMG_PATH+" TEXT,"
            + COLUMN_TIMESTAMP+" DATETIME DEFAULT CURRENT_TIMESTAMP"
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
     * The body is empty, so time is not stored on this object.
     */
    public void setTime(String time) {
    }

    /**
     * The body is empty, so timestamp is not stored on this object.
     */
    public void setTimestamp(String timestamp) {
    }

    // Contact_Chat_Act's names for the same fields: name = note, message = number, sender = imgPath.
    public String getName() { return note; }
    public void setName(String name) { this.note = name; }
    public String getMessage() { return number; }
    public void setMessage(String message) { this.number = message; }
    public String getSender() { return imgPath; }
    public void setSender(String sender) { this.imgPath = sender; }
    /**
     * Writes the same boxed flag that getSelected returns.
     */
    public void setChecked(Boolean checked) { this.selected = checked; }
    /**
     * Delegates to setTimestamp, whose body is empty, so no value is kept.
     */
    public void setTimeStamp(String timeStamp) { setTimestamp(timeStamp); }
}
