/* Stand-in for the UC game SDK's log levels (outside code, not rebuilt); see UCGameSDK. */
package cn.uc.gamesdk;

public enum UCLogLevel {
	DEBUG
}
