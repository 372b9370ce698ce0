/*
 * A RectF that draws one plate bitmap stretched over its bounds, faded while touched, with a grey
 * dot marking original plates; it also holds the plate's file name. Callers set the bounds, then
 * call setState to copy them into the rectangle used for drawing.
 */
package jp.pririrex.myplate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

public class PlateRect extends RectF{

	Paint pen;
	/**
	 * Alpha 50 of 255, used instead of pen while the plate is touched.
	 */
	Paint halfPaint;

	String fname;
	/**
	 * Snapshot of the bounds taken by setState; later bound changes do not move the bitmap until
	 * setState runs again.
	 */
	private RectF mainRect;

	Paint originalPen;
	boolean originalFlg;
	boolean touchedFlg;

	private Bitmap plateBmp;

	public PlateRect(){
		fname=null;
		pen=new Paint();
		pen.setFilterBitmap(true);

		halfPaint = new Paint();
		halfPaint.setFilterBitmap(true);
		halfPaint.setAlpha(50);

		mainRect	= new RectF();

		originalPen=new Paint();
		originalPen.setAntiAlias(true);
		originalPen.setColor(Color.rgb(120,120,120));

	}

	public void draw(Canvas c){
		if(plateBmp!=null){
			if(touchedFlg==false){
				c.drawBitmap(plateBmp, null, mainRect, pen);
			}else{
				c.drawBitmap(plateBmp, null, mainRect, halfPaint);
			}
		}

		if(originalFlg==true){
			// The dot uses the live bounds. For example, width 300 puts it 30 px in from the
			// top-left corner with radius 10.
			c.drawCircle(left+width()/10, top+width()/10,width()/30, originalPen);
		}

	}

	public void setBitmap(Bitmap bmp){
		plateBmp=bmp;
	}

	public void setState(){
		mainRect.set(left,top,right, bottom);
	}


	public void setTouched(boolean b){
		touchedFlg=b;
	}

	public Bitmap getBitmap(){
		return plateBmp;
	}

	public void setIsOriginal( boolean b ){
		originalFlg = b;
	}

	public boolean getIsOriginal(){
		return originalFlg;
	}

	public void setFname( String str ){
		fname = str;
	}

	public String getFname(){
		return fname;
	}

	public void recyclePlateBmp(){
		if(plateBmp!=null){
			plateBmp.recycle();
			// Nulled so draw skips the bitmap and getBitmap returns null afterwards.
			plateBmp=null;
		}

	}

}
