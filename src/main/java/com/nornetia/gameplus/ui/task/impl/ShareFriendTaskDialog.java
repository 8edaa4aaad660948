/*
 * Task dialog that sends a game mail to up to four friends. onCreate binds the views and fills the
 * background, foreground and bonus icon from the task, falling back to bundled drawables. It hides
 * the award row for a non-positive bonus, then starts FriendListRequest, whose reply reaches
 * FriendAvatarHandler through mHandler. doOk sends the push mail with the friendsId built there,
 * and onRefresh redraws images from the local cache.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.framework.ImageLoader;
import com.nornetia.gameplus.model.User;
import com.nornetia.gameplus.network.RequestConstant;
import com.wx.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ShareFriendTaskDialog extends BaseTaskDialog{
	
	/**
	 * Message code that FriendListRequest posts and FriendAvatarHandler matches.
	 */
	final static int GETFRIENDS = 1;
	
	private ImageView bgView;
	private ImageView fgView;
	/**
	 * Package-private so FriendAvatarHandler can write the nicknames directly.
	 */
	TextView friendNickName1;
	TextView friendNickName2;
	TextView friendNickName3;
	TextView friendNickName4;
	private ImageView iconView;
	
	private ImageButton closeButton;
	private TextView taskText;
	private TextView taskAward;
	private TextView taskAwardText;
	
	ImageView friendView1;
	ImageView friendView2;
	ImageView friendView3;
	ImageView friendView4;
	/**
	 * Holds User objects and is replaced by FriendListRequest on success; while it is empty, doOk
	 * returns false.
	 */
	List users = new ArrayList();
	/**
	 * 图片加载器
	 */
	private ImageLoader pictureLoader;
	private Activity act;
	/**
	 * Comma-separated ids of the shown friends, built by FriendAvatarHandler; it stays null until
	 * the friend list arrives.
	 */
	String friendsId;
	/**
	 * Created at field initialisation, so it exists before onCreate hands it to the image loader
	 * and before FriendListRequest posts to it.
	 */
	protected Handler mHandler = new FriendAvatarHandler(this);
	
	public ShareFriendTaskDialog(Activity activity) {
		super(activity);
		act = activity;
	}

	public ShareFriendTaskDialog(Activity activity, int theme) {
		super(activity, theme);
		act = activity;
	}
	
	private void checkBonus(int bonus){
		
		if(bonus <= 0){
			taskAward.setVisibility(View.GONE);
			taskAwardText.setVisibility(View.GONE);
			iconView.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void doCancel() {
		super.doCancel();
	}

	@Override
	public boolean doOk() {
		boolean result = true;
		// With no friends loaded there is nobody to mail, so nothing is sent and false is
		// returned.
		if(users.size() <= 0){
			result = false;
		}else {
			ArrayList bodyPair = new ArrayList(1);
			bodyPair.add(new BasicNameValuePair("content", act.getString(R.string.gl_recommendgamemailhint)));
			
			// The URL carries friendsId and the game id, and the body is the single "content" pair
			// taken from a string resource.
			GLRequest req = new SendPushMailRequest(this, RequestConstant.sendPushGameMail(friendsId, GamePlus.getGameId()), "post", bodyPair);
			// Runs asynchronously, so true is returned without waiting for the response.
			GLRequestExecutor.doAsync(req);
		}
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pictureLoader = new ImageLoader(mHandler);
		
		Drawable defaultIcon = this.imageLoader.loadDrawableFromWeb(0,
				currentTask.getBonus_icon());
		
		// The web load may return null, in which case the bundled money icon is used.
		if (defaultIcon == null)
			defaultIcon = act.getResources().getDrawable(R.drawable.gl_task_money);
		
		Drawable bgIcon = this.imageLoader.loadDrawableFromWeb(0,
				currentTask.getBg_pic());
		
		if (bgIcon == null)
			bgIcon = act.getResources().getDrawable(R.drawable.gl_task_detail_dialog_bg);
		
		String award = currentTask.getBonus();
		String task = currentTask.getTips();
		
		friendView1 = (ImageView)findViewById(R.id.friend_one);
		friendView2 = (ImageView)findViewById(R.id.friend_two);
		friendView3 = (ImageView)findViewById(R.id.friend_three);
		friendView4 = (ImageView)findViewById(R.id.friend_four);
		
		bgView = (ImageView)findViewById(R.id.bg_pic);
		bgView.setBackgroundDrawable(bgIcon);
		fgView = (ImageView)findViewById(R.id.fg_pic);
		Bitmap fgIcon = this.imageLoader.loadBitmapFromWeb(0,
				currentTask.getFg_pic());
		// findViewById returns null when the layout lacks the view, hence the check on fgView.
		if(fgIcon != null && fgView != null)
			fgView.setImageBitmap(fgIcon);
		closeButton = (ImageButton)findViewById(R.id.gl_btn_close);
		closeButton.setBackgroundResource(R.drawable.gl_task_close);
		
		iconView = (ImageView)findViewById(R.id.task_award_icon);
		iconView.setBackgroundDrawable(defaultIcon);
        
		taskText = (TextView)findViewById(R.id.task_text);
		taskAward = (TextView)findViewById(R.id.task_award);
		taskAwardText = (TextView)findViewById(R.id.task_award_text);
		
		friendNickName1 = (TextView) findViewById(R.id.friend_one_nickname);
		friendNickName2 = (TextView) findViewById(R.id.friend_two_nickname);
		friendNickName3 = (TextView) findViewById(R.id.friend_three_nickname);
		friendNickName4 = (TextView) findViewById(R.id.friend_four_nickname);
		
		if(task != null)
			taskText.setText(task);
		
		if(award != null){
			taskAward.setText(award);
			// Integer.valueOf throws NumberFormatException on non-numeric text; "0" or "-5" hides
			// the award text, label and icon, while "20" leaves them shown.
			int bonus = Integer.valueOf(award);
			if(bonus <= 0){
				taskAward.setVisibility(View.GONE);
				taskAwardText.setVisibility(View.GONE);
				iconView.setVisibility(View.GONE);
			}
		}
		
		// Runs last because the handler later writes into the friend views bound above.
		onPrepareData();
	}
	
	protected void onPrepareData() {
	    final GLRequest request = new FriendListRequest(this,
                RequestConstant.getFriendList());
	    GLRequestExecutor.doAsync(request);
    }

	@Override
	public void onRefresh() {
		// Reads only locally available images; a null result keeps the current image.
		Drawable defaultIcon = this.imageLoader.getDrawableFromLocal(0,
				currentTask.getBonus_icon());
		
		if (defaultIcon != null){
			iconView.setBackgroundDrawable(defaultIcon);
		}
		
		Drawable bgIcon = this.imageLoader.getDrawableFromLocal(0,
				currentTask.getBg_pic());
		
		if (bgIcon != null){
			bgView.setBackgroundDrawable(bgIcon);
		}
		
		Bitmap fgIcon = this.imageLoader.getBitmapFromLocal(0,
				currentTask.getFg_pic());
		
		if(fgIcon != null && fgView != null){
			fgView.setImageBitmap(fgIcon);
		}
		// Follows the same four-slot rule as FriendAvatarHandler, but friendsId is not rebuilt
		// here.
		if(users.size() > 0){
			for (int i = 0; i < users.size(); i++) {
				if(i == 4)
					break;
				User user = (User) users.get(i);
				
				Drawable icon = this.imageLoader.getDrawableFromLocal(1,
						user.getAvatar());
				switch (i) {
				case 0:
					if (icon != null)
						friendView1.setBackgroundDrawable(icon);
					friendNickName1.setText(user.getNickname());
					break;
				case 1:
					if (icon != null)
						friendView2.setBackgroundDrawable(icon);
					friendNickName2.setText(user.getNickname());
					break;
				case 2:
					if (icon != null)
						friendView3.setBackgroundDrawable(icon);
					friendNickName3.setText(user.getNickname());
					break;
				default:
					if (icon != null)
						friendView4.setBackgroundDrawable(icon);
					friendNickName4.setText(user.getNickname());
					break;
				}
			}
		}
	}

}
