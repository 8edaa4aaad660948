/* Stand-in for the SDK's client settings (outside code). */
package sdk.core.config.client;

public class Settings {
	public static String clientId;
	public static String clientKey;
	public static String clientSecret;
}
