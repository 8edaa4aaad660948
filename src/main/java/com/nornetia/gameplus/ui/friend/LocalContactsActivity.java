/*
 * Lets the user pick device contacts whose numbers pass validation and texts them a share message
 * by SMS. When data is prepared, readContactsEdit loads the contacts and initMap rebuilds
 * contactsMap with every entry unchecked; getItemView then draws each row and keeps its checkbox
 * and contactsMap in step. The select-all box and the next-step button share mOnClickListener. The
 * next step opens a ShareGameDialog, and its SendListener sends the dialog's text to each checked
 * contact and then closes the activity. The text comes from the "sharetext" extra if present,
 * otherwise from a Game built from the tip and description extras.
 */
package com.nornetia.gameplus.ui.friend;

import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornetia.gameplus.framework.BaseAdapterActivity;
import com.nornetia.gameplus.model.Game;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.ui.task.impl.AddContactsTaskDialog.Contract;
import com.nornetia.gameplus.ui.task.impl.AddContactsTaskDialog.ViewHolder;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class LocalContactsActivity extends BaseAdapterActivity {
	String shareText = null;
	Game mGame;
	CheckBox mBtnSelectAll;
	private Button mBtnNextStep;
	ShareGameDialog dialog;
	/**
	 * Maps each loaded Contract to whether its row is checked; only keys added by initMap are ever
	 * updated by the row listeners.
	 */
	Map contactsMap = new HashMap();
	/**
	 * Removes hyphens by splitting on them and joining the pieces, so "138-1234-5678" becomes
	 * "13812345678"; other characters such as spaces stay.
	 */
	private String formatPhoneNumber(String orgString){
		String[] parts = orgString.split("-");
		String destStr = "";
		for (String s : parts) {
			destStr = destStr + s;
		}
		return destStr;
	}
	private void initMap(){
		contactsMap.clear();
		for (Contract obj: (ArrayList<Contract>) mEntries) {
			contactsMap.put(obj, false);
		}
		
	}
	/**
	 * Runs one phone query per contact that has a number, so a contact with two valid numbers
	 * gives two Contract entries. Numbers are stripped of hyphens before validation, and only
	 * numbers that pass CommonOperation.isPhoneNumberValid are returned.
	 */
	private List readContactsEdit()
	{
		List nameList = new ArrayList();
		Cursor cursor = null;
		cursor = this.getContentResolver().query( Contacts.CONTENT_URI, null, null, null, null);
		while( cursor.moveToNext())
		{
			HashMap<String, String> item = new HashMap<String, String>();
			String contactName = cursor.getString( cursor.getColumnIndex(Contacts.DISPLAY_NAME));
			item.put("ItemTitle", contactName);
			String contactId = cursor.getString( cursor.getColumnIndex(Contacts._ID));
			
			String hasPhoneNumber = cursor.getString( cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
			if( hasPhoneNumber.compareTo( "1")== 0)
			{
				Cursor phones = this.getContentResolver().query(
						CommonDataKinds.Phone.CONTENT_URI, null, 
						CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId }, null);
				while( phones.moveToNext())
				{
					Contract obj = new Contract();
					obj.name = contactName;
					String phoneNumber = phones.getString( phones.getColumnIndex( CommonDataKinds.Phone.NUMBER));
					item.put("ItemText", phoneNumber);
					obj.number = formatPhoneNumber(phoneNumber);
					if (CommonOperation.isPhoneNumberValid(obj.number)) {
						nameList.add(obj);
					}
				}
				phones.close();
			}
			else
			{
				Contract obj = new Contract();
				obj.name = contactName;
				obj.number = "";
			}
		}
		cursor.close();
		return nameList;
	}
	
	/**
	 * Uses one broadcast PendingIntent with an empty Intent as the sent callback for every part.
	 */
	final void sendSms(String phoneNumber, String message) {
		SmsManager manager = SmsManager.getDefault();
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
		// 超过70字符的信息先用divideMessage进行分离，再逐条发送。
		if (message.length() > 70) {
			ArrayList<String> msgs = manager.divideMessage(message);
			for (String msg : msgs) {
				manager.sendTextMessage(phoneNumber, null, msg, pi, null);
			}
		} else {
			manager.sendTextMessage(phoneNumber, null, message, pi, null);
		}
	}
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
		  super.onCreate(savedInstanceState);
		  
		  shareText = getIntent().getStringExtra( "sharetext");
		  // An explicit share text wins; a Game is built only when both the tip and the
		  // description extras are present, otherwise mGame stays null.
		  if( shareText == null)
		  {
			  String gametip = getIntent().getStringExtra( "gametip");
			  String gamedesc = getIntent().getStringExtra( "gamedesc");
			  if( gametip!= null && gamedesc != null)
			  {
				  mGame = new Game();
				  mGame.setInvitetip(gametip);
				  mGame.setIntro(gamedesc);
			  }
			  
		  }
		  mBtnNextStep = (Button) findViewById(R.id.btn_phone_notify);
		  mBtnSelectAll = (CheckBox) findViewById(R.id.btn_selectall);
		  mLogo.setVisibility(View.INVISIBLE);
		  mTitle.setText(R.string.gl_selectfriend);
		  mTitle.setVisibility(View.VISIBLE);
		  mBtnNextStep.setOnClickListener( mOnClickListener);
		  mBtnSelectAll.setOnClickListener( mOnClickListener);
	  }
	  
	  
	  @Override
	  protected View getItemView(int position, View convertView, ViewGroup parent) {
	      View view;
	      final ViewHolder holder;
	      if (convertView == null) {
	        view = mLayoutInflater.inflate(R.layout.gl_list_item_phone, null, false);
	        holder = new ViewHolder();
	        holder.name = (TextView) view.findViewById(R.id.name);
	        holder.number = (TextView) view.findViewById(R.id.number);
	        view.setTag(holder);
	      } else {
	        view = convertView;
	        holder = (ViewHolder) view.getTag();
	      }
	      Contract obj = (Contract) mObjects.get(position);
	      String tmp_name = obj.getName();
	      // Names longer than six characters are cut to their first five, so "Alexandra" shows as
	      // "Alexa", while a six-character name shows in full.
	      if (tmp_name.length() > 6) {
				tmp_name = tmp_name.substring(0, 5);
			}
	      holder.name.setText( tmp_name);
	      holder.number.setText(obj.getNumber());
	      
	      final Contract contract = obj;
	      CheckBox cb = (CheckBox) view.findViewById( R.id.btn_check);
	      cb.setTag(obj);
	      // The listener is replaced before setChecked below, so restoring a recycled row's state
	      // writes to this row's contract and not to the contract the view showed before.
	      cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton button, boolean checked) {
					if (contactsMap.containsKey(contract)) {
						contactsMap.put(contract, checked);
					}
				}
			});
	      if (contactsMap.containsKey(contract)) {
				if ((Boolean) contactsMap.get(contract)) {
					cb.setChecked(true);
				} else {
					cb.setChecked(false);
				}
			}
	      return view;
	    }
	  
	  class SendListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Acts only while the dialog is showing; every checked contact gets the same dialog
			// text, after which the dialog is dismissed and the activity finishes.
			if( dialog != null && dialog.isShowing()) {
				Iterator iter = contactsMap.entrySet().iterator();
				while( iter.hasNext()) {
					Map.Entry entry = (Map.Entry) iter.next();
					final Contract key = (Contract) entry.getKey();
					Boolean val = (Boolean) entry.getValue();
					if( val) {
						sendSms( key.getNumber(), dialog.getShareContent());
					}
				}
				dialog.dismiss();
				ToastUtil.showMessage( LocalContactsActivity.this, R.string.gl_sentcomplete);
				LocalContactsActivity.this.finish();
			}
		}

	  }
	  
	  @Override
		protected void onPrepareData() {
		  	// Reloads the contacts and resets every selection to unchecked through initMap before
		  	// the list is refreshed.
		  	mEntries.clear();
		  	mEntries = (ArrayList) readContactsEdit();
			if( mEntries.size() == 0)
				{
					ToastUtil.showMessage( LocalContactsActivity.this, R.string.gl_noaddress_prompt);
				}
			initMap();
			sendMessage(REFRESH);
		}

		@Override
		protected void onRefresh() {
			super.onRefresh();
		}
		
		/**
		 * Touches only row views that currently exist in the list, and assumes each row root is a
		 * RelativeLayout. Rows drawn later take their state from contactsMap in getItemView.
		 */
		final void setAllCheckboxChecked(boolean isChecked) {
			int count = mAdapterView.getChildCount();
			for (int i = 0; i < count; i++) {
				RelativeLayout view = (RelativeLayout) mAdapterView.getChildAt(i);
				int cnt = view.getChildCount();
				for (int j = 0; j < cnt; j++) {
					View v = view.getChildAt(j);
					if (v instanceof CheckBox) {
						CheckBox cb = (CheckBox) v;
						cb.setChecked(isChecked);
					}
				}
			}
		}

		/**
		 * Updates contactsMap for every entry, including rows with no view on screen, which
		 * setAllCheckboxChecked cannot reach.
		 */
		final void setAllSelectOrNot(boolean isClick) {
			for (Contract obj : (ArrayList<Contract>) mEntries) {
				contactsMap.put(obj, isClick);
			}
		}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.btn_selectall:
					setAllCheckboxChecked(mBtnSelectAll.isChecked());
					setAllSelectOrNot(mBtnSelectAll.isChecked());
					break;
				case R.id.btn_phone_notify:
					// The dialog opens only if at least one contact is checked; otherwise a
					// warning toast is shown.
					boolean isGo = false;
					Iterator iter = contactsMap.entrySet().iterator();
					while( iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						Boolean val = (Boolean) entry.getValue();
						if( val) {
							isGo = true;
							break;
						}
					}
					if( !isGo) {
						ToastUtil.showMessage( LocalContactsActivity.this, R.string.gl_gamerecommendwarning);
					} else {
						dialog = new ShareGameDialog(LocalContactsActivity.this,
								R.style.gl_dialog_share);
						// 如果有shareText
						if (shareText != null) {
							dialog.setShareText(shareText);
						} else {
							if (mGame != null) {
								dialog.setShareGame(mGame);
							}
							// A game share hides the game description; if mGame is null, the
							// dialog falls back to its own current-game lookup.
							dialog.setIsWithGameDesc(false);
						}
						// The listener must be set before show, because the dialog binds it to its
						// send button in onCreate, which runs on the first show.
						dialog.setSendListener(new SendListener());
						dialog.show();
					}
					break;
			}
		}
	};
	}
