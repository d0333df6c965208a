package com.belrorio.notificationfwpro.model;

/**
 * One row of the emails table: a queued email. Error 0 means pending, -1 that the server refused
 * it.
 */
public class Email {

    private long _id;
    private String email;
    private String subject;
    private String text;
    private int error;
    private long timestamp;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
