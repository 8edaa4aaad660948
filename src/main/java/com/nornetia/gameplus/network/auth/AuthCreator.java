/*
 * Builds an AuthProvider whose seed is the current time in milliseconds as a decimal string, and
 * whose skey is the MD5 of the MD5 of the secret key joined to that seed.
 */
package com.nornetia.gameplus.network.auth;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.util.MD5Util;

import java.util.Date;

public class AuthCreator {
	public static AuthProvider create() {
		AuthProvider ap = new AuthProvider();
		String seed = String.valueOf(new Date().getTime());
		String skey = MD5Util.md5(MD5Util.md5(GamePlus.getSecretKey() + seed));

		ap.setSeed(seed);
		ap.setSkey(skey);
		return ap;
	}
}
