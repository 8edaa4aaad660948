/*
 * Base for offline caches kept in one file. Subclasses supply the file path and the load and save
 * format, and this class creates the parent folder and deletes the file.
 */
package com.nornetia.gameplus.api.impl.offline;

import java.io.File;
import java.util.List;

public abstract class OfflineSupport {
    public abstract File getFilePath();

    /**
     * Returns true if the folder already exists, otherwise whether mkdirs succeeded.
     */
    public boolean createParentDir() {
        File localFile = getFilePath();
        if (!localFile.getParentFile().exists()) {
            return localFile.getParentFile().mkdirs();
        }
        return true;
    }

    /**
     * A missing file counts as deleted and returns true.
     */
    public boolean delete() {
        File localFile = getFilePath();
        if (localFile.exists()) {
            return localFile.delete();
        }
        return true;
    }

    public abstract List load();

    /**
     * &#x4fdd;&#x5b58;
     * 
     * @param data
     */
    public abstract boolean save(List data);
}
