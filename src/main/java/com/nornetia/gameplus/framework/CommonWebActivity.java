/*
 * A web screen whose start URL comes from the uri intent extra; it has no options menu, and both
 * the back button and the back key always close it.
 */
package com.nornetia.gameplus.framework;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

public class CommonWebActivity extends BaseWebActivity {
    @Override
    public String initUri() {

        // A missing extra gives null, and the base class then loads the main URI.
        return getIntent().getStringExtra("uri");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Replaces the listener that super.onCreate attached, so the back button finishes the
        // activity instead of navigating; it must come after super.onCreate, which finds mBack.
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Finishes whatever the history, backUri or error state.
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Returning false means no options menu is shown.
        return false;
    }
}
