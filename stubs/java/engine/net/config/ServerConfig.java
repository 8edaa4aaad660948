/* Stand-in for the game engine's server setting (outside code): the URL is only stored. */
package engine.net.config;

public class ServerConfig {
	private static final ServerConfig instance = new ServerConfig();
	private String serverUrl;

	public static ServerConfig getInstance() {
		return instance;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public String getServerUrl() {
		return serverUrl;
	}
}
