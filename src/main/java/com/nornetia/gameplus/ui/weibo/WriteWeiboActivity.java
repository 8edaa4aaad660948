/*
 * Screen for writing a post, with @GM and share-to-Weibo options. init sets the layout and wires
 * WeiboClickListener to the back and post buttons and WeiboTextWatcher to the text box.
 * onPrepareData starts BindWeiboRequest, which fills bindWeibo. Posting disables the post button
 * until WriteWeiboRequest sends REQUEST_FINISHED, which onHandleMessage handles. The helper
 * classes read the package-private fields content, atgm, shareweibo, weibolength, writeweibo and
 * bindWeibo directly.
 */
package com.nornetia.gameplus.ui.weibo;

import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornetia.gameplus.framework.BaseNativeActivity;
import com.nornetia.gameplus.network.RequestConstant;
import com.wx.R;

public class WriteWeiboActivity extends BaseNativeActivity {
    EditText content;
    CheckBox atgm;
    CheckBox shareweibo;
    private TextView sharetogm;
    private ImageView logo;
    private ImageView sinaimage;
    TextView weibolength;
    private TextView title;
    Button writeweibo;
    private ImageView back;
    /**
     * Empty until BindWeiboRequest succeeds; only the value "ok" allows the Sina Weibo repost.
     */
    String bindWeibo="";
    /**
     * One listener instance serves both back and writeweibo, switching on the view id.
     */
    View.OnClickListener myClick = new WeiboClickListener(this);

    /**
     * WriteWeiboRequest sends this on success and failure, so the post button is enabled again.
     */
    static final int REQUEST_FINISHED = 1000;

    @Override
    protected void init() {
        super.init();

        setContentView(R.layout.gl_writeweibo);

        shareweibo = (CheckBox) findViewById(R.id.gl_cbox_share_to_weibo);
        atgm = (CheckBox) findViewById(R.id.gl_cbox_at_gm);
        sharetogm = (TextView) findViewById(R.id.gl_text_share_to_gm);
        sharetogm.setText("@GM");
        sinaimage = (ImageView) findViewById(R.id.gl_image_sina);
        back = (ImageView) findViewById(R.id.back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(myClick);

        title = (TextView) findViewById(R.id.title);
        title.setText(getString(R.string.gl_posts));
        title.setVisibility(View.VISIBLE);

        logo = (ImageView) findViewById(R.id.logo);
        logo.setVisibility(View.GONE);

        // weibolength is assigned before the watcher is attached, since the watcher writes to it
        // on every change.
        weibolength = (TextView) findViewById(R.id.gl_weibo_textlength);
        content = (EditText) findViewById(R.id.gl_weibo_content);
        content.addTextChangedListener(new WeiboTextWatcher(this));

        writeweibo = (Button) findViewById(R.id.gl_btn_write_weibo);
        writeweibo.setOnClickListener(myClick);

        content.requestFocus();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no options menu.
        return false;
    }

    @Override
    protected void onHandleMessage(Message msg) {
        // Only REQUEST_FINISHED is handled; other message codes are ignored here.
        switch (msg.what) {
            case REQUEST_FINISHED:{
                writeweibo.setEnabled(true);
                break;
            }
        }
    }

    @Override
    protected void onPrepareData() {
        // Starts the bind-status check so bindWeibo can be set before the user posts.
        doAsync(new BindWeiboRequest(this, RequestConstant.checkBindWeiboStatus()));//微博綁定狀態
    }

    @Override
    protected void onRefresh() {
    }
}
