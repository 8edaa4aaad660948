/*
 * Adapts a list of string maps to ListView rows. getView inflates or reuses a row layout and
 * caches its views in a ViewHolder. It then fills one avatar ImageView through an AsyncImageLoader
 * and a set of TextViews from map keys. Images that arrive later are placed by finding the avatar
 * through a position tag on the ListView.
 */
package com.wx.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wx.R;

import java.util.ArrayList;
import java.util.Map;

public class MyAdapter extends BaseAdapter {
	private LayoutInflater m_Inflater;
	
	private ArrayList<Map<String,String>> mListItems = null;

	private String nameAvatar;
	private int idAvatar;

	/**
	 * Parallel arrays: the value under key nameTex[i] goes into the TextView with id idTex[i].
	 * Loops run to idTex.length, so nameTex needs at least as many entries.
	 */
	private String[] nameTex;
	private int[] idTex;
	
	private int layoutRes;
	private Context context;
	private AsyncImageLoader asyncImageLoader ;
	private ListView listView;
	
	public MyAdapter(ListView listView_, String nameAvatar_, int idAvatar_, Context context_,
			ArrayList<Map<String,String>> mListItems_, int layoutRes_, String[] nameTex_, int[] idTex_) {
		listView = listView_;
		asyncImageLoader = new AsyncImageLoader(); 
		m_Inflater = LayoutInflater.from(context_); 
		context = context_;
		mListItems = mListItems_;
		
		idTex = idTex_;
		idAvatar = idAvatar_;
		
		nameTex = nameTex_;
		nameAvatar = nameAvatar_;
		
		layoutRes = layoutRes_;
	}
	public int getCount() {
		return mListItems.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A null convertView means there is no row to reuse, so views are looked up once and
		// stored as the row's tag; a reused row gets its holder back from that tag.
		if (convertView == null) {
			holder = new ViewHolder(idTex.length);
			convertView = m_Inflater.inflate(layoutRes, null);
			holder.avatar = (ImageView) convertView.findViewById(idAvatar);
			for(int i=0; i<idTex.length; i++) {
				holder.tex[i] = (TextView) convertView.findViewById(idTex[i]);
			}
			
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		String fullImagePath = mListItems.get(position).get(nameAvatar);
		// The tag is reset on every bind, so when a reused row moves to a new position, a late
		// image for its old position no longer matches it in findViewWithTag.
		holder.avatar.setTag(position);
		Drawable cachedImage = asyncImageLoader.loadDrawable(fullImagePath, position, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl, int position) {
				ImageView imageViewByTag = (ImageView)listView.findViewWithTag(position);
				if (imageViewByTag != null) {
					imageViewByTag.setBackgroundDrawable(imageDrawable);
				}
			}
		});
		
		// Null means no drawable is at hand yet; the placeholder shows until the callback sets the
		// loaded one.
		if (cachedImage == null) {
			holder.avatar.setBackgroundResource(R.drawable.avatar);
		} else {
			holder.avatar.setBackgroundDrawable(cachedImage);
		}

		for(int i=0; i<idTex.length; i++) {
			holder.tex[i].setText(mListItems.get(position).get(nameTex[i]));
			// The "unreadCount" value must parse as an integer, since Integer.valueOf throws
			// otherwise. "3" keeps the view visible, while "0" sets GONE so it takes no space.
			if(nameTex[i].equals("unreadCount")){
				if(Integer.valueOf(mListItems.get(position).get(nameTex[i])) != 0)
					holder.tex[i].setVisibility(View.VISIBLE);	
				else
					holder.tex[i].setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}

}
