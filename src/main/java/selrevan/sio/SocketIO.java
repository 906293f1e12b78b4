/*
 * Bridges a Socket.IO client to native code by forwarding each connection event to
 * SIODROID_dispatch as an integer code plus a string. The constructor creates the four listeners
 * once and calls SIODROID_init. SIO_Connect first tears down any earlier socket through onDestroy,
 * then creates a new one and attaches the same listeners. As a result, only one socket feeds
 * events to native code at a time.
 */
package selrevan.sio;

import android.app.Activity;
import android.util.Log;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

public class SocketIO {
    public native void SIODROID_init();
    public native void SIODROID_dispatch ( int what, String msg );
    public SocketIO(Activity activity) {
        spawner = activity;

        // Dispatch codes used here: 1 for connected (empty message), 0 for disconnected with the
        // reason, -1 for a connection error, and 2 for a serverMessage payload. SIO_Connect also
        // sends 0 when creating the socket throws.
        onConnect = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                SIODROID_dispatch(1,"");
            }
        };

        onDisconnect = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("SDL", "onDisconnect " + args[0].toString());
                SIODROID_dispatch(0, args[0].toString());
            }
        };

        onConnectError = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("SDL",args[0].toString());
                SIODROID_dispatch(-1, args[0].toString());
            }
        };

        onMessage = new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                Log.e("SDL",args[0].toString());
                SIODROID_dispatch(2,args[0].toString());
            }
        };
        SIODROID_init();
    }

    public void onDestroy() {
        if ( socket != null ) {
            socket.off(Socket.EVENT_CONNECT, onConnect);
            socket.off(Socket.EVENT_DISCONNECT, onDisconnect);
            socket.off(Socket.EVENT_CONNECT_ERROR, onConnectError);
            socket.off("serverMessage", onMessage);
            socket.disconnect();
        }
    }

    /**
     * Returns an empty string before the first SIO_Connect has created a socket.
     */
    public String SIO_GetUUID () {
        if ( socket != null ) {
            return socket.id();
        }
        return "";
    }

    public void SIO_Connect ( String url ) {
        try {
            Log.e("SDL", "WILL CONNECT " + url);
            // Removes the listeners from any earlier socket and disconnects it, so its events
            // can't reach native code alongside the new socket's.
            onDestroy();
            IO.Options opts = new IO.Options();
            // Two-second connection timeout; min and max are equal, so the reconnection delay is a
            // fixed 150 ms.
            opts.timeout = 2000;
            opts.reconnectionDelay = 150;
            opts.reconnectionDelayMax = 150;
            opts.secure = true;
            socket = IO.socket(url, opts);
            socket.on(Socket.EVENT_CONNECT, onConnect);
            socket.on(Socket.EVENT_DISCONNECT, onDisconnect);
            socket.on(Socket.EVENT_CONNECT_ERROR, onConnectError);
            socket.on("serverMessage", onMessage);
            socket.connect();
        } catch ( Exception e ) {
            Log.e("SDL", "EXC CONNECT " + e.getLocalizedMessage());
            SIODROID_dispatch(0, e.getLocalizedMessage());
        }
    }

    public void SIO_SendMessage ( String msg ) {
        if ( socket != null ) {
            socket.send(msg);
        }
    }

    /**
     * Unlike onDestroy, this keeps the socket and its listeners, so SIO_GetUUID and
     * SIO_SendMessage still use this socket afterwards.
     */
    public void SIO_Disconnect ( ) {
        if ( socket != null && socket.connected() ) {
            socket.disconnect();
        }
    }

    Activity spawner;
    Socket socket;
    Emitter.Listener onConnect;
    Emitter.Listener onDisconnect;
    Emitter.Listener onConnectError;
    Emitter.Listener onMessage;
};
