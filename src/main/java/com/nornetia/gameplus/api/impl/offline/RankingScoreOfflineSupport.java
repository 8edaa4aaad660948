/*
 * Persists a list of ScoreRecord entries to one file per game with Java serialization: save writes
 * the element count, then each object, and load reads that count back and then that many objects.
 * Both go through getFilePath, and save first relies on the inherited createParentDir. Failures
 * are swallowed: load returns null and save returns false.
 */
package com.nornetia.gameplus.api.impl.offline;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.constant.GLConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps scores as ScoreRecords in LEADERBOARD_OFFLINE_DIR/<gameId>/score.list.
 */
public class RankingScoreOfflineSupport extends OfflineSupport {

    /**
     * Its fields are part of the stored format; the fixed serialVersionUID lets compatible class
     * changes still read older files.
     */
    public static class ScoreRecord implements Serializable {
        private static final long serialVersionUID = 1L;
        public String leaderboardId;
        public String score;
    }

    private File file = null;

    public RankingScoreOfflineSupport() {
        // The game id is read once, at construction, so this instance keeps that path even if the
        // registered game changes later.
        this.file = new File(new File(GLConstants.LEADERBOARD_OFFLINE_DIR, GamePlus.getGameId()), "score.list");
    }

    @Override
    public File getFilePath() {
        return this.file;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List load() {
        ObjectInputStream inputStream = null;
        // Starts empty, but any failure turns the result into null, so callers must tell null (no
        // readable file) from an empty list (a file holding zero records).
        List records = new ArrayList();
        try {
            inputStream = new ObjectInputStream(new FileInputStream(getFilePath()));
            // The leading int is the count save wrote; e.g. 3 means exactly three readObject calls
            // follow.
            int size = inputStream.readInt();
            for (int i = 0; i < size; i++) {
                records.add(inputStream.readObject());
            }
        } catch (Exception e) {
            // A failure midway discards the records already read, so no partial list is returned.
            records = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return records;
    }

    @Override
    public boolean save(List records) {
        boolean flag = false;
        // If the parent directories can't be made, save returns false without touching the file.
        if (createParentDir()) {
            ObjectOutputStream objStream = null;
            try {
                // FileOutputStream truncates an existing file, so each save replaces the whole
                // list rather than appending.
                objStream = new ObjectOutputStream(new FileOutputStream(getFilePath()));
                objStream.writeInt(records.size());
                for (int i = 0; i < records.size(); i++) {
                    objStream.writeObject(records.get(i));
                }
                // Set only after every object is written; a null list or a non-serializable
                // element throws into the catch, leaving false.
                flag = true;
            } catch (Exception e) {
                flag = false;
            } finally {
                if (objStream != null) {
                    try {
                        objStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        return flag;
    }
}
