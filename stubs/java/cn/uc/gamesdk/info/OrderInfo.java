/* Stand-in for the UC game SDK's paid order (outside code, not rebuilt); see UCGameSDK.setPaidOrder. */
package cn.uc.gamesdk.info;

public class OrderInfo {
	private final String orderId;
	private final float orderAmount;
	private final int payType;
	private final String payTypeName;

	public OrderInfo(String orderId, float orderAmount, int payType, String payTypeName) {
		this.orderId = orderId;
		this.orderAmount = orderAmount;
		this.payType = payType;
		this.payTypeName = payTypeName;
	}

	public String getOrderId() {
		return orderId;
	}

	public float getOrderAmount() {
		return orderAmount;
	}

	public int getPayType() {
		return payType;
	}

	public String getPayTypeName() {
		return payTypeName;
	}
}
