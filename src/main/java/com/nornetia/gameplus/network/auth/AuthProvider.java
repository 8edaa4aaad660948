package com.nornetia.gameplus.network.auth;

/**
 * One request's signature: the seed and the key made from it (see AuthCreator).
 */
public class AuthProvider {
	private String seed;
	private String skey;

	public String getSeed() {
		return seed;
	}

	public void setSeed(String seed) {
		this.seed = seed;
	}

	public String getSkey() {
		return skey;
	}

	public void setSkey(String skey) {
		this.skey = skey;
	}
}
