package com.draralix.mychess.network;

import android.content.Context;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * The host's side: listens on the game port and takes one peer.
 */
public class ServerDataManager extends SocketDataManager {

    public ServerDataManager(Context context, DataReceivedListener listener) {
        super(listener);
    }

    @Override
    Socket connect() throws IOException {
        try (ServerSocket serverSocket = new ServerSocket(PORT)) {
            return serverSocket.accept();
        }
    }
}
