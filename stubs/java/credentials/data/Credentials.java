/* Stand-in for the bundled client credentials (outside code): placeholders, no real keys. */
package credentials.data;

public class Credentials {
	public static final String clientId = "placeholder-client-id";
	public static final String clientKey = "placeholder-client-key";
	public static final String clientSecret = "placeholder-client-secret";
}
