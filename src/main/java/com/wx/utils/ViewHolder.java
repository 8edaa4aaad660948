/*
 * Holds a row's looked-up views so adapters can skip findViewById on reuse. The one-argument
 * constructor sizes tex for item rows, and the two-argument one sizes headerTex and headerPic for
 * header rows.
 */
package com.wx.utils;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class ViewHolder{
     public ImageView avatar;
     public ImageView[] headerPic;
     public TextView[] tex;
     public TextView[] headerTex;
     public LinearLayout linearlayout;
     
     ViewHolder(int length) {
    	 tex = new TextView[length];
     }
     ViewHolder(int texLength, int picLength ) {
    	 headerTex = new TextView[texLength];
    	 headerPic = new ImageView[picLength];
     }
}
