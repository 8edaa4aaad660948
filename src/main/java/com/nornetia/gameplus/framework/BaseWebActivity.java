/*
 * Hosts a WebView inside the gl_main layout, beneath a top bar of back, return-to-game, function,
 * logo, title and message-count views, plus a centred spinner. onCreate loads the URL a subclass
 * returns from initUri, or the main URI when that is null. Each page start clears the per-page
 * state (backUri, funcId, functionIconShow) and hides the bar; subclasses then reveal a bar layout
 * through showTitleText, showMessageNumber or showMessageDefault. Spinner and function work go
 * through mHandler, so they run on the main thread. A load error swaps in a bundled error page and
 * sets errorHappen, which changes what back and refresh do until it is cleared.
 */
package com.nornetia.gameplus.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornetia.gameplus.api.ui.GLChargeUI;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.exception.GamePlusExceptionHandler;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.operation.CommonOperation;
import com.wx.R;

import java.util.Date;

public abstract class BaseWebActivity extends Activity {
    /**
     * Message ids that mHandler handles itself; any other what value goes to handleOtherMessages.
     */
    public final static int SHOW_PROGRESS=0;
    public final static int REMOVE_PROGRESS=1;
    public final static int FUNC_MESSAGE = 2;
    
    protected ImageView mBack;
    protected ImageView mReturngame;
    protected ImageView mFunc;
    // 消息栏
    protected ImageView mLogo;
    protected TextView mTitle;
    protected View mMessageView;
    protected TextView mNewMessageNumber;
    
    /**
     * Static, so it is shared by every instance in the process and the default handler is
     * installed only by the first activity created.
     */
    private static boolean hasExceptionHandler = false;

    // 保存Activity状态时使用
    public static String saveUrl = null;
    /**
     * True after a save or when onCreate receives a saved bundle, and false after a fresh
     * creation; static like saveUrl.
     */
    public static boolean saveState = false;
    public WebView mWebView;
    private String uri = null;
    /**
     * Reset to an empty string at every page start.
     */
    protected String funcId = "";;
    /**
     * When non-null, the back button and back key load this URL instead of going back in history.
     * Cleared at every page start, so it applies only to the page that set it.
     */
    protected String backUri = null;
    /**
     * URL of the page that most recently started loading; canInvokeByJS compares its host with the
     * configured domain.
     */
    protected String currentUri = null;
    /**
     * Cleared at each page start; if it is true when the page finishes, the function icon becomes
     * visible.
     */
    protected boolean functionIconShow = false;
    // 用来标识之前收到了错误信息，即证明当前页面为错误页面
    boolean errorHappen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //初始化全局异常处理
        if(!hasExceptionHandler){
            // Set before installing, so later activities keep the first handler instead of
            // replacing it.
            hasExceptionHandler = true;
            Thread.setDefaultUncaughtExceptionHandler(new GamePlusExceptionHandler(getApplicationContext()));
        }
        
        // The layout must be inflated before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.gl_main);

        mBack = (ImageView) this.findViewById(R.id.back);
        mReturngame = (ImageView) this.findViewById(R.id.returngame);
        mFunc = (ImageView) this.findViewById(R.id.func);
        mBack.setOnClickListener(mOnClickListener);
        mReturngame.setOnClickListener(mOnClickListener);
        mFunc.setOnClickListener(mOnClickListener);
        mLogo = (ImageView) this.findViewById(R.id.logo);
        mTitle = (TextView) this.findViewById(R.id.title);
        mMessageView = this.findViewById(R.id.gl_message_view);
        mNewMessageNumber = (TextView)this.findViewById(R.id.gl_tx_mes_number);
        mMessageView.setOnClickListener(mOnClickListener);
        // Creates mProgressBar before the first load below; the SHOW_PROGRESS branch of mHandler
        // uses it without a null check.
        addProgressbar();
        
        mWebView = (WebView)findViewById(R.id.gl_webview);

        WebSettings webSettings = mWebView.getSettings(); 
        webSettings.setSavePassword(false); 
        webSettings.setSaveFormData(false); 
        webSettings.setSupportZoom(true); 
        webSettings.setJavaScriptEnabled(true);
        
        // Exposes this activity to page scripts as the JavaScript object gameplus.
        mWebView.addJavascriptInterface(this, "gameplus");
        
