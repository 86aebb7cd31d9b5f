package com.draralix.mychess.network;

import android.os.AsyncTask;

import com.draralix.mychess.util.Log;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * One TCP connection to the peer, carrying text lines. Once it stands, "ready" is sent; each line
 * received is then handed to the listener on the main thread, in order. Sends are written in
 * order on a thread of their own, since Android forbids the network on the main thread.
 */
public abstract class SocketDataManager extends AsyncTask<Void, String, Void> {
    /** The game port: the host listens on it and the joiner connects to it. */
    public static final int PORT = 8988;

    public interface DataReceivedListener {
        void onDataReceived(String data);
    }

    private final DataReceivedListener listener;
    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private volatile Socket socket;
    private volatile PrintWriter writer;

    SocketDataManager(DataReceivedListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the connection to the peer. It runs on the background thread.
     */
    abstract Socket connect() throws IOException;

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // The fields are volatile because the send thread reads them.
            socket = connect();
            writer = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(),
                    StandardCharsets.UTF_8), true);
            // Queued only after writer is set; once closeConnection has shut the sender, this
            // throws RejectedExecutionException and is caught below.
            sendData("ready");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    socket.getInputStream(), StandardCharsets.UTF_8));
            // readLine gives null when the peer closes, which ends the task without an error.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                publishProgress(line);
            }
        } catch (IOException | RejectedExecutionException e) {
            // A close before the connection stood has already stopped the sends; a socket that
            // connected after it is closed here.
            Log.d("Connection ended: " + e);
            close(socket);
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... lines) {
        // publishProgress is always called with one line, so only lines[0] is used.
        listener.onDataReceived(lines[0]);
    }

    /**
     * One thread runs the sends in call order, off the main thread.
     */
    public void sendData(final String data) {
        sender.execute(new Runnable() {
            @Override
            public void run() {
                writer.println(data);
            }
        });
    }

    /**
     * Closes the connection after the sends before it; this ends the reading. A task that has not
     * started yet never connects. A second call does nothing.
     */
    public void closeConnection() {
        // The shut-down sender marks a connection already closed.
        if (sender.isShutdown()) {
            return;
        }
        // Does not interrupt: a task not yet started never runs, and a listening ServerDataManager
        // sees isCancelled.
        cancel(false);
        // Queued behind the pending sends, so they reach the peer before the socket closes.
        sender.execute(new Runnable() {
            @Override
            public void run() {
                close(socket);
            }
        });
        // The queued close still runs; later sends are rejected.
        sender.shutdown();
    }

    /** Closes closeable, if there is one; a failure is only logged. */
    static void close(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.d("Close failed: " + e);
        }
    }
}
