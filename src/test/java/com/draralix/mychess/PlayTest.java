/*
 * Tests play on the host's screen against the test's TCP peer. They cover how squares are drawn,
 * selection of own pieces, captures, castling, lost castling rights and promotion. Each is checked
 * on the board model and on the JSON line sent.
 */
package com.draralix.mychess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.draralix.mychess.model.Piece;
import com.draralix.mychess.model.PieceColor;
import com.draralix.mychess.model.PieceType;

import org.junit.Test;

public class PlayTest extends GameTest {

    @Test
    public void boardShowsEachPieceUprightOnItsSquare() throws Exception {
        GamePlayScreen host = host();
        // Selects the pawn on 11 so its square shows the selection highlighter.
        tap(host, 11);
        GridView board = host.gvChessBoard;
        ImageView king = (ImageView) board.getAdapter().getView(3, null, board);
        ImageView pawn = (ImageView) board.getAdapter().getView(11, null, board);
        ImageView blank = (ImageView) board.getAdapter().getView(20, null, board);
        assertEquals(R.drawable.king_w, shadowOf(king.getDrawable()).getCreatedFromResId());
        // The host's squares are turned 180 degrees so they stand upright on the turned board.
        assertEquals(180, king.getRotation(), 0);
        assertNull(king.getForeground());
        assertEquals(R.drawable.selected_piece, shadowOf(pawn.getForeground()).getCreatedFromResId());
        assertNull(blank.getDrawable());
        // Square 3 gives row plus column 0+3, odd, so light; square 11 gives 1+3, even, so dark.
        assertNotEquals(((ColorDrawable) king.getBackground()).getColor(),
                ((ColorDrawable) pawn.getBackground()).getColor());
        assertTrue(board.getHeight() > 0 && host.findViewById(R.id.game_status).getHeight() > 0);
    }

    @Test
    public void tapsSelectDeselectAndSwitchOwnPiecesOnly() throws Exception {
        GamePlayScreen host = host();
        // Selecting the pawn on 12 marks its one-step and two-step squares, 20 and 28.
        tap(host, 12);
        assertEquals(R.drawable.selected_piece, at(host, 12).getHighlighter());
        assertEquals(R.drawable.highlight_item, at(host, 20).getHighlighter());
        assertEquals(R.drawable.highlight_item, at(host, 28).getHighlighter());
        // A second tap on the selected piece clears it and its marks.
        tap(host, 12);
        assertEquals(0, at(host, 12).getHighlighter());
        assertEquals(0, at(host, 28).getHighlighter());
        // Tapping another own piece moves the selection to it.
        tap(host, 12, 11);
        assertEquals(0, at(host, 12).getHighlighter());
        assertEquals(0, at(host, 20).getHighlighter());
        assertEquals(R.drawable.selected_piece, at(host, 11).getHighlighter());
        assertEquals(R.drawable.highlight_item, at(host, 19).getHighlighter());
        // 11 is tapped again to deselect; a tap on black's pawn on 52 is then refused.
        tap(host, 11, 52);
        assertEquals("Selected piece is not your", toast());

        // 11 to 19 is played, so a further tap before the peer answers is refused.
        tap(host, 11, 19, 10);
        assertEquals("Please wait for your move", toast());
    }

    @Test
    public void captureIsListedAndSent() throws Exception {
        GamePlayScreen host = host();
        // The peer puts a black pawn on 19, in reach of the pawn on 12.
        move(host, 51, 19, 101);
        tap(host, 12, 19);
        // A capture is sent with action 0, like any other move.
        assertEquals("{\"from\":12,\"to\":19,\"action\":0}", read());
        assertPiece(host, 19, PieceType.PAWN, PieceColor.WHITE);
        // On the host, black captures go to the left grid.
        GridView capturedBlack = host.findViewById(R.id.gridview_left);
        assertEquals(1, capturedBlack.getAdapter().getCount());
        assertEquals(PieceColor.BLACK, ((Piece) capturedBlack.getAdapter().getItem(0)).getColor());
        assertEquals("Wait ", status(host));
    }

