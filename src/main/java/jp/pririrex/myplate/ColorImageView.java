/*
 * Fills a square as wide as the view, centred vertically, with the colour last passed to setColor,
 * which stores it and requests a redraw.
 */
package jp.pririrex.myplate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ColorImageView extends View{

    private int myColor = Color.WHITE;

    private RectF rect = new RectF();
    private Paint paint = new Paint();

    public ColorImageView(Context context, AttributeSet attrs){
        super(context,attrs);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // For a 100×300 view this gives (0,100,100,200). When the view is wider than tall, the top
        // goes negative and the square is clipped.
        rect.set(0,(getHeight()-getWidth())/2,getWidth(),(getHeight()+getWidth())/2);

        paint.setColor(myColor);
        canvas.drawRect(rect,paint);
    }

    public void setColor(int color2) {
        myColor = color2;
        invalidate();
    }
}
