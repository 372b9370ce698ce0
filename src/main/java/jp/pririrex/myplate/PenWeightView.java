/*
 * Preview view that draws a filled, anti-aliased circle centred in its bounds, with the pen weight
 * as its diameter, in white until setColor changes it. Each setter stores its value and calls
 * invalidate so onDraw repaints. penWeight starts at 0, so nothing shows before setPenWeight.
 */
package jp.pririrex.myplate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class PenWeightView extends View
  {
    private Paint pen;
    private int   penColor;
    private float penWeight;

    private int viewWidth;
    private int viewHeight;



    public PenWeightView(Context context)
      {
        super(context);
        this.pen = new Paint();
        this.pen.setStyle(Paint.Style.FILL);
        this.pen.setAntiAlias(true);
        this.pen.setColor(Color.WHITE);
      }

    @Override
    protected void onDraw(Canvas canvas)
      {
        super.onDraw(canvas);

        // The radius is half the weight, so weight 20 draws a circle 20 px wide; the centre uses
        // integer halves, so a 101 px wide view centres at x 50.
        canvas.drawCircle(getWidth()/2, getHeight()/2, penWeight/2, pen);
      }

    public void setColor(int color)
      {
        this.penColor = color;
        this.pen.setColor(this.penColor);
        invalidate();
      }

    public void setPenWeight(float weight)
      {
        this.penWeight = weight;
        invalidate();
      }
  }