    @Test
    public void castlingOnEitherSideMovesAndSendsTheRookFirst() throws Exception {
        GamePlayScreen host = host();
        // Clears 1 and 2 between the king and rook 0, and 4, 5 and 6 on the far side.
        arrange(host, 1, 16, 2, 17, 4, 18, 5, 21, 6, 22);
        tap(host, 3, 1);
        // The rook's line is sent before the king's.
        assertEquals("{\"from\":0,\"to\":2,\"action\":101}", read());
        assertEquals("{\"from\":3,\"to\":1,\"action\":0}", read());
        assertPiece(host, 2, PieceType.ROOKS, PieceColor.WHITE);
        assertPiece(host, 1, PieceType.KING, PieceColor.WHITE);

        // A king that has moved, a king in check and a captured rook castle no more.
        move(host, 48, 40, 0);
        // After a black move the king is put back on 3; since it has moved, square 5 is not
        // offered.
        move(host, 1, 3, 101);
        tap(host, 3);
        assertEquals(0, at(host, 5).getHighlighter());
        tap(host, 3);
        // The peer's action 2 resets the board; the test waits until the queen stands on 4 again.
        send("{\"from\":0,\"to\":0,\"action\":2}");
        waitFor(() -> at(host, 4).getType() == PieceType.QUEEN);
        // Clears the far side again and sends a black rook from 56 to 43, where it checks the king
        // on 3 down the column the pawn left.
        arrange(host, 4, 18, 5, 21, 6, 22, 11, 20, 56, 43);
        tap(host, 3);
        assertEquals(0, at(host, 5).getHighlighter());
        tap(host, 3);
        // The black rook leaves, and the black knight from 62 takes the white rook on 7.
        arrange(host, 43, 56, 62, 7);
        tap(host, 3);
        assertEquals(0, at(host, 5).getHighlighter());
        tap(host, 3);
        // With a white rook on 7 again, castling to 5 works and the rook goes from 7 to 4.
        move(host, 0, 7, 101);
        tap(host, 3, 5);
        assertEquals("{\"from\":7,\"to\":4,\"action\":101}", read());
        assertEquals("{\"from\":3,\"to\":5,\"action\":0}", read());
        assertPiece(host, 4, PieceType.ROOKS, PieceColor.WHITE);
        assertPiece(host, 5, PieceType.KING, PieceColor.WHITE);
    }

    @Test
    public void rookMoveEndsCastlingOnItsSideUntilANewGame() throws Exception {
        GamePlayScreen host = host();
        move(host, 1, 16, 101);
        move(host, 2, 17, 101);
        // The rook on 0 moves to 1, sent as a plain move.
        tap(host, 0, 1);
        assertEquals("{\"from\":0,\"to\":1,\"action\":0}", read());
        move(host, 48, 40, 0);
        move(host, 1, 0, 101);
        tap(host, 3);
        // After that rook has moved, square 1 is no longer offered to the king, even with the rook
        // back on 0.
        assertEquals(0, at(host, 1).getHighlighter());
        tap(host, 3);

        // After the reset the same clearing makes castling toward 0 possible again.
        send("{\"from\":0,\"to\":0,\"action\":2}");
        waitFor(() -> at(host, 16).getType() == PieceType.BLANK);
        move(host, 1, 16, 101);
        move(host, 2, 17, 101);
        tap(host, 3);
        assertEquals(R.drawable.highlight_item, at(host, 1).getHighlighter());
    }

    @Test
    public void promotionPlacesTheChosenTypeOnBothSides() throws Exception {
        GamePlayScreen host = host();
        // A white pawn is set on 53, one step from the last row.
        move(host, 13, 53, 101);
        tap(host, 53, 62);
        // The dialog's queen button picks the type, and the move goes out with the queen's action
        // code, 504.
        dialog().findViewById(R.id.bt_queen).performClick();
        idle();
        assertEquals("{\"from\":53,\"to\":62,\"action\":504}", read());
        assertPiece(host, 62, PieceType.QUEEN, PieceColor.WHITE);

        // The peer promotes its pawn from 49 to 1 as a knight, using code 503.
        move(host, 49, 1, 503);
        assertPiece(host, 1, PieceType.KNIGHTS, PieceColor.BLACK);
    }
}
