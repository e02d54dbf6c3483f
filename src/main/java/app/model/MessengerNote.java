/*
 * Describes one messenger note and the SQLite table notes_messenger that holds such notes: public
 * fields for each column, the column names, and two CREATE statements. createTableSql includes the
 * iteration-time column and createTableSql1 omits it. Notes sort by comparing their iterationTime
 * strings as text, so lists of them can be ordered with Collections.sort.
 */
package app.model;

public class MessengerNote implements Comparable<MessengerNote> {
    public int id;
    public String note;
    public String number;
    public String time;
    public String timestamp;
    public String iterationTime;
    public String imgPath;
    /**
     * Boxed, so it stays null until setSelected is called.
     */
    public Boolean selected;

    /**
     * Not final, so a reassignment changes the name every later query built from it uses.
     */
    public static String tableName= "notes_messenger";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_NUMBER = "number";
    public static final String COLUMN_IMG_PATH = "img_path";
    public static final String COLUMN_TIME = "time";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    /**
     * Unlike the other column names, this SQL column is named with the constant's own identifier
     * text.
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
     * Same table as createTableSql but without the iteration-time column, so a table built from it
     * has nowhere to store iterationTime.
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
     * Compares iterationTime as plain text, character by character: 10:05 sorts before 9:30
     * because 1 is below 9. A null iterationTime on either note throws NullPointerException.
     */
    @Override
    public int compareTo(MessengerNote another) {
        String iterationTime1 =iterationTime;
        String iterationTime2 = another.iterationTime;
        return (iterationTime1.compareTo(iterationTime2));
    }

    // Constructor
    public MessengerNote() {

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

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
