/*
 * Works like a plain list adapter, except that row 0 is a header built from a second layout. The
 * first map in mListItems supplies the header's texts and images, and every later map fills an
 * ordinary row with an avatar and texts. Two view types keep header and row views from being
 * reused for each other, and each kind builds its own ViewHolder shape. Images load through
 * AsyncImageLoader and are placed later by looking views up through tags on the ListView.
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

public class MyHeaderAdapter extends BaseAdapter {
	
	private LayoutInflater m_Inflater;
	
	private ArrayList<Map<String,String>> mListItems = null;

	private String nameAvatar;
	private int idAvatar;

	private String[] nameTex;
	private int[] idTex;
	private int layoutRes;
	
	/**
	 * Header parallel arrays: nameHeaderTex[i] is the map key for TextView idHeaderTex[i], and
	 * nameHeaderImg[i] is the key holding the image path for ImageView idHeaderImg[i].
	 */
	private String[] nameHeaderTex;
	private int[] idHeaderTex;
	private String[] nameHeaderImg;
	private int[] idHeaderImg;
	private int headerLayoutRes;
	
	private Context context;
	private AsyncImageLoader asyncImageLoader ;
	private ListView listView;
	
	public MyHeaderAdapter(int headerLayoutRes_, String[] nameHeaderTex_, int[] idHeaderTex_, 
			String[] nameHeaderImg_, int[] idHeaderImg_, 
			ListView listView_, String nameAvatar_, int idAvatar_, Context context_,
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
		headerLayoutRes = headerLayoutRes_;
		
		idHeaderImg = idHeaderImg_;
		nameHeaderImg = nameHeaderImg_;
		idHeaderTex = idHeaderTex_;
		nameHeaderTex = nameHeaderTex_;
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
	
	/**
	 * Only position 0 is the header. With three maps, the header shows map 0 and the rows show
	 * maps 1 and 2, since getCount counts the header map too.
	 */
	public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }
    /**
     * getItemViewType returns only 0 or 1, and the ListView's recycler needs every returned type
     * to be below this count.
     */
    public int getViewTypeCount() {
        return 2;
    }
	public View getView(int position, View convertView, ViewGroup parent) {
		if(this.getItemViewType(position)==0){
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder(idHeaderTex.length, idHeaderImg.length);
				convertView = m_Inflater.inflate(headerLayoutRes, null);
				
				for(int i = 0; i<idHeaderImg.length; i++) {
					holder.headerPic[i] = (ImageView) convertView.findViewById(idHeaderImg[i]);
				}
				for(int i=0; i<idHeaderTex.length; i++) {
					holder.headerTex[i] = (TextView) convertView.findViewById(idHeaderTex[i]);
				}
				
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			for(int i = 0; i<holder.headerPic.length; i++) {
				String fullImagePath = mListItems.get(position).get(nameHeaderImg[i]);
				// Header images are tagged with their own view id rather than a position. That id
				// is also what loadDrawable receives, so the callback's findViewWithTag reaches
				// each header image by id.
				holder.headerPic[i].setTag(idHeaderImg[i]);
				Drawable cachedImage = asyncImageLoader.loadDrawable(fullImagePath, idHeaderImg[i], new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl, int position) {
						// 用于设置异步加载进来的图片。
						ImageView imgView = (ImageView)listView.findViewWithTag(position);
						if (imgView != null) {
							imgView.setBackgroundDrawable(imageDrawable);
							imgView.setVisibility(View.VISIBLE);
						}
					}
				});
				// Header images get no placeholder. One gets a background and becomes visible only
				// once a drawable is at hand, either here or later in the callback.
				if (cachedImage != null) {
					holder.headerPic[i].setBackgroundDrawable(cachedImage);
					holder.headerPic[i].setVisibility(View.VISIBLE);
				}
			}

			for(int i=0; i<idHeaderTex.length; i++) {
				holder.headerTex[i].setText(mListItems.get(position).get(nameHeaderTex[i]));
			}
			
			return convertView;
		}else{
			ViewHolder holder;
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
			// Ordinary rows use position tags, as in a plain list adapter. The position the
			// callback receives must equal this tag for the loaded avatar to reach the row.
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
			
			
			// Ordinary rows show the placeholder avatar while no drawable is at hand, unlike
			// header images, which stay as they are.
			if (cachedImage == null) {
				holder.avatar.setBackgroundResource(R.drawable.avatar);
			} else {
				holder.avatar.setBackgroundDrawable(cachedImage);
			}

			for(int i=0; i<idTex.length; i++) {
				holder.tex[i].setText(mListItems.get(position).get(nameTex[i]));
			}
			
			return convertView;
		}
	}

}
