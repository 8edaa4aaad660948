/*
 * Pins one clickable "more games" view over an activity's content, but only when
 * Assembly.supportMoreGames is set. The view is static, inflated once, and detached from any
 * previous parent before being added again, so it can move between activities. Position codes turn
 * into FrameLayout gravity with default 10-pixel margins. A tap calls show, which opens a dialog
 * loaded with the more-games URI.
 */
package com.nornetia.gameplus.api.ui;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewManager;
import android.widget.FrameLayout;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.ui.support.GLMoreGamesDialog;
import com.wx.R;

/**
 * 更多游戏接口.
 */
public class GLMoreGamesUI {
    public static final int LEFT_UP = 1;
    public static final int RIGHT_UP = 2;
    public static final int LEFT_BOTTOM = 3;
    public static final int RIGHT_BOTTOM = 4;
    private static final int DEFAULT_MARGIN = 10;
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
        // Position values outside 1 to 4 leave gravity at its default, which FrameLayout treats as
        // top-start.
        switch (position) {
            case LEFT_UP:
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
        // When support is off, nothing is inflated or added, and removeEntry then has no view to
        // detach.
        if (Assembly.supportMoreGames) {
            if (GLMoreGamesUI.view == null) {
                GLMoreGamesUI.view = LayoutInflater.from(activity).inflate(
                        R.layout.gl_moregame, null);
            }
            if (GLMoreGamesUI.view != null) {
                // The parent is cast to ViewManager, which ViewGroup implements, so removal works
                // whatever layout holds the view.
                ViewManager parent = (ViewManager) GLMoreGamesUI.view
                        .getParent();
                if (parent != null) {
                    parent.removeView(GLMoreGamesUI.view);
                }
            }
            // Once detached, the listener is rebound so a tap opens the dialog on the activity
            // passed in this call.
            if (GLMoreGamesUI.view.getParent() == null) {
                GLMoreGamesUI.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {
                        GLMoreGamesUI.show(activity);
                    }
                });
            }
            activity.addContentView(GLMoreGamesUI.view, params);
        }
    }

    public static void removeEntry() {
        if (GLMoreGamesUI.view != null) {
            ViewManager parent = (ViewManager) GLMoreGamesUI.view.getParent();
            if (parent != null) {
                parent.removeView(GLMoreGamesUI.view);
            }
        }
    }

    /**
     * Each tap reads the URI from RequestConstant again and opens a new dialog; dialogs from
     * earlier taps are not closed here.
     */
    private static void show(Activity activity) {
        String uri = RequestConstant.getMoreGamesUri();
        new GLMoreGamesDialog(activity, R.style.gl_dialog_share, uri).show();
    }
}
