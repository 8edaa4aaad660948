/*
 * Sends achievement unlocks and leaderboard scores that were stored offline, with one asynchronous
 * request for each stored item. Each callback reports to a synchronized counter method. When the
 * number of callbacks equals the size of the loaded list, that stored list is deleted and only the
 * failed items are saved again. upgrade starts the achievement pass and then the score pass. Both
 * sets of callbacks may arrive later on executor threads.
 */
package com.nornetia.gameplus.offline;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.impl.offline.AchievementOfflineSupport;
import com.nornetia.gameplus.api.impl.offline.OfflineSupport;
import com.nornetia.gameplus.api.impl.offline.RankingScoreOfflineSupport;
import com.nornetia.gameplus.api.impl.offline.RankingScoreOfflineSupport.ScoreRecord;
import com.nornetia.gameplus.network.RequestConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OfflineDataOperator {

	/**
	 * Loaded at the start of the achievement pass. Failure callbacks index into it by position, so
	 * it must stay unchanged until every callback has returned.
	 */
	private List offlineAchids = null;
	private List upgradeFailureAchids = new ArrayList();
	private List offlineScores = null;
	private List upgradeFailureScores = new ArrayList();
	/**
	 * Callbacks received so far, whether success or failure. The total is compared with the size
	 * of the loaded list to detect when the pass is finished.
	 */
	private int upgradeScoreCount = 0;
	private int upgradeAchievementCount = 0;
	private OfflineSupport achOffline = new AchievementOfflineSupport();
	private OfflineSupport scoreOffline = new RankingScoreOfflineSupport();
	private void achievementUpgrade(){
		offlineAchids = achOffline.load();
		if(null == offlineAchids || offlineAchids.size()==0 ){
			return;
		}else{
			// Iterates from the last index down to the first. count captures this index so the
			// failure callback can report which item failed.
			for(int i = offlineAchids.size()-1; i >= 0; i--){
					final int count = i ;
					String url = RequestConstant.unlockAchievement(GamePlus.getGameId(), offlineAchids.get(i).toString(), GamePlus.getUserId());
					GLRequestExecutor.doAsync(new GLRequest(url) {
						@Override
						protected void onSuccess(Map m) {
							doAchievementUpgrade(-1);
							
						}
						
						@Override
						protected void onFailure(Map m) {
							doAchievementUpgrade(count);
							
						}
					});
				}
			}
		}
	
	/**
	 * -1 means success and any other value is the index of a failed item. The method is
	 * synchronized because callbacks can run concurrently. Example: 3 items where index 1 fails.
	 * On the third callback the store is deleted and a list holding only item 1 is saved.
	 */
	synchronized final void doAchievementUpgrade(int count){
		upgradeAchievementCount++;
		if(count != -1){
			upgradeFailureAchids.add(offlineAchids.get(count));
		}
		if(upgradeAchievementCount == offlineAchids.size()){
			achOffline.delete();
			if(upgradeFailureAchids.size()>0){
				achOffline.save(upgradeFailureAchids);
			}
		}
	}
	
	
	synchronized final void doLeaderboardUpgrade(int count){
		upgradeScoreCount++;
		if(count != -1){
			upgradeFailureScores.add(offlineScores.get(count));
		}
		if(upgradeScoreCount == offlineScores.size()){
			scoreOffline.delete();
			if(upgradeFailureScores.size()>0){
				scoreOffline.save(upgradeFailureScores);
			}
		}
	}
	private void leaderboardUpgrade(){
		offlineScores = scoreOffline.load();
		if(null == offlineScores || offlineScores.size()==0 ){
			return;
		}else{
			for(int i = 0 ;i< offlineScores.size() ;i++){
				// Entries that are not ScoreRecord get no request.
				if(offlineScores.get(i) instanceof ScoreRecord){
					ScoreRecord sr = (ScoreRecord) offlineScores.get(i);
					final int count = i ;
					String url = RequestConstant.updateScore(GamePlus.getGameId(), sr.leaderboardId, GamePlus.getUserId(), sr.score);
					GLRequestExecutor.doAsync(new GLRequest(url) {
						@Override
						protected void onSuccess(Map m) {
							doLeaderboardUpgrade(-1);
						}
						@Override
						protected void onFailure(Map m) {
							doLeaderboardUpgrade(count);
						}
					});
					
				}
				
			}
		}
	} 
	
	public void upgrade(){
		achievementUpgrade();
		leaderboardUpgrade();
		
	}
}
