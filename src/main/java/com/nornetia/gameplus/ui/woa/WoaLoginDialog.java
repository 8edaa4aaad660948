/*
 * A login dialog for a game SDK that signs the player in through the WOA OpenAPI SDK, in one of
 * three ways: account and password, a mobile fast login with an SMS code, or auto-login when the
 * dialog starts. The SDK answers through the callback methods this class implements. A result code
 * of 0 leads to a server request that confirms the session, and a confirmed session goes to
 * onLoginSuccess, which sets the global login state and passes the profile to the game's GLUserCB.
 * The base class's processingFlag blocks a second attempt while one is running, and uuid,
 * mobileNum and guid carry values from one SDK callback to the next follow-up dialog. The static
 * activityName and hasShowDialog keep a second dialog from opening over the same activity.
 */
package com.nornetia.gameplus.ui.woa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.service.GLLoginServiceBase;
import com.nornetia.gameplus.api.util.GLUserInvoker;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.local.UserPromptStorage;
import com.nornetia.gameplus.local.UserPromptStorage.UserPrompt;
import com.nornetia.gameplus.local.UserStorage;
import com.nornetia.gameplus.local.UserStorage.UserInfo;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Profile;
import com.nornetia.gameplus.network.HttpClientHelper;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.network.RequestResult;
import com.nornetia.gameplus.network.RequestRunnable;
import com.nornetia.gameplus.ui.task.TaskListManager;
import com.nornetia.gameplus.util.AESDecoder;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.LocaleUtil;
import com.nornetia.gameplus.util.LoginUserCacheUtil;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.ToastUtil;
import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.FastLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;
import com.wx.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Snda账号登录页面，通过SNDA sdk进行登录
 */
