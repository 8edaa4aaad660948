/*
 * Runs a mobile-game login through the Snda WOA OpenAPI SDK, then checks the resulting session
 * with the game server. Each entry point stores the caller's GLUserCB and the inherited handlers,
 * counts the attempt in the "login_times" preference, and starts an OpenAPI login whose result
 * reaches MyPwdLoginCallBack. That callback does one of three things: hands the session to
 * onAuthToServerPhone, opens a dialog for an extra step (validation code, mobile number, security
 * card or dynamic password), or reports failure. Each dialog starts a further OpenAPI call with a
 * new callback. The static fields guid, uuid and mobileNum carry SDK data from one step to the
 * next, so the steps depend on the order in which the SDK delivers results. After the server
 * accepts the session, the elapsed time and attempt count are sent as a login log and both
 * counters are cleared.
 */
package com.nornetia.gameplus.api.service.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nornetia.gameplus.api.callback.GLUserCB;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.api.service.GLLoginServiceBase;
import com.nornetia.gameplus.api.service.GLLoginServiceBase.MyCrossPromotionConfigHandler;
import com.nornetia.gameplus.api.service.GLLoginServiceBase.MyWelcomeHandler;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.crosspromotion.CrossPromotionConfig;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.Auth;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.push.PushService;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.snda.woa.android.OpenAPI;
import com.snda.woa.android.callback.AutoLoginCallBack;
import com.snda.woa.android.callback.CustomMobileLoginCallBack;
import com.snda.woa.android.callback.FastLoginCallBack;
import com.snda.woa.android.callback.PwdLoginCallBack;
import com.wx.R;

import java.util.Map;

/**
 * All members are static, so one login flow at a time owns the callback, handlers and step state;
 * starting a second login before the first ends overwrites them.
 */
public class GLSndaLoginService extends GLLoginServiceBase {
	/**
	 * Set only by autoLogin and loginByPwd; onAuthToServerPhone logs a duration only while this
	 * and endTime are both nonzero, then sets both back to zero.
	 */
	static long startTime = 0; /** 记录开始登陆的时间 */
	static long endTime = 0; /** 记录登陆成功的时间 */

	/**
	 * Written by eCardCallBack and eKeyCallBack from the SDK result and read by the OK handler in
	 * securityDialog when it calls eCardLogin or eKeyLogin.
	 */
	static String guid = null;
	/**
	 * Written by the four-argument callBack before its switch; showInputValidateCode passes it to
	 * validateCodeLogin, replacing null with an empty string first.
	 */
	static String uuid = null;
	/**
	 * Written when the user submits a number in showInputMobileNum, then shown in the
	 * validation-code dialog so the user sees which number the code went to.
	 */
	static String mobileNum = null;

	/**
	 * The callback is stored even when the login is skipped; in that case no progress is shown and
	 * the GLUserCB receives nothing from this call.
	 */
	public static void autoLogin(final Activity ctx, GLUserCB cb) {
		callback = cb;
		SharedPreferences pf = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		// Auto login runs only when the build enables it and the user has not chosen to change
		// account; fastLogin and loginByPwd set the flag back to false.
		if (Assembly.needAutoLogin
				&& !pf.getBoolean("change_account", false)) {
			crossPromotionConfigHandler = new GLLoginServiceBase.MyCrossPromotionConfigHandler(
					ctx);
			welcomeHandler = new GLLoginServiceBase.MyWelcomeHandler(ctx);
			createProgressBar(ctx);
			sendMessage(SHOW_PROGRESS);
			// Each entry point calls OpenAPI.init before any other OpenAPI call; fastLogin relies
			// on loginByPhone having done so.
			OpenAPI.init(ctx);
			startTime = System.currentTimeMillis();
			// Counts the attempt; on a later server success this count minus one is logged as the
			// status. For example, a third attempt since the last success gives status 2.
			updateLoginTimes(ctx);
			LogDebugger
					.println("gameplus_woa OpenAPI.autoLogin(this, false, ctx, null);");
			OpenAPI.autoLogin(new MyPwdLoginCallBack(ctx), false, ctx, null);
		}
	}

