package unnamed;

import calrarel.CalraRel;

/**
 * Session
 *
 * stores the gateway's host and port.
 */
final public class Session {

    private static String host = null;
    private static String port;

    static {
	CalraRel.classLoaded("h");
	// This default stays in place until setAddress replaces it.
	port = "8201";
    }

    public static final void setAddress(String passedHost, String passedPort) {
	host = passedHost;
	port = passedPort;
    }

    public static final String getHost() {
	return host;
    }

   
    public static final String getPort() {
	return port;
    }

    public static void staticClinitSuperClone() {
	CalraRel.classLoaded("h");
	// Restores only the default port. The host stays null until setAddress is called
	// again.
	port = "8201";
    }

    public static void staticSuperCleaningRoutine() {
	host = null;
	port = null;
    }
}
