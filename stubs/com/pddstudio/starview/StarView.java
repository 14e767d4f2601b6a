/*
 * Stand-in for the StarView library, which no registry serves: a view that draws a field of white
 * stars of random place, size and brightness.
 */
package com.pddstudio.starview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.Random;

public class StarView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float[] stars = new float[120 * 3];

    public StarView(Context context) {
        super(context);
        paint.setColor(0xffffffff);
        Random random = new Random();
        for (int i = 0; i < stars.length; i++) {
            stars[i] = random.nextFloat();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < stars.length; i += 3) {
            paint.setAlpha(80 + (int) (stars[i + 2] * 175));
            canvas.drawCircle(stars[i] * getWidth(), stars[i + 1] * getHeight(), 1 + stars[i + 2] * 2.5f, paint);
        }
    }
}
