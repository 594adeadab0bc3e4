/*
 * Starts a displayer with no arguments and expects main to throw an IOException because no
 * provider answers. It then polls until the displayer's port can be bound again, which shows that
 * the failed start released its server socket.
 */
package net.callaren.displayator.network;

import static org.junit.Assert.fail;

import java.io.IOException;
import java.net.ServerSocket;

import net.callaren.displayator.core.implementation.Wall;

import org.junit.Test;

public class DisplayerServerTest {

    @Test
    public void withoutAProviderStopsAndFreesItsPort() throws Exception {
        try {
            DisplayerServer.main(new String[0]);
            fail("a displayer started without a provider");
        } catch (IOException ex) {
            // no provider answers
        }
        Wall.waitFor("the displayer's port is free", () -> {
            try {
                // Binding only succeeds once nothing else holds the port; the socket is closed
                // again at once.
                new ServerSocket(DisplayerServer.port).close();
                return true;
            } catch (IOException ex) {
                return false;
            }
        });
    }
}
