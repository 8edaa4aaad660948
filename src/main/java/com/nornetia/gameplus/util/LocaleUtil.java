package com.nornetia.gameplus.util;

import android.content.Context;

import java.util.Locale;

public class LocaleUtil {
	private static Context mContext;

	public static void initContext(Context context) {
		mContext = context;
	}

	/**
	 * Whether the language in use is English: the given context's, else the default one.
	 */
	public static boolean isEnglish() {
		Locale locale = mContext != null ? mContext.getResources().getConfiguration().locale : Locale.getDefault();
		return "en".equals(locale.getLanguage());
	}
}
