/*
 * Shows a confirmation dialog with a title and the message to be shared, plus send and cancel
 * buttons. The setters have to be called before the first show, because onCreate reads the share
 * text, game, flags and send listener once when it builds the view. Cancel dismisses the dialog
 * itself, while the send button is handled only by the listener that the caller supplies.
 */
package com.nornetia.gameplus.ui.friend;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.model.Game;
import com.nornetia.gameplus.util.GameInfoCache;
import com.wx.R;

public class ShareGameDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Button mSend;
	private Button mCancel;
	private View.OnClickListener sendListener;
	private Game shareGame;
	private boolean isWithGameDesc = true;
	private boolean isWithGameTitle = true;
	private String shareText;

	private LayoutInflater factory;
	private TextView mContent;
	private TextView mTitle;

	/**
	 * Uses an explicit share text when one is set; otherwise it takes the set game, or
	 * GameInfoCache's current game, and joins its invite tip and intro with a space. For example,
	 * a tip "Join me" and an intro "A puzzle game" give "Join me A puzzle game". The intro is left
	 * out when it is empty or when the description flag is off.
	 */
	public String getShareContent() {
		String ret = null;
		if (shareText != null) {
			ret = shareText;
		} else {
			Game game = null;
			if (shareGame != null) {
				game = shareGame;
			} else {
				game = GameInfoCache.getCurrentGame();
			}
			StringBuffer strBuff = new StringBuffer();
			strBuff.append(game.getInvitetip());
			if (isWithGameDesc && !game.getIntro().equals("")) {
				strBuff.append(" ");
				strBuff.append(game.getIntro());
			}
			ret = strBuff.toString();
		}
		return ret;
	}

	/**
	 * Returns a string resource id, not text, and picks between two titles by isWithGameTitle.
	 */
	public int getTitle() {
		int title;
		if (isWithGameTitle)
			title = R.string.gl_findfriend_share_dialog_title;
		else
			title = R.string.gl_findfriend_sina_share_dialog_title;
		return title;
	}

	public ShareGameDialog(Context context) {
		super(context);
		factory = LayoutInflater.from(context);
	}

	public ShareGameDialog(Context context, int theme) {
		super(context, theme);
		factory = LayoutInflater.from(context);
	}

	/**
	 * Only cancel is handled here; the send button gets sendListener in onCreate.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.gl_btn_share_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.gl_sharegame_dialog, null));
		mSend = (Button) findViewById(R.id.gl_btn_share_send);
		mCancel = (Button) findViewById(R.id.gl_btn_share_cancel);
		mContent = (TextView) findViewById(R.id.gl_txt_share_content);
		mTitle = (TextView) findViewById(R.id.gl_dialog_title);
		mSend.setOnClickListener(sendListener);
		mCancel.setOnClickListener(this);
		mContent.setText(getShareContent());
		mTitle.setText(getTitle());
	}

	public void setIsWithGameDesc(boolean isWithGameDesc) {
		this.isWithGameDesc = isWithGameDesc;
	}

	public void setIsWithGameTitle(boolean isWithGameTitle) {
		this.isWithGameTitle = isWithGameTitle;
	}

	public void setSendListener(android.view.View.OnClickListener listener) {
		this.sendListener = listener;
	}

	public void setShareGame(Game game) {
		this.shareGame = game;
	}

	public void setShareText(String shareText) {
		this.shareText = shareText;
	}

}
