package standin.server;

import java.io.IOException;
import java.net.BindException;

/**
 * Starts the stand-in game server once for the test run, on the port of the server setting.
 */
public final class ServerForTests {
    private static StandInServer server;

    private ServerForTests() {
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        try {
            server = StandInServer.start();
        } catch (BindException alreadyServing) {
            // another class loader of this run started it on the same port
        }
    }
}
