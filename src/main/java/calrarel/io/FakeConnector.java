/*
 * Passes the apps' connection requests to the host's Connector with the same arguments, so the
 * apps' connections behave as the platform's own do.
 */
package calrarel.io;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * The apps' Connector: opens connections through the host's Connector.
 */
public final class FakeConnector {
    private FakeConnector() {
    }

    public static Connection open(String url) throws IOException {
        return Connector.open(url);
    }

    public static Connection open(String url, int mode, boolean timeouts) throws IOException {
        return Connector.open(url, mode, timeouts);
    }
}
