package com.nornetia.gameplus.api.impl.offline;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.constant.GLConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps scores as ScoreRecords in LEADERBOARD_OFFLINE_DIR/<gameId>/score.list.
 */
public class RankingScoreOfflineSupport extends OfflineSupport {

	public static class ScoreRecord implements Serializable {
		private static final long serialVersionUID = 1L;
		public String leaderboardId;
		public String score;
	}

	private File file = null;

	public RankingScoreOfflineSupport() {
		this.file = new File(new File(GLConstants.LEADERBOARD_OFFLINE_DIR, GamePlus.getGameId()), "score.list");
	}

	@Override
	public File getFilePath() {
		return this.file;
	}

	@Override
	public List load() {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(getFilePath()))) {
			return (List) in.readObject();
		} catch (Exception e) {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean save(List records) {
		if (!createParentDir()) {
			return false;
		}
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFilePath()))) {
			out.writeObject(new ArrayList(records));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
