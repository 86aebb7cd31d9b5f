package com.draralix.mychess.network;

import android.content.Context;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * The host's side: listens on the game port and takes one peer.
 */
public class ServerDataManager extends SocketDataManager {
    private volatile ServerSocket serverSocket;

    public ServerDataManager(Context context, DataReceivedListener listener) {
        super(listener);
    }

    @Override
    Socket connect() throws IOException {
        // Closing the listener once a peer is accepted frees the port and takes no second peer;
        // the accepted socket stays open.
        try (ServerSocket serverSocket = new ServerSocket(PORT)) {
            // Set before the cancel check: a closeConnection racing with this either closes this
            // socket or is seen by the check.
            this.serverSocket = serverSocket;
            if (isCancelled()) {
                throw new SocketException("Closed before listening");
            }
            // A close during the wait makes accept throw, which ends the task.
            return serverSocket.accept();
        }
    }

    /**
     * Also closes the listening socket, so a wait for the peer ends and the port is free. A task
     * that opens it after this call closes it again at once.
     */
    @Override
    public void closeConnection() {
        super.closeConnection();
        close(serverSocket);
    }
}
