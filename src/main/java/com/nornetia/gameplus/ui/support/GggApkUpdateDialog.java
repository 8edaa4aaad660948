/*
 * Shows an update prompt that can download a new APK in the background and then open the system
 * installer for it. A Handler works as a state machine: onCreate posts STATE_CHECK, which leads
 * either to the update panel or to a download. The DownloadGame runnable, run through
 * GLRequestExecutor, reports progress, success or failure by posting further states. The download
 * thread and the Handler share filename, fileSize and downloadSize, and the Handler's messages
 * switch between the three bottom panels: update, download and install. CanCancle is set in each
 * state and decides whether the back key closes the dialog.
 */
package com.nornetia.gameplus.ui.support;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.auth.AuthConstants;
import com.nornetia.gameplus.network.auth.AuthCreator;
import com.nornetia.gameplus.network.auth.AuthProvider;
import com.nornetia.gameplus.util.LocaleUtil;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.wx.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

public class GggApkUpdateDialog extends Dialog {

	private LayoutInflater factory;
	// 是否强制升级
	boolean forceUpdate = false;
	private String version = null;
	private String currentVersion = null;
	String url = null;
	private String updateInfo = "";
	/**
	 * When empty or null, it is derived from url at each use; the APK lives at
	 * Config.FILE_APK_FILES/filename.
	 */
	String filename = "";
	/**
	 * Both counters are written by the download thread and read by the Handler when it draws
	 * progress.
	 */
	int downloadSize = 0;
	int fileSize = 0;
	/**
	 * Becomes false only while STATE_DOWNLOADING is the latest state handled, so back is ignored
	 * during a download.
	 */
	boolean CanCancle = true;

	private Button mOk;
	Button mCancel;

	LinearLayout updatePlate;
	RelativeLayout downloadPlate;
	LinearLayout installPlate;

	private TextView contentTV;
	TextView percentTV;
	private TextView valueTV;
	ProgressBar mProgressBar;

	private Button mInstall;
	Button mUnInstall;

	/**
	 * Values of Message.what understood by mHandler.
	 */
	private final static int STATE_UPDATE = 0;
	private final static int STATE_START_DOWNLOAD = 1;
	private final static int STATE_DOWNLOADING = 2;
	private final static int STATE_DOWNLOAD_FAIL = 3;
	private final static int STATE_INSTALL = 4;
	private final static int STATE_CHECK = 5;

	Handler mHandler = new Handler() {

		// Target file, rebuilt by both STATE_START_DOWNLOAD and STATE_CHECK.
		File file = null;

		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case STATE_UPDATE:
				CanCancle = true;
				updatePlate.setVisibility(View.VISIBLE);
				downloadPlate.setVisibility(View.GONE);
				installPlate.setVisibility(View.GONE);
				if (forceUpdate) {
					mCancel.setVisibility(View.GONE);
				}
				break;
				
			case STATE_START_DOWNLOAD:
				CanCancle = true;
				updatePlate.setVisibility(View.GONE);
				downloadPlate.setVisibility(View.VISIBLE);
				installPlate.setVisibility(View.GONE);

				if (forceUpdate) {
					mUnInstall.setVisibility(View.GONE);
				}

				file = null;
				if (StringUtils.isNull(filename)) {
					filename = StringUtils.getFileName(url);
				}
				// If this file already exists, download returns true without a request, so the
				// next state is STATE_INSTALL.
				file = new File(Config.FILE_APK_FILES, filename);

				GLRequestExecutor.doAsync(new DownloadGame(file, url));
				break;
				
			// An APK already on disk skips the update panel and goes through STATE_START_DOWNLOAD,
			// which then reaches STATE_INSTALL without network access.
			case STATE_CHECK:
				CanCancle = true;

				file = null;
				if (StringUtils.isNull(filename)) {
					filename = StringUtils.getFileName(url);
				}
				file = new File(Config.FILE_APK_FILES, filename);
				if (file != null && file.exists()) {
					mHandler.sendMessage(mHandler.obtainMessage(STATE_START_DOWNLOAD));
				}else{
					mHandler.sendMessage(mHandler.obtainMessage(STATE_UPDATE));
				}
				break;
				
			case STATE_DOWNLOADING:
				CanCancle = false;

				updatePlate.setVisibility(View.GONE);
				downloadPlate.setVisibility(View.VISIBLE);
				installPlate.setVisibility(View.GONE);

				mProgressBar.setMax(fileSize);
				mProgressBar.setProgress(downloadSize);
				// Float division keeps fractions: with fileSize 8000 and downloadSize 2000 this
				// gives 0.25, shown as 25%.
				int num = (int) (((float) mProgressBar.getProgress() / mProgressBar
						.getMax()) * 100);
				percentTV.setText(num + "%");
				break;
				
			case STATE_DOWNLOAD_FAIL:
				CanCancle = true;
				updatePlate.setVisibility(View.VISIBLE);
				downloadPlate.setVisibility(View.GONE);
				installPlate.setVisibility(View.GONE);

				// The update panel is shown again, so OK can retry.
				ToastUtil.showMessage(mContext,
						R.string.gl_update_download_fail);

				break;
			case STATE_INSTALL:
				CanCancle = true;
				updatePlate.setVisibility(View.GONE);
				downloadPlate.setVisibility(View.GONE);
				installPlate.setVisibility(View.VISIBLE);
				break;
				
			default:
				break;
			}
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.gl_btn_ok:
				mHandler.sendMessage(mHandler.obtainMessage(STATE_START_DOWNLOAD));
				return;
			// If the APK exists, ACTION_VIEW with the package-archive MIME type hands it to the
			// system installer, and control falls through to the cancel case, dismissing the
			// dialog. A missing file returns without dismissing.
			case R.id.gl_btn_install:
				if (StringUtils.isNull(filename)) {
					filename = StringUtils.getFileName(url);
				}

