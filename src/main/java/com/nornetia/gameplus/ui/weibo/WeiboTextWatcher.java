/*
 * Keeps WriteWeiboActivity's remaining-character counter current. On each change it shows 140
 * minus the trimmed content length: 10 characters give 130, and longer text gives a negative
 * number.
 */
package com.nornetia.gameplus.ui.weibo;

import android.text.Editable;
import android.text.TextWatcher;

class WeiboTextWatcher implements TextWatcher {
    final WriteWeiboActivity activity;

    WeiboTextWatcher(WriteWeiboActivity activity) {
        this.activity = activity;
    }

    public void afterTextChanged(Editable s) {}

    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        String temp = activity.content.getText().toString().trim();
        int lenth = temp.length();
        String msg = String.valueOf(140-lenth);
        activity.weibolength.setText(msg);
    }
}
