/*
 * Robolectric tests of the Socket.IO bridge against a new GameServer for each test. Dispatches
 * seen are 1 with empty text on connect, 2 with a server message, 0 with a disconnect reason or
 * URL error, and -1 on a failed connection. Replies arrive off the main thread, so tests wait with
 * awaitNative or sleep loops.
 */
package selrevan.cliente;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import gameserver.GameServer;
import libmain.NativeGame;
import selrevan.sio.SocketIO;

@RunWith(RobolectricTestRunner.class)
public class SocketIOTest
{
    private GameServer server;
    private SocketIO socket;

    @Before
    public void start() throws Exception
    {
        server = new GameServer();
        socket = Launch.main().sioHandler;
    }

    /**
     * After every test, passed or failed, the socket is closed through onDestroy before the
     * server.
     */
    @After
    public void stop()
    {
        socket.onDestroy();
        server.close();
    }

    private static List<List<Object>> dispatched()
    {
        return NativeGame.calls("SIODROID_dispatch");
    }

    @Test
    public void connectGivesTheSocketsId() throws Exception
    {
        // Before any connect the id is the empty string.
        assertEquals("", socket.SIO_GetUUID());

        socket.SIO_Connect(server.url());

        Launch.awaitNative("SIODROID_dispatch", 1, "");
        assertFalse(socket.SIO_GetUUID().isEmpty());
    }

    @Test
    public void messagesAreAnsweredByTheServer() throws Exception
    {
        // A message sent before connecting is dropped: only the connect and one echo are
        // dispatched.
        socket.SIO_SendMessage("too early");
        socket.SIO_Connect(server.url());
        Launch.awaitNative("SIODROID_dispatch", 1, "");

        socket.SIO_SendMessage("hello");

        // The server answers each message with "echo: " before its text.
        Launch.awaitNative("SIODROID_dispatch", 2, "echo: hello");
        assertEquals(2, dispatched().size());
    }

    @Test
    public void disconnectReportsTheReason() throws Exception
    {
        // Disconnecting before connecting dispatches nothing.
        socket.SIO_Disconnect();
        socket.SIO_Connect(server.url());
        Launch.awaitNative("SIODROID_dispatch", 1, "");

        socket.SIO_Disconnect();

        // A client-side disconnect reports code 0 with "io client disconnect".
        Launch.awaitNative("SIODROID_dispatch", 0, "io client disconnect");
        assertEquals(2, dispatched().size());
    }

    @Test
    public void connectFailuresAreReported() throws Exception
    {
        int closed;
        // Binding port 0 and closing it leaves a port with no listener, so the connect below fails
        // with code -1.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        socket.SIO_Connect("http://127.0.0.1:" + closed);
        for (int i = 0; i < 100 && dispatched().isEmpty(); i++)
            Thread.sleep(50);
        assertEquals(-1, dispatched().get(0).get(0));

        // A URL with a space fails during parsing and dispatches code 0 with the message at once,
        // with no wait needed.
        socket.SIO_Connect("http://bad host/");
        assertTrue(dispatched().contains(Arrays.asList(0, "Illegal character in authority at index 7: http://bad host/")));
    }

    @Test
    public void aSecondConnectReplacesTheFirstSocket() throws Exception
    {
        socket.SIO_Connect(server.url());
        Launch.awaitNative("SIODROID_dispatch", 1, "");
        // The second connect dispatches its own code 1, so the loop waits for two dispatches.
        socket.SIO_Connect(server.url());
        for (int i = 0; i < 100 && dispatched().size() < 2; i++)
            Thread.sleep(50);

        socket.SIO_SendMessage("once");

        Launch.awaitNative("SIODROID_dispatch", 2, "echo: once");
        // The extra wait catches a duplicate echo; exactly one shows that the first socket no
        // longer receives.
        Thread.sleep(200);
        assertEquals(Arrays.asList(Arrays.asList(1, ""), Arrays.asList(1, ""), Arrays.asList(2, "echo: once")), dispatched());
    }
}
