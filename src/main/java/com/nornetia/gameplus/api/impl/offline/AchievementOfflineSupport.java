/*
 * Keeps a game's achievement list on disk so it survives while offline. The constructor fixes the
 * file as ach.list inside a per-game folder under the offline directory. save writes an int count,
 * then each element's toString as a serialized String, and load reads that layout back into a list
 * of Strings. Failures never throw out: load returns null and save returns false.
 */
package com.nornetia.gameplus.api.impl.offline;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.constant.GLConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AchievementOfflineSupport extends OfflineSupport {

    private File file = null;

    /**
     * The game id is read once here, so the path does not follow a later change of game id.
     */
    public AchievementOfflineSupport() {
        String gameId = GamePlus.getGameId();
        File gameFile = new File(GLConstants.ACHIEVEMENT_OFFLINE_DIR, gameId);
        this.file = new File(gameFile, "ach.list");
    }

    @Override
    public File getFilePath() {
        return this.file;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List load() {
        ObjectInputStream inputStream = null;
        List achievements = new ArrayList();
        try {
            inputStream = new ObjectInputStream(new FileInputStream(getFilePath()));
            int size = inputStream.readInt();
            for (int i = 0; i < size; i++) {
                String obj = inputStream.readObject().toString();
                achievements.add(obj);
            }
        } catch (FileNotFoundException e) {
            achievements = null;
        } catch (IOException e) {
            achievements = null;
        } catch (ClassNotFoundException e) {
            achievements = null;
        } catch (Exception e) {
            achievements = null;
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return achievements;
    }

    /**
     * 保存成就到文件.
     * 
     * @param achievements
     */
    @Override
    public boolean save(List achievements) {
        // Stays false when the parent folder can't be created, and nothing is written in that
        // case.
        boolean flag = false;
        if (createParentDir()) {
            ObjectOutputStream objStream = null;
            try {
                objStream = new ObjectOutputStream(new FileOutputStream(getFilePath()));
                // The count goes first because load uses it to know how many objects to read;
                // three entries write 3 and then three Strings.
                objStream.writeInt(achievements.size());
                for (int i = 0; i < achievements.size(); i++) {
                    objStream.writeObject(achievements.get(i).toString());
                }
                flag = true;
            } catch (FileNotFoundException e) {
                flag = false;
            } catch (IOException e) {
                flag = false;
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
