/*
 * Drives the game screen through the rules of play: each test opens a hosted or joined game, feeds
 * the peer's moves with move, taps squares as the local player, then checks the JSON that read
 * returns, the toast, square highlights and the side grids' item counts.
 */
package com.draralix.mychess;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.draralix.mychess.model.PieceColor;
import com.draralix.mychess.model.PieceType;

import org.junit.Test;

/**
 * The rules that moves rest on. The peer sets up each position with castling-rook moves (101),
 * which the screen applies without a legality check and without passing the turn.
 */
public class RulesTest extends GameTest {

    @Test
    public void receivedCheckMarksTheLocalKingUntilItEnds() throws Exception {
        GamePlayScreen joiner = join();
        move(joiner, 50, 42, 101);
        move(joiner, 4, 32, 0);
        // The peer's action-0 move from 4 to 32 gives check, so the local king's square 59 takes
        // the check drawable.
        assertEquals(R.drawable.check, at(joiner, 59).getHighlighter());

        tap(joiner, 49, 41);
        assertEquals("{\"from\":49,\"to\":41,\"action\":0}", read());
        // The mark stays through the local reply and is cleared to 0 once the peer's next move
        // leaves no check.
        move(joiner, 8, 16, 0);
        assertEquals(0, at(joiner, 59).getHighlighter());
    }

    @Test
    public void moveLeavingOwnKingInCheckIsRefusedAndAnotherTargetPlayed() throws Exception {
        GamePlayScreen host = host();
        move(host, 11, 20, 101);
        move(host, 60, 27, 101);

        // Moving from 4 to 18 would leave the king in check, so the screen refuses it with a
        // toast, the queen stays on 4, and target 11 stays highlighted so that one tap can play
        // it.
        tap(host, 4, 18);
        assertEquals(host.getString(R.string.save_your_king), toast());
        assertPiece(host, 4, PieceType.QUEEN, PieceColor.WHITE);
        assertEquals(R.drawable.highlight_item, at(host, 11).getHighlighter());

        tap(host, 11);
        assertEquals("{\"from\":4,\"to\":11,\"action\":0}", read());
        assertPiece(host, 11, PieceType.QUEEN, PieceColor.WHITE);
    }

    @Test
    public void enPassantTakesOnlyTheOpponentPawnBeside() throws Exception {
        GamePlayScreen host = host();
        arrange(host, 8, 32, 9, 33, 12, 36, 53, 37, 55, 31);
        tap(host, 15, 23);
        // Drains the local move so that the later read returns only the en-passant message.
        read();
        move(host, 50, 34, 0);
        // On the board's edge beside a pawn of the next row, beside an own pawn, and beside a
        // pawn that did not just make its double step.
        tap(host, 36);
        assertEquals(0, at(host, 45).getHighlighter());
        tap(host, 32);
        assertEquals(R.drawable.highlight_item, at(host, 40).getHighlighter());
        assertEquals(0, at(host, 39).getHighlighter());
        assertEquals(0, at(host, 41).getHighlighter());
        // Selecting 33 instead drops the highlights of 32.
        tap(host, 32, 33);
        assertEquals(0, at(host, 40).getHighlighter());

        tap(host, 42);
        assertEquals("{\"from\":33,\"to\":42,\"action\":100}", read());
        assertPiece(host, 42, PieceType.PAWN, PieceColor.WHITE);
        // The capture lands on 42 but removes the pawn on 34, and the left grid gains its one
        // item.
        assertPiece(host, 34, PieceType.BLANK, PieceColor.BLANK);
        assertEquals(1, host.<GridView>findViewById(R.id.gridview_left).getAdapter().getCount());
    }

    @Test
    public void receivedEnPassantRemovesThePassedPawn() throws Exception {
        GamePlayScreen joiner = join();
        move(joiner, 9, 33, 101);
        move(joiner, 50, 34, 101);
        // Action 100 from the peer clears 34 too, and the right grid counts the taken pawn.
        move(joiner, 33, 42, 100);
        assertPiece(joiner, 42, PieceType.PAWN, PieceColor.WHITE);
        assertPiece(joiner, 34, PieceType.BLANK, PieceColor.BLANK);
        assertEquals(1, joiner.<GridView>findViewById(R.id.gridview_right).getAdapter().getCount());
    }

    @Test
    public void kingMayStepToTheEdgeSquareFarFromTheOtherKing() throws Exception {
        GamePlayScreen host = host();
        move(host, 3, 24, 101);
        move(host, 59, 15, 101);
        tap(host, 24);
        assertEquals(R.drawable.highlight_item, at(host, 16).getHighlighter());
    }
}
