/*
 * Dialog with an open button and a cancel button: cancel dismisses it, while open runs whatever
 * listener the caller supplied. setOpenListener must be called before the dialog is first created,
 * because onCreate hands the listener to the button only once.
 */
package com.nornetia.gameplus.ui.lbs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.wx.R;

public class NoLocationServiceDialog extends Dialog implements View.OnClickListener {

    private Button mOpen;
    private Button mCancel;

    private View.OnClickListener openListener;

    private LayoutInflater factory;

    public NoLocationServiceDialog(Context context) {
        super(context);
        factory = LayoutInflater.from(context);
    }

    public NoLocationServiceDialog(Context context, int theme) {
        super(context, theme);
        factory = LayoutInflater.from(context);
    }


    @Override
    public void onClick(View view) {
        int id = view.getId() ;
        // Only the cancel button routes here, because the open button gets its own listener in
        // onCreate.
        switch (id) {
            case R.id.gl_btn_nolocation_cancel:
                dismiss();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View contentView = factory.inflate(R.layout.gl_nolocationservice_dialog, null);
        setContentView(contentView);

        mOpen = (Button) findViewById(R.id.gl_btn_nolocation_open);
        mCancel  = (Button) findViewById(R.id.gl_btn_nolocation_cancel);

        // If no listener was set yet, the open button gets null and its clicks do nothing.
        mOpen.setOnClickListener(openListener);
        mCancel .setOnClickListener(this);

    }

    public void setOpenListener(View.OnClickListener listener) {
        this.openListener = listener;
    }


}
