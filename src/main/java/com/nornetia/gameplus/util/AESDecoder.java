package com.nornetia.gameplus.util;

import android.util.Base64;

import com.nornetia.gameplus.log.LogDebugger;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解密服务器加密的返回内容 (a reply whose RequestConstant.ENCRYPTED flag is true). The platform server
 * encrypts RequestConstant.RET_RESPONSE with AES/CBC/PKCS5Padding under the shared 16-byte KEY, puts
 * a random 16-byte IV before the cipher text and sends both as Base64.
 */
public class AESDecoder {
	/** The key this SDK shares with the platform server. */
	static final String KEY = "GamePlus-AES-Key";

	/**
	 * The plain text of an encrypted response, or null when it can't be decrypted.
	 */
	public static String decode(String encrypted) {
		try {
			byte[] all = Base64.decode(encrypted, Base64.DEFAULT);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"), new IvParameterSpec(all, 0, 16));
			return new String(cipher.doFinal(all, 16, all.length - 16), "UTF-8");
		} catch (Exception e) {
			LogDebugger.exception("AESDecoder: " + e.getMessage());
			return null;
		}
	}
}
