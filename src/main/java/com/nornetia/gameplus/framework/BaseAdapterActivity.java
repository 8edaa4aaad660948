/*
 * Base for activities that show mObjects in a list. onCreate calls list(), which on first use
 * builds a MyAdapter and has setView look up the android.R.id.list ListView. It then lets
 * subclasses add header and footer views and attaches the adapter; for any other mViewId nothing
 * is looked up or attached. Subclasses supply rows through getItemView and call onRefresh or
 * onRefreshList after changing the data. The content view holding the list must already be set
 * when list() runs, since setView finds it with findViewById.
 */
package com.nornetia.gameplus.framework;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * 显示列表的基本Activity
 */
public abstract class BaseAdapterActivity extends BaseNativeActivity {
    /**
     * Starts as the same list object as mObjects, so entries added here show up in the adapter.
     */
    public ArrayList mEntries = new ArrayList(1);
    /**实际对象*/
    protected ArrayList mObjects = mEntries;
    /**适配器*/
    protected MyAdapter mAdapter;
    /**ViewId*/
    protected int mViewId = android.R.id.list;
    /**列表*/
    public AdapterView mAdapterView;

    /**
     * Shows mObjects, each row drawn by getItemView.
     */
    protected static class MyAdapter extends BaseAdapter {
    	private final BaseAdapterActivity activity;

    	MyAdapter(BaseAdapterActivity activity) {
    		this.activity = activity;
    	}

    	public int getCount() {
    		return activity.mObjects.size();
    	}

    	public Object getItem(int position) {
    		return activity.mObjects.get(position);
    	}

    	public long getItemId(int position) {
    		// The row id is simply its position, so ids change when rows shift.
    		return position;
    	}

    	public View getView(int position, View convertView, ViewGroup parent) {
    		return activity.getItemView(position, convertView, parent);
    	}
    }

    protected void addListHeaderAndFooter() {
	}

	/**
	 * Subclasses override this to build each row; the default returns no view.
	 */
	protected View getItemView(int position, View convertView, ViewGroup parent) {
		return null;
	}
	
	protected void list() {
		if(mAdapter == null) {
			mAdapter = new MyAdapter(this);
			setView();
		}
		
		switch(mViewId) {
		case android.R.id.list:
			// Runs before setAdapter, the order ListView headers and footers have needed on older
			// Android versions.
			addListHeaderAndFooter();
			((AbsListView)mAdapterView).setAdapter(mAdapter);
			break;
		default:
			break;
    	}
	}
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        list();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * 数据发生变化，需自行调用
     */
    protected void onRefresh() {
    	// Notifies only when mObjects points somewhere other than mEntries or downloadJobFlag is
    	// set; otherwise the call does nothing.
    	if (mObjects != mEntries || downloadJobFlag) {
    		mObjects = mEntries;
        	mAdapter.notifyDataSetChanged();	// 触发数据变化重新加载
        }    			
    }
    
    /**
     * 刷新界面，局部更新列表部分
     */
    protected void onRefreshList() {
    	// Notifies unconditionally; mAdapter exists only after list() has run in onCreate.
    	mAdapter.notifyDataSetChanged();	// 触发数据变化重新加载
    }
    
	/**
     * View初始化，若是列表则进行AdapterView初始化
     */
    protected void setView() {
    	switch(mViewId) {
    	case android.R.id.list:
    		mAdapterView = (ListView)findViewById(mViewId);
            break;
    	default:
    		break;
    	}
    }	   
}
