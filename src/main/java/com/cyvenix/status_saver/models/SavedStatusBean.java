package com.cyvenix.status_saver.models;

/** A status file: where it is, its name and when it was last modified (Gson carries it between screens). */
public class SavedStatusBean {

    public String filePath;
    public String fileName;
    public Long lastModified;

    public SavedStatusBean(String filePath, String fileName, Long lastModified) {
        this.filePath = filePath;
        this.fileName = fileName;
        this.lastModified = lastModified;
    }
}
