/*
 * Holds one row of the notes table managed by NotesDbHelper, with its table name, column names and
 * two CREATE statements. createTableSql has the iteration-time column and createTableSql1 does
 * not. NotesDbHelper fills every field from a cursor, and compareTo orders notes by the text of
 * iterationTime. A second set of accessors at the end maps other names onto the same fields,
 * storing an image number as text in imgPath.
 */
package app.model;

public class Note implements Comparable<Note>{
    public int id;
    public String note;
    public String number;
    public String time;
    public String timestamp;
    public String iterationTime;
    public String imgPath;
    /**
     * Boxed; getAllNotes sets it to false, otherwise it is null until set.
     */
    public Boolean selected;

    public static String tableName= "notes";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_IMG_PATH = "img_path";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    /**
     * The SQL column is named with the constant's own identifier text, unlike the lowercase names
     * above.
     */
    public static final String COLUMN_TIME_4_ITERATION="COLUMN_TIME_4_ITERATION";

// Create table SQL query
    public static final String createTableSql = "CREATE TABLE "+tableName
            + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NOTE + " TEXT,"
            + COLUMN_NUMBER+" TEXT,"
            + COLUMN_TIME+" TEXT,"
            + COLUMN_IMG_PATH+" TEXT,"
            + COLUMN_TIME_4_ITERATION+" TEXT,"
            + COLUMN_TIMESTAMP+" DATETIME DEFAULT CURRENT_TIMESTAMP"
            + ")";

    /**
     * Omits the iteration-time column, so a table built from it has no place for iterationTime.
     */
    public static final String createTableSql1 = "CREATE TABLE "+tableName
            + "("
            + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
            + COLUMN_NOTE + " TEXT,"
            + COLUMN_NUMBER+" TEXT,"
            + COLUMN_TIME+" TEXT,"
            + COLUMN_IMG_PATH+" TEXT,"
            + COLUMN_TIMESTAMP+" DATETIME DEFAULT CURRENT_TIMESTAMP"
            + ")";

    /**
     * Plain lexicographic comparison: 2024-1-9 sorts after 2024-1-10 because 9 is above 1. A null
     * iterationTime on either side throws NullPointerException.
     */
    @Override
    public int compareTo(Note another) {
        String iterationTime1 =iterationTime;
        String iterationTime2 = another.iterationTime;
        return (iterationTime1.compareTo(iterationTime2));
    }

    // Constructor
    public Note()
    {

    }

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

    public String getTime() {
        return time;
    }

    public String getIterationTime() {
        return iterationTime;
    }

    public String getTimestamp() {
        return timestamp;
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

    public void setTime(String time) {
        this.time = time;
    }
    public void setIterationTime(String iterationTime) {
        this.iterationTime = iterationTime;
    }

    /**
     * The body is empty, so the flag passed in is not kept anywhere.
     */
    public void setFlag(Boolean b) {
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    // Contact_Chat_Act's names for the same fields: name = note, message = number, date = timestamp,
    // image date = iterationTime; the image number is kept in imgPath as text.
    public String getName() { return note; }
    public void setName(String name) { this.note = name; }
    public void setMessage(String message) { this.number = message; }
    /**
     * Text 7 gives 7 and null gives 0. Text that is not a whole number, such as a file path, makes
     * Integer.parseInt throw NumberFormatException.
     */
    public int getImage() { return imgPath == null ? 0 : Integer.parseInt(imgPath); }
    /**
     * Stores the number as decimal text, so setImage(42) followed by getImage() returns 42.
     */
    public void setImage(int image) { this.imgPath = String.valueOf(image); }
    /**
     * Sets the same field that NotesDbHelper writes explicitly into the timestamp column.
     */
    public void setDate(String date) { this.timestamp = date; }
    public void setImageDate(String imageDate) { this.iterationTime = imageDate; }
}