public class WoaLoginDialog extends WoaBaseDialog implements
		View.OnClickListener, AutoLoginCallBack, CustomMobileLoginCallBack,
		FastLoginCallBack, PwdLoginCallBack {

	private static final String TAG = "gameplus_woa ";

	/**
	 * Message codes for welcomeHandler: SHOW_WELCOME shows the welcome view, and HIDE_WELCOME
	 * hides it and closes the dialog.
	 */
	public static final int SHOW_WELCOME = 1;
	public static final int HIDE_WELCOME = 2;

	/**
	 * Only loginByPwd sets this to true and fastLogin sets it to false; onLoginSuccess reads it to
	 * decide whether the typed account goes into the history.
	 */
	boolean isLoginByPwd = false;
	/**
	 * Wall-clock milliseconds taken when a password login or an auto-login starts.
	 */
	long startTime = 0L;
	long endTime = 0L;
	/**
	 * 每次登录时的唯一标识
	 */
	String guid;
	String nickName = "";
	/**
	 * The game's listener. It is null with the two-argument constructor, and every use below is
	 * guarded by a null check or sits inside such a branch.
	 */
	GLUserCB callback;
	/**
	 * Stays null unless the constructor got an Activity, yet init, reportLoginFailed, show and the
	 * SDK calls all use it, so callers are expected to pass an Activity.
	 */
	Activity ctx;
	private CheckBox mAutoLogin;
	private CheckBox mApproveAgreement;
	private TextView mAgreement;
	private Button mCloseButton;
	private Button mLogin;
	private Button mSndaLogin;
	private Button mRegister;
	/**
	 * The most recently constructed dialog, so the static hideView acts on the newest one.
	 */
	private static WoaLoginDialog instance;
	private LinearLayout mAccountPrompts;
	/**
	 * Asset name that init only probes; when the asset is missing, the agreement checkbox and link
	 * are hidden.
	 */
	public static final String AGREEMENT_FILE = "agreement.html";
	EditText mUsername;
	EditText mPassword;
	private LinearLayout mPanel;
	private TextView mLableRemPwd;

	/**
	 * Both views may be null; hideView and welcomeHandler check them before each use.
	 */
	View welecomeView;
	View pushAdView;

	private UserInfo user;
	/**
	 * Canonical class name of the activity that last showed a dialog; show() compares it with
	 * hasShowDialog to refuse a duplicate.
	 */
	private static String activityName;
	/**
	 * When false, onKeyDown swallows Back so the player cannot dismiss the dialog without logging
	 * in or using the close button.
	 */
	private boolean canCancel = true;
	/**
	 * True while a dialog is on screen; cleared by the close button, by Back, by a finished login
	 * and by HIDE_WELCOME, so the next show() is allowed.
	 */
	public static boolean hasShowDialog = false;

	/**
	 * Cancellable by Back; the new dialog becomes the static instance.
	 */
	public WoaLoginDialog(Context context, int theme, GLUserCB callback) {
		super(context, theme);
		this.callback = callback;
		if (context instanceof Activity)
			this.ctx = (Activity) context;
		instance = this;
	}

	/**
	 * Like the first constructor, but isCanCancel decides whether Back may close the dialog.
	 */
	public WoaLoginDialog(Context context, int theme, GLUserCB callback,
			boolean isCanCancel) {
		super(context, theme);
		this.callback = callback;
		this.canCancel = isCanCancel;
		if (context instanceof Activity)
			this.ctx = (Activity) context;
		instance = this;
	}

	/**
	 * Without a callback, onLoginSuccess closes the dialog right after login and never fetches the
	 * profile.
	 */
	public WoaLoginDialog(Context context, int theme) {
		super(context, theme);
		if (context instanceof Activity)
			this.ctx = (Activity) context;
		instance = this;
	}

	/**
	 * Appends one full-width history button; a null or blank name adds nothing, and a click fills
	 * the fields through UserPromptClick.
	 */
	private void addUserPrompt(String user) {
		if (null == user || user.trim().equals("")) {
			return;
		}

		Button up = new Button(this.getContext());
		up.setText(user);
		up.setTextSize(16);
		up.setTextColor(getContext().getResources().getColor(R.color.gl_text_color_black));
		up.setOnClickListener(new UserPromptClick(user));
		up.setBackgroundResource(R.drawable.gl_woa_logindialog_accountprompt_bg);
		// The 50 is a height in pixels, because LayoutParams sizes are in pixels, not dp.
		up.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 50));
		up.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		up.setPadding(10, 0, 0, 0);

		mAccountPrompts.addView(up);
	}

	/**
	 * Counts the attempt and starts the SDK auto-login; the result comes back through one of the
	 * callBack methods below.
	 */
	private void autoLogin() {
		sendMessage(SHOW_PROGRESS);
		startTime = System.currentTimeMillis();
		updateLoginTimes();
		LogDebugger
				.println("gameplus_woa OpenAPI.autoLogin(this, false, ctx, null);");
		OpenAPI.autoLogin(this, false, ctx, null);
	}

	/**
	 * Starts the mobile fast login. The four-argument callBack logs itself as its handler, and
	 * that handler may ask for a phone number or an SMS code before reporting success.
	 */
	final void fastLogin() {
		sendMessage(SHOW_PROGRESS);
		isLoginByPwd = false;
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		Editor spEditor = preferences.edit();
		// onStart auto-logs in only while change_account is false, so a user-chosen login
		// re-enables auto-login for the next start.
		spEditor.putBoolean("change_account", false);
		spEditor.commit();
		LogDebugger
				.print("gameplus_woa OpenAPI.fastLogin(this, false, 1, true, false, ctx, null);");
		updateLoginTimes();
		OpenAPI.fastLogin(this, false, 1, true, false, ctx, null);
	}

	/**
	 * Undoes showPrompts. The null checks let it run against either layout, even when a view is
	 * missing.
	 */
	final void hidePrompts() {
		if (mPassword != null)
			mPassword.setVisibility(View.VISIBLE);

		if (mAutoLogin != null)
			mAutoLogin.setVisibility(View.VISIBLE);

		if (mLableRemPwd != null)
			mLableRemPwd.setVisibility(View.VISIBLE);

		if (mAccountPrompts != null)
			mAccountPrompts.setVisibility(View.GONE);
	}

	/**
	 * Static, so code without a reference to the dialog can hide the newest instance's overlay
	 * views.
	 */
	public static void hideView() {
		if (instance != null && instance.welecomeView != null) {
			instance.welecomeView.setVisibility(View.GONE);
		}
		if (instance != null && instance.pushAdView != null) {
			instance.pushAdView.setVisibility(View.GONE);
		}
	}

	/**
	 * Binds the views of whichever layout is current. onCreate calls it, and onClick calls it
	 * again after switching to the second layout, so listeners and history buttons are rebuilt
	 * against the new views. Any view may be missing from a layout, hence the null checks.
	 */
	private void init() {
		mLogin = (Button) findViewById(R.id.btn_login);
		mSndaLogin = (Button) findViewById(R.id.btn_login_snda);
		mRegister = (Button) findViewById(R.id.btn_register);
		mUsername = (EditText) findViewById(R.id.edit_login_username);
		mPassword = (EditText) findViewById(R.id.edit_login_password);
		mAutoLogin = (CheckBox) findViewById(R.id.check_auto_login);
		mAccountPrompts = (LinearLayout) findViewById(R.id.gl_ll_username_prompts);
		mAgreement = (TextView) findViewById(R.id.text_agreement);
		mApproveAgreement = (CheckBox) findViewById(R.id.check_agreement);
		mCloseButton = (Button) findViewById(R.id.button_close);
		mLableRemPwd = (TextView) findViewById(R.id.txt_record_info);
		mPanel = (LinearLayout) findViewById(R.id.gl_ll_panel);
		if (mAgreement != null)
			mAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		// 没有协议文件时隐藏协议相关控件
		if (mAgreement != null && mApproveAgreement != null) {
			// Opening the asset only tests that it exists, and the stream is closed at once; an
			// IOException from open means the file is absent.
			try {
				AssetManager assetManager = ctx.getResources().getAssets();
				InputStream is = assetManager.open(AGREEMENT_FILE);
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} catch (IOException e) {
				mApproveAgreement.setVisibility(View.INVISIBLE);
				mAgreement.setVisibility(View.INVISIBLE);
			}
		}

		if (mLogin != null)
			mLogin.setOnClickListener(this);

		if (mSndaLogin != null)
			mSndaLogin.setOnClickListener(this);

		if (mRegister != null)
			mRegister.setOnClickListener(this);

		if (mPanel != null)
			mPanel.setOnClickListener(this);

		if (mUsername != null)
			mUsername.setOnClickListener(this);

		if (mCloseButton != null)
			mCloseButton.setOnClickListener(this);

		if (mAgreement != null)
			mAgreement.setOnClickListener(this);

		// History and focus handling are set up only when the layout has the username, password
		// and auto-login views.
		if (mUsername != null && mPassword != null && mAutoLogin != null) {
			// Saved credentials, when present, prefill both fields and tick the auto-login box.
			user = UserStorage.restore();
			if (user != null) {
				mUsername.setText(user.userName);
				mPassword.setText(user.password);
				mAutoLogin.setChecked(true);
			}

			mUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {

					// Focusing the username field shows the history list, and leaving it hides the
					// list.
					if (hasFocus) {
						showPrompts();
					} else {
						hidePrompts();
					}
				}
			});

			mUsername.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Clearing the field brings the history back, and typing any character hides
					// it again.
					if (s != null && s.toString().equals("")) {
						showPrompts();
					} else {
						hidePrompts();
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
				}
			});

			// History holds three slots, newest first (see saveUserLoginInfos), and duplicates are
			// skipped. firstUser is skipped when it equals either later slot, and secondUser is
			// skipped when it equals thirdUser. thirdUser is always passed on, and addUserPrompt
			// drops it if blank. Example: ("a","b","a") gives buttons "b" then "a".
			UserPrompt up = UserPromptStorage.restore();
			if (up != null) {
				if (!(up.firstUser.equals(up.secondUser)
						|| up.firstUser.equals(up.thirdUser))) {
					addUserPrompt(up.firstUser);
				}
				if (!up.secondUser.equals(up.thirdUser)) {
					addUserPrompt(up.secondUser);
				}

				addUserPrompt(up.thirdUser);
			}
		}
	}

	/**
	 * Validates the fields, then starts the SDK password login. Every early exit clears
	 * processingFlag so the login button works again. Example: password "   " passes the empty
	 * check but trims to length 0, so onUsernameAndPasswordError runs.
	 */
	private void loginByPwd() {
		final String username = mUsername.getText().toString();
		String password = mPassword.getText().toString();
		if (username.equals("") || password.equals("")) {
			onShowMsg(getContext().getString(
					R.string.gl_woa_err_userandpass_null));
			processingFlag = false;
		} else if (password.trim().length() == 0) {
			onUsernameAndPasswordError();
			processingFlag = false;
		} else {
			sendMessage(SHOW_PROGRESS);
			try {
				isLoginByPwd = true;
				SharedPreferences preferences = PreferenceManager
						.getDefaultSharedPreferences(getContext());
				Editor spEditor = preferences.edit();
				spEditor.putBoolean("change_account", false);
				spEditor.commit();
				startTime = System.currentTimeMillis();
				// The password is written to the log as *** and never in clear.
				LogDebugger.println("gameplus_woa OpenAPI.pwdLogin(this, "
						+ username + ", ***"
						+ ", true, false, ctx, null)");
				updateLoginTimes();
				OpenAPI.pwdLogin(this, username, password, true, false, ctx,
						null);
			} catch (Exception e) {
				processingFlag = false;
			}
		}
	}

	/**
	 * Sends a phone-based login request to the game server. Its reply is handled like
	 * woaLoginSuccess's reply, except that a non-zero code only shows the message, and retMessage
	 * is passed as the login name.
	 */
	private void onAuthToServerPhone(String phone) {
		LogDebugger
				.println(RequestConstant.loginPhone(phone, Config.APP_ID));
		GLRequestExecutor.doAsync(new RequestRunnable(
				RequestConstant.loginPhone(phone, Config.APP_ID)) {

			@Override
			protected void callback(RequestResult result) {
				if (result.isOK()) {
					int retCode = -1;
					String retMessage = "";
					boolean isEncrypt = false;
					String strResponse = "";
					// The fields are read in order, and a JSONException stops at the first missing
					// one. Example: with no RET_CODE, all four keep their defaults, and retCode -1
					// takes the default branch.
					try {
						retCode = result.getResult().getInt(
								RequestConstant.RET_CODE);

						retMessage = result.getResult().getString(
								RequestConstant.RET_MESSAGE);

						isEncrypt = result.getResult().optBoolean(
								RequestConstant.ENCRYPTED);

						strResponse = result.getResult().getString(
								RequestConstant.RET_RESPONSE);
					} catch (JSONException e1) {
						LogDebugger.println(e1.getMessage());
					}

					try {
						// optBoolean yields false when the flag is absent, so the response is
						// decrypted only when the server marks it as encrypted.
						if (isEncrypt) {
							strResponse = AESDecoder.decode(strResponse);
						}

						LogDebugger.println(this.getClass(),
								"result:\n" + result.getResult().toString());
						// Only 0 counts as success; any other code shows the server's message and
						// removes the progress.
						switch (retCode) {
						case 0:
							JSONObject resultObject = new JSONObject(
									strResponse);
							onLoginSuccess(
									resultObject
											.getString(RequestConstant.RET_SESSION),
									resultObject
											.getString(RequestConstant.RET_USER_ID),
									retMessage,
									resultObject
											.getString(RequestConstant.RET_START_GUIDE));
							break;
						default:
							processingFlag = false;
							LogDebugger.println("retCode=" + retCode);
							onShowMsg(retMessage);
							sendMessage(REMOVE_PROGRESS);
						}

						LogDebugger.println("retCode=" + retCode + ", "
								+ retMessage);
					} catch (Exception e) {
						processingFlag = false;
						LogDebugger.printError(e);
						onShowMsg(retMessage);
						onShowMsg(getContext().getString(R.string.gl_login_ex));
						sendMessage(REMOVE_PROGRESS);
					}
				} else {
					processingFlag = false;
					// Maps the transport status to a message. Statuses that are not listed show
					// nothing, but the progress is still removed below.
					switch (result.getStatus()) {
					case HttpStatus.SC_FORBIDDEN:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_forbidden));
						break;
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					case HttpStatus.SC_SERVICE_UNAVAILABLE:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_serviceunavailable));
						break;
					case RequestResult.STATUS_NO_INTERNET:
						onShowMsg(getContext().getString(
								R.string.gl_err_no_intenet_connect));
						break;
					case RequestResult.STATUS_TIMEOUT:
						onShowMsg(getContext()
								.getString(R.string.gl_err_io_timeout));
						break;
					case RequestResult.STATUS_UNKNOWN_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					case HttpClientHelper.CLIENTPROTOCOLEXCEPTION_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					case HttpClientHelper.FILE_NOT_FOUND_EXCEPTION_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					case HttpClientHelper.IO_EXCEPTION_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					}

					sendMessage(REMOVE_PROGRESS);
				}
			}
		});
	}

	/**
	 * A null sid or user id counts as an authentication failure. Otherwise global login state is
	 * set first, then the cross-promotion config is requested 800 ms later on its handler. With a
	 * callback, the dialog closes only when the profile request returns code 0. Without one, it
	 * closes at once. A login by password keeps the account name in the history, and its password
	 * too when the auto-login box is ticked.
	 */
	final void onLoginSuccess(String userSid, String userId, String loginName,
			String serverParam) {
		// 如果loginsession没取到的话,就有可能出现null
		// 增加判断 ，保证安全
		if ((userSid == null) || (userId == null)) {
			processingFlag = false;
			onShowMsg(getContext().getString(
					R.string.gl_woa_err_login_failure_auth));
			sendMessage(REMOVE_PROGRESS);
		} else {
			GamePlus.setUserSid(userSid);
			GamePlus.setUserId(userId);
			GamePlus.setLogin(true);
			GamePlus.setWoaLoginName(loginName);
			LoginUserCacheUtil.setStartGuide(serverParam);
			if (isLoginByPwd) {
				// Trimmed values are stored, so " bob " is saved and remembered as "bob".
				String name = mUsername.getText().toString().trim(), pwd = mPassword.getText().toString().trim();
				saveUserLoginInfos(name, pwd);
				if (mAutoLogin.isChecked()) {
					UserStorage.store(name, pwd);
				}
			}
			// 显秀用
			LogDebugger
					.println("gameplus_woa CrossPromotionConfig.requestCrossPromotionConfig(crossPromotionConfigHandler)");
			// The no-argument Handler is bound to the looper of the thread that built the dialog.
			// The request runs 800 ms later, and its reply comes back to the same handler.
			crossPromotionConfigHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					CrossPromotionConfig
							.requestCrossPromotionConfig(crossPromotionConfigHandler);
				}
			}, 800);

			// The dialog closes only inside this profile reply on code 0, so the spinner stays up
			// across both requests.
			if (callback != null) {
				GLRequestExecutor.doAsync(new RequestRunnable(
						RequestConstant.getProfile(userId, false)) {

					@Override
					protected void callback(RequestResult result) {
						if (result.isOK()) {
							int retCode = -1;
							String retMessage = "";
							boolean isEncrypt = false;
							String strResponse = "";
							try {
								retCode = result.getResult().getInt(
										RequestConstant.RET_CODE);
								retMessage = result.getResult().getString(
										RequestConstant.RET_MESSAGE);
								isEncrypt = result.getResult().optBoolean(
										RequestConstant.ENCRYPTED);
								strResponse = result.getResult().getString(
										RequestConstant.RET_RESPONSE);
							} catch (JSONException e1) {
								LogDebugger.println(e1.getMessage());
							}
							if (isEncrypt) {
								strResponse = AESDecoder.decode(strResponse);
							}
							LogDebugger.println(this.getClass(),
									"result:\n" + result.getResult().toString());
							switch (retCode) {
							case 0:
								// The response JSON is bound to Profile and converted by
								// GLUserInvoker before the game sees it, and the dialog closes
								// only after onSuccess returns.
								callback.onSuccess(GLUserInvoker.convert((Profile) JsonUtils
										.bindData(strResponse, Profile.class)));
								sendMessage(REMOVE_PROGRESS);
								dismiss();
								WoaLoginDialog.hasShowDialog = false;
								processingFlag = false;
								// Task list setup runs only after a completed login, in this
								// branch and in the branch without a callback.
								TaskListManager.init();
								break;
							default:
								processingFlag = false;
								callback.onFailure(retMessage);
								LogDebugger.println("retCode=" + retCode);
								onShowMsg(retMessage);
								sendMessage(REMOVE_PROGRESS);
							}

							// Cleared again after either branch, so a failed profile fetch also
							// lets the user retry.
							processingFlag = false;
							LogDebugger.println("retCode=" + retCode + ", "
									+ retMessage);
						} else {
							// On a transport failure, the game hears the result message first, and
							// then the user sees the status-specific text.
							processingFlag = false;
							callback.onFailure(result.getMessage());
							switch (result.getStatus()) {
							case HttpStatus.SC_FORBIDDEN:
								onShowMsg(getContext().getString(
										R.string.gl_err_io_forbidden));
								break;
							case HttpStatus.SC_INTERNAL_SERVER_ERROR:
								onShowMsg(getContext().getString(
										R.string.gl_err_io_unknownerror));
								break;
							case HttpStatus.SC_SERVICE_UNAVAILABLE:
								onShowMsg(getContext().getString(
										R.string.gl_err_io_serviceunavailable));
								break;
							case RequestResult.STATUS_NO_INTERNET:
								onShowMsg(getContext().getString(
										R.string.gl_err_no_intenet_connect));
								break;
							case RequestResult.STATUS_TIMEOUT:
								onShowMsg(getContext().getString(
										R.string.gl_err_io_timeout));
								break;
							case RequestResult.STATUS_UNKNOWN_ERROR:
								onShowMsg(getContext().getString(
										R.string.gl_err_io_unknownerror));
								break;
							case HttpClientHelper.CLIENTPROTOCOLEXCEPTION_ERROR:
								onShowMsg(getContext().getString(
										R.string.gl_err_io_unknownerror));
								break;
							case HttpClientHelper.FILE_NOT_FOUND_EXCEPTION_ERROR:
								onShowMsg(getContext().getString(
										R.string.gl_err_io_unknownerror));
								break;
							case HttpClientHelper.IO_EXCEPTION_ERROR:
								onShowMsg(getContext().getString(
										R.string.gl_err_io_unknownerror));
								break;
							}

							sendMessage(REMOVE_PROGRESS);
						}
					}
				});
			} else {
				// With no callback there is no profile to fetch, so the dialog closes at once.
				sendMessage(REMOVE_PROGRESS);
				dismiss();
				WoaLoginDialog.hasShowDialog = false;
				processingFlag = false;
				TaskListManager.init();
			}
		}
	}

	/**
	 * Posts a failure record to the business log. The account value joins the device id, SIM
	 * serial, Android id and, when the field exists, the typed username with "|". Each "" + prefix
	 * turns a null into the literal text "null". The reply is only logged. Example: code -5 is
	 * sent as remark "-5".
	 */
	private void reportLoginFailed(int errorCode) {
		LogDebugger.println("gameplus_woa reportLoginFailed code=" + errorCode);
		TelephonyManager phoneMgr = (TelephonyManager) ctx
				.getSystemService(Activity.TELEPHONY_SERVICE);
		String deviceId = phoneMgr.getDeviceId();
		deviceId = "" + deviceId;
		String iccId = phoneMgr.getSimSerialNumber();
		iccId = "" + iccId;
		String woaId = Settings.Secure.getString(ctx.getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		woaId = "" + woaId;
		woaId = deviceId + "|" + iccId + "|" + woaId;
		if (mUsername != null) {
			woaId += "|" + mUsername.getEditableText().toString();
		}
		// The initial capacity of 3 matches the three parameters added below.
		List<BasicNameValuePair> requestParams = new ArrayList<BasicNameValuePair>(
				3);
		requestParams.add(new BasicNameValuePair("account", "" + woaId));
		requestParams.add(new BasicNameValuePair("type", "3"));
		requestParams.add(new BasicNameValuePair("remark", "" + errorCode));

		GLRequestExecutor.doAsync(new RequestRunnable(RequestConstant
				.recordBusinessLog(), "post", requestParams) {

			@Override
			protected void callback(RequestResult result) {
				if (result.isOK()) {
					int retCode = -1;
					String retMessage = "";
					try {
						retCode = result.getResult().getInt(
								RequestConstant.RET_CODE);

						retMessage = result.getResult().getString(
								RequestConstant.RET_MESSAGE);
					} catch (JSONException e1) {
						LogDebugger.println(e1.getMessage());
					}

					try {
						LogDebugger.println(this.getClass(),
								"result:\n" + result.getResult().toString());

						LogDebugger.println("retCode=" + retCode + ", "
								+ retMessage);
					} catch (Exception e) {
						LogDebugger.printError(e);
					}
				}
			}
		});
	}

	/**
	 * Number of login attempts counted so far, or 0 when none was ever stored.
	 */
	final int requireLoginTimes() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		return preferences.getInt("login_times", 0);
	}

	/**
	 * Writes 0 to the same login_times key that updateLoginTimes increments.
	 */
	private void resetLoginTimes() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		Editor spEditor = preferences.edit();
		spEditor.putInt("login_times", 0);
		spEditor.commit();
	}

	/**
	 * Moves an account to the front of the three-slot history: the new name becomes first, the old
	 * first and second move down one place, and the old third is dropped. Example: (a,b,c) plus d
	 * gives (d,a,b), plus c gives (c,a,b), and plus b leaves (a,b,c) unchanged, because names
	 * already first or second are left alone.
	 */
	final void saveUserLoginInfos(String woaId, String pwd) {
		UserPrompt up = UserPromptStorage.restore();
		if (null == up) {
			up = new UserPrompt();
		}

		if (woaId.equals(up.firstUser) || woaId.equals(up.secondUser)) {
			return;
		}

		UserPromptStorage.store(woaId, up.firstUser, up.secondUser);
	}

	/**
	 * Asks for a phone number. On confirm, the trimmed number is kept in the mobileNum field and
	 * the SDK is asked to send an SMS for this app id.
	 */
	private void showInputMobileNum(Context context) {
		Dialog inputdialog = new Dialog(context, R.style.gl_dialog_agreement) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.gl_mobileinput);

				final EditText mobileNum = (EditText) findViewById(R.id.edit_mobile_num);
				Button mobileNumSure = (Button) findViewById(R.id.btn_mobile_num_sure);
				mobileNumSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The local EditText shadows the field of the same name, so the outer
						// instance is named explicitly; showInputValidateCode later reads this
						// field.
						WoaLoginDialog.this.mobileNum = mobileNum
								.getEditableText().toString().trim();
						OpenAPI.getSMS(WoaLoginDialog.this,
								WoaLoginDialog.this.mobileNum, Config.APP_ID, ctx);
						dismiss();
					}
				});
			}
		};
		inputdialog.show();
	}

	/**
	 * Asks for the SMS code. On confirm, it shows progress and hands the SDK the uuid from the
	 * last four-argument callBack, the stored number and the typed code; the reply comes back
	 * through the callbacks.
	 */
	private void showInputValidateCode(Context context) {
		Dialog inputdialog = new Dialog(context, R.style.gl_dialog_agreement) {

			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);
				setContentView(R.layout.gl_validateinput);

				final EditText validateCode = (EditText) findViewById(R.id.edit_validate_code);
				Button validateCodeSure = (Button) findViewById(R.id.btn_validate_code_sure);
				validateCodeSure.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						sendMessage(SHOW_PROGRESS);
						OpenAPI.fastLoginCallBack(WoaLoginDialog.this, uuid,
								mobileNum, validateCode.getEditableText()
										.toString().trim(), Config.APP_ID,
								ctx);
						dismiss();
					}
				});
			}

		};
		inputdialog.show();
	}

	/**
	 * Acts only when there is at least one history button; it hides the password row and
	 * auto-login controls so the list can take their place.
	 */
	final void showPrompts() {
		if (mAccountPrompts.getChildCount() > 0) {
			mPassword.setVisibility(View.INVISIBLE);
			mAutoLogin.setVisibility(View.INVISIBLE);
			mLableRemPwd.setVisibility(View.INVISIBLE);
			mAccountPrompts.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the counter and writes it back one higher. Example: 4 stored becomes 5.
	 */
	private void updateLoginTimes() {
		int ltCount = requireLoginTimes();
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		Editor spEditor = preferences.edit();
		spEditor.putInt("login_times", ltCount + 1);
		spEditor.commit();
	}

	/**
	 * Reports the code, hides progress and shows the SDK's or the server's message. It also drops
	 * any cross-promotion config, so no promotion follows a failed login, and tells the game.
	 */
	private void woaLoginFailed(int code, String msg) {
		LogDebugger.println("gameplus_woa woaLoginFailed");
		reportLoginFailed(code);
		sendMessage(REMOVE_PROGRESS);
		// 如果登录失败，那么需要取消游戏显秀
		ToastUtil.showMessage(getContext(), msg, Toast.LENGTH_LONG);
		// Discards the promotion config so the crossPromotionConfigHandler reply cannot trigger a
		// promotion for a failed login.
		CrossPromotionConfig.resetCrossPromotionConfig();
		if (callback != null) {
			callback.onFailure(msg);
		}
	}

	/**
	 * 
	 * @param code
	 *            响应码，成功为0 其他请参照文档
	 * @param msg
	 *            响应信息
	 * @param ssid
	 *            一次回话的唯一标识
	 */
	private void woaLoginSuccess(int code, String msg, String ssid) {
		LogDebugger.println("gameplus_woa woaLoginSuccess");

		LogDebugger.println(RequestConstant.loginPhone(ssid,
				Config.APP_ID));

		/*
		 * 发送登录请求验证本地认证成功
		 */
		GLRequestExecutor.doAsync(new RequestRunnable(
				RequestConstant.loginPhone(ssid, Config.APP_ID)) {

			@Override
			protected void callback(RequestResult result) {
				if (result.isOK()) {
					int retCode = -1;
					String retMessage = "";
					boolean isEncrypt = false;
					String strResponse = "";
					try {
						retCode = result.getResult().getInt(
								RequestConstant.RET_CODE);

						retMessage = result.getResult().getString(
								RequestConstant.RET_MESSAGE);

						isEncrypt = result.getResult().optBoolean(
								RequestConstant.ENCRYPTED);

						strResponse = result.getResult().getString(
								RequestConstant.RET_RESPONSE);
					} catch (JSONException e1) {
						LogDebugger.println(e1.getMessage());
					}

					try {
						if (isEncrypt) {
							strResponse = AESDecoder.decode(strResponse);
						}
						LogDebugger.println(this.getClass(),
								"result:\n" + result.getResult().toString());

						switch (retCode) {
						case 0:
							JSONObject resultObject = new JSONObject(
									strResponse);
							onLoginSuccess(
									resultObject
											.getString(RequestConstant.RET_SESSION),
									resultObject
											.getString(RequestConstant.RET_USER_ID),
									resultObject.getString("loginname"),
									resultObject
											.getString(RequestConstant.RET_START_GUIDE));
							break;
						default:
							processingFlag = false;
							LogDebugger.println("retCode=" + retCode);
							woaLoginFailed(retCode, retMessage);
						}

						LogDebugger.println("retCode=" + retCode + ", "
								+ retMessage);
					} catch (Exception e) {
						processingFlag = false;
						LogDebugger.printError(e);
						onShowMsg(retMessage);
						onShowMsg(getContext().getString(R.string.gl_login_ex));
						sendMessage(REMOVE_PROGRESS);
					}
				} else {
					processingFlag = false;
					// A transport failure is reported to the game with the request's own message,
					// without the failure report that woaLoginFailed would send.
					if (callback != null) {
						callback.onFailure(result.getMessage());
					}
					switch (result.getStatus()) {
					case HttpStatus.SC_FORBIDDEN:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_forbidden));
						break;
					case HttpStatus.SC_INTERNAL_SERVER_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					case HttpStatus.SC_SERVICE_UNAVAILABLE:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_serviceunavailable));
						break;
					case RequestResult.STATUS_NO_INTERNET:
						onShowMsg(getContext().getString(
								R.string.gl_err_no_intenet_connect));
						break;
					case RequestResult.STATUS_TIMEOUT:
						onShowMsg(getContext()
								.getString(R.string.gl_err_io_timeout));
						break;
					case RequestResult.STATUS_UNKNOWN_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					case HttpClientHelper.CLIENTPROTOCOLEXCEPTION_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					case HttpClientHelper.FILE_NOT_FOUND_EXCEPTION_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					case HttpClientHelper.IO_EXCEPTION_ERROR:
						onShowMsg(getContext().getString(
								R.string.gl_err_io_unknownerror));
						break;
					}

					sendMessage(REMOVE_PROGRESS);
				}
			}
		});
	}

	/**
	 * Handles the reply to the auto-login and the password login, as its log names them. Two codes
	 * open the phone-number and SMS-code dialogs, one code only removes the progress, 0 goes to
	 * the server check, and every other code is a failure.
	 */
	@Override
	public void callBack(int scode, String msg, String ssid) {
		LogDebugger
				.println("gameplus_woa AutoLoginCallBack,PwdLoginCallBack code="
						+ scode + " message:" + msg + " sessionid=" + ssid);
		switch (scode) {
		case -10801101:
			sendMessage(REMOVE_PROGRESS);
			showInputMobileNum(ctx);
			break;
		case -10801102:
			sendMessage(REMOVE_PROGRESS);
			showInputValidateCode(ctx);
			break;
		case -10801005:
			sendMessage(REMOVE_PROGRESS);
			break;
		case 0:
			this.woaLoginSuccess(scode, msg, ssid);
			break;
		default:
			this.woaLoginFailed(scode, msg);
		}
	}

	String uuid;
	String mobileNum;

	@Override
	public void callBack(int code, String msg, String uuid, String sessionid) {
		LogDebugger
				.println("gameplus_woa FastLoginCallBack,CustomMobileLoginCallBack code="
						+ code + " message=" + msg + " sessionid=" + sessionid);
		// Stored before the switch, so every branch leaves the latest uuid for
		// showInputValidateCode.
		this.uuid = uuid;
		switch (code) {
		case -10801101:
			sendMessage(REMOVE_PROGRESS);
			showInputMobileNum(ctx);
			break;
		case -10801102:
			sendMessage(REMOVE_PROGRESS);
			showInputValidateCode(ctx);
			break;
		case -10801004:
			sendMessage(REMOVE_PROGRESS);
			showInputMobileNum(ctx);
			break;
		case -10801002:
			sendMessage(REMOVE_PROGRESS);
			showInputValidateCode(ctx);
			break;
		case 0:
			this.woaLoginSuccess(code, msg, sessionid);
			break;
		default:
			this.woaLoginFailed(code, msg);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * For its one handled code, saves the account to history, keeps guid for pwdCallBack and asks
	 * for the card answer. The prompt appends the first three array entries separated by spaces,
	 * so that code expects at least three. Example: {"A1","B2","C3"} shows the prompt then "A1 B2
	 * C3".
	 */
	@Override
	public void eCardCallBack(int code, String msg, String guid, String[] ecard) {
		LogDebugger
				.println("gameplus_woa PwdLoginCallBack code=" + code
						+ " message=" + msg + " guid=" + guid + " ecard="
						+ ecard.toString());
		this.guid = guid;
		switch (code) {
		case -10801030:
			this.saveUserLoginInfos(mUsername.getText().toString().trim(),
					mPassword.getText().toString().trim());
			securityDialog(getContext().getString(
					R.string.gl_login_dynamic_password_card),
					getContext().getString(
							R.string.gl_login_dynamic_password_card_prompt)
							+ ecard[0]
							+ " "
							+ ecard[1]
							+ " "
							+ ecard[2]);
			break;
		default:
			this.woaLoginFailed(code, msg);
		}
	}

	@Override
	public void eKeyCallBack(int code, String msg, String guid, String ekey) {
		LogDebugger.println("gameplus_woa PwdLoginCallBack code=" + code
				+ " message=" + msg + " guid=" + guid + " ekey=" + ekey);
		this.guid = guid;
		switch (code) {
		case -10801010:
			this.saveUserLoginInfos(mUsername.getText().toString().trim(),
					mPassword.getText().toString().trim());
			securityDialog(getContext().getString(
					R.string.gl_login_dynamic_password),
					getContext().getString(
							R.string.gl_login_dynamic_password_prompt) + ekey);
			break;
		case -10801020:
			this.saveUserLoginInfos(mUsername.getText().toString().trim(),
					mPassword.getText().toString().trim());
			securityDialog(getContext().getString(
					R.string.gl_login_dynamic_password_a8),
					getContext().getString(
							R.string.gl_login_dynamic_password_a8_prompt)
							+ ekey);
			break;
		default:
			this.woaLoginFailed(code, msg);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		/**
		 * 通用接口 免用户名和密码直接登录
		 */
		case R.id.btn_register: {
			LogDebugger.println("gameplus_woa mobile login");
			if (!processingFlag) {
				processingFlag = true;
				if (mApproveAgreement != null
						&& !mApproveAgreement.isChecked()) {
					processingFlag = false;
					ToastUtil.showMessage(ctx, R.string.gl_login_agreement_tip);
					break;
				}
				if (OpenAPI.needSendSms(ctx)) {
					AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
							ctx);
					alertDialogBuilder.setCancelable(false);
					alertDialogBuilder.setPositiveButton(
							R.string.gl_login_fee_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									fastLogin();
								}
							});
					alertDialogBuilder.setTitle(R.string.gl_login_fee_title);
					alertDialogBuilder.setMessage(R.string.gl_login_fee_tip);
					AlertDialog alertDialog = alertDialogBuilder.create();
					alertDialog.show();
				} else {
					fastLogin();
				}
			}
			break;
		}
		/**
		 * 普通用户名和密码登录
		 */
		case R.id.btn_login: {
			LogDebugger.println("gameplus_woa account login");
			if (!processingFlag) {
				processingFlag = true;
				loginByPwd();
			}
			break;
		}
		/**
		 * 通过盛大通行证登录
		 */
		case R.id.btn_login_snda: {
			// Unlike the other buttons, this one never sets processingFlag; it only swaps layouts.
			if (mApproveAgreement != null
					&& !mApproveAgreement.isChecked()) {
				processingFlag = false;
				ToastUtil.showMessage(ctx, R.string.gl_login_agreement_tip);
				break;
			}
			// Replacing the content view makes the old view references stale, so init runs again
			// to rebind them to the second layout.
			setContentView(factory.inflate(R.layout.gl_woalogin_second, null));
			init();
			break;

		}
		/**
		 * 点击关闭按钮时的事件
		 */
		case R.id.button_close: {
			// Cleared before dismissing, so a later show() from the same activity is not refused.
			WoaLoginDialog.hasShowDialog = false;
			dismiss();
			break;
		}

		case R.id.gl_ll_panel: {
			this.hidePrompts();
			break;
		}

		/**
		 * 显示历史纪录
		 */
		case R.id.edit_login_username: {
			this.showPrompts();
			break;
		}

		/**
		 * 弹出用户协议页面
		 */
		case R.id.text_agreement: {
			Dialog agreementDialog = new AgreementDialog(ctx,
					R.style.gl_dialog_agreement);
			agreementDialog.show();
			break;
		}
		}
	}

	/**
	 * Bound to the looper of the thread that built the dialog. SHOW_WELCOME attaches the welcome
	 * view as extra content only on API 11 and above, but makes it visible on any version.
	 * HIDE_WELCOME swaps it for the push-ad view and closes the dialog.
	 */
	Handler welcomeHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_WELCOME: {
				if (welecomeView != null) {
					// HONEYCOMB is API level 11.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						android.widget.FrameLayout.LayoutParams layoutParams = new android.widget.FrameLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						layoutParams.rightMargin = 0;
						layoutParams.topMargin = (int) getContext()
								.getResources().getDisplayMetrics().density * 0;
						layoutParams.gravity = Gravity.CENTER_VERTICAL;
						addContentView(welecomeView, layoutParams);
					}
					welecomeView.setVisibility(View.VISIBLE);
				}
				break;
			}
			case HIDE_WELCOME: {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && welecomeView != null) {
					welecomeView.setVisibility(View.GONE);
				}
				// 隐藏welcome的时候同时显示推送广告
				if (pushAdView != null) {
					pushAdView.setVisibility(View.VISIBLE);
				}
				WoaLoginDialog.this.sendMessage(REMOVE_PROGRESS);
				dismiss();
				WoaLoginDialog.hasShowDialog = false;
				break;
			}
			}
		}
	};

	/**
	 * Handles the reply to the cross-promotion request posted by onLoginSuccess as the login
	 * services do: the after-login ad, when the config asks for it.
	 */
	Handler crossPromotionConfigHandler = new Handler() {
		public void handleMessage(Message msg) {
			new GLLoginServiceBase.MyCrossPromotionConfigHandler(ctx).handleMessage(msg);
		}
	};

	/**
	 * Fills the form from a history button. The saved password is restored only when the saved
	 * account name matches ignoring case, otherwise the password is cleared. Example: saved "Bob"
	 * and button "bob" restores the password and ticks auto-login.
	 */
	private class UserPromptClick implements View.OnClickListener {

		private String uname;

		public UserPromptClick(String uname) {
			super();
			this.uname = uname;
		}

		@Override
		public void onClick(View v) {
			UserInfo ui = UserStorage.restore();
			if (ui == null
					|| !ui.userName.toLowerCase().equals(uname.toLowerCase())) {
				mPassword.setText("");
				mAutoLogin.setChecked(false);
			} else {
				mPassword.setText(ui.password);
				mAutoLogin.setChecked(true);
			}

			// setText fires the username watcher, which hides the list for non-empty text, and
			// hidePrompts then makes sure it is hidden.
			mUsername.setText(uname);
			hidePrompts();
		}
	}

	/**
	 * The first layout must be set before init, because init looks its views up by id.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.gl_woalogin_first, null));
		ManifestUtil.initMarketCode(getContext());
		LocaleUtil.initContext(getContext());
		init();
	}

	/**
	 * Back is swallowed when the dialog is not cancellable. Otherwise the flag is cleared and the
	 * default handling closes the dialog.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && !canCancel) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK && canCancel) {
			WoaLoginDialog.hasShowDialog = false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The SDK is initialised on every start, before any auto-login. Auto-login runs only when the
	 * build enables it, change_account is false and the agreement box is ticked; otherwise it
	 * shows the agreement tip.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		LogDebugger.println("gameplus_woa OpenAPI.init(ctx);");
		OpenAPI.init(ctx);
		if (Assembly.needAutoLogin) {
			if (!PreferenceManager.getDefaultSharedPreferences(getContext())
					.getBoolean("change_account", false)) {
				if (!mApproveAgreement.isChecked()) {
					ToastUtil.showMessage(ctx, R.string.gl_login_agreement_tip);
				} else {
					sendMessage(SHOW_PROGRESS);
					// Same steps as autoLogin(), taken here after the agreement check.
					startTime = System.currentTimeMillis();
					updateLoginTimes();
					LogDebugger
							.println("gameplus_woa OpenAPI.autoLogin(this, false, ctx, null);");
					OpenAPI.autoLogin(this, false, ctx, null);
				}
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Asks for a second-factor code. The title is both the heading and the key that decides which
	 * pwdCallBack flags are sent, so callers must pass one of the three localized titles used by
	 * eCardCallBack and eKeyCallBack. For those titles, input is capped at 8 characters.
	 */
	public void securityDialog(final String title, String msg) {
		LinearLayout ll = new LinearLayout(getContext());
		ll.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		ll.setOrientation(LinearLayout.VERTICAL);
		AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
		alert.setTitle(title);
		TextView dialogMsg = new TextView(getContext());
		dialogMsg.setGravity(Gravity.CENTER);
		dialogMsg.setText(msg);
		dialogMsg.setTextColor(0xff99cc66);
		final EditText input = new EditText(getContext());
		if (title.equals(this.getContext().getString(
				R.string.gl_login_dynamic_password_card))) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					8) });
		} else if (title.equals(getContext().getString(
				R.string.gl_login_dynamic_password_a8))) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					8) });
		} else if (title.equals(getContext().getString(
				R.string.gl_login_dynamic_password))) {
			input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					8) });
		}

		ll.addView(dialogMsg);
		ll.addView(input);
		alert.setView(ll);
		alert.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						sendMessage(SHOW_PROGRESS);
						Editable value = input.getText();
						// Exactly one of the three flags after the encode mode is true: the first
						// for the card, the third for the a8 title and the second for the dynamic
						// password. guid and the trimmed credentials go along with the typed code.
						if (getContext()
								.getString(
										R.string.gl_login_dynamic_password_card)
								.equals(title)) {
							OpenAPI.pwdCallBack(WoaLoginDialog.this, guid,
									mUsername.getText().toString().trim(),
									mPassword.getText().toString().trim(),
									Config.APP_ID,
									OpenAPI.ENCODE_AES_WITH_TIMESTAMP, true,
									false, false, ctx, value.toString(), null);
						} else if (getContext()
								.getString(
										R.string.gl_login_dynamic_password_a8)
								.equals(title)) {
							OpenAPI.pwdCallBack(WoaLoginDialog.this, guid,
									mUsername.getText().toString().trim(),
									mPassword.getText().toString().trim(),
									Config.APP_ID,
									OpenAPI.ENCODE_AES_WITH_TIMESTAMP, false,
									false, true, ctx, value.toString(), null);
						} else if (getContext()
								.getString(R.string.gl_login_dynamic_password)
								.equals(title)) {
							OpenAPI.pwdCallBack(WoaLoginDialog.this, guid,
									mUsername.getText().toString().trim(),
									mPassword.getText().toString().trim(),
									Config.APP_ID,
									OpenAPI.ENCODE_AES_WITH_TIMESTAMP, false,
									true, false, ctx, value.toString(), null);
						}

					}
				});

		alert.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		// Progress from the earlier login step is removed before the dialog appears; Cancel only
		// closes it.
		sendMessage(REMOVE_PROGRESS);
		alert.show();
	}

	/**
	 * Shows the dialog unless a dialog is already up over the same activity class; in that case
	 * this new dialog is dismissed instead. Example: show on A sets A and the flag, a second show
	 * on A is dismissed, and a show on B is allowed and records B.
	 */
	@Override
	public void show() {
		LogDebugger.println("gameplus_woa  ctx.getClass().getCanonicalName()"
				+ ".equals(activityName)="
				+ ctx.getClass().getCanonicalName().equals(activityName));
		LogDebugger.println("gameplus_woa  hasShowDialog=" + hasShowDialog);
		if (!ctx.getClass().getCanonicalName().equals(activityName)
				|| !hasShowDialog) {
			activityName = ctx.getClass().getCanonicalName();
			hasShowDialog = true;
			super.show();
		} else {
			dismiss();
		}
	}

	@Override
	public void verifyCodeCallBack(int arg0, String arg1, String arg2,
			String arg3) {
	}

}
