package com.belrorio.notificationfwpro.model;

/**
 * One row of the templates table (or of the packages table, through PackageDAO): an installed
 * app and whether its notifications are forwarded (status 1) or not (status 0).
 */
public class Template {

    private long _id;
    private String package_name;
    private int status;
    private int index;
    private int notification;

    public long get_id() {
        return _id;
    }

    public void set_id(long _id) {
        this._id = _id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }
}
