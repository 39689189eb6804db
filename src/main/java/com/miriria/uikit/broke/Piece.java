package com.miriria.uikit.broke;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * One fragment of a broken view: its bitmap and where it is drawn while falling.
 */
public class Piece {
    Bitmap bitmap;
    Matrix matrix = new Matrix();
    private final int x;
    private final int y;
    private final int fallDistance;
    // Each piece falls faster than needed (1.2..1.7x), so it is gone before the animation ends,
    // and spins up to 90 degrees either way.
    private final float speed = 1.2f + (float) Math.random() / 2f;
    private final float rotation = ((float) Math.random() * 2f - 1f) * 90f;

    /**
     * @param x            left of the piece in the broken view
     * @param y            top of the piece in the broken view
     * @param bitmap       the piece's image
     * @param fallDistance distance after which the piece has left the broken view
     */
    public Piece(int x, int y, Bitmap bitmap, int fallDistance) {
        this.x = x;
        this.y = y;
        this.bitmap = bitmap;
        this.fallDistance = fallDistance;
    }

    /**
     * Moves the piece to the given animation fraction; returns false once it has fallen out of
     * sight (at the latest at fraction 1).
     */
    public boolean advance(float fraction) {
        // Example: fallDistance 850, speed 1.5. At fraction 0.5 the offset is 637.5; near 0.667 it
        // reaches 850 and the piece is gone.
        float offset = fallDistance * fraction * speed;
        if (fraction >= 1f || offset >= fallDistance) {
            return false;
        }
        // Rotated about the bitmap's centre first, then moved into place, so the piece spins where
        // it falls.
        matrix.setRotate(rotation * fraction, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
        matrix.postTranslate(x, y + offset);
        return true;
    }
}
