/*
 * Draws an ImageView clipped to a circle centered in the view, with a diameter equal to the
 * shorter side.
 */
package com.calnora.teachertcp.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.widget.ImageView;
import android.util.AttributeSet;

/**
 * 圆形图片：图片按控件内切圆裁剪后绘制
 */
public class RoundImageView extends ImageView {
    private Path clipPath = new Path();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The path object is reused on every draw, so it is reset before the new circle is added.
        clipPath.reset();
        // A 200×100 view gives center (100, 50) and radius 50, so the picture outside that circle
        // is cut off.
        clipPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        // save and restore keep the circular clip from affecting anything drawn on the canvas
        // after this view.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
