/*
 * Abstract achievement whose public fields hold its details as strings; subclasses check and
 * perform the unlock, answering through a boolean callback.
 */
package com.nornetia.gameplus.api;

import com.nornetia.gameplus.api.callback.GLBooleanCB;

/**
 * 成就。
 */
public abstract class GLAchievement {
	public String id;
	public String name;
	public String description;
	public String icon;
	public String points;

	public abstract void isUnlocked(GLBooleanCB cb);

	public abstract void unlock(GLBooleanCB cb);
}
