/*
 * Base class of the screen tests. Each test builds GamePlayScreen activities with Robolectric and
 * plays against either the test's own TCP peer, through in and out, or a second screen on the same
 * port. Since socket data arrives on other threads, waitFor runs the main looper's queued work and
 * checks a condition every 5 ms for at most 10 s. close shuts every peer socket and destroys every
 * screen so the next host can bind the port again.
 */
package com.draralix.mychess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.draralix.mychess.model.Piece;
import com.draralix.mychess.model.PieceColor;
import com.draralix.mychess.model.PieceType;
import com.draralix.mychess.network.SocketDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

/**
 * Game screens on this machine's loopback address, each against a plain TCP peer of the test or
 * against another screen, as two devices would play.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Every screen built by the test, destroyed in close.
     */
    private final List<ActivityController<GamePlayScreen>> screens = new ArrayList<>();
    /**
     * The peer's connected and listening sockets, closed in close.
     */
    private final List<Closeable> sockets = new ArrayList<>();
    /**
     * The peer's side of the last connection made; read and send use it.
     */
    private BufferedReader in;
    private PrintWriter out;

    @Before
    public void oneThreadEachTask() {
        // Each device runs its own tasks: two screens in one process must not queue behind each
        // other on AsyncTask's serial executor. The static selection of an earlier test's screen
        // is dropped.
        ShadowPausedAsyncTask.overrideExecutor(Executors.newCachedThreadPool());
        GamePlayScreen.sourcePosition = -1;
        GamePlayScreen.targetPosition = -1;
    }

    @After
    public void close() throws Exception {
        for (Closeable socket : sockets) {
            socket.close();
        }
        for (ActivityController<GamePlayScreen> screen : screens) {
            screen.destroy();
        }
        sockets.clear();
        screens.clear();
    }

    GamePlayScreen screen(boolean isServer, boolean isIos) {
        // Always the loopback address, so a joiner screen reaches the test's listening socket.
        Intent intent = new Intent().putExtra("isServer", isServer).putExtra("isIos", isIos)
                .putExtra("serverAddress", "127.0.0.1");
        ActivityController<GamePlayScreen> screen =
                Robolectric.buildActivity(GamePlayScreen.class, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Connects the peer to a hosting screen; the peer has not yet sent "ready". */
    GamePlayScreen connectTo(GamePlayScreen host) throws Exception {
        // Waits until a thread is in accept, since connecting earlier could be refused.
        listening(host);
        connect(new Socket("127.0.0.1", SocketDataManager.PORT));
        // The host sends ready as soon as the connection stands.
        assertEquals("ready", read());
        return host;
    }

    GamePlayScreen ready(GamePlayScreen host) {
        // The peer's ready lets the white host move.
        send("ready");
        waitFor(() -> status(host).equals("Your Move"));
        return host;
    }

    GamePlayScreen host() throws Exception {
        return ready(connectTo(screen(true, false)));
    }

    GamePlayScreen join() throws Exception {
        // The test listens before the joiner screen exists, so its connect finds the port open.
        ServerSocket server = new ServerSocket(SocketDataManager.PORT);
        sockets.add(server);
        GamePlayScreen joiner = screen(false, false);
        // Blocks until the joiner's connection arrives.
        connect(server.accept());
        assertEquals("ready", read());
        send("ready");
        waitFor(() -> status(joiner).equals("Wait "));
        return joiner;
    }

    /** A host and a joiner screen connected to each other, both ready. */
    GamePlayScreen[] pair() {
        // The joiner is built only once the host listens; the two screens then exchange ready
        // themselves.
        GamePlayScreen host = listening(screen(true, false));
        GamePlayScreen joiner = screen(false, false);
        waitFor(() -> status(host).equals("Your Move") && status(joiner).equals("Wait "));
        return new GamePlayScreen[] {host, joiner};
    }

    static GamePlayScreen listening(GamePlayScreen host) {
        waitFor(GameTest::accepting);
        return host;
    }

    /** True while some thread waits for a peer on a listening socket. */
    static boolean accepting() {
        // Searches every live thread's stack text for ServerSocket.accept, whichever socket it
        // belongs to.
        return Thread.getAllStackTraces().values().stream().anyMatch(stack ->
                List.of(stack).toString().contains("ServerSocket.accept"));
    }

    private void connect(Socket socket) throws Exception {
        sockets.add(socket);
        // A 10 s read timeout, so read fails instead of hanging when no line comes.
        socket.setSoTimeout(10000);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        // Autoflush, so each println reaches the screen at once.
        out = new PrintWriter(socket.getOutputStream(), true);
    }

    void send(String line) {
        out.println(line);
    }

    String read() throws Exception {
        // Returns null once the screen has closed its side.
        return in.readLine();
    }

    /** The peer moves a piece and waits until the screen has applied it. */
    void move(GamePlayScreen screen, int from, int to, int action) {
        send("{\"from\":" + from + ",\"to\":" + to + ",\"action\":" + action + "}");
        // A move counts as applied once its source square is blank.
        waitFor(() -> at(screen, from).getType() == PieceType.BLANK);
    }

    /** The peer sets up a position: each pair from, to is sent as a castling-rook move (101). */
    void arrange(GamePlayScreen screen, int... fromTo) {
        for (int i = 0; i < fromTo.length; i += 2) {
            // Each pair waits for the screen before the next is sent, so the order holds.
            move(screen, fromTo[i], fromTo[i + 1], 101);
        }
    }

    void tap(GamePlayScreen screen, int... positions) {
        for (int position : positions) {
            // Clicks the board cell as the grid's item listener would see it, with the position
            // used as the id too.
            screen.gvChessBoard.performItemClick(null, position, position);
            // Runs the work the tap queued on the main looper before the next tap.
            idle();
        }
    }

    static void press(Activity screen, String button) {
        ArrayList<View> views = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(views, button,
                View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text contains button, ignoring case.
        views.get(0).performClick();
        idle();
    }

    static Piece at(GamePlayScreen screen, int position) {
        return (Piece) screen.gvChessBoard.getAdapter().getItem(position);
    }

    static void assertPiece(GamePlayScreen screen, int position, PieceType type, PieceColor color) {
        // Compares type and colour as one string, so a failure shows both.
        assertEquals(type + " " + color, at(screen, position).getType() + " "
                + at(screen, position).getColor());
    }

    static String status(GamePlayScreen screen) {
        return screen.gameStatus.getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static AlertDialog dialog() {
        // The last dialog shown by either screen.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    static void click(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            // Checked after each idle, so results posted from background threads are seen.
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
