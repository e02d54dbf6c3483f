package app.model;

/**
 * Plain holder for a draft. The starred field is a boxed Boolean, so it may be null as well as
 * true or false.
 */
public class NoteDraft {
    public String number;
    public String text;
    public long noteId;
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
}
