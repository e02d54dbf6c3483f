/*
 * Mutable holder with two sets of accessor names over the same four fields: number, text, noteId
 * and starred under one set, and name, path, size and selected under the other. Writing through
 * either name changes what the other returns; for example, setSize(2048) makes getNoteId() return
 * 2048.
 */
package app.model;

public class NoteDraft {
    public String number;
    public String text;
    /**
     * A long, so byte sizes above the int range fit when used through setSize.
     */
    public long noteId;
    /**
     * Boxed, so getStarred and isSelected return null until a value is set.
     */
    public Boolean starred;

    public String getNumber() {
        return number;
    }

    public String getText() {
        return text;
    }

    public long getNoteId() {
        return noteId;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setNoteId(long noteId) {
        this.noteId = noteId;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    // File lists use these names for the same fields: name, path or document URI, byte size, selected.
    public String getName() { return number; }
    public void setName(String name) { this.number = name; }
    public String getPath() { return text; }
    public void setPath(String path) { this.text = path; }
    public long getSize() { return noteId; }
    public void setSize(long size) { this.noteId = size; }
    public Boolean isSelected() { return starred; }
    public void setSelected(Boolean selected) { this.starred = selected; }
}
