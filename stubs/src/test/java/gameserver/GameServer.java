// Stand-in for the game's Socket.IO server, which is not rebuilt: a netty-socketio server on
// 127.0.0.1 at a free port that answers each "message" with a "serverMessage" made from it.
package gameserver;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;

import java.io.IOException;
import java.net.ServerSocket;

public class GameServer implements AutoCloseable
{
    private final SocketIOServer server;
    private final int port;

    public GameServer() throws IOException
    {
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(port);
        server = new SocketIOServer(config);
        server.addEventListener("message", String.class, new DataListener<String>() {
            @Override
            public void onData(SocketIOClient client, String message, AckRequest ack)
            {
                client.sendEvent("serverMessage", "echo: " + message);
            }
        });
        server.start();
    }

    public String url()
    {
        return "http://127.0.0.1:" + port;
    }

    @Override
    public void close()
    {
        server.stop();
    }
}