				File f = new File(Config.FILE_APK_FILES, filename);

				if (f.exists()) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(f),
							"application/vnd.android.package-archive");
					mContext.startActivity(intent);
				} else {
					return;
				}
			// Cancel and uninstall both just dismiss.
			case R.id.gl_btn_cancel:
			case R.id.gl_btn_uninstall:
				cancleFun();
			default:
				return;
			}
		}
	};

	public Context mContext;

	public GggApkUpdateDialog(Context context) {
		this(context, R.style.gl_dialog_share);
	}

	public GggApkUpdateDialog(Context context, int theme) {
		super(context, theme);
		this.mContext = context;
		factory = LayoutInflater.from(context);
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.alpha = 0.85f;
		window.setAttributes(params);
	}

	/**
	 * Chains to the two-argument constructor for the inflater and window alpha, then stores the
	 * update details.
	 */
	public GggApkUpdateDialog(Context context, int theme, boolean forceUpdate,
			String version, String currentVersion, String url,
			String updateInfo, String filename) {
		this(context, theme);
		this.mContext = context;
		this.forceUpdate = forceUpdate;
		this.version = version;
		this.currentVersion = currentVersion;
		this.url = url;
		this.updateInfo = updateInfo;
		this.filename = filename;

	}

	public void cancleFun() {
		this.dismiss();
	}

	/**
	 * Formats version into one of two string resources chosen by forceUpdate.
	 */
	public String getShareContent() {
		if (forceUpdate) {
			return String.format(
					mContext.getString(R.string.gl_support_apkupdate), version);
		} else {
			return String.format(
					mContext.getString(R.string.gl_support_apkforceupdate),
					version);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(factory.inflate(R.layout.gl_update_dialog, null));
		setTitle(mContext.getString(R.string.gl_update_title));

		contentTV = (TextView) findViewById(R.id.gl_update_content);
		contentTV.setText(updateInfo);

		updatePlate = (LinearLayout) findViewById(R.id.gl_update_bottom_update);

		mOk = (Button) findViewById(R.id.gl_btn_ok);
		mCancel = (Button) findViewById(R.id.gl_btn_cancel);
		mOk.setOnClickListener(mOnClickListener);
		mCancel.setOnClickListener(mOnClickListener);

		downloadPlate = (RelativeLayout) findViewById(R.id.gl_update_bottom_dowload);

		mProgressBar = (ProgressBar) findViewById(R.id.gl_update_downloadbar);
		percentTV = (TextView) findViewById(R.id.gl_download_percent);
		valueTV = (TextView) findViewById(R.id.gl_download_value);
		installPlate = (LinearLayout) findViewById(R.id.gl_update_bottom_install);

		mInstall = (Button) findViewById(R.id.gl_btn_install);
		mUnInstall = (Button) findViewById(R.id.gl_btn_uninstall);

		mInstall.setOnClickListener(mOnClickListener);
		mUnInstall.setOnClickListener(mOnClickListener);

		if (mHandler != null) {
			// Starts the state machine; which panel appears first depends on whether the APK is
			// already on disk.
			mHandler.sendMessage(mHandler.obtainMessage(STATE_CHECK));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed in every case and closes the dialog only when CanCancle is true.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (CanCancle) {
				cancleFun();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Downloads uri into file on a worker thread and reports the outcome through mHandler.
	 */
	public class DownloadGame implements Runnable {

		private String uri;
		private File file;

		public DownloadGame(File file, String uri) {
			this.file = file;
			this.uri = uri;
		}

		/**
		 * Adds the version, session id, game id, seed and skey headers, plus the market code when
		 * known and "en" when English is supported and active.
		 */
		private void setHeader(HttpRequestBase request) {
			if (null != request) {
				request.setHeader(AuthConstants.REQUEST_HEADER_VERSION,
						GamePlus.VERSION);
				request.setHeader(AuthConstants.REQUEST_HEADER_SID,
						GamePlus.getUserSid());
				request.setHeader(AuthConstants.REQUEST_HEADER_GAME_ID,
						GamePlus.getGameId());
				AuthProvider provider = AuthCreator.create();
				request.setHeader(AuthConstants.REQUEST_HEADER_GAME_SEED,
						provider.getSeed());
				request.setHeader(AuthConstants.REQUEST_HEADER_GAME_SKEY,
						provider.getSkey());
				if (ManifestUtil.getMarketCode() != null) {
					request.setHeader(AuthConstants.REQUEST_HEADER_MARKET,
							ManifestUtil.getMarketCode());
				}

				if (Assembly.supportEnglishVersion && LocaleUtil.isEnglish()) {
					request.setHeader(AuthConstants.REQUEST_HEADER_LAN, "en");
				}
			}
		}

		public boolean download(File file, String url) throws IOException {
			boolean result = false;
			// A directory at the target path counts as failure; an existing file counts as already
			// downloaded.
			if (file.exists() && file.isDirectory()) {
				return result;
			} else if (file.exists()) {
				return true;
			}
			HttpClient client = null;
			HttpResponse resp = null;
			HttpEntity entity = null;
			BufferedOutputStream bos = null;
			InputStream is = null;
			file.getParentFile().mkdirs();
			// Data goes to a .tmp file first, so the final name that STATE_CHECK and the install
			// button look for only appears once the body is fully read.
			File tempFile = new File(file.getAbsolutePath() + ".tmp");
			try {
				client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				setHeader(get);
				resp = client.execute(get);
				if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					tempFile.createNewFile();
					// The content length, cast to int, becomes the progress bar maximum.
					fileSize = (int) resp.getEntity().getContentLength();
					downloadSize = 0;
					mHandler.sendMessage(mHandler
							.obtainMessage(STATE_DOWNLOADING));
					entity = resp.getEntity();
					is = entity.getContent();
					bos = new BufferedOutputStream(new FileOutputStream(tempFile));
					byte[] buf = new byte[1024 * 4];
					int len = is.read(buf);
					while (len != -1) {
						bos.write(buf, 0, len);
						downloadSize += len;
						len = is.read(buf);
						// A progress update is posted after each read of up to 4 KB.
						mHandler.sendMessage(mHandler
								.obtainMessage(STATE_DOWNLOADING));
					}
					// The rename publishes the finished file under its final name.
					tempFile.renameTo(file);
					result = true;
				}
			} catch (IOException ex) {
				LogDebugger.exception(ex.getMessage());
				// Rethrown after logging so run can post STATE_DOWNLOAD_FAIL; any status other
				// than 200 leaves result false with the same outcome.
				throw ex;
			} finally {
				// Streams are closed here whether the copy finished or threw.
				if (bos != null) {
					bos.close();
				}
				if (is != null) {
					is.close();
				}
			}
			return result;
		}

		@Override
		public void run() {
			try {
				boolean received = download(file, uri);
				if(received){
					mHandler
					.sendMessage(mHandler
							.obtainMessage(STATE_INSTALL));
				}else{
					mHandler
					.sendMessage(mHandler
							.obtainMessage(STATE_DOWNLOAD_FAIL));
				}

			} catch (Exception e) {
				mHandler
				.sendMessage(mHandler
						.obtainMessage(STATE_DOWNLOAD_FAIL));
			}

		}

	}
}
