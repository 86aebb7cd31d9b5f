package com.draralix.mychess.network;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;

/**
 * The joiner's side: connects to the host's address on the game port.
 */
public class ClientDataManager extends SocketDataManager {
    private final String serverAddress;

    public ClientDataManager(Context context, String serverAddress, DataReceivedListener listener) {
        super(listener);
        this.serverAddress = serverAddress;
    }

    /**
     * Blocks until the host accepts; a refused or unreachable address throws and ends the task.
     */
    @Override
    Socket connect() throws IOException {
        return new Socket(serverAddress, PORT);
    }
}
