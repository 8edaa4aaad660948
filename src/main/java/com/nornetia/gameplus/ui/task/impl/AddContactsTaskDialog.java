/*
 * Shows a dialog that lists the device's phone contacts with checkboxes and texts the current
 * task's extend1 text to each checked number when the user confirms. onCreate binds the images,
 * texts and list view. onStart then calls onPrepareData, which rebuilds mEntries from the contacts
 * provider, appends SIM entries whose number is not already listed, and resets contactsMap so
 * every entry is unchecked. getItemView binds each row from mEntries and writes checkbox changes
 * into contactsMap, which doOk later walks to send messages. mEntries and contactsMap are the
 * shared state, and onPrepareData relies on mAdapter and mLayoutInflater having been set in
 * onCreate.
 */
package com.nornetia.gameplus.ui.task.impl;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetia.gameplus.framework.ImageLoader;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.ui.task.TaskListManager;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 联系人
 */
public class AddContactsTaskDialog extends BaseTaskDialog {

    private Activity        act;

    /**
     * Rows shown by the list, as Contract objects; replaced with a new list by each onPrepareData
     * call.
     */
    protected ArrayList    mEntries = new ArrayList(1);
    protected AdapterView   mAdapterView;
    /**
     * The list view is looked up by this id in onCreate.
     */
    protected int           mViewId  = android.R.id.list;
    /**
     * Maps each Contract in mEntries to its checked flag. Contract does not override equals or
     * hashCode, so keys match by object identity. Lookups only succeed with the exact objects
     * currently in mEntries, and two entries with the same number are separate keys.
     */
    Map                     contactsMap = new HashMap();
    private MyAdapter       mAdapter;

    /**
     * Static, assigned in onCreate, and read by getItemView when a row view must be inflated.
     */
    protected static LayoutInflater mLayoutInflater;

    private ImageLoader mageLoader;
    private ImageButton closeButton;
    private TextView taskText;
    private TextView taskAward;
    private TextView taskAwardText;
    private ImageView bgView;    // 背景图
    private ImageView fgView;    // 前景图
    private ImageView iconView;

    /**
     * Caches a row's name and number views in the row's tag, so recycled rows skip findViewById
     * for them.
     */
    public static class ViewHolder {

        public TextView name;

        public TextView number;
    }

    // 联系人实体，包括名称和电话
    public static class Contract {

        public String name;

