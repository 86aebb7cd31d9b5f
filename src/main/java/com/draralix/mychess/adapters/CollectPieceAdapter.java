/*
 * Shows a list of captured pieces as square images, reusing PieceAdapter's Square view and its
 * type-and-colour image lookup.
 */
package com.draralix.mychess.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.draralix.mychess.model.Piece;

import java.util.ArrayList;

/**
 * The images of the captured pieces of one colour.
 */
public class CollectPieceAdapter extends ArrayAdapter<Piece> {

    public CollectPieceAdapter(Context context, ArrayList<Piece> pieces) {
        super(context, 0, pieces);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view only gets its image changed: unlike a board square, it gets no
        // background, highlighter or rotation.
        ImageView image = convertView == null ? new PieceAdapter.Square(getContext()) : (ImageView) convertView;
        image.setImageResource(PieceAdapter.imageOf(getItem(position)));
        return image;
    }
}
