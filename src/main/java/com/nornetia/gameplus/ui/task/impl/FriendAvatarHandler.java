/*
 * Fills the share-friend dialog's first four friend slots once the friend list has arrived.
 * FriendListRequest stores the parsed users on the dialog and posts GETFRIENDS. handleMessage
 * then, on the handler's thread, loads each avatar through the dialog's image loader and sets it
 * with the nickname. It also builds the comma-separated friendsId that the dialog's doOk later
 * sends.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import com.nornetia.gameplus.model.User;

class FriendAvatarHandler extends Handler {
    final ShareFriendTaskDialog dialog;

    FriendAvatarHandler(ShareFriendTaskDialog dialog) {
        this.dialog = dialog;
    }


    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // friend list loaded
            case ShareFriendTaskDialog.GETFRIENDS:
            	if(dialog.users.size() > 0){
            		for (int i = 0; i < dialog.users.size(); i++) {
						// There are only four slots, so the loop stops before index 4; a list of
						// six users still yields ids for the first four only.
						if(i == 4)
							break;
						User user = (User)dialog.users.get(i);
						Drawable icon =dialog.imageLoader.loadDrawableFromWeb(1,
								user.getAvatar());
						switch (i) {
						case 0:
							// A null avatar leaves the slot's current background, but the nickname
							// is still set.
							if(icon != null)
								dialog.friendView1.setBackgroundDrawable(icon);
							dialog.friendNickName1.setText(user.getNickname());
							// Index 0 starts the id string afresh and later slots append ",id", so
							// users 7, 9 and 12 give "7,9,12".
							dialog.friendsId = user.getUserid();
							break;
						case 1:
							if(icon != null)
								dialog.friendView2.setBackgroundDrawable(icon);
							dialog.friendNickName2.setText(user.getNickname());
							dialog.friendsId += ","+user.getUserid();
							break;
						case 2:
							if(icon != null)
								dialog.friendView3.setBackgroundDrawable(icon);
							dialog.friendNickName3.setText(user.getNickname());
							dialog.friendsId += "," +user.getUserid();
							break;
						default:
							if(icon != null)
								dialog.friendView4.setBackgroundDrawable(icon);
							dialog.friendNickName4.setText(user.getNickname());
							dialog.friendsId += "," +user.getUserid();
							break;
						}
					}
            	}
                break;
        }
        
    }
}
