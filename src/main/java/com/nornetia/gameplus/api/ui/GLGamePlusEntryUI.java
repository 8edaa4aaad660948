/*
 * Pins one clickable entry view over an activity's content; a tap opens the discussion screen. The
 * view is held in a static field, inflated once and reused across calls and activities. Each
 * addEntry detaches it from any old parent, binds its click to the new activity, and adds it again
 * with the given layout params. removeEntry only detaches it and keeps it for the next add.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.nornetia.gameplus.ui.support.GggDiscussEntry;
import com.wx.R;

/**
 * GamePlus入口
 */
public class GLGamePlusEntryUI {
    /**
     * These are corner codes for addEntry; the margins are passed to setMargins in pixels.
     */
    public static final int LEFT_UP = 1;
    public static final int RIGHT_UP = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_BOTTOM = 4;
    public static final int DEFAULT_MARGIN = 10;
    private static View view = null;

    public static void addEntry(Activity activity, int position) {
        addEntry(activity, position, DEFAULT_MARGIN, DEFAULT_MARGIN,
                DEFAULT_MARGIN, DEFAULT_MARGIN);
    }

    public static void addEntry(Activity activity, int position,
            int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
        // Any other position value leaves gravity at its default, which FrameLayout treats as
        // top-start.
        switch (position) {
            case LEFT_UP:
                // No vertical gravity is given here, so FrameLayout places the view at the top.
                params.gravity = Gravity.LEFT;
                break;
            case RIGHT_UP:
                params.gravity = Gravity.RIGHT;
                break;
            case LEFT_BOTTOM:
                params.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
            case RIGHT_BOTTOM:
                params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
        }
        addEntry(activity, params);
    }

    public static void addEntry(final Activity activity,
            ViewGroup.LayoutParams params) {
        if (GLGamePlusEntryUI.view == null) {
            GLGamePlusEntryUI.view = LayoutInflater.from(activity).inflate(
                    R.layout.gl_gameplus_entry, null);
        }
        // A view can have only one parent, so it is removed from any earlier activity first;
        // addContentView would otherwise throw.
        if (GLGamePlusEntryUI.view != null
                && GLGamePlusEntryUI.view.getParent() != null) {
            ((ViewGroup) (GLGamePlusEntryUI.view.getParent()))
                    .removeView((GLGamePlusEntryUI.view));
        }
        // After the removal above this check always passes, so the listener is replaced on each
        // call and taps go to the latest activity.
        if (GLGamePlusEntryUI.view.getParent() == null) {
            GLGamePlusEntryUI.view.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View v) {
                    GggDiscussEntry.enter(activity);
                }
            });
        }
        activity.addContentView(GLGamePlusEntryUI.view, params);
    }

    public static void removeEntry() {
        if (GLGamePlusEntryUI.view != null
                && GLGamePlusEntryUI.view.getParent() != null) {
            ((ViewGroup) (GLGamePlusEntryUI.view.getParent()))
                    .removeView((GLGamePlusEntryUI.view));
        }
    }
}
