/*
 * Task dialog that suggests up to four other users to befriend and sends them friend requests on
 * confirm. onCreate binds the views and shows the task's background, foreground, bonus icon, tips
 * and award. It then calls onPrepareData, which fetches a stranger list asynchronously and posts
 * GETFRIENDS to mHandler to fill the four avatar and nickname slots. onRefresh redraws the same
 * images and slots from the local image cache.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.framework.ImageLoader;
import com.nornetia.gameplus.model.User;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddFriendTaskDialog extends BaseTaskDialog {

	private Activity act;
	private ImageView iconView;
	private ImageView bgView;
	private ImageView fgView;
	private ImageButton closeButton;
	private TextView taskAward;
	private TextView taskAwardText;
	private TextView taskText;
	
	/**
	 * Replaced as a whole by the response in onPrepareData; until then it is empty, which makes
	 * doOk show a toast instead of sending requests.
	 */
	List users = new ArrayList();
	/**
	 * The no-argument Handler is bound to the thread that creates the dialog, so the network
	 * callback hands view updates to it by message instead of touching the views itself.
	 */
	protected Handler mHandler =  new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case GETFRIENDS:
                if(users.size()>0){
                    for(int i=0;i<users.size();i++){
                        // Only four slots exist, so users past index 3 are ignored, and the
                        // default case serves index 3 alone.
                        if(i==4) break;
                        User user = (User)users.get(i);
                        Drawable drawable = imageLoader.loadDrawableFromWeb(1,user.getAvatar());
                        switch(i){
                        case 0:
                        	if(drawable != null)
                        		friendView1.setBackgroundDrawable(drawable);
                            friendNickName1.setText(user.getNickname());
                            // friendsId is rebuilt comma-separated in slot order; with user ids 7,
                            // 9 and 12 it ends as 7,9,12.
                            friendsId = user.getUserid();
                            break;
                        case 1:
                        	if(drawable != null)
                        		friendView2.setBackgroundDrawable(drawable);
                            friendNickName2.setText(user.getNickname());
                            friendsId += "," + user.getUserid();
                            break;
                        case 2:
                        	if(drawable != null)
                        		friendView3.setBackgroundDrawable(drawable);
                            friendNickName3.setText(user.getNickname());
                            friendsId += "," + user.getUserid();
                            break;
                        default:
                        	if(drawable != null)
                        		friendView4.setBackgroundDrawable(drawable);
                            friendNickName4.setText(user.getNickname());
                            friendsId += "," + user.getUserid();
                            break;
                        }
                    }
                }                	
                break;
            default:break;
            }
                        
        }
    };
    
  	/**
  	 * Filled only by the GETFRIENDS handler; onRefresh leaves it unchanged.
  	 */
  	String friendsId;
	private ImageLoader mageLoader;
	
	ImageView friendView1;
	ImageView friendView2;
	ImageView friendView3;
	ImageView friendView4;
	TextView  friendNickName1;
	TextView  friendNickName2;
	TextView  friendNickName3;
	TextView  friendNickName4;
	
	private static final int GETFRIENDS = 1;
	
	public AddFriendTaskDialog(Activity act) {
		super(act);
		this.act = act;
	}

	public AddFriendTaskDialog(Activity act, int theme) {
		super(act, theme);
		this.act = act;
	}
	

	/**
	 * Hides the award amount, its label and the bonus icon when the award is zero or less, the
	 * same rule onCreate applies inline.
	 */
	private void checkBonus(int award) {
		if (award <= 0) {
			this.taskAward.setVisibility(View.GONE);
			this.taskAwardText.setVisibility(View.GONE);
			this.iconView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void doCancel() {
		super.doCancel();
	}
	

	@SuppressWarnings("unchecked")
    @Override
	public boolean doOk() {
	    // Returns true only when at least one suggested user exists and requests were issued.
	    // Request outcomes are not awaited, so true does not mean that any request succeeded.
	    boolean result = false;
	    if(users.size()<=0){
	        ToastUtil.showMessage(act, R.string.gl_add_friends);
	    }else{
	       for(int i=0;i<users.size();i++){
	            if(i==4) break;
                String userId = ((User)users.get(i)).getUserid();
		        
		        GLRequestExecutor.doAsync(new GLRequest(RequestConstant.addFriend(userId)) {
		            // Both outcomes are ignored, so the user gets no feedback for each request.
		            protected void onFailure(Map rb) {
		            }
		            
		            protected void onSuccess(Map rb) {
		            }
		        });
            }
	       result = true;
	    }
	    
		return result;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mageLoader = new ImageLoader(mHandler);
		// If the web loader returns null, the icon falls back to the bundled gl_task_money
		// drawable.
		Drawable bonusIcon = imageLoader.loadDrawableFromWeb(0,
				currentTask.getBonus_icon());

		if (bonusIcon == null) {
			bonusIcon = act.getResources().getDrawable(
					R.drawable.gl_task_money);
		}

		// The background uses the same fallback, here with gl_task_detail_dialog_bg.
		Drawable bgIcon = imageLoader.loadDrawableFromWeb(0, currentTask.getBg_pic());

		if (bgIcon == null) {
			bgIcon = act.getResources().getDrawable(
					R.drawable.gl_task_detail_dialog_bg);
		}
		
		String award = currentTask.getBonus();
		String text = currentTask.getTips();		

		this.friendView1 = (ImageView) findViewById(R.id.friend_one);
		this.friendView2 = (ImageView) findViewById(R.id.friend_two);
		this.friendView3 = (ImageView) findViewById(R.id.friend_three);
		this.friendView4 = (ImageView) findViewById(R.id.friend_four);
		this.bgView = (ImageView) findViewById(R.id.bg_pic);
		this.bgView.setBackgroundDrawable(bgIcon);
		
		this.fgView = (ImageView) findViewById(R.id.fg_pic);
		Bitmap fgIcon = (imageLoader.loadBitmapFromWeb(0,currentTask.getFg_pic()));
		// The foreground has no fallback; it is skipped when the bitmap is null or the layout has
		// no fg_pic view.
		if (fgIcon != null) {
			if (fgView != null) {
				fgView.setImageBitmap(fgIcon);
			}
		}		
		
		this.closeButton = (ImageButton) findViewById(R.id.gl_btn_close);
		this.closeButton.setBackgroundResource(R.drawable.gl_task_close);

		this.iconView = (ImageView) findViewById(R.id.task_award_icon);
		this.iconView.setBackgroundDrawable(bonusIcon);
		this.taskText = (TextView) findViewById(R.id.task_text);

		this.taskAward = (TextView) findViewById(R.id.task_award);
		this.taskAwardText = (TextView) findViewById(R.id.task_award_text);

		this.friendNickName1 = (TextView) findViewById(R.id.friend_one_nickname);
		this.friendNickName2 = (TextView) findViewById(R.id.friend_two_nickname);
		this.friendNickName3 = (TextView) findViewById(R.id.friend_three_nickname);
		this.friendNickName4 = (TextView) findViewById(R.id.friend_four_nickname);
		

        if (text != null) {
            this.taskText.setText(text);
        }
        if (award != null) {
            this.taskAward.setText(award);
            // award must be an integer string, or Integer.valueOf throws NumberFormatException.
            // For example, "0" or "-5" hides the award views, while "20" keeps them.
            if (Integer.valueOf(award).intValue() <= 0) {
            	this.taskAward.setVisibility(View.GONE);
            	this.taskAwardText.setVisibility(View.GONE);
            	this.iconView.setVisibility(View.GONE);
            }
        }
        
        // Runs last, after every view is bound, because the GETFRIENDS handler writes into the
        // friend slots.
        onPrepareData();
	}
	
    protected void onPrepareData(){
		
        GLRequestExecutor.doAsync(new GLRequest(RequestConstant.getStrangers()) {
            protected void onFailure(Map rb){}            
			protected void onSuccess(Map rb) {
                // The response's data entry is bound into User objects and replaces the list; the
                // UI changes only once the message reaches mHandler.
                users = (ArrayList)JsonUtils.bindDataList(rb.get("data"), User.class);                
                mHandler.sendMessage(mHandler.obtainMessage(GETFRIENDS));
            }
        });
       
    }

	@Override
	public void onRefresh() {
		// Reads only the local cache, so images not yet fetched stay as they are; each view
		// changes only for a non-null result.
		Drawable bonusIcon = imageLoader.getDrawableFromLocal(0, currentTask.getBonus_icon());

		if(bonusIcon != null){
			this.iconView.setBackgroundDrawable(bonusIcon);
		}

		Drawable bgIcon = imageLoader.getDrawableFromLocal(0, currentTask.getBg_pic());

		if (bgIcon != null) {
			this.bgView.setBackgroundDrawable(bgIcon);
		}

		Bitmap fgIcon = imageLoader.getBitmapFromLocal(0,currentTask.getFg_pic());

		if (fgIcon != null) {
			if (fgView != null) {
				fgView.setImageBitmap(fgIcon);
			}
		}
		
		// Redraws up to four friend slots the same way as the GETFRIENDS handler, but from the
		// cache and without touching friendsId.
		if(users.size()>0){
            for(int i=0;i<users.size();i++){
                if(i==4) break;
                User user = (User)users.get(i);
                Drawable drawable = imageLoader.getDrawableFromLocal(1,user.getAvatar());
                switch(i){
                case 0:
                	if(drawable != null)
                		friendView1.setBackgroundDrawable(drawable);
                    friendNickName1.setText(user.getNickname());
                    break;
                case 1:
                	if(drawable != null)
                		friendView2.setBackgroundDrawable(drawable);
                    friendNickName2.setText(user.getNickname());
                    break;
                case 2:
                	if(drawable != null)
                		friendView3.setBackgroundDrawable(drawable);
                    friendNickName3.setText(user.getNickname());
                    break;
                default:
                	if(drawable != null)
                		friendView4.setBackgroundDrawable(drawable);
                    friendNickName4.setText(user.getNickname());
                    break;
                }
            }
        }                	
		  
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
}
