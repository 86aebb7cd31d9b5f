/*
 * Tests the link between a game screen and the test's plain TCP peer. The host refuses taps until
 * the peer is ready. A host that quits before anyone joins frees the port for the next host. A
 * joiner applies received moves but skips bad lines.
 */
package com.draralix.mychess;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.widget.GridView;

import com.draralix.mychess.model.Piece;
import com.draralix.mychess.model.PieceColor;
import com.draralix.mychess.model.PieceType;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class ConnectionTest extends GameTest {

    @Test
    public void bothSidesGetReadyOverTcp() throws Exception {
        GamePlayScreen host = connectTo(screen(true, false));
        // The peer has not sent ready yet, so the tap on the host's pawn only shows a toast.
        tap(host, 12);
        assertEquals("Please wait, game is not ready", toast());
        ready(host);
        // Closes the peer and the host screen so that join can listen on the same port.
        close();

        GamePlayScreen joiner = join();
        // The joiner plays black, so after both readies it waits.
        assertEquals("Wait ", status(joiner));
    }

    @Test
    public void hostQuittingBeforeAnyoneJoinsLetsTheNextHostStart() throws Exception {
        // The app's own serial executor: a host task still waiting would hold up the next one.
        // The second host quits while its task still waits behind the first one's.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // The first host holds the listening port; the second host's task is queued behind it on
        // the serial executor.
        GamePlayScreen first = listening(screen(true, false));
        press(screen(true, false), "Quit");
        click(AlertDialog.BUTTON_POSITIVE);
        press(first, "Quit");
        click(AlertDialog.BUTTON_POSITIVE);
        // Quitting the first host closes its listening socket, so no thread is left waiting in
        // accept.
        waitFor(() -> !accepting());
        ready(connectTo(screen(true, false)));
    }

    @Test
    public void receivedMoveIsAppliedAndOffBoardMovesIgnored() throws Exception {
        GamePlayScreen joiner = join();
        // Square 64 lies past the last square, 63.
        send("{\"from\":13,\"to\":64,\"action\":0}");
        send("{\"from\":11,\"to\":3,\"action\":100}");
        // The peer's pawn goes from 12 to 51 and takes the black pawn there; the screen applies it
        // though it is no legal chess move.
        move(joiner, 12, 51, 0);
        assertPiece(joiner, 13, PieceType.PAWN, PieceColor.WHITE);
        assertPiece(joiner, 11, PieceType.PAWN, PieceColor.WHITE);
        assertPiece(joiner, 51, PieceType.PAWN, PieceColor.WHITE);
        assertEquals(R.drawable.moved_highlighter, at(joiner, 51).getHighlighter());
        GridView capturedBlack = joiner.findViewById(R.id.gridview_right);
        // On the joiner's screen black captures are listed in the right-hand grid; the host uses
        // the left one.
        assertEquals(1, capturedBlack.getAdapter().getCount());
        assertEquals(PieceColor.BLACK, ((Piece) capturedBlack.getAdapter().getItem(0)).getColor());
        assertEquals("Your Move", status(joiner));
    }
}
