/* Stand-in for the UC game SDK's missing-listener exception (outside code, not rebuilt); see UCGameSDK. */
package cn.uc.gamesdk;

public class UCCallbackListenerNullException extends Exception {
}
