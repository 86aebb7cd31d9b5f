package com.draralix.mychess.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.draralix.mychess.R;
import com.draralix.mychess.model.Piece;
import com.draralix.mychess.model.PieceColor;

import java.util.List;

/**
 * The 64 squares of the board, row = pos / 8 and column = pos % 8: the square's colour, the
 * piece's image and its highlighter drawn over both.
 */
public class PieceAdapter extends ArrayAdapter<Piece> {
    private static final int LIGHT_SQUARE = Color.rgb(240, 217, 181);
    private static final int DARK_SQUARE = Color.rgb(181, 136, 99);
    private final boolean isServer;

    public PieceAdapter(Context context, List<Piece> pieces, boolean isServer) {
        super(context, 0, pieces);
        this.isServer = isServer;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView square = convertView == null ? new Square(getContext()) : (ImageView) convertView;
        Piece piece = getItem(position);
        // Even row plus column is dark: square 0 (row 0, column 0) is dark, 3 is light, 11 (row 1,
        // column 3) is dark.
        square.setBackgroundColor((position / 8 + position % 8) % 2 == 0 ? DARK_SQUARE : LIGHT_SQUARE);
        square.setImageResource(imageOf(piece));
        // Highlighter 0 sets no overlay, which also clears one a recycled square still carried.
        square.setForeground(piece.getHighlighter() == 0 ? null
                : getContext().getDrawable(piece.getHighlighter()));
        // The host's board is turned 180 degrees, so each square is turned back upright.
        square.setRotation(isServer ? 180 : 0);
        return square;
    }

    /**
     * The image of the piece's type and colour, or 0 for an empty square.
     */
    static int imageOf(Piece piece) {
        // Any colour but white gets the black image; only a BLANK type gives 0.
        boolean white = piece.getColor() == PieceColor.WHITE;
        switch (piece.getType()) {
            case PAWN:
                return white ? R.drawable.pawn_w : R.drawable.pawn_b;
            case ROOKS:
                return white ? R.drawable.rook_w : R.drawable.rook_b;
            case KNIGHTS:
                return white ? R.drawable.knight_w : R.drawable.knight_b;
            case BISHOPS:
                return white ? R.drawable.bishop_w : R.drawable.bishop_b;
            case QUEEN:
                return white ? R.drawable.queen_w : R.drawable.queen_b;
            case KING:
                return white ? R.drawable.king_w : R.drawable.king_b;
            default:
                return 0;
        }
    }

    /**
     * An image as tall as the column is wide.
     */
    static class Square extends ImageView {
        Square(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The width spec is passed as the height too, so a square is as tall as its column is
            // wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
