/*
 * Maps an image URL to a cache file named by the MD5 of the URL, inside a directory chosen by the
 * image type. If the file exists, it is decoded and returned. If not, the web variants queue an
 * asynchronous download and return null at once. When a download succeeds, the handler gets an
 * empty message with what 1001, so the caller can ask again. The local variants never start a
 * download.
 */
package com.nornetia.gameplus.framework;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.HttpConnecter;
import com.nornetia.gameplus.util.MD5Util;

import java.io.File;
import java.io.IOException;

public class ImageLoader {
	/**
	 * The type selects the cache directory; any other value makes every lookup return null.
	 */
	public final static int TYPE_TASK = 0;
	public final static int TYPE_PORTRAIT = 1;

	/**
	 * Download.run calls this without a null check, so a loader used for web loads needs a
	 * non-null Handler.
	 */
	Handler handler = null;

	public ImageLoader(Handler h) {
		handler = h;
	}

	private Drawable bitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	private Bitmap getBitmap(int type, String remoteFileUrl, boolean isLoadFromWeb) {

        Bitmap bitmap = null;
        // A null or blank URL returns null before any file or network work.
        if ((remoteFileUrl == null) || (remoteFileUrl.trim().length() == 0)) {
            return bitmap;
        }

        // The same URL always hashes to the same file name, so a cached image is found again; URLs
        // that differ only in their query string get different files.
        String localFileName = MD5Util.md5(remoteFileUrl);
        File localFile = null;
        switch (type) {
            case TYPE_TASK:
                localFile = new File(Config.FILE_IMAGE_TASKS, localFileName);
                break;
            case TYPE_PORTRAIT:
                localFile = new File(Config.FILE_PORTRAITS, localFileName);
                break;
            default:
                return bitmap;
        }

        if (localFile.exists() && localFile.isFile()) {
            try {
                // decodeFile returns null for a file it cannot decode, and an OutOfMemoryError is
                // caught and also turns into null.
                bitmap = BitmapFactory.decodeFile(localFile.getAbsolutePath());
            } catch (OutOfMemoryError e) {
                LogDebugger.exception(e.getMessage());
                bitmap = null;
            }
        } else {
            if (isLoadFromWeb) {
                // The call returns null without waiting. Each call made while the file is still
                // missing queues another download.
                GLRequestExecutor.doAsync(new Download(localFile, remoteFileUrl));
            }
        }

        return bitmap;
    }

	public Drawable getDrawableFromLocal(int type, String remoteFileUrl) {

		Bitmap bitmap = getBitmapFromLocal(type, remoteFileUrl);

		// A null bitmap stays null instead of being wrapped.
		return bitmap == null ? null : bitmapToDrawable(bitmap);
	}

	public Bitmap getBitmapFromLocal(int type, String remoteFileUrl) {

		return getBitmap(type, remoteFileUrl, false);
	}

	public Drawable loadDrawableFromWeb(int type, String remoteFileUrl) {
		Bitmap bitmap = loadBitmapFromWeb(type, remoteFileUrl);
		return bitmap == null ? null : bitmapToDrawable(bitmap);
	}

	public Bitmap loadBitmapFromWeb(int type, String remoteFileUrl) {
		return getBitmap(type, remoteFileUrl, true);
	}

	private class Download implements Runnable {
		private String url;
		private File fileName;

		// 初始化
		public Download(File file, String url) {
			this.fileName = file;
			this.url = url;
		}

		@Override
		public void run() {
			try {
				// The handler is told only when HttpConnecter.download reports success; an
				// IOException is logged and no message is sent.
				if (HttpConnecter.download(fileName, url)) {
					handler.sendEmptyMessage(1001);
				}
			} catch (IOException e) {
				LogDebugger.exception(e.getMessage(), e);
			}
		}
	}

}
