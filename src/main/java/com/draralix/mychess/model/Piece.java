/*
 * Mutable model of one board square: the piece's type and colour, both BLANK for an empty square,
 * and the drawable id drawn over it.
 */
package com.draralix.mychess.model;

/**
 * One square of the board: the piece standing on it and the drawable drawn over it (0 for none).
 */
public class Piece {
    private PieceType type;
    private PieceColor color;
    /**
     * Starts at 0, so a new piece carries no highlighter.
     */
    private int highlighter;

    public Piece(PieceType type, PieceColor color) {
        this.type = type;
        this.color = color;
    }

    /**
     * Copies type, colour and highlighter, so a later setter call on either object leaves the
     * other unchanged.
     */
    public Piece(Piece piece) {
        this(piece.type, piece.color);
        highlighter = piece.highlighter;
    }

    public PieceType getType() {
        return type;
    }

    public void setType(PieceType type) {
        this.type = type;
    }

    public PieceColor getColor() {
        return color;
    }

    public void setColor(PieceColor color) {
        this.color = color;
    }

    public int getHighlighter() {
        return highlighter;
    }

    public void setHighlighter(int highlighter) {
        this.highlighter = highlighter;
    }

    @Override
    public String toString() {
        // Built from the enum names, for example "WHITE PAWN".
        return color + " " + type;
    }
}