	/**
	 * Called only from loginByPhone, which has already created the handlers and progress bar that
	 * sendMessage and the SDK callbacks use. Unlike autoLogin and loginByPwd, it does not set
	 * startTime.
	 */
	static void fastLogin(final Activity ctx) {
		sendMessage(SHOW_PROGRESS);
		SharedPreferences pf = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor ed = pf.edit();
		ed.putBoolean("change_account", false);
		// commit writes synchronously, so the cleared flag is stored before the SDK call begins.
		ed.commit();

		LogDebugger
				.print("gameplus_woa OpenAPI.fastLogin(this, false, 1, true, false, ctx, null);");
		updateLoginTimes(ctx);
		OpenAPI.fastLogin(new MyPwdLoginCallBack(ctx), false, 1, true, false,
				ctx, null);
	}

	public static void loginByPhone(final Activity ctx, GLUserCB cb) {
		OpenAPI.init(ctx);
		callback = cb;
		crossPromotionConfigHandler = new GLLoginServiceBase.MyCrossPromotionConfigHandler(ctx);
		welcomeHandler = new GLLoginServiceBase.MyWelcomeHandler(ctx);
		createProgressBar(ctx);
		// When the SDK reports that an SMS must be sent, the user first sees a fee notice. The
		// dialog cannot be cancelled and has only a confirm button, so closing it always goes on
		// to fastLogin.
		if (OpenAPI.needSendSms(ctx)) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
			dialog.setCancelable(false);
			dialog.setPositiveButton(R.string.gl_login_fee_confirm,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							fastLogin(ctx);
							dialog.dismiss();
						}
					});
			dialog.setTitle(R.string.gl_login_fee_title);
			dialog.setMessage(R.string.gl_login_fee_tip);
			dialog.create().show();
		} else {
			fastLogin(ctx);
		}

	}

	/**
	 * Two checks run before any SDK work. An empty name or password shows the "null" message. A
	 * password of only spaces, such as "  ", passes the first check but fails the second and shows
	 * the wrong-credentials toast. Both paths clear processingFlag and start no login.
	 */
	public static void loginByPwd(final Activity ctx, String userName,
			String pwd, GLUserCB cb) {
		OpenAPI.init(ctx);
		callback = cb;
		if (userName.equals("") || pwd.equals("")) {
			onShowMsg(ctx,
					ctx.getString(R.string.gl_woa_err_userandpass_null));
			processingFlag = false;
		} else if (pwd.trim().length() == 0) {
			onUsernameAndPasswordError(ctx);
			processingFlag = false;
		} else {
			try {
				crossPromotionConfigHandler = new GLLoginServiceBase.MyCrossPromotionConfigHandler(
						ctx);
				welcomeHandler = new GLLoginServiceBase.MyWelcomeHandler(ctx);
				createProgressBar(ctx);
				sendMessage(SHOW_PROGRESS);
				SharedPreferences pf = PreferenceManager
						.getDefaultSharedPreferences(ctx);
				SharedPreferences.Editor ed = pf.edit();
				ed.putBoolean("change_account", false);
				ed.commit();
				startTime = System.currentTimeMillis();// 记录了登录开始的时间
				LogDebugger
						.println("gameplus_woa OpenAPI.pwdLogin(this, "
								+ userName
								+ ", "
								+ "******"
								+ ", true, false, ctx, null)");
				updateLoginTimes(ctx);
				// The name and password are kept in the inherited static fields before the SDK
				// call, so they are set even if the login later fails.
				loginName = userName;
				GLSndaLoginService.pwd = pwd;
				OpenAPI.pwdLogin(new MyPwdLoginCallBack(ctx), userName, pwd,
						true, false, ctx, null);
			} catch (Exception e) {
				e.printStackTrace();
				processingFlag = false;
			}
		}

	}

	/**
	 * Sends the SDK session request asynchronously. onSuccess still checks the returned "code",
	 * because the server can report the validation-code case there. The token argument is not read
	 * here; the session is already built into loginXml.
	 */
	static void onAuthToServerPhone(final Activity ctx, String token,
			String loginXml) {
		LogDebugger.println(loginXml);

		GLRequestExecutor.doAsync(new GLRequest(loginXml) {

			@Override
			protected void onSuccess(Map data) {
				String code = (String) data.get("code");
				// This code sends the user back to the validation-code dialog instead of finishing
				// the login, on both the success path and the failure path.
				if (null != code && code.equals("40000008")) {
					ToastUtil.showMessage(ctx, "code is error");
					processingFlag = false;
					showInputValidateCode(ctx);
				} else {
					// A response whose "data" cannot be bound to an Auth counts as a failure: it
					// shows the login-failure text and removes the progress bar.
					Auth auth = (Auth) JsonUtils.bindData(
							data.get("data"), Auth.class);
					if (null != auth) {
						/** 通知盛大统行服务器有关信息 */
						LogDebugger
								.println("gameplus_woa OpenAPI.loginFeedBack(ctx, true,"
										+ auth.getResultcode()
										+ ", "
										+ auth.getToken() + ");");
						// The SDK is told about the successful login, with the server's result
						// code and token, before the game's callback runs through onLoginSuccess.
						OpenAPI.loginFeedBack(ctx, true, auth.getResultcode(),
								auth.getToken());
						onLoginSuccess(ctx, auth.getSid(), auth.getUserid(),
								auth.getLoginname(), auth.getStartguide());
						// The stored push time is cleared and a broadcast is sent, so PushService
						// starts again for the newly logged-in user.
						PushService.writeStringToFile(Config.FILE_PUSH_TIME,
								"");
						PushService.sendBroadcast(ctx);

						endTime = System.currentTimeMillis();
						if (startTime != 0 && endTime != 0) {
							// login_times counts attempts including this one. For example, 1 gives
							// status 0 and 4 gives status 3; a stored 0 would give -1, which is
							// raised to 0.
							int status = requireLoginTimes(ctx) - 1;
							if (status < 0)
								status = 0;
							long timeConsume = endTime - startTime;
							String recordLoginLog = RequestConstant
									.recordLoginLog(status, timeConsume);
							GLRequestExecutor
									.doAsync(new GLRequest(recordLoginLog) {
									});
							// Clearing both times and the counter means a later login is timed and
							// counted from its own start, not added to this one.
							startTime = 0;
							endTime = 0;
							resetLoginTimes(ctx);
						}
					} else {
						processingFlag = false;
						onShowMsg(ctx,
								ctx.getString(R.string.gl_woa_err_login_failure));
						sendMessage(REMOVE_PROGRESS);
					}
				}
			}

			@Override
			protected void onFailure(Map data) {
				processingFlag = false;
				if (null != data) {
					String code = (String) data.get("code");
					String msg = (String) data.get("message");
					if (null != code && code.equals("40000008")) {
						// This runs on a worker thread: the dialog is opened on the main one.
						ctx.runOnUiThread(new Runnable() {
							public void run() {
								showInputValidateCode(ctx);
							}
						});
						ToastUtil.showMessage(ctx,
								R.string.gl_login_input_code_error2);
						sendMessage(REMOVE_PROGRESS);
						return;
					}
					// For this code the server's own message is shown and passed to onLoginFailed;
					// the SDK gets no failure feedback.
					if (null != code && code.equals("00000008")) {
						ToastUtil.showMessage(ctx, msg);
						sendMessage(REMOVE_PROGRESS);
						onLoginFailed(msg);
						return;
					}
				}
				OpenAPI.loginFeedBack(ctx, false, -1, null);
				onShowMsg(ctx,
						ctx.getString(R.string.gl_woa_err_login_failure_auth));
				sendMessage(REMOVE_PROGRESS);
				onLoginFailed(ctx.getString(R.string.gl_woa_err_login_failure_auth));
			}
		});

	}

	/**
	 * Returns 0 when no attempt has been stored yet.
	 */
	static int requireLoginTimes(Activity ctx) {
		SharedPreferences prefer = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		return prefer.getInt("login_times", 0);
	}

	static void resetLoginTimes(Activity ctx) {
		SharedPreferences prefer = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefer.edit();
		edit.putInt("login_times", 0);
		edit.commit();
	}

	private static void onUsernameAndPasswordError(Activity context) {
		ToastUtil.showMessage(context,
				R.string.gl_woa_err_userandpass_wrong, Toast.LENGTH_LONG);
	}

	/**
	 * The title string chooses the mode, both for the input limit and in the OK handler. A caller
	 * must pass exactly one of the three dynamic-password resource strings for OK to start an SDK
	 * login. All three modes limit input to 8 characters.
	 */
	static void securityDialog(final Activity ctx, final String title,
			final String prompt) {
		LinearLayout llWrapper = new LinearLayout(ctx);
		llWrapper
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
		llWrapper.setOrientation(LinearLayout.VERTICAL);
		AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
		dialog.setTitle(title);
		final TextView prompttext = new TextView(ctx);

		prompttext.setGravity(Gravity.CENTER);

		prompttext.setText(prompt);
		prompttext.setTextColor(0xff99cc66);
		final EditText input = new EditText(ctx);

		if (title.equals(ctx.getString(R.string.gl_login_dynamic_password_card))) {
			InputFilter[] filters = { new InputFilter.LengthFilter(
					8) };
			input.setFilters(filters);
		} else if (title
				.equals(ctx.getString(R.string.gl_login_dynamic_password_a8))) {
			InputFilter[] filters = { new InputFilter.LengthFilter(
					8) };
			input.setFilters(filters);
		} else if (title
				.equals(ctx.getString(R.string.gl_login_dynamic_password))) {
			InputFilter[] filters = { new InputFilter.LengthFilter(
					8) };
			input.setFilters(filters);
		}

		llWrapper.addView(prompttext);
		llWrapper.addView(input);
		dialog.setView(llWrapper);
		dialog.setPositiveButton(android.R.string.ok,

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				// Progress is shown before the input is checked, and each rejected input removes
				// it again.
				sendMessage(SHOW_PROGRESS);
				String mpass = input.getText().toString();
				if (mpass == null || mpass.trim().equals("")) {
					ToastUtil.showMessage(ctx,
							R.string.gl_login_dynamic_password_notnull,
							Toast.LENGTH_LONG);
					sendMessage(REMOVE_PROGRESS);
				} else if (title.equals(ctx
						.getString(R.string.gl_login_dynamic_password_card))) {
					// Card mode needs at least six characters. The first six are split into three
					// pairs, for example "123456" becomes {"12","34","56"}; any seventh or eighth
					// character is ignored.
					if (mpass.length() < 6) {
						ToastUtil.showMessage(ctx,
								R.string.gl_woa_err_securitycard_wrong,
								Toast.LENGTH_LONG);
						sendMessage(REMOVE_PROGRESS);
					} else {
						String[] strlist = { mpass.substring(0, 2),
								mpass.substring(2, 4), mpass.substring(4, 6) };
						LogDebugger
								.println("gameplus_woa OpenAPI.eCardLogin(WoaLoginDialog.this, "
										+ guid
										+ ", "
										+ strlist.toString()
										+ ", ctx, false, false);");
						OpenAPI.eCardLogin(new MyPwdLoginCallBack(ctx), guid,
								strlist, ctx, false, false);
					}
				} else if (title
						.equals(ctx.getString(R.string.gl_login_dynamic_password_a8))) {
					LogDebugger
							.println("gameplus_woa OpenAPI.eKeyLogin(WoaLoginDialog.this, "
									+ guid
									+ ", "
									+ mpass
									+ ", ctx, false, false);");
					OpenAPI.eKeyLogin(new MyPwdLoginCallBack(ctx), guid,
							mpass, ctx, false, false);
				} else if (title
						.equals(ctx.getString(R.string.gl_login_dynamic_password))) {
					LogDebugger
							.println("gameplus_woa OpenAPI.eKeyLogin(WoaLoginDialog.this, "
									+ guid
									+ ", "
									+ mpass
									+ ", ctx, false, false);");
					OpenAPI.eKeyLogin(new MyPwdLoginCallBack(ctx), guid,
							mpass, ctx, false, false);
				}
			}
		});

		// Cancel only closes the dialog: no failure is reported and processingFlag is not cleared.
		dialog.setNegativeButton(android.R.string.cancel,

		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});

		// The progress bar from the previous step is removed before the dialog opens, so it does
		// not cover the input.
		sendMessage(REMOVE_PROGRESS);
		dialog.show();
	}

	/**
	 * Accepts any non-blank text as the number; format checks are left to the SDK. Next dismisses
	 * the dialog and shows progress after starting customMobileLogin. Cancel and close only
	 * dismiss, so the login stops there without calling onLoginFailed.
	 */
	static void showInputMobileNum(final Activity ctx) {
		new Dialog(ctx, R.style.gl_dialog_agreement) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.gl_woalogin_inputmobile);

				Button buttonClose = (Button) findViewById(R.id.button_close);
				Button buttonCancel = (Button) findViewById(R.id.button_cancel);
				Button buttonNext = (Button) findViewById(R.id.button_next);
				final EditText editInputMobile = (EditText) findViewById(R.id.edit_input_mobile);
				buttonNext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						mobileNum = editInputMobile.getText().toString();

						if (!StringUtils.isBlank(mobileNum)) {
							LogDebugger
									.println("gameplus_woa OpenAPI.customMobileLogin(WoaLoginDialog.this, "
											+ mobileNum
											+ ", false, WoaLoginDialog.this.ctx, null);");
							OpenAPI.customMobileLogin(new MyPwdLoginCallBack(
									ctx), mobileNum, false, ctx, null);
							dismiss();
							sendMessage(SHOW_PROGRESS);
						} else {
							ToastUtil
									.showMessage(ctx,
											R.string.gl_login_input_mobile_number_error1);
						}
					}
				});

				buttonCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

				buttonClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
			}
		}.show();
	}

	/**
	 * Next starts validateCodeLogin with the saved uuid and the entered code; a blank code shows
	 * an error and the dialog stays open. Cancel and close only dismiss.
	 */
	static void showInputValidateCode(final Activity ctx) {
		new Dialog(ctx, R.style.gl_dialog_agreement) {
			@Override
			protected void onCreate(Bundle savedInstanceState) {
				super.onCreate(savedInstanceState);

				setContentView(R.layout.gl_woalogin_inputcode);

				Button buttonClose = (Button) findViewById(R.id.button_close);
				Button buttonCancel = (Button) findViewById(R.id.button_cancel);
				Button buttonNext = (Button) findViewById(R.id.button_next);

				final TextView textMobile = (TextView) findViewById(R.id.text_mobile);
				final EditText editInputCode = (EditText) findViewById(R.id.edit_input_code);

				if (mobileNum != null) {
					textMobile.setText(mobileNum);
				}
				buttonNext.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						String code = editInputCode.getText().toString();
						if (!StringUtils.isBlank(code)) {
							// A null uuid becomes an empty string before it is passed to the SDK.
							if (uuid == null)
								uuid = "";
							LogDebugger
									.println("gameplus_woa OpenAPI.validateCodeLogin(WoaLoginDialog.this, "
											+ uuid
											+ ", "
											+ code
											+ ", WoaLoginDialog.this.ctx, false);");
							OpenAPI.validateCodeLogin(new MyPwdLoginCallBack(
									ctx), uuid, code, ctx, false);
							dismiss();
							sendMessage(SHOW_PROGRESS);
						} else {
							ToastUtil
									.showMessage(ctx,
											R.string.gl_login_input_code_error1);
						}
					}
				});

				buttonCancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});

				buttonClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						dismiss();
					}
				});
			}
		}.show();

	}

	/**
	 * Reads the current count and stores it plus one, for example 2 becomes 3; this runs at the
	 * start of every attempt, before the SDK is called.
	 */
	private static void updateLoginTimes(Activity ctx) {
		int times = requireLoginTimes(ctx);
		SharedPreferences prefer = PreferenceManager
				.getDefaultSharedPreferences(ctx);
		SharedPreferences.Editor edit = prefer.edit();
		edit.putInt("login_times", times + 1);
		edit.commit();
	}

	/**
	 * One class serves four SDK callback interfaces. Every path ends in woaLoginSuccess, a
	 * follow-up dialog, or woaLoginFailed.
	 */
	static class MyPwdLoginCallBack implements AutoLoginCallBack, CustomMobileLoginCallBack, FastLoginCallBack,
			PwdLoginCallBack {
		/**
		 * 自动登陆和密码登陆
		 */
		@Override
		public void callBack(int code, String responseString, String userSession) {
			LogDebugger.println("gameplus_woa AutoLoginCallBack,PwdLoginCallBack code=" + code
					+ " message:" + responseString + " sessionid=" + userSession);
			// Only 0 counts as success. The two codes named in the comments open the matching
			// input dialog after removing progress, and every other code is reported as a failure.
			switch (code) {
				case 0:
					woaLoginSuccess(ctx, code, responseString, userSession);
					break;
				case -10801102:// 跳验证码输入的页面
					GLSndaLoginService.sendMessage(REMOVE_PROGRESS);
					GLSndaLoginService.showInputValidateCode(ctx);
					break;
				case -10801101:// 跳输入电话号码的页面
					GLSndaLoginService.sendMessage(REMOVE_PROGRESS);
					GLSndaLoginService.showInputMobileNum(ctx);
					break;
				default:
					woaLoginFailed(ctx, code, responseString);
					break;
			}
		}

		@Override
		public void callBack(int code, String responseString, String uuid,
				String userSession) {
			LogDebugger
					.println("gameplus_woa FastLoginCallBack,CustomMobileLoginCallBack code="
							+ code + " message=" + responseString + " sessionid="
							+ userSession);
			// The uuid is saved before the switch, so the validation-code dialog opened below can
			// pass it to validateCodeLogin.
			GLSndaLoginService.uuid = uuid;
			// Compared with the three-argument callBack, this one also sends -10801002 to the code
			// dialog and -10801004 to the mobile dialog.
			switch (code) {
				case 0:
					woaLoginSuccess(ctx, code, responseString, userSession);
					break;
				case -10801002:
				case -10801102:
					// 跳验证码输入的页面
					GLSndaLoginService.sendMessage(REMOVE_PROGRESS);
					GLSndaLoginService.showInputValidateCode(ctx);
					break;
				case -10801101:
				case -10801004:
					// 跳输入电话号码的页面
					GLSndaLoginService.sendMessage(REMOVE_PROGRESS);
					GLSndaLoginService.showInputMobileNum(ctx);
					break;
				default:
					woaLoginFailed(ctx, code, responseString);
					break;
			}
		}

		/**
		 * Static, so every instance uses the Activity passed to the most recent constructor, not
		 * the one it was built with.
		 */
		private static Activity ctx = null;

		public MyPwdLoginCallBack(Activity activity) {
			ctx = activity;
		}

		/**
		 * Only -10801030 opens the card dialog, whose prompt joins the first three entries of
		 * response with spaces. Every other result is reported as a failure.
		 */
		@Override
		public void eCardCallBack(int resultCode, String responseString,
				String guid, String[] response) {
			LogDebugger.println("gameplus_woa PwdLoginCallBack code=" + resultCode
					+ " message=" + responseString + " guid=" + guid + " ecard="
					+ response.toString());
			GLSndaLoginService.guid = guid;
			switch (resultCode) {
				case -10801030:
					GLSndaLoginService.securityDialog(ctx,
							ctx.getString(R.string.gl_login_dynamic_password_card),
							ctx.getString(R.string.gl_login_dynamic_password_card_prompt)
									+ response[0] + " " + response[1] + " "
									+ response[2]);
					break;
				default:
					woaLoginFailed(ctx, resultCode, responseString);
					break;
			}
		}

		/**
		 * The code and response text are not used. The session alone, with Config.APP_ID, builds
		 * the server request, and the server's answer decides the final outcome.
		 */
		private static void woaLoginSuccess(final Activity ctx, int code,
				String responseString, String sessionId) {
			LogDebugger.println("gameplus_woa woaLoginSuccess");
			// 发送认证请求
			GLSndaLoginService.onAuthToServerPhone(ctx, sessionId,
					RequestConstant.loginPhone(sessionId, Config.APP_ID));
		}

		/**
		 * Every SDK result that does not open a dialog or succeed ends here, and the SDK's own
		 * response text is what the user sees.
		 */
		private static void woaLoginFailed(Activity ctx, int code,
				String responseString) {
			LogDebugger.println("gameplus_woa woaLoginFailed");
			// Order: report the failure, send message 3, show the SDK's text, reset the
			// cross-promotion config, then tell the game.
			GLSndaLoginService.reportLoginFailed(ctx, code);
			GLSndaLoginService.sendMessage(REMOVE_PROGRESS);
			ToastUtil.showMessage(ctx, responseString, Toast.LENGTH_LONG);
			CrossPromotionConfig.resetCrossPromotionConfig();
			GLSndaLoginService.onLoginFailed(responseString);
		}

		/**
		 * -10801020 and -10801010 choose between the A8 and the plain dynamic-password dialogs,
		 * and the title passed here later decides which OpenAPI call OK makes. The SDK's response
		 * is appended to the prompt.
		 */
		@Override
		public void eKeyCallBack(int resultCode, String responseString,
				String guid, String response) {
			LogDebugger.println("gameplus_woa PwdLoginCallBack code=" + resultCode
					+ " message=" + responseString + " guid=" + guid + " ekey="
					+ response);
			GLSndaLoginService.guid = guid;
			switch (resultCode) {
				case -10801020:
					GLSndaLoginService.securityDialog(ctx,
							ctx.getString(R.string.gl_login_dynamic_password_a8),
							ctx.getString(R.string.gl_login_dynamic_password_a8_prompt)
									+ response);
					break;
				case -10801010:
					GLSndaLoginService.securityDialog(ctx,
							ctx.getString(R.string.gl_login_dynamic_password),
							ctx.getString(R.string.gl_login_dynamic_password_prompt)
									+ response);
					break;
				default:
					woaLoginFailed(ctx, resultCode, responseString);
					break;
			}
		}

		@Override
		public void verifyCodeCallBack(int resultCode, String responseString,
				String guid, String response) {
			// unused method
		}
	}
}
