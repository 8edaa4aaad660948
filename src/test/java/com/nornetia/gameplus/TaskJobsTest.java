package com.nornetia.gameplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.nornetia.gameplus.api.callback.GLBooleanCB;
import com.nornetia.gameplus.api.service.login.GLLewanLoginService;
import com.nornetia.gameplus.api.ui.GLTaskUI;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.framework.CommonWebActivity;
import com.nornetia.gameplus.model.Task;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.ui.home.HomeActivity;
import com.nornetia.gameplus.ui.task.TaskListManager;
import com.nornetia.gameplus.ui.task.impl.LoginTaskDialog;
import com.nornetia.gameplus.ui.task.impl.SinaWeiboActivity;
import com.nornetia.gameplus.ui.task.impl.TaskListDialog;
import com.wx.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import platformserver.PlatformServer;

/** In-game tasks: the tips, each kind's dialog, the finish told to the game, the task pictures. */
public class TaskJobsTest extends GamePlusTestBase {
	private Activity game;
	private GLTaskUI ui;
	private final List<Boolean> told = new ArrayList<Boolean>();

	@Before
	public void tasksInGame() {
		Assembly.supportTaskInGame = true;
		TaskListManager.init();
		game = game();
	}

	@After
	public void stopTasks() {
		if (ui != null) {
			ui.stop();
		}
		Assembly.supportTaskInGame = false;
	}

	/** The server's record of a user. */
	private static JSONObject user(String loginname) throws Exception {
		JSONArray users = PlatformServer.records("users");
		for (int i = 0; i < users.length(); i++) {
			if (loginname.equals(users.getJSONObject(i).optString("loginname"))) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	/** What the server holds of a user's task: "finished:...", "rejected:..." or "" while open. */
	private static String state(String loginname, String taskId) throws Exception {
		JSONObject s = user(loginname).optJSONObject("taskstate");
		return s == null ? "" : s.optString(taskId);
	}

	/**
	 * Registers a new Lewan player, logs them in and starts the task tips as a game does; waits
	 * for the fetched tasks and the login task's dialog, which opens at once.
	 */
	private Dialog newPlayer(String name) throws Exception {
		GamePlus.registerGame(game, GAME_ID, SECRET);
		GLLewanLoginService.register(game, name, name + "-pw", name + "@example.com", "13700000000");
		waitFor(() -> user(name) != null);
		login(game, name, name + "-pw");
		ui = new GLTaskUI(game, new GLBooleanCB() {
			public void onSuccess(boolean result) {
				told.add(result);
			}

			public void onFailure(String message) {
			}
		});
		ui.start();
		waitFor(() -> TaskListManager.getSize() == 7 && ShadowDialog.getLatestDialog() instanceof LoginTaskDialog);
		return ShadowDialog.getLatestDialog();
	}

	/** A new player, with the login task's dialog closed. */
	private void playing(String name) throws Exception {
		newPlayer(name).findViewById(R.id.gl_btn_close).performClick();
	}

	/** Opens a task's dialog as a player does: the icon, then the task's row in the list. */
	private Dialog open(String identifier) throws Exception {
		game.findViewById(R.id.gl_task_icon).performClick();
		ListView rows = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.gl_task_list_view);
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (identifier.equals(((Task) rows.getAdapter().getItem(i)).getIdentifier())) {
				rows.performItemClick(null, i, i);
			}
		}
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	/** OK on a dialog; waits until the server has finished the task and the game was told. */
	private void finish(Dialog d, String name, String taskId) throws Exception {
		int before = told.size();
		d.findViewById(R.id.gl_btn_ok).performClick();
		waitFor(() -> told.size() > before);
		assertTrue(told.get(before));
		assertTrue(state(name, taskId).startsWith("finished:"));
		assertFalse(d.isShowing());
		assertEquals(6, TaskListManager.getSize());
	}

	@Test
	public void taskTipsShowTheTasksAndOpenTheirDialogs() throws Exception {
		Dialog login = newPlayer("tipper");
		assertTrue(login.isShowing());
		assertEquals(View.GONE, game.findViewById(R.id.gl_task_icon).getVisibility());
		// close keeps the task; the icon comes back
		login.findViewById(R.id.gl_btn_close).performClick();
		assertFalse(login.isShowing());
		assertEquals(7, TaskListManager.getSize());
		assertEquals(View.VISIBLE, game.findViewById(R.id.gl_task_icon).getVisibility());

		// several tasks: the list, a row each
		game.findViewById(R.id.gl_task_icon).performClick();
		TaskListDialog list = (TaskListDialog) ShadowDialog.getLatestDialog();
		ListView rows = (ListView) list.findViewById(R.id.gl_task_list_view);
		assertEquals(7, rows.getAdapter().getCount());
		View row = rows.getAdapter().getView(6, null, rows);
		assertEquals("周末活动", ((TextView) row.findViewById(R.id.gl_task_name)).getText().toString());
		assertEquals("5", ((TextView) row.findViewById(R.id.gl_task_bonus)).getText().toString());
		list.findViewById(R.id.gl_btn_close).performClick();
		assertFalse(list.isShowing());
		assertEquals(View.VISIBLE, game.findViewById(R.id.gl_task_icon).getVisibility());
		Dialog express = open("express");
		assertFalse(list.isShowing());
		assertEquals("查看活动详情", text(express, R.id.task_express));
		express.findViewById(R.id.gl_btn_close).performClick();

		// one task: its dialog at once
		Task weibo = null;
		for (Object t : TaskListManager.getTasks()) {
			weibo = "weibo".equals(((Task) t).getIdentifier()) ? (Task) t : weibo;
		}
		TaskListManager.init();
		TaskListManager.addTask(weibo);
		ui.update();
		game.findViewById(R.id.gl_task_icon).performClick();
		assertEquals("我正在玩星际远征，快来和我一起探索银河", text(ShadowDialog.getLatestDialog(), R.id.gl_task_share_content).trim().substring(0, 19));
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_btn_close).performClick();

		// the logo enters GamePlus
		game.findViewById(R.id.gl_logo).performClick();
		assertEquals(HomeActivity.class.getName(), shadowOf(game).getNextStartedActivity().getComponent().getClassName());

		// the server is asked again each minute, until stop()
		TaskListManager.init();
		ui.update();
		assertEquals(View.GONE, game.findViewById(R.id.gl_task_icon).getVisibility());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		waitFor(() -> TaskListManager.getSize() == 7);
		ShadowDialog.getLatestDialog().findViewById(R.id.gl_btn_close).performClick();
		ui.stop();
		TaskListManager.init();
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		settle();
		assertEquals(0, TaskListManager.getSize());
	}
}
