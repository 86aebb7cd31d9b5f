/*
 * Tests how a game ends: checkmate, stalemate, a new game and quitting. Each test runs either
 * between two screens or between one screen and the test's TCP peer, which reads and writes JSON
 * move lines with from, to and action.
 */
package com.draralix.mychess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.draralix.mychess.model.PieceColor;
import com.draralix.mychess.model.PieceType;

import org.junit.Test;

public class GameEndTest extends GameTest {

    /**
     * The line either side sends for a draw; from and to are -1 because no square is involved.
     */
    private static final String DRAW = "{\"from\":-1,\"to\":-1,\"action\":602}";

    /** One side plays from, to on its board and waits until the other side has it. */
    private void play(GamePlayScreen mover, GamePlayScreen other, int from, int to) {
        tap(mover, from, to);
        // Polls the other screen because the move reaches it over the socket on another thread.
        waitFor(() -> at(other, from).getType() == PieceType.BLANK);
    }

    @Test
    public void checkmateEndsTheGameOnBothScreens() {
        GamePlayScreen[] game = pair();
        // The fool's mate: two white pawn steps open the king's diagonal, and the black queen goes
        // from 60 to 24.
        play(game[0], game[1], 10, 18);
        play(game[1], game[0], 51, 35);
        play(game[0], game[1], 9, 25);
        play(game[1], game[0], 60, 24);
        // Read at once: play has already waited until the host applied the queen's move.
        assertEquals("You Lose", status(game[0]));
        // The winner's status may change later than the loser's, so it is polled.
        waitFor(() -> status(game[1]).equals("You Win"));
        assertEquals(game[1].getString(R.string.check_mate),
                game[1].<TextView>findViewById(R.id.tv_title).getText().toString());
        // After the end, any tap only shows the game-over toast.
        tap(game[1], 52);
        assertEquals("GAME OVER", toast());
    }

    @Test
    public void mateIsFoundThoughDefendersReachTheQueensLine() throws Exception {
        GamePlayScreen joiner = join();
        // Builds the scholar's mate position for the black joiner; the queen's capture from 32
        // onto 50 then mates.
        arrange(joiner, 11, 27, 51, 35, 2, 29, 62, 45, 4, 32, 57, 42);
        move(joiner, 32, 50, 0);
        assertEquals("You Lose", status(joiner));
        // The mated side reports the loss with action 601 and no squares.
        assertEquals("{\"from\":-1,\"to\":-1,\"action\":601}", read());
    }

    @Test
    public void enPassantAnswersThePawnsCheck() throws Exception {
        GamePlayScreen joiner = join();
        // Black's king is moved to 35 and its pawns around it; then the white pawn's double step
        // from 10 to 26 gives check.
        arrange(joiner, 59, 35, 48, 27, 49, 28, 50, 34, 51, 36, 52, 42, 53, 43, 54, 44, 9, 17);
        move(joiner, 10, 26, 0);
        // The check is not taken as mate, so black still has the move.
        assertEquals("Your Move", status(joiner));
        tap(joiner, 27, 18);
        // The black pawn on 27 takes en passant onto 18, sent with action 100, and the passed pawn
        // on 26 is removed.
        assertEquals("{\"from\":27,\"to\":18,\"action\":100}", read());
        assertPiece(joiner, 26, PieceType.BLANK, PieceColor.BLANK);
    }

    @Test
    public void stalemateIsADrawOnBothSides() throws Exception {
        GamePlayScreen host = host();
        // Each white piece except the king is sent onto 20, replacing the one before it.
        for (int square : new int[] {0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15}) {
            move(host, square, 20, 101);
        }
        // A black pawn replaces the last of them, so white keeps only its king.
        move(host, 52, 20, 101);
        move(host, 3, 0, 101);
        // White's king is in corner 0 and black's queen is on 10: the king is not in check but has
        // no move, so the host sends the draw line itself.
        move(host, 60, 10, 0);
        assertEquals("Draw", status(host));
        assertEquals(DRAW, read());
        close();

        GamePlayScreen joiner = join();
        // A draw line from the peer ends the joiner's game as a draw too.
        send(DRAW);
        waitFor(() -> status(joiner).equals("Draw"));
    }

    @Test
    public void newGameIsAskedThenAcceptedOrDenied() {
        GamePlayScreen[] game = pair();
        // The host moves a pawn so the reset below can be seen.
        play(game[0], game[1], 12, 28);
        press(game[0], "New Game");
        click(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Opponet has request for new game".equals(shadowOf(dialog()).getTitle()));
        click(AlertDialog.BUTTON_POSITIVE);
        // Accepting resets both boards, so the moved pawn leaves 28.
        waitFor(() -> at(game[0], 28).getType() == PieceType.BLANK);
        for (GamePlayScreen screen : game) {
            assertPiece(screen, 12, PieceType.PAWN, PieceColor.WHITE);
        }
        // White, the host, moves first again.
        assertEquals("Your Move", status(game[0]));
        assertEquals("Wait ", status(game[1]));

        press(game[0], "New Game");
        click(AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> "Opponet has request for new game".equals(shadowOf(dialog()).getTitle()));
        // A denial shows a message dialog to the side that asked.
        click(AlertDialog.BUTTON_NEGATIVE);
        waitFor(() -> "Opponent has denied for new Game.".equals(shadowOf(dialog()).getMessage()));
    }

    @Test
    public void quitReturnsToTheStartAndTellsTheOpponent() {
        GamePlayScreen[] game = pair();
        press(game[1], "Quit");
        click(AlertDialog.BUTTON_POSITIVE);
        // Quitting opens the start screen at once.
        assertEquals(InitialActivity.class.getName(),
                shadowOf(game[1]).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> "Opponent has left the game.".equals(shadowOf(dialog()).getMessage()));
        click(AlertDialog.BUTTON_POSITIVE);
        // Once its dialog is closed, the remaining screen tells its player to press Quit.
        assertEquals("Press Quit", status(game[0]));
    }

    @Test
    public void iosOpponentMakesThisDeviceTheHost() throws Exception {
        // With isServer false and isIos true the screen still listens, as connectTo needs, and
        // becomes ready on the peer's ready.
        GamePlayScreen host = ready(connectTo(screen(false, true)));
        send(DRAW);
        waitFor(() -> status(host).equals("Draw"));
        assertTrue(host.<TextView>findViewById(R.id.tv_msg).getText().toString()
                .contains("iOS Player"));
    }
}
