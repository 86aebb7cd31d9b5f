package com.draralix.mychess.model;

/**
 * Type of the piece on a square. The four types a pawn can be promoted to carry the action code
 * that a promotion is sent with; the others carry 0.
 */
public enum PieceType {
    /**
     * The nonzero codes must stay distinct: getType returns the first type that matches.
     */
    PAWN(0), ROOKS(505), KNIGHTS(503), BISHOPS(502), QUEEN(504), KING(0), BLANK(0);

    private final int actionCode;

    PieceType(int actionCode) {
        this.actionCode = actionCode;
    }

    public int actionCode() {
        return actionCode;
    }

    /**
     * The promotion type sent with actionCode (502–505), or BLANK for any other code.
     */
    public static PieceType getType(int actionCode) {
        for (PieceType type : values()) {
            // Skipping 0 keeps a plain move's action 0 from turning into PAWN.
            if (type.actionCode != 0 && type.actionCode == actionCode) {
                return type;
            }
        }
        return BLANK;
    }
}
