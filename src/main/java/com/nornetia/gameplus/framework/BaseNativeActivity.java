/*
 * Base activity for the native screens. On creation it loads a layout chosen from the subclass
 * name, lays a hidden centred progress bar over it and wires the back and func buttons. Background
 * work runs on one static pool of 10 threads that every instance shares. Worker threads report
 * back only by posting codes to mHandler, which ignores them once the activity is destroyed.
 * Request runs an HTTP get or post, parses the JSON reply and passes it to onSuccess or onFailure,
 * counting in-flight runs so the progress bar hides only when none remain. getBitmap serves cached
 * pictures from disk and shows static placeholders while a Download fetches the missing file and
 * then posts REFRESH.
 */
package com.nornetia.gameplus.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.ui.GLChargeUI;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.HttpConnecter;
import com.nornetia.gameplus.operation.CommonOperation;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.MD5Util;
import com.wx.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BaseNativeActivity extends Activity {
    /**
     * ERROR and INFO serve both as dialog ids for onCreateDialog and as arg1 values in SHOW_DIALOG
     * messages.
     */
    public static final int ERROR = 200;
    public static final int INFO = 100;
    /**
     * Picture types for getBitmap; only PORTRAIT and ICON_GAME have a cache directory.
     */
    public static final int DRAWABLE_ACHIEVEMENT = 0;
    public static final int DRAWABLE_PORTRAIT = 1;
    public static final int DRAWABLE_ICON_GAME = 2;
    public static final int DRAWABLE_LEADERBOARD = 3;
    /**
     * Values of msg.what that mHandler understands; any other value goes to onHandleMessage.
     */
    public static final int SHOW_PROGRESS = 0;
    public static final int REFRESH = 1;
    public static final int SHOW_DIALOG = 2;
    public static final int REMOVE_PROGRESS = 3;
    public static final int NETWORK_ERROR = 4;
    public static final int REFRESH_LIST = 5;
    // Class Logic
    private String mClassName;
    /**
     * Resolved in init from the subclass name; it stays 0 when no layout matches.
     */
    private int mLayoutResId;
    /**
     * Number of Request runs in progress. It is raised once a run starts and lowered on every exit
     * path, and REMOVE_PROGRESS hides the bar only when it is zero or less.
     */
    final AtomicInteger activeThreadNum = new AtomicInteger();
    /**
     * Title and message from the latest JSON reply; the INFO dialog shows them.
     */
    String mDialogMessage;
    String mDialogTitle;
    ProgressBar mProgressBar;
    // Shared static state
    static ExecutorService mThreadPool = Executors.newFixedThreadPool(10);
    /**
     * Static text of the ERROR dialog; Request replaces it with the network error string on an
     * IOException.
     */
    static String mError = "Error";
    /**
     * These four statics are set by the first onCreate and reused by every later instance.
     */
    private static Resources mResources;
    private static String mPackageName;
    /**
     * Placeholder bitmaps keyed by the drawable id as a String; they are never recycled.
     */
    private static HashMap defaultBitmapMap = null;
    protected static LayoutInflater mLayoutInflater;
    // Class State
    protected boolean runningFlag = true;
    /**
     * Set in onDestroy so that mHandler drops messages from work that is still running.
     */
    boolean destroyFlag = false;
    /**
     * Decoded pictures for this activity, keyed by absolute file path; onDestroy recycles them.
     */
    private HashMap bitmapMap = new HashMap();
    /**
     * Start of the 500 ms freeze window, set in onStart and by resetFreezeTime.
     */
    private long lastPauseTime;
    private boolean rePrepareData = false;
    private boolean prepareDataFlag = false;
    /**
     * Keeps a second network error dialog from opening while one is showing.
     */
    boolean networkErrorFlag = false;
    /**
     * Allows only one SHOW_DIALOG dialog at a time; OK, cancel or onResume clears it.
     */
    boolean showDialogFlag = false;
    /**
     * Set after a Download succeeds and cleared by onStart and onResume.
     */
    protected boolean downloadJobFlag = false;

    public void doAsync(Runnable r) {
	mThreadPool.execute(r);
    }

    /**
     * Asks for confirmation, then runs the task on the thread pool.
     * */
    protected void doAsync(final Runnable r, String title, String msg) {
	// When Cancel is pressed the task is never queued.
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setIcon(android.R.drawable.ic_dialog_info)
		.setTitle(title)
		.setMessage(msg)
		.setPositiveButton(android.R.string.ok,
			new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,
				    int which) {
				mThreadPool.execute(r);
			    }
			}).setNegativeButton(android.R.string.cancel, null).show();
    }

    protected Bitmap getBitmap(int type, String _md5, String url, String default_s) {
	// load portrait or game icon from the cache, download it when missing
	String md5 = MD5Util.md5(url);
	File stored_file = null;
	// Types other than portrait and game icon leave stored_file null and fall through to the item
	// placeholder with no download.
	switch (type) {
	case DRAWABLE_PORTRAIT:
	    stored_file = new File(Config.FILE_PORTRAITS, md5);
	    break;
	case DRAWABLE_ACHIEVEMENT:
	    break;
	case DRAWABLE_LEADERBOARD:
	    break;
	case DRAWABLE_ICON_GAME:
	    stored_file = new File(Config.FILE_ICONS_GAMES, md5);
	    break;
	default:
	    break;
	}
	Bitmap bitmap;
	if(stored_file != null&&stored_file.exists()&&stored_file.isFile()){
	    // Each picture is decoded at most once per activity; later calls return the stored Bitmap.
	    Map map = Collections.synchronizedMap(bitmapMap);
	    String key = stored_file.getAbsolutePath();
	    if(!map.containsKey(key)){
		bitmap = null;
		try{
		    // decodeFile returns null when decoding fails, and an OutOfMemoryError is caught and
		    // logged.
		    bitmap = BitmapFactory.decodeFile(key);
		}catch(OutOfMemoryError error){
		    LogDebugger.exception(error.getMessage());
		}
		// A failed decode is not stored, so the next call tries again after this GC request and
		// 300 ms pause.
		if(bitmap==null){
		    System.gc();
		    try {
			Thread.sleep(300);
		    } catch (InterruptedException e) {}
		    return (Bitmap) defaultBitmapMap.get(String.valueOf(R.drawable.gl_ic_item));
		}
		map.put(key, bitmap);
	    }
	    return (Bitmap) map.get(key);
	}else{
	    // When the file is missing, portraits and game icons start a Download into the cache path
	    // and show a placeholder; REFRESH then calls onRefresh, where a later call finds the file.
	    switch (type) {
	    case DRAWABLE_PORTRAIT:
		doAsync(new Download(stored_file, url));
		return (Bitmap) defaultBitmapMap.get(String
			.valueOf(R.drawable.gl_ic_face));
	    case DRAWABLE_ACHIEVEMENT:
		break;
	    case DRAWABLE_LEADERBOARD:
		break;
	    case DRAWABLE_ICON_GAME:
		doAsync(new Download(stored_file, url));
		return (Bitmap) defaultBitmapMap.get(String
			.valueOf(R.drawable.gl_ic_game));
	    default:
		break;
	    }
	    return (Bitmap) defaultBitmapMap.get(String
		    .valueOf(R.drawable.gl_ic_item));
	}
    }

    protected String[] getStringArray(int id) {
	return mResources.getStringArray(id);
    }

    protected void handleFuncClick() {
    }

    /**
     * Init the class info and it's Display
     * */
    protected void init() {
	LogDebugger.info("GameLive", "Class Name "
		+ getClass().getSimpleName());
	mClassName = getClass().getSimpleName();
	// The name minus its last 8 characters, e.g. "ProfileActivity" (15 chars) gives "profile" and
	// the layout "gl_profile". A class name shorter than 8 characters makes substring throw.
	int endIndex = mClassName.length() - 8;
	mLayoutResId = mResources.getIdentifier("gl_"
		+ mClassName.toLowerCase(Locale.ENGLISH).substring(0, endIndex),
		"layout", mPackageName);
	// An unknown name resolves to 0, and the failing setContentView is caught and logged.
	try {
	    setContentView(mLayoutResId);
	} catch (Exception e) {
	    e.printStackTrace();
	    LogDebugger.info("GameLive", "No Layout Resource!");
	}
    }

    /**
     * Whether less than 500 ms have passed since the screen started or the
     * freeze time was reset.
     * */
    protected boolean isFreezed() {
	// onKeyDown ignores Back inside this window, so a quick double tap cannot close the screen it
	// just opened.
	return System.currentTimeMillis() - lastPauseTime < 500;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The first activity created fills the shared statics; later ones skip this.
	if (null == mResources) {
	    mResources = getResources();
	    mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    mPackageName = getPackageName();
	}
	if (null == defaultBitmapMap) {
	    defaultBitmapMap = new HashMap(5);
	    defaultBitmapMap.put(String.valueOf(R.drawable.gl_ic_item),
		    BitmapFactory.decodeResource(getResources(),
			    R.drawable.gl_ic_item));
	    defaultBitmapMap.put(String.valueOf(R.drawable.gl_ic_game),
		    BitmapFactory.decodeResource(getResources(),
			    R.drawable.gl_ic_game));
	    defaultBitmapMap.put(String.valueOf(R.drawable.gl_ic_face),
		    BitmapFactory.decodeResource(getResources(),
			    R.drawable.gl_ic_face));
	}
	// Layout
	init();
	// The bar is added on top of the layout set by init, centred, and stays hidden until
	// SHOW_PROGRESS.
	mProgressBar = new ProgressBar(this);
	FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
		ViewGroup.LayoutParams.WRAP_CONTENT,
		ViewGroup.LayoutParams.WRAP_CONTENT);
	params.gravity = Gravity.CENTER;
	addContentView(mProgressBar, params);
	mProgressBar.setVisibility(View.INVISIBLE);

	// The layout must contain back, func and gl_message_view, because they are used right away;
	// logo and title are only looked up.
	mBack = (ImageView) findViewById(R.id.back);
	mBack.setOnClickListener(mOnClickListener);
	mFunc = (ImageView) findViewById(R.id.func);
	mFunc.setOnClickListener(mOnClickListener);
	mLogo = (ImageView) findViewById(R.id.logo);
	mTitle = (TextView)findViewById(R.id.title);
	mMessageView = findViewById(R.id.gl_message_view);
	mMessageView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
	Dialog dialog;
	// INFO and ERROR read the current fields when built; every variant clears showDialogFlag on OK
	// or cancel.
	switch (id) {
	case INFO:
	    dialog = new AlertDialog.Builder(this)
		    .setIcon(android.R.drawable.ic_dialog_info)
		    .setTitle(mDialogTitle).setMessage(mDialogMessage)
		    .setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			    showDialogFlag = false;
			}
		    })
		    .setPositiveButton(android.R.string.ok,
			    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
					int whichButton) {
				    showDialogFlag = false;
				}
			    }).create();
	    break;
	case ERROR:
	    dialog = new AlertDialog.Builder(this)
		    .setIcon(getDrawable(android.R.drawable.ic_dialog_alert))
		    .setMessage(mError)
		    .setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			    showDialogFlag = false;
			}
		    })
		    .setPositiveButton(android.R.string.ok,
			    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
					int whichButton) {
				    showDialogFlag = false;
				}
			    }).create();
	    break;
	default:
	    dialog = new AlertDialog.Builder(this)
		    .setIcon(getDrawable(android.R.drawable.ic_dialog_alert))
		    .setTitle("No Such Dialog").setMessage("Oops")
		    .setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			    showDialogFlag = false;
			}
		    })
		    .setPositiveButton(android.R.string.ok,
			    new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
					int whichButton) {
				    showDialogFlag = false;
				}
			    }).create();
	    break;
	}
	return dialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// if login
	if (GamePlus.isLogin()) {
	    MenuInflater mi = getMenuInflater();
	    mi.inflate(R.menu.gl_main_menu, menu);
	    MenuItem item = menu.findItem(R.id.menu_refresh);
	    if (null != item) {
		item.setVisible(false);
	    }
	}
	return true;
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	// If destroy,then collect
	for (Object obj : bitmapMap.values()) {
	    Bitmap bitmap = (Bitmap) obj;
	    if (null != bitmap && !bitmap.isRecycled()) {
		bitmap.recycle();
	    }
	}
	bitmapMap.clear();
	destroyFlag = true;
	System.gc();
	LogDebugger.info("GameLive", "onDestroy " + mClassName);
    }

    protected void onHandleMessage(Message msg) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	// Returning true consumes Back while the freeze window is open.
	if (KeyEvent.KEYCODE_BACK == keyCode && isFreezed()) {
	    return true;
	} else {
	    return super.onKeyDown(keyCode, event);
	}
    }

    protected void onMenuOperate(int itemid) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	// Exit, setting, charge and about are handled in operate; other ids go to onMenuOperate.
	operate(item.getItemId());
	return false;
    }

    @Override
    protected void onPause() {
	super.onPause();
	// Requests that finish after this point stop showing dialogs and skip onSuccess/onFailure.
	runningFlag = false;
	LogDebugger.info("GameLive", "onPause " + mClassName);
    }

    protected void onPrepareData() {
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
	// Forget the dialog so the next showDialog(int) creates it again
	removeDialog(id);
    }

    // Method For Override
    protected void onRefresh() {
    }

    protected void onRefreshList() {
    }

    @Override
    protected void onResume() {
	super.onResume();
	// Clears a dialog flag left set while paused so that later SHOW_DIALOG messages still show.
	showDialogFlag = false;
	runningFlag = true;
	downloadJobFlag = false;
	LogDebugger.info("GameLive", "onResume " + mClassName);
    }

    /**
     * Finishes when no game or user is set, otherwise prepares the data.
     * */
    @Override
    protected void onStart() {
	super.onStart();
	// The screen closes only when all three are null; if any one is set it stays open.
	if (null == GamePlus.getGameId() && null == GamePlus.getUserId()
		&& null == GamePlus.getUserSid()) {
	    finish();
	} else {
	    runningFlag = true;
	    LogDebugger.info("GameLive", "onStart " + mClassName);
	    // when return this activity, the onStart will trigger;
	    if (!prepareDataFlag) {
		onPrepareData();
		prepareDataFlag = true;
	    } else {
		if (rePrepareData) {
		    onPrepareData();
		}
	    }
	    // Opens the freeze window that isFreezed checks.
	    lastPauseTime = System.currentTimeMillis();
	    downloadJobFlag = false;
	}
    }

    @Override
    protected void onStop() {
	super.onStop();
	runningFlag = false;
	LogDebugger.info("GameLive", "onStop " + mClassName);
    }

    protected void operate(int itemid) {
	switch (itemid) {
	case R.id.menu_exit:
	    CommonOperation.exitGamePlus(this);
	    break;
	case R.id.menu_setting:
	    // Setting and about open the same web screen, passing the page in the "uri" extra.
	    Intent intent1 = new Intent(this, CommonWebActivity.class);
	    intent1.putExtra("uri", CommonOperation.getMainUri(this, "setting"));
	    startActivity(intent1);
	    break;
	case R.id.menu_charge:
	    GLChargeUI.rechargeInCommunity(this);
	    break;
	case R.id.menu_about:
	    Intent intent2 = new Intent(this, CommonWebActivity.class);
	    intent2.putExtra("uri", CommonOperation.getMainUri(this, "about"));
	    startActivity(intent2);
	    break;
	default:
	    onMenuOperate(itemid);
	    break;
	}
    }

    protected final void removeMessages(int msg) {
	mHandler.removeMessages(msg);
    }

    protected void resetFreezeTime() {
	lastPauseTime = System.currentTimeMillis();
    }

    public final void sendMessage(int msg) {
	// Can be called from any thread; mHandler was built with the activity on the main thread and
	// runs messages there.
	mHandler.sendMessage(mHandler.obtainMessage(msg));
    }

    protected final void sendMessage(int msg, int arg1, int arg2) {
	mHandler.sendMessage(mHandler.obtainMessage(msg, arg1, arg2));
    }

    protected final void sendMessage(int msg, Object obj) {
	mHandler.sendMessage(mHandler.obtainMessage(msg, obj));
    }

    protected final void sendMessageDelayed(int msg, int arg1, int arg2,
	    long delayMillis) {
	mHandler.sendMessageDelayed(mHandler.obtainMessage(msg, arg1, arg2),
		delayMillis);
    }

    protected final void sendMessageDelayed(int msg, long delayMillis) {
	mHandler.sendMessageDelayed(mHandler.obtainMessage(msg), delayMillis);
    }

    /**
     * default:false; if true, onPrepareData runs again on every later onStart
     * */
    protected void setRePrepareData(boolean rePrepareData) {
	this.rePrepareData = rePrepareData;
    }

    /**
     * Back closes the screen; func is left to the subclass through handleFuncClick.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    switch (v.getId()) {
	    case R.id.back:
		finish();
		break;
	    case R.id.func:
		handleFuncClick();
		break;
	    default:
		break;
	    }
	}
    };

    protected View mMessageView;
    protected ImageView mBack;
    protected ImageView mFunc;
    protected ImageView mLogo;
    protected TextView mTitle;

    Handler mHandler = new Handler() {
	@Override
	public void handleMessage(Message msg) {
	    // Messages that arrive after onDestroy are dropped.
	    if (destroyFlag)
		return;
	    switch (msg.what) {
	    case NETWORK_ERROR:
		if (!networkErrorFlag) {
		    networkErrorFlag = true;
		    new AlertDialog.Builder(BaseNativeActivity.this)
			    .setIcon(android.R.drawable.ic_dialog_info)
			    .setMessage(R.string.gl_servererror)
			    .setPositiveButton(android.R.string.ok,
				    new DialogInterface.OnClickListener() {
					@Override
					public void onClick(
						DialogInterface dialog,
						int whichButton) {
					    networkErrorFlag = false;
					}
				    }).show();
		}
		break;
	    case SHOW_DIALOG:
		// Dialog
		if (!showDialogFlag) {
		    showDialogFlag = true;
		    DialogInfo di = (DialogInfo) msg.obj;
		    if (null != di) {
			new AlertDialog.Builder(BaseNativeActivity.this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(di.title)
				.setMessage(di.message)
				.setOnCancelListener(new OnCancelListener() {
				    @Override
				    public void onCancel(DialogInterface dialog) {
					showDialogFlag = false;
				    }
				})
				.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(
						    DialogInterface dialog,
						    int whichButton) {
						showDialogFlag = false;
					    }
					}).show();
		    } else {
			showDialog(msg.arg1);
		    }
		}
		break;
	    case SHOW_PROGRESS:
		// Only arg1 0 shows the bar; non-cancelable requests post arg1=1, so they never show it.
		if (msg.arg1 == 0) {
		    mProgressBar.setVisibility(View.VISIBLE);
		}
		break;
	    case REFRESH:
		onRefresh();
		break;
	    case REFRESH_LIST:
		onRefreshList();
		break;
	    case REMOVE_PROGRESS:
		// With no active requests, it resets a negative count to 0 and cancels any pending
		// SHOW_PROGRESS, so a request that ends within 500 ms never shows the bar.
		int active = activeThreadNum.get();
		if (active <= 0) {
		    activeThreadNum.compareAndSet(active, 0);
		    mHandler.removeMessages(SHOW_PROGRESS);
		    mProgressBar.setVisibility(View.INVISIBLE);
		}
		break;
	    default:
		onHandleMessage(msg);
		break;
	    }
	}
    };

    /**
     * Title and message of a SHOW_DIALOG message.
     */
    static class DialogInfo {
	/**
	 * Carried in msg.obj of a SHOW_DIALOG message.
	 */
	String title;
	String message;
    }

    /**
     * Downloads a picture into the cache, then refreshes the screen.
     */
    class Download implements Runnable {
	private File file;
	private String url;

	Download(File file, String url) {
	    this.file = file;
	    this.url = url;
	}

	@Override
	public void run() {
	    try {
		// Only a true result sets downloadJobFlag and triggers REFRESH; a false result or an
		// IOException leaves the placeholder until the next getBitmap call.
		if (HttpConnecter.download(file, url)) {
		    downloadJobFlag = true;
		    sendMessage(REFRESH);
		}
	    } catch (IOException e) {
		LogDebugger.exception(e.getMessage());
	    }
	}
    }

    /**
     * Create a Runnable in an activity to get the info
     * */
    public static class Request implements Runnable {

	/**
	 * Replies are delivered through this activity's handler and flags.
	 */
	final BaseNativeActivity activity;
	private String method = "get";
	private ArrayList formparams;
	private String uri;
	private boolean cancelable;
	private long delayMillis;

	/**
	 * 
	 * @param uri
	 * @param method
	 * @param formparams
	 * @param cancelable
	 *            true to show the progress bar while the request runs
	 * */
	public Request(BaseNativeActivity activity, String uri, String method,
		ArrayList formparams, boolean cancelable) {
	    // Runs with no delay.
	    this(activity, uri, method, formparams, cancelable, 0);
	}

	/**
	 * 
	 * @param uri
	 * @param method
	 * @param formparams
	 * @param cancelable
	 *            true to show the progress bar while the request runs
	 * @param delayMillis
	 *            time to wait before the request is sent
	 * */
	public Request(BaseNativeActivity activity, String uri, String method,
		ArrayList formparams, boolean cancelable, long delayMillis) {
	    this.activity = activity;
	    this.uri = uri;
	    this.method = method;
	    this.formparams = formparams;
	    this.cancelable = cancelable;
	    this.delayMillis = delayMillis;
	}

	public Request(BaseNativeActivity activity, String uri) {
	    // Defaults to a get with no form data that shows the progress bar.
	    this(activity, uri, "get", null);
	}

	public Request(BaseNativeActivity activity, String uri, String method,
		ArrayList formparams) {
	    this(activity, uri, method, formparams, true);
	}

	protected void onFailure(Map data) {
	    // Shows the INFO dialog, whose title and message come from the failing reply.
	    activity.sendMessage(SHOW_DIALOG, INFO, ERROR);
	}

	protected void onSuccess(Map data) {
	}

	@Override
	public void run() {
	    // A run that starts while the screen is not running does nothing and does not touch the
	    // counter.
	    if (!activity.runningFlag)
		return;
	    if (cancelable) {
		// Cancelable runs post arg1=0 with a 500 ms delay, so the bar appears only for slower
		// requests.
		activity.sendMessageDelayed(SHOW_PROGRESS, 500);
	    } else {
		activity.sendMessageDelayed(SHOW_PROGRESS, 1, 1, 100);
	    }
	    activity.activeThreadNum.incrementAndGet();
	    // The delay comes after the counter is raised, so a waiting request already counts as
	    // active.
	    if (delayMillis > 0) {
		try {
		    Thread.sleep(delayMillis);
		} catch (InterruptedException e1) {
		}
	    }
	    String json = null;
	    try {
		// Any method other than "get" or "post" leaves json null and is treated as a server error.
		if (method.equals("get")) {
		    json = HttpConnecter.get(uri);
		} else if (method.equals("post")) {
		    json = HttpConnecter.post(uri, formparams);
		}
	    } catch (IOException e) {
		// Transport failure: lowers the counter, shows the ERROR dialog only while running, then
		// asks to hide the bar.
		activity.activeThreadNum.decrementAndGet();
		BaseNativeActivity.mError = activity.getResources().getString(
			R.string.gl_networkerrorinfo);
		if (activity.runningFlag) {
		    activity.sendMessage(SHOW_DIALOG, ERROR, ERROR);
		}
		activity.sendMessage(REMOVE_PROGRESS);
		return;
	    }
	    // A null reply while running shows the network error dialog and ends here; when not
	    // running it falls through with the error text and shows nothing.
	    if (null == json) {
		json = activity.getResources().getString(R.string.gl_servererror);
		if (activity.runningFlag) {
		    activity.sendMessage(NETWORK_ERROR);
		    activity.activeThreadNum.decrementAndGet();
		    activity.sendMessage(REMOVE_PROGRESS);
		    return;
		}
	    }
	    // The reply counts as JSON only when it starts with "{" and ends with "}". A code
	    // beginning with "100", such as "100" or "1001", means success; any other code means
	    // failure.
	    if (json.startsWith("{") && json.endsWith("}")) {
		Map data = JsonUtils.bindDataToModel(json);
		String code = (String) data.get("code");
		activity.mDialogTitle = (String) data.get("title");
		activity.mDialogMessage = (String) data.get("message");
		if (code.startsWith("100")) {
		    if (activity.runningFlag) {
			onSuccess(data);
		    }
		} else {
		    if (activity.runningFlag) {
			onFailure(data);
		    }
		}
	    } else {
		if (activity.runningFlag) {
		    activity.sendMessage(NETWORK_ERROR);
		}
	    }
	    // Normal exit: lowers the counter, then lets REMOVE_PROGRESS decide whether to hide the
	    // bar.
	    activity.activeThreadNum.decrementAndGet();
	    activity.sendMessage(REMOVE_PROGRESS);
	}

    }
}
