/*
 * Checks that promotion codes 502 to 505 map to bishop, knight, queen and rook through actionCode
 * and back through getType, and that code 0 gives BLANK.
 */
package com.draralix.mychess.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PieceTypeTest {

    @Test
    public void eachPromotionCodeNamesOneTypeBothWays() {
        PieceType[] promoted = {PieceType.BISHOPS, PieceType.KNIGHTS, PieceType.QUEEN, PieceType.ROOKS};
        for (int i = 0; i < promoted.length; i++) {
            assertEquals(502 + i, promoted[i].actionCode());
            assertEquals(promoted[i], PieceType.getType(502 + i));
        }
        assertEquals(PieceType.BLANK, PieceType.getType(0));
    }
}
