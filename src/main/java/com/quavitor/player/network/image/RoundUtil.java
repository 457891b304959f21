package com.quavitor.player.network.image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class RoundUtil {


    private static final float STROKE_WIDTH = 2.0f;

    /**
     * Crops the bitmap to a circle sized by its smaller side and draws an outline around it.
     *
     * @param bitmap       - the bitmap we want to transform
     * @param outlineColor - the color of the round outline
     * @return The transformed bitmap
     */

    public static Bitmap transformToRoundedBitmap(Bitmap bitmap, int outlineColor) {
        // The output is a square of the smaller side. A 200x100 bitmap gives 100x100 with a radius
        // of 50.
        int minSize = Math.min(bitmap.getWidth(), bitmap.getHeight());

        Bitmap returnBitmap = Bitmap.createBitmap(minSize, minSize,
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(returnBitmap);
        Paint paint = new Paint();

        paint.setColor(0XFF000000);
        int radius = minSize / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        paint = new Paint();
        // SRC_IN keeps source pixels only where the black circle was drawn, so everything outside
        // it stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Shifts left so the horizontal centres line up. With a width of 200 and a radius of 50
        // the offset is -50. The top edge stays at y 0.
        canvas.drawBitmap(bitmap, -(bitmap.getWidth() / 2 - radius), 0, paint);
        //Draw an outer Circle
        paint = new Paint();
        paint.setStrokeWidth(STROKE_WIDTH);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(outlineColor);
        RectF outlineRect = new RectF();
        // Insets the arc by half the stroke width, 1px here, so the 2px outline is not clipped at
        // the bitmap edges.
        float halfBorder = paint.getStrokeWidth() / 2;
        outlineRect.set(halfBorder, halfBorder, canvas.getWidth() - halfBorder, canvas.getHeight() - halfBorder);
        canvas.drawArc(outlineRect, 0, 360, false, paint);
        return returnBitmap;
    }
}
