/* Stand-in for the UC game SDK's payment request (outside code, not rebuilt); see UCGameSDK. */
package cn.uc.gamesdk.info;

public class PaymentInfo {
}