        public String number;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }
    }

    public AddContactsTaskDialog(Activity act) {
        super(act);
        this.act = act;
    }

    public AddContactsTaskDialog(Activity act, int theme) {
        super(act, theme);
        this.act = act;
    }
    
    /**
     * 读取系统SIM卡中的联系人
     * 
     *@return
     */
    private List GetSimContact() {

        List contacts = new ArrayList();
        // 取得选择的联系人的数据集合
        try {
            Intent intent = new Intent();
            Uri uri;
            Cursor cursor;
            // 先尝试 content://sim/adn，取不到时再尝试 content://icc/adn
            intent.setData(Uri.parse("content://sim/adn"));// 获取SIM卡联系人
            uri = intent.getData();

            cursor = act.getContentResolver().query(uri, null, null, null, null);

            if (cursor == null) {// 兼容路径
                intent.setData(Uri.parse("content://icc/adn"));// 获取SIM卡联系人
                uri = intent.getData();
                cursor = act.getContentResolver().query(uri, null, null, null, null);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {

                    /* 取得联系人名字 */
                    int nameFieldColumnIndex = cursor.getColumnIndex("name");
                    int numFieldColumnIndex = cursor.getColumnIndex("number");

                    Contract contractView = new Contract();
                    contractView.setName(cursor.getString(nameFieldColumnIndex));
                    String phoneNum = formatPhoneNumber(cursor.getString(numFieldColumnIndex));
                    contractView.setNumber(phoneNum);

                    if (CommonOperation.isPhoneNumberValid(phoneNum)) {
                        contacts.add(contractView);
                    }

                }
                // Closed only on the normal path; an exception in the loop skips this line and
                // goes to the catch.
                cursor.close();
            }

        } catch (Exception e) {
            Log.i("getContacts", e.toString());
        }
        return contacts;
    }

    /**
     * Only hides the award views when bonus is zero or negative; a positive bonus leaves their
     * visibility unchanged.
     */
    private void checkBonus(int bonus) {
        if (bonus <= 0) {
            taskAward.setVisibility(View.GONE);
            taskAwardText.setVisibility(View.GONE);
            iconView.setVisibility(View.GONE);
        }
    }

    /**
     * 格式化号码
     *@param phoneNumber
     *@return
     */
    private String formatPhoneNumber(String phoneNumber) {
        String ret = "";
        String[] arr = phoneNumber.split("-");
        for (String s : arr) {
            ret += s;
        }
        return ret;
    }

    /**
     * Every current entry starts unchecked. Rebuilding after mEntries is replaced drops keys for
     * Contract objects no longer shown.
     */
    private void initMap() {
        contactsMap.clear();
        for (Iterator it = mEntries.iterator(); it.hasNext();) {
            Contract contract = (Contract) it.next();
            contactsMap.put(contract, false);
        }
    }

    // 检查是否存在相同联系人
    private boolean isExist(String num) {
        for (Iterator it = mEntries.iterator(); it.hasNext();) {
            Contract contract = (Contract) it.next();
            if (contract.getNumber().equals(num)) {
                return true;
            }
        }

        return false;
    }

    /**
     * For each contact whose HAS_PHONE_NUMBER column is "1", queries the Phone table by contact id
     * and adds one Contract per valid number. A contact with two valid numbers therefore gives two
     * rows with the same name. Contacts without a phone number add nothing to the result.
     */
    private List readContacts() {
        // 所有联系人集合
        List contracts = new ArrayList();
        // 列表项，包含联系人名称和电话号码
        HashMap<String, Object> listItem;

        // 读取已知联系人数据库
        Cursor cursor = act.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        // 循环遍历每个联系人
        while (cursor.moveToNext()) {
            listItem = new HashMap<String, Object>();

            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            listItem.put("ItemTitle", name);
            String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));

            if (cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)).compareTo("1") == 0) {

                // 联系人对应的电话号码数据库
                Cursor phoneCursor = act.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { contactId },
                        null);

                // 遍历联系人的电话号码
                while (phoneCursor.moveToNext()) {

                    // 联系人实体，包括该联系人的名称，电话等
                    Contract contract = new Contract();
                    contract.setName(name);

                    String phone = phoneCursor
                            .getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                    listItem.put("ItemText", phone);

                    String phoneNum = formatPhoneNumber(phone);

                    contract.setNumber(phoneNum);

                    if (CommonOperation.isPhoneNumberValid(phoneNum)) {
                        contracts.add(contract);
                    }
                }
                phoneCursor.close();
            } else {
                // 联系人实体，包括该联系人的名称，电话等
                Contract contract = new Contract();
                contract.setName(name);
                contract.setNumber("");
            }
        }
        cursor.close();
        return contracts;
    }

    // 发送短信
    private void sendSms(String phone, String text) {
        SmsManager smsMM = SmsManager.getDefault();
        PendingIntent piSent = PendingIntent.getBroadcast(this.act, 0, new Intent(), 0);

        // 如果短信内容超过70个字，则分割后逐条发送
        if (text.length() > 70) {
            List<String> msgs = smsMM.divideMessage(text);
            Iterator it = msgs.iterator();
            while (it.hasNext()) {
                smsMM.sendTextMessage(phone, null, it.next().toString(), piSent, null);
            }
        } else {
            smsMM.sendTextMessage(phone, null, text, piSent, null);
        }

    }

    @Override
    public void doCancel() {
        super.doCancel();
    }

    /**
     * Sends to every entry whose flag in contactsMap is true, in HashMap iteration order. If none
     * is checked, it shows a prompt toast and returns false without removing the task. Otherwise
     * it removes the "contact" task from TaskListManager and returns true.
     */
    @Override
    public boolean doOk() {
        boolean hasCheck = false;
        for (Iterator it = contactsMap.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Contract contract = (Contract)entry.getKey();
            if ((Boolean) entry.getValue()) {
                sendSms(contract.getNumber(), currentTask.getExtend1());
                hasCheck = true;
            }
        }
        if (!hasCheck) {
            ToastUtil.showMessage(act, R.string.gl_select_contacts);
            return false;
        }
        TaskListManager.removeTask("contact");
        return true;
    }

    /**
     * Reuses convertView and its ViewHolder when given; otherwise it inflates the row layout,
     * which needs mLayoutInflater set by onCreate.
     */
    protected View getItemView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;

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
        final Contract contract = (Contract) mEntries.get(position);

        String name = contract.getName();
        // Names longer than six characters are cut to their first five; a seven-character name
        // shows five, and a six-character name shows in full.
        if (name.length() > 6) {
            name = name.substring(0, 5);
        }
        holder.name.setText(name);
        holder.number.setText((contract.getNumber()));
        CheckBox cb = (CheckBox) view.findViewById(R.id.btn_check);
        cb.setTag(contract);
        // The listener is replaced before setChecked is called below. For a recycled row, the old
        // listener would otherwise write this row's state onto the previous row's Contract. The
        // listener only updates contracts already present in contactsMap.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (contactsMap.containsKey(contract)) {
                    contactsMap.put(contract, isChecked);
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

    protected void list() {
        if (mAdapter == null) {
            mAdapter = new MyAdapter();
        }

        mAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mageLoader = new ImageLoader(mHandler);
        Drawable bonusIcon = this.imageLoader.loadDrawableFromWeb(0, currentTask.getBonus_icon());
        if (bonusIcon == null) {
        	bonusIcon = act.getResources().getDrawable(R.drawable.gl_task_money);
        }
        Drawable bg_pic = this.imageLoader.loadDrawableFromWeb(0, currentTask.getBg_pic());
        if (bg_pic == null) {
        	bg_pic = act.getResources().getDrawable(R.drawable.gl_task_detail_dialog_bg);
        }
        String bonus = currentTask.getBonus();
        String tips = currentTask.getTips();
        
        list();
        
        // This adapter, not the one made by list(), is the one attached to the list view below.
        mAdapter = new MyAdapter();
        
        bgView = (ImageView) findViewById(R.id.bg_pic);
        bgView.setBackgroundDrawable(bg_pic);
        fgView = (ImageView) findViewById(R.id.fg_pic);
        Bitmap fg_pic = this.imageLoader.loadBitmapFromWeb(0, currentTask.getFg_pic());
        if (fg_pic != null && fgView != null) {
        	fgView.setImageBitmap(fg_pic);
        }
        closeButton = (ImageButton) findViewById(R.id.gl_btn_close);
        closeButton.setBackgroundResource(R.drawable.gl_task_close);
        mAdapterView = (ListView) findViewById(mViewId);
        iconView = (ImageView) findViewById(R.id.task_award_icon);
        iconView.setBackgroundDrawable(bonusIcon);
        mAdapterView.setAdapter(mAdapter);
        mAdapterView.setBackgroundResource(R.drawable.gl_task_contacts_list_bg);
        mLayoutInflater = (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        taskText = (TextView) findViewById(R.id.task_text);
        taskAward = (TextView) findViewById(R.id.task_award);
        taskAwardText = (TextView) findViewById(R.id.task_award_text);
        
        if (tips != null) {
        	taskText.setText(tips);
        }
        // bonus is parsed with Integer.valueOf, so it must be a decimal integer string; a value of
        // 0 or less hides the award views through checkBonus.
        if (!StringUtils.isNull(bonus)) {
        	taskAward.setText(bonus);
        	checkBonus(Integer.valueOf(bonus));
        }
    }

    /**
     * Runs on every onStart, so each time the dialog is shown it reloads contacts and clears all
     * previous selections. Provider contacts come first, followed by SIM contacts whose formatted
     * number is not already present. A toast is shown when both sources give nothing.
     */
    protected void onPrepareData() {
        mEntries.clear();
        mEntries = (ArrayList) readContacts();
        List simContacts = GetSimContact();
        Iterator it = simContacts.iterator();
        while(it.hasNext()) {
            Contract contract = (Contract)it.next();
            if (!isExist(contract.getNumber())) {
                mEntries.add(contract);
            }
        }
        // 初始化联系人选中标记
        initMap();
        mAdapter.notifyDataSetChanged();
        // 如果联系人为空则提示出来
        if (mEntries.size() == 0) {
            ToastUtil.showMessage(act, R.string.gl_noaddress_prompt);
        }
    }

    @Override
    public void onRefresh() {
    	Drawable iconDrawable = this.imageLoader.getDrawableFromLocal(0, currentTask.getBonus_icon());
        if (iconDrawable != null) { 
        	iconView.setBackgroundDrawable(iconDrawable);
        }
        Drawable bg_pic = this.imageLoader.getDrawableFromLocal(0, currentTask.getBg_pic());
        if (bg_pic != null) {
        	bgView.setBackgroundDrawable(bg_pic);
        }
        Bitmap fg_pic = this.imageLoader.getBitmapFromLocal(0, currentTask.getFg_pic());
        if (fg_pic != null && fgView != null) {
        	fgView.setImageBitmap(fg_pic);
        }
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        onPrepareData();
    }

    /**
     * getCount follows mEntries, so calling notifyDataSetChanged after mEntries changes redraws
     * the list. getItem returns null because rows are read from mEntries directly in getItemView.
     * Item ids are simply positions.
     */
    private class MyAdapter extends BaseAdapter {

        public MyAdapter() {
            super();
        }

        public int getCount() {
            return mEntries.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }
    }
}
