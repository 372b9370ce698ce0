/*
 * Shows a touch colour wheel and reports the picked colour through ColorPickerDialog2's static
 * setSelectedColor. setWidthHeight must run before drawing or touching, because it sets the
 * centre, ring rectangles and stroke width from the view size. onDraw paints three rings of twelve
 * hue wedges at falling saturation, a grey arc and a white centre. Every part is scaled by the
 * shared s_value and v_value. A touch sets level from its distance to the centre and nowAngle from
 * getAngle, then refreshColor rebuilds selectColor from them. setColorChange changes the
 * saturation or value factor and recomputes the colour.
 */
package jp.pririrex.myplate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickView extends View{

    private ColorPickerDialog2 rootDialog;

    private float myWidth;
    private float myHeight;
    /**
     * Multipliers read by both onDraw and refreshColor, so the drawn rings and the picked colour
     * always use the same factors; only setColorChange and resetColor change them.
     */
    private float s_value = 1f;//彩度
    private float v_value = 1f;//明度

    /**
     * -1 until the first accepted touch, in which case refreshColor scales the initial colour. 0
     * is the centre circle, 1 to 3 the hue rings from inner to outer, and 4 the grey arc.
     */
    private int level = -1;//タッチしている帯の階層

    private int initColor;
    private int selectColor;//選択されている色
    private float[] initHSV = {0,0,0};//初期色のHSV

    private PointF center = new PointF();//基準点
    private PointF touchPoint = new PointF();

    private Paint fillPaint = new Paint();
    private Paint circlePaint;
    private Paint strokePaint;

    private float nowAngle;

    private RectF drawRect01;
    private RectF drawRect02;
    private RectF drawRect03;
    private RectF drawRect04;


    public ColorPickView(Context context, AttributeSet attr) {
        super(context, attr);

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setAntiAlias(true);

        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(Color.WHITE);
        circlePaint.setAntiAlias(true);

        drawRect01 = new RectF();
        drawRect02 = new RectF();
        drawRect03 = new RectF();
        drawRect04 = new RectF();

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        touchPoint.set(event.getX(),event.getY());

        // DOWN and MOVE are handled alike, so dragging keeps re-picking under the finger.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                nowAngle = getAngle(touchPoint);
                // The bands are 10% of the view height wide and use strict comparisons. A touch
                // exactly on a band edge, or past 53%, changes neither level nor colour.
                if(ImageUtil.returnDistance(touchPoint,center)<(myHeight*10/100)){
                    level = 0;
                    refreshColor();
                    invalidate();
                }else if(ImageUtil.returnDistance(touchPoint,center)>(myHeight*10/100)&&ImageUtil.returnDistance(touchPoint,center)<(myHeight*20/100)){
                    level = 1;
                    refreshColor();
                    invalidate();
                }else if(ImageUtil.returnDistance(touchPoint,center)>(myHeight*20/100)&&ImageUtil.returnDistance(touchPoint,center)<(myHeight*30/100)){
                    level = 2;
                    refreshColor();
                    invalidate();
                }else if(ImageUtil.returnDistance(touchPoint,center)>(myHeight*30/100)&&ImageUtil.returnDistance(touchPoint,center)<(myHeight*40/100)){
                    level = 3;
                    refreshColor();
                    invalidate();
                }else if(ImageUtil.returnDistance(touchPoint,center)>(myHeight*40/100)&&ImageUtil.returnDistance(touchPoint,center)<(myHeight*53/100)){
                    // The grey arc is drawn only where getAngle returns 120 to 240, so touches in
                    // the rest of the outer band are ignored.
                    if(nowAngle>=120&&nowAngle<=240){
                        level = 4;
                        refreshColor();
                        invalidate();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                nowAngle = getAngle(touchPoint);
                if(ImageUtil.returnDistance(touchPoint,center)<(myHeight*10/100)){
                    level = 0;
                    refreshColor();
                    invalidate();
                }else if(ImageUtil.returnDistance(touchPoint,center)>(myHeight*10/100)&&ImageUtil.returnDistance(touchPoint,center)<(myHeight*20/100)){
                    level = 1;
                    refreshColor();
                    invalidate();
                }else if(ImageUtil.returnDistance(touchPoint,center)>(myHeight*20/100)&&ImageUtil.returnDistance(touchPoint,center)<(myHeight*30/100)){
                    level = 2;
                    refreshColor();
                    invalidate();
                }else if(ImageUtil.returnDistance(touchPoint,center)>(myHeight*30/100)&&ImageUtil.returnDistance(touchPoint,center)<(myHeight*40/100)){
                    level = 3;
                    refreshColor();
                    invalidate();
                }else if(ImageUtil.returnDistance(touchPoint,center)>(myHeight*40/100)&&ImageUtil.returnDistance(touchPoint,center)<(myHeight*53/100)){
                    if(nowAngle>=120&&nowAngle<=240){
                        level = 4;
                        refreshColor();
                        invalidate();
                    }
                }
                break;
        }

        // Returning true keeps MOVE events arriving after DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //黒→白
        for(int i=0;i<8;i++){
            fillPaint.setColor(Color.HSVToColor(new float[] {0f,0f,(i*0.142f-(1f-v_value)+(1f-s_value))}));
            canvas.drawArc(drawRect01,30+i*15,15,true,fillPaint);
            canvas.drawArc(drawRect01,30+i*15,15,true,strokePaint);
        }

        //一番外側
        for(int i=0;i<12;i++){
            fillPaint.setColor(Color.HSVToColor(new float[] {i*30,1f*s_value,v_value}));
            canvas.drawArc(drawRect02,i*30-75,-30,true,fillPaint);
            canvas.drawArc(drawRect02,i*30-75,-30,true,strokePaint);

        }

        //2番目
        for(int i=0;i<12;i++){
            fillPaint.setColor(Color.HSVToColor(new float[] {i*30,0.5f*s_value,v_value}));
            canvas.drawArc(drawRect03,i*30-75,-30,true,fillPaint);
            canvas.drawArc(drawRect03,i*30-75,-30,true,strokePaint);

        }

        //3番目
        for(int i=0;i<12;i++){
            fillPaint.setColor(Color.HSVToColor(new float[] {i*30,0.25f*s_value,v_value}));
            canvas.drawArc(drawRect04,i*30-75,-30,true,fillPaint);
            canvas.drawArc(drawRect04,i*30-75,-30,true,strokePaint);
        }

        //中心の白い円

        canvas.drawCircle(center.x,center.y,myHeight/10,circlePaint);
    }


    /**
     * Example: for 600×800, the centre is (300,360) and the grey arc radius is 424.
     */
    public void setWidthHeight(int width, int height) {
        myWidth = width;
        myHeight = height;

        center.set(myWidth/2,myHeight*45/100);

        drawRect01.set(center.x-myHeight*53/100,center.y-myHeight*53/100,center.x+myHeight*53/100,center.y+myHeight*53/100);
        drawRect02.set(center.x-myHeight*40/100,center.y-myHeight*40/100,center.x+myHeight*40/100,center.y+myHeight*40/100);
        drawRect03.set(center.x-myHeight*30/100,center.y-myHeight*30/100,center.x+myHeight*30/100,center.y+myHeight*30/100);
        drawRect04.set(center.x-myHeight*20/100,center.y-myHeight*20/100,center.x+myHeight*20/100,center.y+myHeight*20/100);

        invalidate();
        strokePaint.setStrokeWidth(myHeight*0.008f);
    }


    public void setColorChange(int progress) {
        // Below 90 only the value changes: progress 40 gives v_value 0.5. From 90 up only the
        // saturation changes: progress 140 gives s_value 0.5. The other factor keeps its earlier
        // value.
        if(progress<90){
            v_value = 1+(progress-90)/100f;
            invalidate();
        }else if(progress>=90){
            s_value = (progress-90)/100f;
            s_value = 1-s_value;
            invalidate();
        }
        // Recomputed with the current level and nowAngle, so the picked colour follows the slider
        // without a new touch.
        refreshColor();
    }

    public void refreshColor(){
        if(level == -1) {
            selectColor = Color.HSVToColor(new float[]{initHSV[0], initHSV[1] * s_value, initHSV[2] * v_value});
            ColorPickerDialog2.setSelectedColor(selectColor);
            invalidate();
        }else if(level == 0){
            selectColor = Color.WHITE;
            ColorPickerDialog2.setSelectedColor(selectColor);
            invalidate();
        }else if(level == 1){
            selectColor = Color.HSVToColor(new float[]{nowAngle,0.25f*s_value,v_value});
            ColorPickerDialog2.setSelectedColor(selectColor);
            invalidate();
        }else if(level == 2){
            selectColor = Color.HSVToColor(new float[]{nowAngle,0.5f*s_value,v_value});
            ColorPickerDialog2.setSelectedColor(selectColor);
            invalidate();
        }else if(level == 3){
            selectColor = Color.HSVToColor(new float[]{nowAngle,1f*s_value,v_value});
            ColorPickerDialog2.setSelectedColor(selectColor);
            invalidate();
        }else if(level == 4){
            // Example: a touch straight below the centre gives angle 180 and brightness
            // (180-120)/120 = 0.5, a mid grey when both factors are 1.
            selectColor = Color.HSVToColor(new float[] {0f,0f,((nowAngle-120)/120f-(1f-v_value)+(1f-s_value))});
            ColorPickerDialog2.setSelectedColor(selectColor);
            invalidate();
        }
    }

    /**
     * Neither redraws nor calls refreshColor, so the rings and selectColor keep the old factors
     * until one of those runs.
     */
    public void resetColor(){
        s_value = 1f;
        v_value = 1f;
    }

    //中心からタッチした場所までの角度を返す
    public float getAngle(PointF point1){
        double xdiff = point1.x-center.x;//中心からのX
        double ydiff = point1.y-center.y;//中心からのY
        float angle = (float)(Math.atan2(ydiff,xdiff)*180/Math.PI);//中心からタッチした場所の角度
        // atan2 gives -180 to 180, with 0 to the right and rising clockwise because screen y grows
        // downward. Adding 450 and wrapping once yields a value in (0,360] with 0 at the top. For
        // example, a touch to the right gives 0+450-360 = 90.
        float result = angle + 180 + 270;//中心からタッチした場所+270 （内部原点と画面上原点座標の変換）
        if(result>360){
            result = result - 360;
        }
        return result;//中心からタッチした場所+270°の角度
    }

    public void setRootDialog(ColorPickerDialog2 rootDialog) {
        this.rootDialog = rootDialog;
    }

    public int getSelectedColor() {
        return selectColor;
    }

    /**
     * Leaves level, nowAngle and the factors alone, so the next refreshColor replaces this colour.
     */
    public void setColor(int color) {
        selectColor = color;
        ColorPickerDialog2.setSelectedColor(selectColor);
    }

    /**
     * Kept as HSV so that level -1 can rescale it by s_value and v_value.
     */
    public void setInitColor(int color2){
        initColor = color2;
        Color.colorToHSV(initColor,initHSV);
        ColorPickerDialog2.setSelectedColor(initColor);
    }

}