        // The clients are attached before the first loadUrl, so the start, finish and error
        // callbacks of the first page reach them.
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.setHorizontalScrollBarEnabled(false);//水平不显示小方块 
        mWebView.setVerticalScrollBarEnabled(false); //垂直不显示小方块
        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
        
        // 在这里重新设置当前web activity的状态
        if (savedInstanceState != null) {
            // A non-null bundle means Android is recreating the activity from saved state.
            saveState = true;
        } else {
            saveState = false;
        }

        // The subclass chooses the start page; null falls back to the main URI with a null
        // section.
        uri = initUri();
        
        
        if(uri != null){
            mWebView.loadUrl(uri);
        }else{
            mWebView.loadUrl(CommonOperation.getMainUri(BaseWebActivity.this, null));
        }

        mWebView.setVisibility(View.VISIBLE);
        mWebView.requestFocus();
    }

    /**
     * addContentView layers the spinner over the layout that is already set, centred by the
     * FrameLayout gravity. It starts invisible until a page load shows it.
     */
    protected void addProgressbar() {
        mProgressBar = new ProgressBar(this);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        fl.gravity = Gravity.CENTER;
        this.addContentView(mProgressBar, fl);
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Called once from onCreate after the WebView is configured; returning null opens the main
     * page.
     */
    public abstract String initUri();

    /**
     * The back button tries these steps in order: finish on the error page, load backUri if a page
     * set one, go back in WebView history, and otherwise finish. For example, with no backUri and
     * one history entry behind the current page, one tap returns to that page and a second tap
     * finishes.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    if (errorHappen) {
                        errorHappen = false;
                        finish();
                    } else {
                        if (backUri != null) {
                            mWebView.loadUrl(backUri);
                        } else if (mWebView.canGoBack()) {
                            mWebView.goBack();
                        } else {
                            finish();
                        }
                    }
                    break;
                case R.id.returngame:
                    CommonOperation.exitGamePlus(BaseWebActivity.this);
                    break;
                case R.id.func:
                    handleFuncClick();
                    break;
                case R.id.gl_message_view:
                    // The message view opens the main URI with the mymsg section.
                    mWebView.loadUrl(CommonOperation.getMainUri(BaseWebActivity.this, "mymsg"));
                    break;
                default:
                    break;
            }
        }
    };

    // 点击右侧按钮处理
    protected void handleFuncClick() {};

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.gl_main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning false lets the framework continue its normal handling of the item.
        operate(item.getItemId());
        return false;
    }

    /**
     * Handles the fixed menu ids and passes any other id to onMenuOperate.
     */
    protected void operate(int itemId) {
        switch (itemId) {
            case R.id.menu_exit:
                CommonOperation.exitGamePlus(this);
                break;
            case R.id.menu_refresh: {
                // After an error the WebView shows the bundled error page, so refresh steps back
                // in history instead of reloading that page. errorHappen is cleared in both cases.
                if (!errorHappen) {
                    mWebView.reload();
                } else if (mWebView.canGoBack()) {
                    mWebView.goBack();
                }
                errorHappen = false;
            }
                break;
            case R.id.menu_setting:
                mWebView.loadUrl(CommonOperation.getMainUri(this, "setting"));
                break;
            case R.id.menu_charge:
            	GLChargeUI.rechargeInCommunity(this);
                break;
            case R.id.menu_about:
                mWebView.loadUrl(CommonOperation.getMainUri(this, "about"));
                break;
            default:
                onMenuOperate(itemId);
                break;
        }
    }

    /**
     * Hook for menu ids that operate does not handle; it does nothing by default.
     */
    protected void onMenuOperate(int menuId) {
    };

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key differs from the back button. It finishes when the return-game icon is
        // visible, which is the top-level bar layout, before it tries backUri or history. If none
        // of the branches apply, super handles the key, which by default finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (errorHappen) {
                errorHappen = false;
                finish();
                return true;
            } else {
                if (mReturngame.getVisibility() == View.VISIBLE) {
                    finish();
                    return true;
                } else {
                    if (backUri != null) {
                        mWebView.loadUrl(backUri);
                        return true;
                    } else if (mWebView.canGoBack()) {
                        mWebView.goBack();
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    protected boolean onBackOperation() {
        return false;
    }

    public class MyWebViewClient extends WebViewClient {

        protected MyWebViewClient() {
		}

        // 平台以外的页面交给浏览器打开，不在带gameplus接口的页面中加载
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Compares the URL's host with the host of Config.WEB_DOMAIN. A link to another host
            // is handed to an external app through ACTION_VIEW and returns true, so the WebView
            // does not load it. If no app can handle the link, the exception is printed and the
            // link goes nowhere.
            if (!Uri.parse(Config.WEB_DOMAIN).getHost().equals(Uri.parse(url).getHost())) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }
            // Links on the configured host fall through to the default behaviour, and the WebView
            // loads them.
            return super.shouldOverrideUrlLoading(view, url);
        }

		@Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            //  设置功能icon
            if (functionIconShow) {
                // The icon appears only if something set functionIconShow after this load started.
                mFunc.setVisibility(View.VISIBLE);
            }           
            
            // Posted to mHandler instead of touching the view directly, like SHOW_PROGRESS.
            sendMessage(REMOVE_PROGRESS);
            // Elapsed milliseconds are measured from the time stamp taken at page start; a start
            // at 1000 and a finish at 1850 log 850.
            long l = new Date().getTime();
            LogDebugger.println("load url: " + url);
            LogDebugger.println("load time: " + (l - time));
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before anything else, so canInvokeByJS judges the page now loading.
            currentUri = url;
            mFunc.setVisibility(View.INVISIBLE);
            // 功能默认不显示
            functionIconShow = false;
            // 返回动作处理，默认为回退
            backUri = null;
            // 功能的id
            funcId = "";
            // 记录开始时间
            time = new Date().getTime();
            super.onPageStarted(view, url, favicon);
            // Every bar view is hidden at each start; the show methods choose what the new page
            // displays.
            mTitle.setVisibility(View.INVISIBLE);
            mReturngame.setVisibility(View.INVISIBLE);
            mBack.setVisibility(View.INVISIBLE);
            mLogo.setVisibility(View.INVISIBLE);
            mMessageView.setVisibility(View.INVISIBLE);
            sendMessage(SHOW_PROGRESS);
        }

        @Override
        public void onReceivedError(WebView p1, int p2, String p3,String p4) {
        	// Replaces the failed page with the bundled error page and leaves only the back button
        	// visible, so the user can leave; errorHappen then changes what back and refresh do.
        	mWebView.loadUrl("file:///android_asset/gl_www/error.html");
            mTitle.setVisibility(View.INVISIBLE);
            mReturngame.setVisibility(View.INVISIBLE);
            mBack.setVisibility(View.VISIBLE);
            mLogo.setVisibility(View.INVISIBLE);
            mMessageView.setVisibility(View.INVISIBLE);
            errorHappen = true;
        }
    };

    /**
     * Start time of the current page load in milliseconds since the epoch, written in
     * onPageStarted and read in onPageFinished.
     */
    long time = 0;

    final class MyWebChromeClient extends WebChromeClient {

        MyWebChromeClient() {
		}

		@Override
        public final boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            //对话框
            AlertDialog.Builder b2 = new AlertDialog.Builder(view.getContext()).setTitle("\u7487\u98ce\u2018\u7481\ufffd\ufffd").setMessage(message)
                    .setPositiveButton("\u7ead\ue1bc\u757e", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.confirm();
                        }
                    }).setNeutralButton("\u9359\u6828\u79f7", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            result.cancel();
                        }
                    });
            b2.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface p1) {
                    result.cancel();
                }
            });
            b2.show();
            return true;
        }

        @Override
        public final void onCloseWindow(WebView p1) {
            // A page script closing its window finishes the whole activity.
            finish();
        }
    }
    
    protected boolean canInvokeByJS(){
        // False until a page has started loading; true only when the current page's host equals
        // the configured domain's host.
        return currentUri != null && Uri.parse(Config.WEB_DOMAIN).getHost().equals(Uri.parse(currentUri).getHost());
    }
    
    protected final void sendMessage(int id, Object params) {
        // The message carries params as obj; posting to mHandler moves the work onto the thread
        // the handler belongs to.
        mHandler.sendMessage(mHandler.obtainMessage(id,params));
    }
    public final void sendMessage(int id) {
        mHandler.sendMessage(mHandler.obtainMessage(id));
    }
    
    /**
     * Created with no Looper argument during construction, so it is bound to the thread that
     * creates the activity, which is the main thread.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    mProgressBar.setVisibility(View.VISIBLE);
                    break;
                case REMOVE_PROGRESS:
                    mProgressBar.setVisibility(View.INVISIBLE);
                    break;
                case FUNC_MESSAGE:
                    handleFuncMessage();
                    break;
                default:
                    handleOtherMessages(msg);
                    break;
            }
        }
    };

    /**
     * Receives every message whose what is not 0, 1 or 2, so subclass message ids must avoid those
     * values.
     */
    protected void handleOtherMessages(Message msg) {};

    //处理FUNC信息
    protected void handleFuncMessage() {};

    
    
    /**
     * 显示带有新消息数字的UI
     * @param number 消息数
     */
    protected void showMessageNumber(int number){
        // Top-level bar layout: logo, message view and return-game icon are shown, and back and
        // title are hidden. Because return-game is visible, the back key then finishes the
        // activity. The count is shown as plain decimal text, so 3 is shown as "3".
        mLogo.setVisibility(View.VISIBLE);
        mNewMessageNumber.setText(number + "");
        mNewMessageNumber.setBackgroundResource(R.drawable.gl_new_message_number_bg);
        mMessageView.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.INVISIBLE);
        mTitle.setVisibility(View.INVISIBLE);
        mReturngame.setVisibility(View.VISIBLE);
    }


    /**
     * 显示默认消息UI
     */
    protected void showMessageDefault(){
        // Same layout as showMessageNumber, but the badge has no text and uses the no-message
        // background.
        mLogo.setVisibility(View.VISIBLE);
        mNewMessageNumber.setText("");//隐藏数字消息
        mNewMessageNumber.setBackgroundResource(R.drawable.gl_new_message_number_none);//设置为无消息时的背景
        mMessageView.setVisibility(View.VISIBLE);
        mBack.setVisibility(View.INVISIBLE);
        mTitle.setVisibility(View.INVISIBLE);
        mReturngame.setVisibility(View.VISIBLE);
    }
    
    /**
     * 显示带有文字标题的UI
     */
    protected void showTitleText(){
        // Bar layout for inner pages: back and title are shown and return-game is hidden, so the
        // back key navigates instead of finishing.
        mTitle.setVisibility(View.VISIBLE);
        mLogo.setVisibility(View.INVISIBLE);
        mMessageView.setVisibility(View.INVISIBLE);
        mBack.setVisibility(View.VISIBLE);        
        mReturngame.setVisibility(View.INVISIBLE);
    }

    protected void openDialog(String title, String msg, final DialogInterface.OnClickListener onClickListener) {
        // Only the positive button runs the caller's listener; the neutral button and cancelling
        // the dialog just dismiss it.
        AlertDialog.Builder b = new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setPositiveButton("\u7ead\ue1bc\u757e", onClickListener).setNeutralButton("\u9359\u6828\u79f7", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        b.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface p1) {
            }
        });
        b.show();
    }

    @Override
    protected void onStart() {

        super.onStart();
    }

    @Override
    protected void onStop() {

        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState = true;

        // getUrl is null before any page has loaded, and in that case the previous saveUrl is
        // kept.
        if (mWebView != null && mWebView.getUrl() != null) {
            saveUrl = mWebView.getUrl();
        }
    }
    
    /**
     * Assigned in addProgressbar during onCreate and shown or hidden only through mHandler.
     */
    ProgressBar mProgressBar;
    
    // webview downloadlistener
    private class MyWebViewDownLoadListener implements DownloadListener{
        MyWebViewDownLoadListener() {
		}

		@Override
        public void onDownloadStart(String url, String userAgent,
                String contentDisposition, String mimetype, long contentLength) {
            
            // Downloads are only logged; nothing is fetched and no other app is started.
            LogDebugger.println("url = " + url);
            LogDebugger.println("userAgent = " + userAgent);
            LogDebugger.println("contentDisposition = " + contentDisposition);
            LogDebugger.println("mimetype = " + mimetype);
            LogDebugger.println("contentLength = " + contentLength);
        }
    }
}
