/*
 * Shows one help image chosen by the static nowActivity and closes the owning HelpDialog when the
 * image is tapped. setNowActivity picks the page and decodes its bitmap. onDraw fits the 600×350
 * image into a rectangle recomputed from the view size on every draw. A press and release that
 * both land in that rectangle call closeDialog, whose dismiss recycles the bitmaps. The page,
 * bitmaps and Resources are all static, so every instance shares them.
 */
package jp.pririrex.myplate;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class HelpView extends View {

	public static final int TOP_ACTIVITY = 0;
	public static final int MAIN_ACTIVITY = 1;
	public static final int PLATE_EDIT_ACTIVITY = 2;
	public static final int PLATE_ACTIVITY = 3;
	public static final int CLOSE = 5;
	public static final int NEXT = 6;
	public static final int PREV = 7;

	/**
	 * Static, so the page and bitmaps are shared by all HelpView instances; the static bitmaps are
	 * recycled and cleared when the dialog closes.
	 */
	public static int nowActivity = TOP_ACTIVITY;
	public static Bitmap topBitmap;
	public static Bitmap mainBmp;

	public static Resources res;

	public final static int mainBmpWidth = 600;
	public final static int mainBmpHeight = 350;
	public HelpDialog dialog;
	public boolean layoutInitFlg = true;
	public RectF mainBmpRect = new RectF();

	public float width , height;

	public int touchedArea;

	public Paint bmpPaint;

	public String page = "";

	public HelpView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// res is stored statically here because setNowActivity decodes through it.
		res = context.getResources();
		bmpPaint = new Paint();
		bmpPaint.setFilterBitmap(true);
	}

	public void setRootDialog(HelpDialog dialog){
		this.dialog = dialog;
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //オプティカルレクトの設定
        mainBmpRect = ImageUtil.returnOpticalRectForContainter(
        		mainBmpRect,
        		(float)mainBmpHeight,
        		(float)mainBmpWidth,
        		(float)this.getHeight(),
        		(float)this.getWidth());

		// Only TOP, MAIN and PLATE_EDIT draw anything. MAIN and PLATE_EDIT both draw mainBmp,
		// whichever bitmap setNowActivity decoded last. PLATE_ACTIVITY and any other value leave
		// the view blank, as does a bitmap cleared to null.
		switch(nowActivity){
		    case TOP_ACTIVITY:
		    	if(mainBmpRect != null && topBitmap != null){
		    		canvas.drawBitmap(topBitmap, null, mainBmpRect, bmpPaint);
		    	}
		    	break;
		    case PLATE_EDIT_ACTIVITY:
		    	if(mainBmpRect != null && mainBmp != null){
		    		canvas.drawBitmap(mainBmp, null, mainBmpRect, bmpPaint);
		    	}
		    	break;
		    case MAIN_ACTIVITY:
		    	if(mainBmpRect != null && mainBmp != null){
		    		canvas.drawBitmap(mainBmp, null, mainBmpRect, bmpPaint);
		    	}
		    	break;
		    default:
		}
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()){
	    case MotionEvent.ACTION_DOWN:
	    	// touchedArea is reset on every press, so a close can only follow a press that started
	    	// inside the image.
	    	touchedArea = 0;
	    	if(ImageUtil.isTouched(mainBmpRect, event.getX(),event.getY())){
	    		touchedArea = CLOSE;
	    	}
	    	break;

	    case MotionEvent.ACTION_UP:
	    	if(touchedArea == CLOSE && ImageUtil.isTouched(mainBmpRect, event.getX(),event.getY())){
	    		dialog.closeDialog();
	    	}
	    	break;

	    case MotionEvent.ACTION_MOVE:
	    	break;

	    default:
	    	break;

		}
		// The view returns true for every event, including ACTION_DOWN, so it keeps receiving the
		// rest of the gesture and the ACTION_UP check can run.
		return true;
	}

	public void setPage(String s){
		this.page = s;
	}

	/**
	 * For MAIN_ACTIVITY, setPage must be called first; if the page matches neither step, the
	 * previous mainBmp is kept, or none if the last dialog closed.
	 */
	public void setNowActivity(int n){
		nowActivity = n;
		switch(nowActivity){
			case TOP_ACTIVITY:
				// Each call decodes a fresh bitmap into the static field for that page.
				topBitmap = BitmapFactory.decodeResource(res, R.drawable.help_abot_this);
				break;
			case PLATE_EDIT_ACTIVITY:
				mainBmp = BitmapFactory.decodeResource(res, R.drawable.help_plate_design);
				break;
			case MAIN_ACTIVITY:
				if(page.equals(MainActivity.PAGE_SET_PLATE_CROP)){
					mainBmp = BitmapFactory.decodeResource(res, R.drawable.help_step1);
				}else if(page.equals(MainActivity.PAGE_SET_PLATE_POSITION)){
					mainBmp = BitmapFactory.decodeResource(res, R.drawable.help_step2);
				}
				break;
			default:
		}
	}

	public void clearAllBmp(){
		// Bitmaps are recycled and then set to null, so onDraw's null checks skip drawing until
		// setNowActivity decodes them again.
		if(mainBmp != null)
			mainBmp.recycle();
		if(topBitmap != null)
			topBitmap.recycle();
		mainBmp = null;
		topBitmap = null;
	}
}
