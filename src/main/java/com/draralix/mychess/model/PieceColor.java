package com.draralix.mychess.model;

/**
 * Colour of the piece on a square. BLANK marks an empty square.
 */
public enum PieceColor {
    WHITE, BLACK, BLANK;

    /**
     * The other side: white and black swap, a blank square stays blank.
     */
    public PieceColor opposite() {
        // A blank square has no side, so it never turns into one.
        if (this == WHITE) {
            return BLACK;
        } else if (this == BLACK) {
            return WHITE;
        }
        return BLANK;
    }
}
