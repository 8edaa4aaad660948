/* Stand-in for the UC game SDK's user-centre options (outside code, not rebuilt); see UCGameSDK. */
package cn.uc.gamesdk.info;

public class ExInfo {
	private String cpServiceContact;

	public void setCpServiceContact(String cpServiceContact) {
		this.cpServiceContact = cpServiceContact;
	}
}
