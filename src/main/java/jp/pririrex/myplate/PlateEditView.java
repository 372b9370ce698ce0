/*
 * A custom Android View that edits a plate image, a rounded rectangle centred in the view, in one
 * of several draw modes: placing and resizing an overlay bitmap, freehand pen strokes, movable
 * text, flat fill, colour picking, and an image-edit sub-mode with its own edit modes for crop,
 * rotate, mirror and tap-to-transparent. setFrame must run first because it records the view size,
 * builds the plate rectangle and shadow path, and creates paints that onDraw uses. setMode and
 * setEditMode pick what onDraw paints and how onTouchEvent reacts; both read and write the same
 * geometry fields. The get/make methods redraw the current state into new bitmaps at a capped
 * width, scaling positions and stroke sizes in place and then undoing it.
 */
package jp.pririrex.myplate;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Path.Direction;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * The hosting Context must be a PlateEditActivity, because the constructor casts it to that type
 * and later calls it to report the pen width.
 */
public class PlateEditView extends View  {

	/**
	 * Top-level draw modes stored in drawMode; the MODE_EDIT_* values are sub-modes stored in
	 * editMode and only read while drawMode is MODE_EDIT_IMAGE.
	 */
	public static final int MODE_NORMAL = 0;
	public static final int MODE_ADD_IMAGE = 1;
	public static final int MODE_FREE_PEN = 2;
	public static final int MODE_ADD_TEXT = 3;
	public static final int MODE_FILL = 4;
	public static final int MODE_EDIT_IMAGE = 5;
	public static final int MODE_EDIT_CROP = 6;
	public static final int MODE_EDIT_ROTATE = 7;
	public static final int MODE_EDIT_MIRROR = 8;
	public static final int MODE_EDIT_TRANSP = 9;
	public static final int MODE_EDIT_NORMAL = 10;
	/**
	 * Colour-picking modes share one touch handler; MODE_FREE_PEN_FROM_SPOITO is never kept in
	 * drawMode, because setMode maps it back to MODE_FREE_PEN without rebuilding the pen.
	 */
	public static final int MODE_ADD_TEXT_SUPOITO = 11;
	public static final int MODE_FREE_PEN_SUPOITO = 12;
	public static final int MODE_FREE_PEN_FROM_SPOITO = 13;

	/**
	 * Height reserved for a sub-menu strip; setMode sets it to getWidth()*70/1280 (for example
	 * 1080 wide gives about 59), and onDraw uses it to size the sample-colour circle and, in text
	 * colour picking, to lift that circle above the strip.
	 */
	public float subContainerHeight;

	/**
	 * baseBmp is stretched over the whole view; addBmp is the overlay being placed or edited;
	 * alphaAddBmp is the copy that tap-to-transparent writes into until setAddBmpAlpha adopts it.
	 */
	private Bitmap baseBmp;
	private Bitmap addBmp;
	private Bitmap alphaAddBmp;

	/**
	 * framePaint02 is a wide translucent white stroke and framePaint01 a thinner blue one drawn
	 * over it, giving the plate outline; both are set up in setFrame, not in the constructor.
	 */
	private Paint framePaint;
	private Paint framePaint01;
	private Paint framePaint02;
	
	private Paint bmpPaint;
	
	private Paint halfBlackPaint;
	
	private Paint textRectPaint;
	
	private Paint whiteLinePaint;
	
	private Paint rotateGuidePaint;
	
	public Paint blackBlurPaint01;
	public Paint blackBlurPaint02;
	public Paint blackBlurPaint03;
	
	public Paint supoitedColorPaint;
	
	private Paint backPaint;
	
	/**
	 * Plate area in view coordinates, rebuilt by both setFrame overloads; viewRect is the whole
	 * view and is also the reference rectangle for colour picking and crop shading.
	 */
	private RectF plateRect;
	private RectF viewRect;
	
	/**
	 * Fraction of the view width the plate spans: 0.8 puts the left edge at 10% and the right edge
	 * at 90% of the width.
	 */
	private final float PLATE_RATIO = 0.8f;
	
	/**
	 * Fraction of the view width (landscape overlay) or view height (portrait overlay) that a
	 * newly placed overlay fills.
	 */
	private final float ADD_BMP_RATIO = 0.5f;
	
	/**
	 * Height-to-width ratio of the plate; roundValue is its corner radius, always viewWidth/50
	 * once set.
	 */
	private float plateRatio;
	public float roundValue=0;
	private float viewWidth;
	private float viewHeight;
	
	private int drawMode;
	private int editMode = MODE_EDIT_NORMAL;

	/**
	 * The four overlay corners: LU/LD/RU/RD are left-up, left-down, right-up and right-down.
	 * Dragging one corner updates its two neighbours, and addBmpRect is rebuilt from LU and RD;
	 * zoomAddBmpRect is where addBmp is shown enlarged in image-edit mode.
	 */
	private PointF addBmp_LU;
	private PointF addBmp_LD;
	private PointF addBmp_RU;
	private PointF addBmp_RD;
	private RectF addBmpRect;
	private RectF zoomAddBmpRect;

	//×××ズーム後の画像の場所×××
	private PointF cropMark_LD;
	private PointF cropMark_RD;
	private PointF cropMark_LU;
	private PointF cropMark_RU;
	/**
	 * Crop rectangle in zoomed-view coordinates; it is rebuilt from cropMark_LU and cropMark_RD
	 * whenever a crop mark moves.
	 */
	private RectF cropRect;
		
	/**
	 * Text baseline origin; textRectDifX/Y keep the offset from the touch to the text box corner
	 * during a drag so the box does not jump under the finger.
	 */
	private PointF textDrawPoint;
	private float textRectDifX,textRectDifY;
	private RectF textRect;
	
	/**
	 * Snapshot taken when free-pen mode starts; resetBaseBmp swaps it back in as the base image.
	 */
	private Bitmap reseBasetBmp;
	
	/**
	 * Downscaled render of the plate that colour picking samples; it is set from outside through
	 * setSmallPlateBmp.
	 */
	public Bitmap smallPlateBmp;
	
	/**
	 * spoitedColor follows the picker as it moves; oldColor keeps the colour current when picking
	 * began.
	 */
	public int spoitedColor;
	public int oldColor;
	
	private float rotateAngle = 0.0f;
	
	/**
	 * Corner handle images drawn centred on each overlay or crop corner, in a square of side
	 * 2*markRadius.
	 */
	private Bitmap markAddImageLU,markAddImageLD;
	private Bitmap markAddImageRU,markAddImageRD;

	/**
	 * Which handle is being dragged: 1 LU, 2 RD, 3 LD, 4 RU, 9 the whole overlay body, 0 none
	 * (reset on ACTION_UP).
	 */
	private int selectedMark;
	
	/**
	 * Touch radius and half-size of the corner handles; setFrame replaces the default with
	 * getWidth()/30.
	 */
	float markRadius = 20.0f;
	
	//　制限値。短形が極端に狭くなるのを防止する
	float MIN_RECT_RATIO = 3.0f;
	
	/**
	 * Offset from the touch point to the grabbed corner, kept for the rest of the drag.
	 */
	private float markdifX,markdifY;

	private RectF markRect;
	
	/**
	 * path is the full view minus the rounded plate, shaded to dim everything outside the plate;
	 * path2 is the full view minus the crop rectangle, for the same effect while cropping.
	 */
	private Path path;
	private Path path2;

	/**
	 * Pen paint for free drawing; it is created only when setMode(MODE_FREE_PEN) runs, so the
	 * setFreePaint* methods need that call first.
	 */
	private Paint free_Pemt;
	/**
	 * myPath is the stroke in progress; finished strokes are kept in draw_List and redrawn on
	 * every frame.
	 */
	private Path myPath;
	private float pos_x;
	private float pos_y;
	private ArrayList<Path> draw_List=new ArrayList<Path>();
	private int drawColor;

	
	/**
	 * Whether the text layer is drawn; addText starts empty so it can be measured before any text
	 * is set.
	 */
	private boolean textFlg = false;
	private String addText="";
	
	private boolean isTouchedTextRect=false;
	
	private Paint textPaint;
	
	/**
	 * Base text size; setFrame replaces it with getWidth()/10, and setTextSize multiplies it by a
	 * factor.
	 */
	private float TEXTSIZE = 75f;
	private float textSize = TEXTSIZE;
	
	
	//+++++ 画像選択用選択ランダムピクセル配列 +++++
	private  int[] pixels;
	/**
	 * pixels is the ARGB copy of the overlay written back into alphaAddBmp; doubleFlg is cleared
	 * while a transparency pass runs so an overlapping touch skips it; limg holds per-pixel region
	 * labels indexed [x][y], filled by colorSeparate.
	 */
	boolean doubleFlg = true;
	private int mx[];
	private int my[];
	private int[][] limg;

	
	//+++++フレームを初期化するフラグ
	private boolean plaateInitFlg=true;
	
	//スポイト用
	public Path supoitoGuidePath;
	/**
	 * Where the picker marker is drawn and sampled; setMode starts it at twice the view size so it
	 * stays off screen until the first touch.
	 */
	public PointF supoitoPoint;

	private PlateEditActivity activity;

	//
	//コンストラクタ
	//
	public PlateEditView(Context c) {
		// plaateInitFlg is true when the instance is built, so plateRect always exists before
		// either setFrame overload writes into it.
		super(c);
		if(plaateInitFlg){
			plateRect=new RectF();
		}

		framePaint=new Paint();
		bmpPaint=new Paint();
		bmpPaint.setAntiAlias(true);
		bmpPaint.setFilterBitmap(true);
		rotateGuidePaint=new Paint();
		rotateGuidePaint.setColor(Color.CYAN);
		rotateGuidePaint.setStyle(Style.STROKE);
		rotateGuidePaint.setStrokeWidth(2f);
		// A repeating tile pattern used as the backdrop in image-edit mode, so transparent areas
		// of the overlay can be seen.
		BitmapShader bs = new BitmapShader(BitmapFactory.decodeResource(this.getResources(), R.drawable.tile), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
		backPaint = new Paint();
		backPaint.setShader(bs);
		my = new int[9];
		mx = new int[9];

		mx[0] = 0;
		mx[1] = 1;
		mx[2] = 1;
		mx[3] = 0;
		mx[4] = -1;
		mx[5] = -1;
		mx[6] = -1;
		mx[7] = 0;
		mx[8] = 1;
		// y座標
		my[0] = 0;
		my[1] = 0;
		my[2] = -1;
		my[3] = -1;
		my[4] = -1;
		my[5] = 0;
		my[6] = 1;
		my[7] = 1;
		my[8] = 1;
		// textRectPaint is set up twice with the same values; setMode(MODE_ADD_TEXT) later scales
		// its stroke to the plate width.
		textRectPaint =new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		textRectPaint.setAntiAlias(true);
		textRectPaint.setStyle(Style.STROKE);
		textRectPaint.setStrokeWidth(10);
		textRectPaint.setColor(Color.GREEN);
		framePaint01=new Paint();
		framePaint02=new Paint();

		halfBlackPaint =new Paint();
		halfBlackPaint.setAntiAlias(true);
		halfBlackPaint.setColor(Color.BLACK);
		halfBlackPaint.setAlpha(150);

		path =new Path();
		path2 =new Path();
		textPaint =new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
		textPaint.setSubpixelText(true);
		// The default text font; setTextFont case 0 and its default load the same asset.
		Typeface font = Typeface.createFromAsset(getContext().getAssets(), "cabin.otf");
		textPaint.setTypeface(font);

		textRectPaint =new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		textRectPaint.setAntiAlias(true);
		textRectPaint.setStyle(Style.STROKE);
		textRectPaint.setStrokeWidth(10);
		textRectPaint.setColor(Color.GREEN);
		textDrawPoint =new PointF();
		// The four handle images are decoded once here and recycled only in clearAllBmp.
		markAddImageLU = BitmapFactory.decodeResource(this.getResources(), R.drawable.trim_lu);
		markAddImageLD = BitmapFactory.decodeResource(this.getResources(), R.drawable.trim_ld);
		markAddImageRU = BitmapFactory.decodeResource(this.getResources(), R.drawable.trim_ru);
		markAddImageRD = BitmapFactory.decodeResource(this.getResources(), R.drawable.trim_rd);
		markRect =new RectF();

		activity = (PlateEditActivity) c;
	}
	
	
	//
	//描画処理
	//
	@Override
	protected void onDraw(Canvas canvas) {
		// Each mode paints white, then the stretched base, then that mode's layers, then the plate
		// frame last so the dimming and outline sit on top. Image-edit mode skips the base and
		// frame and shows only the overlay on the tiled backdrop.
		super.onDraw(canvas);
		switch (drawMode) {
		case MODE_NORMAL:
			canvas.drawColor(Color.WHITE);
			if(baseBmp!=null&&viewRect!=null){
				canvas.drawBitmap(baseBmp, null, viewRect, bmpPaint);
			}
			// 枠線、背景シャドウ描く
			drawFrame(canvas,true);
			break;
		// Needs setAddBmp to have run, since the corner points and addBmpRect are used here
		// without a null check; whiteLinePaint also needs setFrame.
		case MODE_ADD_IMAGE:
			canvas.drawColor(Color.WHITE);
			if(baseBmp!=null&&viewRect!=null){
				canvas.drawBitmap(baseBmp, null, viewRect, bmpPaint);
			}
			if(addBmp!=null&&addBmpRect!=null){
				canvas.drawBitmap(addBmp, null, addBmpRect, bmpPaint);
			}
			canvas.drawRect(addBmpRect, whiteLinePaint);
			// 枠線、背景シャドウ描く
			drawFrame(canvas,true);
			// 四隅のマーク
			markRect.set(addBmp_LU.x-markRadius, addBmp_LU.y-markRadius, addBmp_LU.x+markRadius, addBmp_LU.y+markRadius);
			canvas.drawBitmap(markAddImageLU, null, markRect, bmpPaint);
			markRect.set(addBmp_LD.x-markRadius, addBmp_LD.y-markRadius, addBmp_LD.x+markRadius, addBmp_LD.y+markRadius);
			canvas.drawBitmap(markAddImageLD, null, markRect, bmpPaint);
			markRect.set(addBmp_RU.x-markRadius, addBmp_RU.y-markRadius, addBmp_RU.x+markRadius, addBmp_RU.y+markRadius);
			canvas.drawBitmap(markAddImageRU, null, markRect, bmpPaint);
			markRect.set(addBmp_RD.x-markRadius, addBmp_RD.y-markRadius, addBmp_RD.x+markRadius, addBmp_RD.y+markRadius);
			canvas.drawBitmap(markAddImageRD, null, markRect, bmpPaint);
			break;

		case MODE_FREE_PEN:
			canvas.drawColor(Color.WHITE);
			if(baseBmp!=null&&viewRect!=null){
				canvas.drawBitmap(baseBmp, null, viewRect, bmpPaint);
			}
			// Finished strokes are drawn first, then the live stroke, so the current stroke
			// appears on top while the finger moves.
			for (int i=0;i<draw_List.size();i++) {
				canvas.drawPath(draw_List.get(i), free_Pemt);
			}
			if(myPath!=null){
				canvas.drawPath(myPath, free_Pemt);
			}
			// 枠線、背景シャドウ描く
			drawFrame(canvas,true);
			break;
		case MODE_FREE_PEN_SUPOITO:
			canvas.drawColor(Color.WHITE);

			if(baseBmp!=null&&viewRect!=null){
				canvas.drawBitmap(baseBmp, null, viewRect, bmpPaint);
			}

			// 描画したものを描画する
			for (int i=0;i<draw_List.size();i++) {
				canvas.drawPath(draw_List.get(i), free_Pemt);
			}
			if(myPath!=null){
				canvas.drawPath(myPath, free_Pemt);
			}

			// 枠線、背景シャドウ描く
			drawFrame(canvas,true);

			// Integer division of the view height: a 1600-pixel-tall view gives a 32-pixel marker
			// radius.
			float supoitoCYC = getHeight()/50;
			// 色の場所を指示する線
			// 外側
			canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, supoitoCYC, blackBlurPaint01);
			canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, supoitoCYC, blackBlurPaint02);
			canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, supoitoCYC, blackBlurPaint03);
			// 内側
			canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, supoitoCYC, whiteLinePaint);
			//スポイト用ガイド
			//パスを変える
			supoitoGuidePath.reset();
			// The guide runs from the bottom-right corner, where the sample circle sits, to the
			// level of the marker halfway across, then horizontally to the marker's right edge.
			supoitoGuidePath.moveTo(getWidth(), getHeight());
			supoitoGuidePath.lineTo((getWidth()+supoitoPoint.x)/2, supoitoPoint.y);
			supoitoGuidePath.lineTo(supoitoPoint.x+supoitoCYC, supoitoPoint.y);
			canvas.drawPath(supoitoGuidePath, blackBlurPaint01);
			canvas.drawPath(supoitoGuidePath, blackBlurPaint02);
			canvas.drawPath(supoitoGuidePath, blackBlurPaint03);
			canvas.drawPath(supoitoGuidePath, whiteLinePaint);
			//　見本色を表示
			// まず、塗る場所の準備
			supoitedColorPaint.setColor(spoitedColor);
			// The sample circle is centred on the view corner, so only its upper-left quarter is
			// visible.
			float supoitoSampleCYC= (getHeight()-subContainerHeight)/5;
			// 外側
			canvas.drawCircle(getWidth(), getHeight(), supoitoSampleCYC, blackBlurPaint01);
			canvas.drawCircle(getWidth(), getHeight(), supoitoSampleCYC, blackBlurPaint02);
			canvas.drawCircle(getWidth(), getHeight(), supoitoSampleCYC, blackBlurPaint03);
			// 中
			canvas.drawCircle(getWidth(), getHeight(), supoitoSampleCYC, supoitedColorPaint);
			// 内側
			canvas.drawCircle(getWidth(), getHeight(), supoitoSampleCYC, whiteLinePaint);


			break;

		case MODE_ADD_TEXT_SUPOITO:
			// 背景白く塗っとく

			canvas.drawColor(Color.WHITE);

			if(baseBmp!=null&&viewRect!=null){
				canvas.drawBitmap(baseBmp, null, viewRect, bmpPaint);
			}
			if(textFlg){
				// Text is drawn in the colour under the picker, so the text preview updates live
				// while picking.
				textPaint.setColor(spoitedColor);
				// テキストの囲い線
				canvas.drawRect(textRect, textRectPaint);
				// 文字描画
				canvas.drawText(addText, textDrawPoint.x, textDrawPoint.y, textPaint);
			}
			// 枠線、背景シャドウ描く
			drawFrame(canvas,true);
			
			
			
			//画面端切れるから、サブメニューの分移動

			float supoitoCYC2 = getHeight()/50;
			// 色の場所を指示する線
			// 外側
			canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, supoitoCYC2, blackBlurPaint01);
			canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, supoitoCYC2, blackBlurPaint02);
			canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, supoitoCYC2, blackBlurPaint03);
			// 内側
			canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, supoitoCYC2, whiteLinePaint);
			//スポイト用ガイド
			//パスを変える
			supoitoGuidePath.reset();
			supoitoGuidePath.moveTo(getWidth(), getHeight());
			supoitoGuidePath.lineTo((getWidth()+supoitoPoint.x)/2, supoitoPoint.y);
			supoitoGuidePath.lineTo(supoitoPoint.x+supoitoCYC2, supoitoPoint.y);
			canvas.drawPath(supoitoGuidePath, blackBlurPaint01);
			canvas.drawPath(supoitoGuidePath, blackBlurPaint02);
			canvas.drawPath(supoitoGuidePath, blackBlurPaint03);
			canvas.drawPath(supoitoGuidePath, whiteLinePaint);
			//　見本色を表示
			// まず、塗る場所の準備
			supoitedColorPaint.setColor(spoitedColor);
			float supoitoSampleCYC2= (getHeight()-subContainerHeight)/5;
			// 外側
			canvas.drawCircle(getWidth(), getHeight()-subContainerHeight, supoitoSampleCYC2, blackBlurPaint01);
			canvas.drawCircle(getWidth(), getHeight()-subContainerHeight, supoitoSampleCYC2, blackBlurPaint02);
			canvas.drawCircle(getWidth(), getHeight()-subContainerHeight, supoitoSampleCYC2, blackBlurPaint03);
			// 中
			canvas.drawCircle(getWidth(), getHeight()-subContainerHeight, supoitoSampleCYC2, supoitedColorPaint);
			// 内側
			canvas.drawCircle(getWidth(), getHeight()-subContainerHeight, supoitoSampleCYC2, whiteLinePaint);
			
			
			break;
			
		case MODE_ADD_TEXT:
			// 背景白く塗っとく
			canvas.drawColor(Color.WHITE);

			if(baseBmp!=null&&viewRect!=null){
				canvas.drawBitmap(baseBmp, null, viewRect, bmpPaint);
			}
			if(textFlg){
				// The wide translucent white frame stroke goes under the green box, outlining it
				// so it shows on dark backgrounds.
				canvas.drawRect(textRect, framePaint02);
				// テキストの囲い線
				canvas.drawRect(textRect, textRectPaint);
				// 文字描画
				canvas.drawText(addText, textDrawPoint.x, textDrawPoint.y, textPaint);
			}
			// 枠線、背景シャドウ描く
			drawFrame(canvas,true);
			
			break;
			
		// エリア塗りモード
		case MODE_FILL:
			canvas.drawColor(Color.WHITE);
			if(baseBmp!=null&&viewRect!=null){
				canvas.drawBitmap(baseBmp, null, viewRect, bmpPaint);
			}
			// 枠線、背景シャドウ描く
			drawFrame(canvas,true);
			break;
			
		// 画像編集――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――――
		case MODE_EDIT_IMAGE:

			// The tile shader fills the whole canvas, so transparent parts of the overlay show the
			// pattern.
			canvas.drawPaint(backPaint);
			switch (editMode) {
			case MODE_EDIT_NORMAL:
				if(addBmp!=null&&zoomAddBmpRect!=null){
					canvas.drawBitmap(addBmp, null, zoomAddBmpRect, bmpPaint);
				}
				break;
			case MODE_EDIT_CROP:

				if(addBmp!=null&&zoomAddBmpRect!=null){
					canvas.drawBitmap(addBmp, null, zoomAddBmpRect, bmpPaint);
				}

				if(cropRect!=null){
					//頭の暗くしてくやつ
					//切り取り枠
					canvas.drawPath(path2, halfBlackPaint);
					canvas.drawRect(cropRect, whiteLinePaint);

					//　指定部分描く
					markRect.set(cropMark_LU.x-markRadius, cropMark_LU.y-markRadius, cropMark_LU.x+markRadius, cropMark_LU.y+markRadius);
					canvas.drawBitmap(markAddImageLU, null, markRect, bmpPaint);
					markRect.set(cropMark_LD.x-markRadius, cropMark_LD.y-markRadius, cropMark_LD.x+markRadius, cropMark_LD.y+markRadius);
					canvas.drawBitmap(markAddImageLD, null, markRect, bmpPaint);
					markRect.set(cropMark_RU.x-markRadius, cropMark_RU.y-markRadius, cropMark_RU.x+markRadius, cropMark_RU.y+markRadius);
					canvas.drawBitmap(markAddImageRU, null, markRect, bmpPaint);
					markRect.set(cropMark_RD.x-markRadius, cropMark_RD.y-markRadius, cropMark_RD.x+markRadius, cropMark_RD.y+markRadius);
					canvas.drawBitmap(markAddImageRD, null, markRect, bmpPaint);
				}
				break;
			case MODE_EDIT_MIRROR:
				if(addBmp!=null&&zoomAddBmpRect!=null){
					canvas.drawBitmap(addBmp, null, zoomAddBmpRect, bmpPaint);
				}
				break;
			case MODE_EDIT_ROTATE:

				if(addBmp!=null&&zoomAddBmpRect!=null){
					// Rotation is applied around the image centre inside save/restore, so the
					// guide grid drawn after it stays upright.
					canvas.save();
					canvas.rotate(rotateAngle, zoomAddBmpRect.centerX(), zoomAddBmpRect.centerY());
					canvas.drawBitmap(addBmp, null, zoomAddBmpRect, bmpPaint);
					canvas.restore();
				}
				/////////rotate	
				canvas.drawLine(0, getHeight()/4, getWidth(), getHeight()/4, rotateGuidePaint);
				canvas.drawLine(0, getHeight()/4*2, getWidth(), getHeight()/4*2, rotateGuidePaint);
				canvas.drawLine(0, getHeight()/4*3, getWidth(), getHeight()/4*3, rotateGuidePaint);

				canvas.drawLine(getWidth()/4, 0, getWidth()/4, getHeight(), rotateGuidePaint);
				canvas.drawLine(getWidth()/4*2, 0, getWidth()/4*2, getHeight(), rotateGuidePaint);
				canvas.drawLine(getWidth()/4*3, 0, getWidth()/4*3, getHeight(), rotateGuidePaint);
				break;
			case MODE_EDIT_TRANSP:

				// The working transparent copy is shown instead of addBmp until setAddBmpAlpha
				// adopts it.
				if(alphaAddBmp!=null&&zoomAddBmpRect!=null){
					canvas.drawBitmap(alphaAddBmp, null, zoomAddBmpRect, bmpPaint);
				}
				break;
			}



			break;
		}
	}
	
	//
	//基本フレームを描く
	//
	public void drawFrame(Canvas canvas,boolean b){
		// b selects whether the outside of the plate is dimmed through path; the white stroke is
		// drawn before the blue one so the blue sits centred on the wider white halo.
		if(plateRect!=null){
			if(b){

				canvas.drawPath(path, halfBlackPaint);
			}
			canvas.drawRoundRect(plateRect, roundValue, roundValue, framePaint02);
			canvas.drawRoundRect(plateRect, roundValue, roundValue, framePaint01);
		}
	}
	

	//
	// プレートモードをセットする
	//
	public void setFrame(float ratio,boolean plateFlg) {
		// Reuses the stored view size and only changes the plate ratio. For a 1000x1600 view and
		// ratio 0.5 the plate spans x 100..900 and y 600..1000 with a 20-pixel corner radius.
		plateRatio=ratio;
		plateRect.left = viewWidth*0.1f;
		plateRect.right = viewWidth*0.9f;
		plateRect.top = (viewHeight - viewWidth*PLATE_RATIO*plateRatio)/2;
		plateRect.bottom = (viewHeight + PLATE_RATIO*viewWidth*plateRatio)/2;
		roundValue=(viewWidth/50);
		path.reset();
		// The outer rectangle is clockwise and the plate counter-clockwise; under the default
		// non-zero winding fill the plate becomes a hole, so filling path darkens only the
		// outside.
		path.addRect(new RectF(0, 0, viewWidth, viewHeight), Direction.CW);
		path.addRoundRect(plateRect, roundValue, roundValue, Direction.CCW);
		
		invalidate();
	}
	
	//
	// フレームをセットする
	//
	public void setFrame(float ratio, float beseWidth,float baseHeight) {
		// Must run before drawing or touch handling: it stores the view size, sizes the frame
		// strokes from the height, and creates whiteLinePaint. Stroke, handle and text sizes come
		// from getWidth(), so the view should already be laid out.
		plateRatio=ratio;
		viewWidth = beseWidth;
		viewHeight = baseHeight;
		markRadius = getWidth()/30;

		framePaint01.setStyle(Style.STROKE);
		framePaint01.setStrokeWidth(viewHeight/200);
		framePaint01.setColor(Color.rgb(41, 91, 169));
		framePaint01.setAntiAlias(true);
		framePaint02.setStyle(Style.STROKE);
		framePaint02.setStrokeWidth(viewHeight/100);
		framePaint02.setColor(Color.argb(200, 255, 255, 255));
		framePaint02.setAntiAlias(true);
		// (1-0.8)/2 and (1+0.8)/2 place the plate between 10% and 90% of the width, the same as
		// the other overload.
		plateRect.left=(1-PLATE_RATIO)/2*viewWidth;
		plateRect.right=(1+PLATE_RATIO)/2*viewWidth;
		plateRect.top=(viewHeight - viewWidth*PLATE_RATIO*plateRatio)/2;
		plateRect.bottom=(PLATE_RATIO*viewWidth*plateRatio + viewHeight)/2;
		roundValue=(viewWidth/50);
		viewRect=new RectF(0, 0, viewWidth, viewHeight);
		path.reset();
		path.addRect(new RectF(0, 0, viewWidth, viewHeight), Direction.CW);
		path.addRoundRect(plateRect, roundValue, roundValue, Direction.CCW);

		whiteLinePaint =new Paint();
		whiteLinePaint.setStyle(Style.STROKE);
		whiteLinePaint.setAntiAlias(true);
		whiteLinePaint.setColor(Color.WHITE);
		whiteLinePaint.setStrokeWidth(getWidth()/300);
		rotateGuidePaint.setStrokeWidth(getWidth()/300);

		// getWidth()/10 is integer division: a 1080-wide view gives a base text size of 108, which
		// any earlier text size factor is reset to.
		TEXTSIZE=getWidth()/10;
		textSize=TEXTSIZE;
		textPaint.setTextSize(textSize);

		invalidate();
	}

	//
	// フリーペイントから画像を取得
	//
	public Bitmap getBitmapFromCanvasForFreePenSpoito() {
		// 画像サイズは可変
		Bitmap resultBmp;

		// Renders the base image and finished pen strokes only, in RGB_565, capped at 1000 pixels
		// wide. For a 1500-wide view the scale is 2/3 and the bitmap is 1000 wide. Each path and
		// the stroke width are scaled by that ratio, drawn, and then scaled back, so the live
		// strokes shown on screen keep their view coordinates.
		float maxPic=1000;
		

			float scaleRatio=1;

			if(viewWidth>maxPic){
				resultBmp=Bitmap.createBitmap((int)(viewWidth*(maxPic/viewWidth)), (int)(viewHeight*(maxPic/viewWidth)),Config.RGB_565);
				scaleRatio=maxPic/viewWidth;
			}else{
				resultBmp=Bitmap.createBitmap((int)viewWidth, (int)viewHeight,Config.RGB_565);
			}

			RectF drawRect=new RectF(0, 0, viewWidth*scaleRatio, (viewHeight)*scaleRatio);

			Canvas resultCanvas = new Canvas(resultBmp);
			resultCanvas.drawColor(Color.WHITE);

			if(baseBmp!=null){
				resultCanvas.drawBitmap(baseBmp, null, drawRect, bmpPaint);
			}
			// 描画したものを描画する
			// フリーペイントの場合
			for (int i=0;i<draw_List.size();i++) {
				Path path=draw_List.get(i);
				Matrix matrix = new Matrix();
				matrix.setScale(scaleRatio, scaleRatio);
				path.transform(matrix);
				// 線の太さ変更
				free_Pemt.setStrokeWidth(free_Pemt.getStrokeWidth()*scaleRatio);
				resultCanvas.drawPath(path, free_Pemt);
				// 戻す
				free_Pemt.setStrokeWidth(free_Pemt.getStrokeWidth()/scaleRatio);
				matrix = new Matrix();
				matrix.setScale(1/scaleRatio, 1/scaleRatio);
				path.transform(matrix);
			}


		return resultBmp;
	}

	//--------------------------------------------------------------------
	// 画像を取得
	//--------------------------------------------------------------------
	public Bitmap getBitmapFromCanvas(int maxPic) {
		// Renders the plate content for the current drawMode into a new ARGB bitmap at most maxPic
		// wide, keeping the view's aspect ratio: a 1000x1600 view with maxPic 500 gives scaleRatio
		// 0.5 and a 500x800 bitmap. Overlay rectangles, pen paths, stroke width, text position and
		// text size are multiplied by the ratio for the draw and divided back afterwards. Modes
		// not listed here give plain white.
		Paint resizePaint = new Paint();
		resizePaint.setAntiAlias(true);
		resizePaint.setFilterBitmap(true);
		// 画像サイズは可変
		Bitmap resultBmp;

		float scaleRatio=1;

		if(viewWidth>maxPic){
			resultBmp=Bitmap.createBitmap((int)(viewWidth*(maxPic/viewWidth)), (int)(viewHeight*(maxPic/viewWidth)),Config.ARGB_8888);
			scaleRatio=maxPic/viewWidth;
		}else{
			resultBmp=Bitmap.createBitmap((int)viewWidth, (int)viewHeight,Config.ARGB_8888);
		}

		RectF drawRect=new RectF(0, 0, viewWidth*scaleRatio, viewHeight*scaleRatio);

		Canvas resultCanvas = new Canvas(resultBmp);
		resultCanvas.drawColor(Color.WHITE);
		switch (drawMode) {
		case MODE_NORMAL:
			if(baseBmp!=null){
				resultCanvas.drawBitmap(baseBmp, null, drawRect, resizePaint);
				
			}
			break;

		case MODE_FILL:
			// Fill mode paints the whole result with drawColor and ignores the base image.
			resultCanvas.drawColor(drawColor);
			break;

		case MODE_ADD_IMAGE:
			if(baseBmp!=null){
				resultCanvas.drawBitmap(baseBmp, null, drawRect, resizePaint);
			}
			if(addBmp!=null&&addBmpRect!=null){
				// 拡大縮小に対応
				addBmpRect.set(addBmpRect.left*scaleRatio, addBmpRect.top*scaleRatio, addBmpRect.right*scaleRatio, addBmpRect.bottom*scaleRatio);
				resultCanvas.drawBitmap(addBmp, null, addBmpRect, resizePaint);
				addBmpRect.set(addBmpRect.left/scaleRatio, addBmpRect.top/scaleRatio, addBmpRect.right/scaleRatio, addBmpRect.bottom/scaleRatio);
			}
			break;

		case MODE_FREE_PEN:
			if(baseBmp!=null){
				resultCanvas.drawBitmap(baseBmp, null, drawRect, resizePaint);
			}
			// 描画したものを描画する
			// フリーペイントの場合
			for (int i=0;i<draw_List.size();i++) {
				Path path=draw_List.get(i);
				Matrix matrix = new Matrix();
				matrix.setScale(scaleRatio, scaleRatio);
				path.transform(matrix);
				// 線の太さ変更
				free_Pemt.setStrokeWidth(free_Pemt.getStrokeWidth()*scaleRatio);
				resultCanvas.drawPath(path, free_Pemt);
				// 戻す
				matrix = new Matrix();
				matrix.setScale(1/scaleRatio, 1/scaleRatio);
				path.transform(matrix);
				free_Pemt.setStrokeWidth(free_Pemt.getStrokeWidth()/scaleRatio);
			}
			break;

		case MODE_ADD_TEXT:
			if(baseBmp!=null){
				resultCanvas.drawBitmap(baseBmp, null, drawRect, resizePaint);
			}
			if(textFlg){
				// 比率ぶん変える
				textDrawPoint.x=textDrawPoint.x*scaleRatio;
				textDrawPoint.y=textDrawPoint.y*scaleRatio;
				textPaint.setTextSize(textPaint.getTextSize()*scaleRatio);
				// 文字描画
				resultCanvas.drawText(addText, textDrawPoint.x, textDrawPoint.y, textPaint);
				// 戻す
				textDrawPoint.x=textDrawPoint.x/scaleRatio;
				textDrawPoint.y=textDrawPoint.y/scaleRatio;
				textPaint.setTextSize(textPaint.getTextSize()/scaleRatio);
			}
			break;
		}


		return resultBmp;
	}

	//--------------------------------------------------------------------
	// スポイト用に画像を取得
	//--------------------------------------------------------------------
	public Bitmap makeSmallCarBmpForSupoito () {
		//　制限値。
		float maxX=300;
		
		// 画像サイズは可変
		Bitmap resultBmp;
		// Always scales to exactly 300 pixels wide, enlarging if the view is narrower: a 1200x1600
		// view gives scale 0.25 and a 300x400 bitmap. The result feeds colour picking, so only the
		// layers each mode shows are drawn, and pen mode draws the base image only.
		float scaleRatio = maxX/viewWidth;
		resultBmp=Bitmap.createBitmap((int)(maxX), (int)(viewHeight*(scaleRatio)),Config.RGB_565);
		RectF drawRect=new RectF(0, 0, maxX, viewHeight*(scaleRatio));
		Canvas resultCanvas = new Canvas(resultBmp);
		resultCanvas.drawColor(Color.WHITE);
		switch (drawMode) {
		case MODE_FILL:
			resultCanvas.drawColor(drawColor);
			break;

		case MODE_ADD_IMAGE:
			if(baseBmp!=null){

				resultCanvas.drawBitmap(baseBmp, null, drawRect, bmpPaint);
			}
			if(addBmp!=null&&addBmpRect!=null){
				// 拡大縮小に対応
				addBmpRect.set(addBmpRect.left*scaleRatio, addBmpRect.top*scaleRatio, addBmpRect.right*scaleRatio, addBmpRect.bottom*scaleRatio);
				resultCanvas.drawBitmap(addBmp, null, addBmpRect, bmpPaint);
				addBmpRect.set(addBmpRect.left/scaleRatio, addBmpRect.top/scaleRatio, addBmpRect.right/scaleRatio, addBmpRect.bottom/scaleRatio);
			}
			break;
			
		case MODE_FREE_PEN:
			if(baseBmp!=null){
				resultCanvas.drawBitmap(baseBmp, null, drawRect, bmpPaint);
			}
			break;

		case MODE_ADD_TEXT:
			if(baseBmp!=null){
				resultCanvas.drawBitmap(baseBmp, null, drawRect, bmpPaint);
			}
			if(textFlg){
				// 比率ぶん変える
				textDrawPoint.x=textDrawPoint.x*scaleRatio;
				textDrawPoint.y=textDrawPoint.y*scaleRatio;
				textPaint.setTextSize(textPaint.getTextSize()*scaleRatio);
				// 文字描画
				resultCanvas.drawText(addText, textDrawPoint.x, textDrawPoint.y, textPaint);
				// 戻す
				textDrawPoint.x=textDrawPoint.x/scaleRatio;
				textDrawPoint.y=textDrawPoint.y/scaleRatio;
				textPaint.setTextSize(textPaint.getTextSize()/scaleRatio);
			}
			break;
		}


		return resultBmp;
	}

	//--------------------------------------------------------------------
	// スポイト用に画像を取得　FREEPEN用
	//--------------------------------------------------------------------
	public Bitmap makeSmallFreePenBmp () {
		//　制限値
		float resultXValue =300;
		
		// Renders base and pen strokes at up to 1000 wide and then resizes to 300 wide with the
		// view's aspect ratio, recycling the intermediate bitmap. For pen mode this gives the same
		// size as makeSmallCarBmpForSupoito but with the strokes included.
		float scaleRatio = resultXValue/viewWidth;

		Bitmap creBmp=null;
		Bitmap creBmp1=getBitmapFromCanvasForFreePenSpoito();
		creBmp = Bitmap.createScaledBitmap(creBmp1, (int)resultXValue, (int)(viewHeight*(scaleRatio)), true);
		creBmp1.recycle();

		return creBmp;
	}




	// ベースとなるビットマップを設定する
	public void setBaseBmp(Bitmap bitmap) {
		// The bitmap is stored by reference and drawn stretched to viewRect, so its aspect ratio
		// should match the view.
		baseBmp = bitmap;
		invalidate();
	}
	//
	// 編集モードをセット
	//
	public void setMode(int mode) {
		// drawMode is set before the switch, so everything here and the getBitmapFromCanvas call
		// below already see the new mode.
		drawMode = mode;
		switch (drawMode) {
		case MODE_ADD_IMAGE:
			break;
		case MODE_FILL:
			break;

		case MODE_FREE_PEN_FROM_SPOITO:
			// Returning from pen colour picking keeps free_Pemt and draw_List, so the chosen
			// colour and earlier strokes remain.
			drawMode=MODE_FREE_PEN;
			break;
		case MODE_FREE_PEN:
			free_Pemt=new Paint();
			free_Pemt.setAntiAlias(true);
			free_Pemt.setColor(Color.BLACK);
			free_Pemt.setStyle(Paint.Style.STROKE);
			// plateRect.width() is cast to int before the integer division by 200: an 800-pixel
			// plate gives a 4-pixel pen, and the activity is told the same value.
			free_Pemt.setStrokeWidth((int)(plateRect.width())/200);
			free_Pemt.setStrokeCap(Paint.Cap.ROUND);
			free_Pemt.setStrokeJoin(Paint.Join.ROUND);
			activity.setFreePenWidth((int)(plateRect.width())/200);
			// The snapshot is taken after drawMode becomes MODE_FREE_PEN, so it holds the base
			// image plus any strokes already in draw_List, at most 1000 wide.
			reseBasetBmp=getBitmapFromCanvas(1000);
			break;
		case MODE_ADD_TEXT:
			float textRectStrokeWidth = plateRect.width()/300;
			textRectPaint.setStrokeWidth(textRectStrokeWidth);

			break;

		case MODE_ADD_TEXT_SUPOITO:
		case MODE_FREE_PEN_SUPOITO:
			// 点を初期化
			supoitoPoint =new PointF();
			// Placing the point at twice the view size keeps the marker off screen until the first
			// touch; the blur paints and guide path are rebuilt on each entry to a picking mode.
			supoitoPoint.set(2*getWidth(), 2*getHeight());
			supoitoGuidePath=new Path();
			blackBlurPaint01=new Paint();
			blackBlurPaint01.setStyle(Style.STROKE);
			blackBlurPaint01.setAntiAlias(true);
			blackBlurPaint01.setColor(Color.BLACK);
			blackBlurPaint01.setAlpha(50);
			blackBlurPaint01.setStrokeWidth(getWidth()/75);
			
			blackBlurPaint02=new Paint();
			blackBlurPaint02.setStyle(Style.STROKE);
			blackBlurPaint02.setAntiAlias(true);
			blackBlurPaint02.setColor(Color.BLACK);
			blackBlurPaint02.setAlpha(50);
			blackBlurPaint02.setStrokeWidth(getWidth()/130);
			
			blackBlurPaint03=new Paint();
			blackBlurPaint03.setStyle(Style.STROKE);
			blackBlurPaint03.setAntiAlias(true);
			blackBlurPaint03.setColor(Color.BLACK);
			blackBlurPaint03.setAlpha(50);
			blackBlurPaint03.setStrokeWidth(getWidth()/200);

			subContainerHeight=getWidth()*70f/1280f;

			supoitedColorPaint=new Paint();
			// Picking starts from drawColor, which setColor and setTextColor update, and oldColor
			// keeps that starting colour.
			spoitedColor=drawColor;
			oldColor=spoitedColor;
			// 描画
			invalidate();
			break;
			
		case MODE_EDIT_IMAGE:
			zoomAddBmpRect=new RectF();

			// ズーム率を計算する
			zoomAddBmpRect=ImageUtil.returnOpticalRectForContainter(addBmp.getHeight(), addBmp.getWidth(),viewRect.height(),viewRect.width());
			invalidate();
			break;
		}
		invalidate();
	}
	
	// CantVas時の、背景色の設定
	public void setColor(int color) {
		// Only fill mode's renders use this colour, and colour picking starts from it; no repaint
		// is triggered here.
		drawColor=color;
	}
	
	//
	// 画像を設定する
	//
	public void setAddBmp(Bitmap add){
		// Fits the overlay into half the view along its longer side while keeping its aspect
		// ratio, centred in the view. An 800x400 bitmap in a 1000x1600 view gets limtW 500 and
		// limtH 250, giving the rectangle 250,675 to 750,925. Square and portrait bitmaps are
		// limited by half the view height instead.
		addBmp=add;
		
		// 半分に収める
		int recW = addBmp.getWidth();
		int recH = addBmp.getHeight();

		float limtW=0;

		float limtH=0;

		// リミットの中で、比率を変えずに、限界まで引き伸ばすように計算
			if(recW>recH){
				limtW = viewWidth*ADD_BMP_RATIO;
				limtH = recH*limtW/recW;
			}else{
				limtH = viewHeight*ADD_BMP_RATIO;
				limtW = recW*limtH/recH;
			}

			float lu_x = (viewWidth - limtW)/2;
			float lu_y = (viewHeight - limtH)/2;
			float rd_x = (viewWidth + limtW)/2;
			float rd_y = (viewHeight + limtH)/2;

			addBmp_LU=new PointF(lu_x,lu_y);
			addBmp_LD=new PointF(lu_x,rd_y);
			addBmp_RD=new PointF(rd_x,rd_y);
			addBmp_RU=new PointF(rd_x,lu_y);
			addBmpRect=new RectF(addBmp_LU.x, addBmp_LU.y, addBmp_RD.x, addBmp_RD.y);
			invalidate();
	}
	
	/**
	 * Repeats the placement from setAddBmp for the current addBmp, discarding any resizing or
	 * dragging, and replaces the corner point objects with new ones.
	 */
	public void reSetAddBmpRect(){
		// 半分に収める
		int recW = addBmp.getWidth();
		int recH = addBmp.getHeight();

		float limtW=0;

		float limtH=0;

		// リミットの中で、比率を変えずに、限界まで引き伸ばすように計算
			if(recW>recH){
				limtW = viewWidth*ADD_BMP_RATIO;
				limtH = recH*limtW/recW;
			}else{
				limtH = viewHeight*ADD_BMP_RATIO;
				limtW = recW*limtH/recH;
			}

			float lu_x = (viewWidth - limtW)/2;
			float lu_y = (viewHeight - limtH)/2;
			float rd_x = (viewWidth + limtW)/2;
			float rd_y = (viewHeight + limtH)/2;

			addBmp_LU=new PointF(lu_x,lu_y);
			addBmp_LD=new PointF(lu_x,rd_y);
			addBmp_RD=new PointF(rd_x,rd_y);
			addBmp_RU=new PointF(rd_x,lu_y);
			addBmpRect=new RectF(addBmp_LU.x, addBmp_LU.y, addBmp_RD.x, addBmp_RD.y);
			invalidate();
	}
	
	//
	// タッチ時処理
	//
	@Override
	public boolean onTouchEvent(MotionEvent event) {


		// Returns true in every case, so after ACTION_DOWN the view keeps getting the MOVE and UP
		// events of the same gesture.
		boolean result=true;
		float x=event.getX();
		float y=event.getY();
		switch (drawMode) {
		case MODE_ADD_IMAGE:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Handles are tested in the order LU, LD, RD, RU, then the body, so where handles
				// overlap on a small overlay the earlier one wins.
				if(ImageUtil.isTouched(addBmp_LU,x, y, markRadius)){
					selectedMark = 1;
					markdifX=addBmp_LU.x-x;
					markdifY=addBmp_LU.y-y;
				}else if(ImageUtil.isTouched(addBmp_LD,x, y, markRadius)){
					selectedMark = 3;
					markdifX=addBmp_LD.x-x;
					markdifY=addBmp_LD.y-y;
				}else if(ImageUtil.isTouched(addBmp_RD,x, y, markRadius)){
					selectedMark = 2;
					markdifX=addBmp_RD.x-x;
					markdifY=addBmp_RD.y-y;
				}else if(ImageUtil.isTouched(addBmp_RU,x, y, markRadius)){
					selectedMark = 4;
					markdifX=addBmp_RU.x-x;
					markdifY=addBmp_RU.y-y;
				}else if(ImageUtil.isTouched(addBmpRect,x,y)){
					selectedMark=9;
					markdifX=addBmpRect.left-x;
					markdifY=addBmpRect.top-y;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(selectedMark == 1 ){
					// After moving a corner, each coordinate is clamped so the overlay stays at
					// least markRadius*MIN_RECT_RATIO wide and tall; with markRadius 36 that
					// minimum is 108 pixels. The opposite corner does not move.
					addBmp_LU.set(x+markdifX, y+markdifY);
					if(addBmp_LU.x>addBmp_RD.x-markRadius*MIN_RECT_RATIO){
						addBmp_LU.x=addBmp_RD.x-markRadius*MIN_RECT_RATIO;
					}
					if(addBmp_LU.y>addBmp_RD.y-markRadius*MIN_RECT_RATIO){
						addBmp_LU.y=addBmp_RD.y-markRadius*MIN_RECT_RATIO;
					}

					addBmp_LD.x=addBmp_LU.x;
					addBmp_RU.y=addBmp_LU.y;
					refreshRect();
				}else if(selectedMark == 3){
					addBmp_LD.set(x+markdifX,y+markdifY);
					if(addBmp_LD.x>addBmp_RU.x-markRadius*MIN_RECT_RATIO){
						addBmp_LD.x=addBmp_RU.x-markRadius*MIN_RECT_RATIO;
					}
					if(addBmp_LD.y<addBmp_RU.y+markRadius*MIN_RECT_RATIO){
						addBmp_LD.y=addBmp_RU.y+markRadius*MIN_RECT_RATIO;
					}
					addBmp_LU.x=addBmp_LD.x;
					addBmp_RD.y=addBmp_LD.y;
					refreshRect();
				}else if(selectedMark == 2){
					addBmp_RD.set(x+markdifX,y+markdifY);
					if(addBmp_RD.x < addBmp_LU.x+markRadius*MIN_RECT_RATIO){
						addBmp_RD.x=addBmp_LU.x+markRadius*MIN_RECT_RATIO;
					}
					if(addBmp_RD.y < addBmp_LU.y+markRadius*MIN_RECT_RATIO){
						addBmp_RD.y=addBmp_LU.y+markRadius*MIN_RECT_RATIO;
					}
					addBmp_RU.x=addBmp_RD.x;
					addBmp_LD.y=addBmp_RD.y;
					refreshRect();
				}else if(selectedMark == 4){
					addBmp_RU.set(x+markdifX,y+markdifY);
					if(addBmp_RU.x < addBmp_LD.x+markRadius*MIN_RECT_RATIO){
						addBmp_RU.x=addBmp_LD.x+markRadius*MIN_RECT_RATIO;
					}
					if(addBmp_RU.y > addBmp_LD.y-markRadius*MIN_RECT_RATIO){
						addBmp_RU.y=addBmp_LD.y-markRadius*MIN_RECT_RATIO;
					}
					addBmp_RD.x=addBmp_RU.x;
					addBmp_LU.y=addBmp_RU.y;
					refreshRect();
				}else if(selectedMark == 9){
					// A body drag keeps the size and moves the rectangle so its top-left stays at
					// the grab offset, then all four corners are rebuilt from it.
					addBmpRect.set(x+markdifX, y+markdifY, x+markdifX+addBmpRect.width(), y+markdifY+addBmpRect.height());
					addBmp_LU.set(addBmpRect.left, addBmpRect.top);
					addBmp_LD.set(addBmpRect.left, addBmpRect.bottom);
					addBmp_RD.set(addBmpRect.right, addBmpRect.bottom);
					addBmp_RU.set(addBmpRect.right, addBmpRect.top);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				selectedMark=0;
				markdifX=0;
				markdifY=0;
				break;
			}
			break;
		case MODE_FREE_PEN_SUPOITO:
		case MODE_ADD_TEXT_SUPOITO:
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// とりま点移動
				supoitoPoint.set(event.getX(), event.getY());
				spoitedColor = supoito(supoitoPoint);
				// 再描画
				invalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				// とりま点移動
				supoitoPoint.set(event.getX(), event.getY());
				spoitedColor = supoito(supoitoPoint);
				// 再描画
				invalidate();
				break;
			}
			break;
		case MODE_ADD_TEXT:
			// とりま中身だけ動く
			switch(event.getAction()){
			case MotionEvent.ACTION_DOWN:
				// Only a touch inside the text box starts a drag, and both the box corner and the
				// baseline origin are moved by their own offsets so they stay aligned. textRect
				// must exist, which needs setText.
				if(ImageUtil.isTouched(textRect,x,y)){
					textRectDifX=textRect.left-x;
					textRectDifY=textRect.top-y;
					markdifX=textDrawPoint.x-x;
					markdifY=textDrawPoint.y-y;
					isTouchedTextRect=true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(isTouchedTextRect){
					textRect.set(x+textRectDifX, y+textRectDifY, x+textRectDifX+textRect.width(), y+textRectDifY+textRect.height());
					textDrawPoint.set(x+markdifX, y+markdifY);
					invalidate();
				}
				break;
			case MotionEvent.ACTION_UP:
				markdifX=0;
				markdifY=0;

				textRectDifX=0;
				textRectDifY=0;

				isTouchedTextRect=false;
				break;
			}

			break;

		case MODE_FREE_PEN:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				pos_x = event.getX();
				pos_y = event.getY();
				//パスを生成
				myPath=new Path();
				//最初の座標へ移動
				myPath.moveTo(pos_x, pos_y);
				//開始点をわずかにずらす
				myPath.lineTo(pos_x - 1, pos_y - 1);

				//再描画
				invalidate();
			}

			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				pos_x = event.getX();
				pos_y = event.getY();
				//現在座標までの線を記録
				myPath.lineTo(pos_x, pos_y);
				//再描画
				invalidate();
			}

			if (event.getAction() == MotionEvent.ACTION_UP) {
				//パスを確定
				myPath.lineTo(event.getX(), event.getY());
				// The finished path is kept by reference; myPath still points to it until the next
				// ACTION_DOWN replaces it.
				draw_List.add(myPath);
				//再描画
				invalidate();

			}

			break;
		case MODE_EDIT_IMAGE:		
			switch (editMode) {
			case MODE_EDIT_NORMAL:
				break;
			case MODE_EDIT_TRANSP:
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:

					// 座標を計算　分裂
					int imgHeight=addBmp.getHeight();
					int imgWidth=addBmp.getWidth();

					// 実寸ピクセル位置を計算
					int px = (int)ImageUtil.returnTruePointX(event.getX(), zoomAddBmpRect, addBmp);
					int py = (int)ImageUtil.returnTruePointY(event.getY(), zoomAddBmpRect, addBmp);

					if (px>3&&px<addBmp.getWidth()-3&&py>3&&py<addBmp.getHeight()-3&&doubleFlg) {
						doubleFlg=false;
						// ラベル番号取得
						int label = limg[px][py];
						for (int y2=0; y2<imgHeight; y2++) {
							for (int x2=0; x2<imgWidth; x2++) {
								if(y2<3) pixels[y2*imgWidth+x2]=Color.argb(0, 0, 0, 0);
								if(x2<3) pixels[y2*imgWidth+x2]=Color.argb(0, 0, 0, 0);
								if(y2>imgHeight-3) pixels[y2*imgWidth+x2]=Color.argb(0, 0, 0, 0);
								if(x2>imgWidth-3) pixels[y2*imgWidth+x2]=Color.argb(0, 0, 0, 0);
								if ( (1<=y2 && y2< imgHeight-2) && (1<=x2 && x2< imgWidth-2) &&(limg[x2][y2]==label)) {
									pixels[y2*imgWidth+x2]=Color.argb(0, 0, 0, 0);
								}
							}
						}
						alphaAddBmp.setPixels(pixels, 0, imgWidth, 0, 0, imgWidth, imgHeight);
						doubleFlg=true;
					}
				// 触ったら同じ色のところをタッチしたやつを透明にして終わり
				// ラベリングして、その後、タッチした場所のラベルのをやる
					break;

				}
				invalidate();	
				break;

			case MODE_EDIT_CROP:
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					// Same handle logic and minimum size as the overlay handles, except that the
					// crop body cannot be dragged.
					if(ImageUtil.isTouched(cropMark_LU,x, y, markRadius)){
						selectedMark = 1;
						markdifX=cropMark_LU.x-x;
						markdifY=cropMark_LU.y-y;
					}else if(ImageUtil.isTouched(cropMark_LD,x, y, markRadius)){
						selectedMark = 3;
						markdifX=cropMark_LD.x-x;
						markdifY=cropMark_LD.y-y;
					}else if(ImageUtil.isTouched(cropMark_RD,x, y, markRadius)){
						selectedMark = 2;
						markdifX=cropMark_RD.x-x;
						markdifY=cropMark_RD.y-y;
					}else if(ImageUtil.isTouched(cropMark_RU,x, y, markRadius)){
						selectedMark = 4;
						markdifX=cropMark_RU.x-x;
						markdifY=cropMark_RU.y-y;
					}
					break;
				case MotionEvent.ACTION_MOVE:
					if(selectedMark == 1 ){
						cropMark_LU.set(x+markdifX, y+markdifY);
						if(cropMark_LU.x>cropMark_RD.x-markRadius*MIN_RECT_RATIO){
							cropMark_LU.x=cropMark_RD.x-markRadius*MIN_RECT_RATIO;
						}
						if(cropMark_LU.y>cropMark_RD.y-markRadius*MIN_RECT_RATIO){
							cropMark_LU.y=cropMark_RD.y-markRadius*MIN_RECT_RATIO;
						}

						cropMark_LD.x=cropMark_LU.x;
						cropMark_RU.y=cropMark_LU.y;
					}else if(selectedMark == 3){
						cropMark_LD.set(x+markdifX,y+markdifY);
						if(cropMark_LD.x>cropMark_RU.x-markRadius*MIN_RECT_RATIO){
							cropMark_LD.x=cropMark_RU.x-markRadius*MIN_RECT_RATIO;
						}
						if(cropMark_LD.y<cropMark_RU.y+markRadius*MIN_RECT_RATIO){
							cropMark_LD.y=cropMark_RU.y+markRadius*MIN_RECT_RATIO;
						}
						cropMark_LU.x=cropMark_LD.x;
						cropMark_RD.y=cropMark_LD.y;
					}else if(selectedMark == 2){
						cropMark_RD.set(x+markdifX,y+markdifY);
						if(cropMark_RD.x < cropMark_LU.x+markRadius*MIN_RECT_RATIO){
							cropMark_RD.x=cropMark_LU.x+markRadius*MIN_RECT_RATIO;
						}
						if(cropMark_RD.y < cropMark_LU.y+markRadius*MIN_RECT_RATIO){
							cropMark_RD.y=cropMark_LU.y+markRadius*MIN_RECT_RATIO;
						}
						cropMark_RU.x=cropMark_RD.x;
						cropMark_LD.y=cropMark_RD.y;
					}else if(selectedMark == 4){
						cropMark_RU.set(x+markdifX,y+markdifY);
						if(cropMark_RU.x < cropMark_LD.x+markRadius*MIN_RECT_RATIO){
							cropMark_RU.x=cropMark_LD.x+markRadius*MIN_RECT_RATIO;
						}
						if(cropMark_RU.y > cropMark_LD.y-markRadius*MIN_RECT_RATIO){
							cropMark_RU.y=cropMark_LD.y-markRadius*MIN_RECT_RATIO;
						}
						cropMark_RD.x=cropMark_RU.x;
						cropMark_LU.y=cropMark_RU.y;
					}
					// 画像内におさめる
					if(cropMark_LU.x<zoomAddBmpRect.left) cropMark_LU.x=zoomAddBmpRect.left;
					if(cropMark_LU.x>zoomAddBmpRect.right) cropMark_LU.x=zoomAddBmpRect.right;
					if(cropMark_LU.y<zoomAddBmpRect.top) cropMark_LU.y=zoomAddBmpRect.top;
					if(cropMark_LU.y>zoomAddBmpRect.bottom) cropMark_LU.y=zoomAddBmpRect.bottom;

					if(cropMark_RD.x<zoomAddBmpRect.left) cropMark_RD.x=zoomAddBmpRect.left;
					if(cropMark_RD.x>zoomAddBmpRect.right) cropMark_RD.x=zoomAddBmpRect.right;
					if(cropMark_RD.y<zoomAddBmpRect.top) cropMark_RD.y=zoomAddBmpRect.top;
					if(cropMark_RD.y>zoomAddBmpRect.bottom) cropMark_RD.y=zoomAddBmpRect.bottom;

					if(cropMark_LD.x<zoomAddBmpRect.left) cropMark_LD.x=zoomAddBmpRect.left;
					if(cropMark_LD.x>zoomAddBmpRect.right) cropMark_LD.x=zoomAddBmpRect.right;
					if(cropMark_LD.y<zoomAddBmpRect.top) cropMark_LD.y=zoomAddBmpRect.top;
					if(cropMark_LD.y>zoomAddBmpRect.bottom) cropMark_LD.y=zoomAddBmpRect.bottom;

					if(cropMark_RU.x<zoomAddBmpRect.left) cropMark_RU.x=zoomAddBmpRect.left;
					if(cropMark_RU.x>zoomAddBmpRect.right) cropMark_RU.x=zoomAddBmpRect.right;
					if(cropMark_RU.y<zoomAddBmpRect.top) cropMark_RU.y=zoomAddBmpRect.top;
					if(cropMark_RU.y>zoomAddBmpRect.bottom) cropMark_RU.y=zoomAddBmpRect.bottom;
					refreshAddRect();

					// パス広げる
					path2.reset();
					path2.addRect(viewRect, Direction.CW);
					path2.addRect(cropRect, Direction.CCW);
					invalidate();
					break;
				case MotionEvent.ACTION_UP:
					selectedMark=0;
					markdifX=0;
					markdifY=0;
					break;
				}
				break;
			case MODE_EDIT_MIRROR:

				break;
			case MODE_EDIT_ROTATE:
				break;
			default:

				break;
			}
			break;

		}

		return result;
	}
	
	//
	// editMode切り替え用
	//
	public void setEditMode(int newMode){
		// Crop mode needs zoomAddBmpRect, so setMode(MODE_EDIT_IMAGE) must come first.
		editMode=newMode;
		switch (editMode) {
			case MODE_EDIT_CROP:

			// Handles start a fifth of the way in from each edge: for a zoomed image spanning x
			// 0..1000 the crop spans x 200..800, and the same holds vertically.
			cropMark_LU=new PointF((zoomAddBmpRect.left*4+zoomAddBmpRect.right)/5,(zoomAddBmpRect.top*4+zoomAddBmpRect.bottom)/5);
			cropMark_LD=new PointF((zoomAddBmpRect.left*4+zoomAddBmpRect.right)/5,(zoomAddBmpRect.top+zoomAddBmpRect.bottom*4)/5);
			cropMark_RD=new PointF((zoomAddBmpRect.left+zoomAddBmpRect.right*4)/5,(zoomAddBmpRect.top+zoomAddBmpRect.bottom*4)/5);
			cropMark_RU=new PointF((zoomAddBmpRect.left+zoomAddBmpRect.right*4)/5,(zoomAddBmpRect.top*4+zoomAddBmpRect.bottom)/5);
			cropRect=new RectF(cropMark_LU.x, cropMark_LU.y, cropMark_RD.x, cropMark_RD.y);

			path2.reset();
			path2.addRect(viewRect, Direction.CW);
			path2.addRect(cropRect, Direction.CCW);
			break;
		
		case MODE_EDIT_MIRROR:
			break;
		case MODE_EDIT_ROTATE:
			// Entering rotate mode shows the image unrotated again; rotateCanvas sets the angle
			// later.
			rotateAngle = 0.0f;
			break;
	
		}
		invalidate();
	}
	
	
	/**
	 * LU and RD are the source of truth: the other two corners and addBmpRect are derived from
	 * them.
	 */
	private void refreshRect(){
		addBmp_LD.x=addBmp_LU.x;
		addBmp_LD.y=addBmp_RD.y;
		addBmp_RU.x=addBmp_RD.x;
		addBmp_RU.y=addBmp_LU.y;
		addBmpRect.set(addBmp_LU.x, addBmp_LU.y, addBmp_RD.x, addBmp_RD.y);
		invalidate();
	}
	/**
	 * Same rule for the crop handles: LU and RD define cropRect, and LD and RU are derived from
	 * them.
	 */
	private void refreshAddRect(){
		cropMark_LD.x=cropMark_LU.x;
		cropMark_LD.y=cropMark_RD.y;
		cropMark_RU.x=cropMark_RD.x;
		cropMark_RU.y=cropMark_LU.y;
		cropRect.set(cropMark_LU.x, cropMark_LU.y, cropMark_RD.x, cropMark_RD.y);
		invalidate();
	}
	
	public int getDrawMode() {
		return drawMode;
	}
	
	public int getEditMode() {
		return editMode;
	}
	
	/**
	 * Crops addBmp to the crop rectangle mapped into bitmap pixels, then shrinks the on-plate
	 * overlay by the same fractions, so the kept part stays where it was on the plate. With a
	 * 1000-pixel-wide bitmap cropped to 200..800 and an overlay at x 100 with width 500, LU.x
	 * becomes 100+0.2*500=200 and RD.x becomes 100+0.8*500=500.
	 */
	public void cutAddBmp() {

		//外接四角
		RectF needsCutRect = ImageUtil.returnTrueRect(cropRect, zoomAddBmpRect, addBmp);

		float leftRatio = needsCutRect.left/addBmp.getWidth();
		float topRatio = needsCutRect.top/addBmp.getHeight();
		float rightRatio = needsCutRect.right/addBmp.getWidth();
		float bottomRatio = needsCutRect.bottom/addBmp.getHeight();

		// 画像を四角形におさまるように切り取り
		addBmp=Bitmap.createBitmap(addBmp, (int)needsCutRect.left, (int)needsCutRect.top, (int)needsCutRect.width(), (int)needsCutRect.height(), null,true);
	
		// ズーム率を再計算　
		zoomAddBmpRect=ImageUtil.returnOpticalRectForContainter(addBmp.getHeight(), addBmp.getWidth(),viewRect.height(),viewRect.width());

		// 切り取ったバージョンの比率に応じて、addBmpRectを設定しなおす
		
		addBmp_LU.x=addBmp_LU.x+leftRatio*addBmpRect.width();
		addBmp_LU.y=addBmp_LU.y+topRatio*addBmpRect.height();

		// LD.x and RU.y still hold the old left and top, and addBmpRect still has the old size,
		// because refreshRect has not run yet; that is why the offsets are taken from them.
		addBmp_RD.x=addBmp_LD.x+rightRatio*addBmpRect.width();
		addBmp_RD.y=addBmp_RU.y+bottomRatio*addBmpRect.height();

		refreshRect();

		invalidate();
	}
	
	public void rotateCanvas(float angle){
		// Only the preview angle changes here; rotateBmp bakes the rotation into the bitmap.
		rotateAngle = angle;
		invalidate();
	}
	
	public void rotateBmp(){
		int w;
		int h;
		// The offscreen bitmap gets the view's aspect ratio at the bitmap's pixel scale, so the
		// rotated image has room inside it. If the zoom fills the view height, for example 1600
		// high with an 800-pixel-high bitmap, h becomes 800 and w becomes 1000*(800/1600)=500 for
		// a 1000-wide view.
		if ( viewHeight == zoomAddBmpRect.height() ) {
			h = (int)(viewHeight*(addBmp.getHeight()/zoomAddBmpRect.height()));
			w = (int)(viewWidth * (h/viewHeight));
		}else{
			w = (int)(viewWidth*(addBmp.getWidth()/zoomAddBmpRect.width()));
			h = (int)(viewHeight * (w/viewWidth));
		}
		// Bitmapをoffscreenに作成
		Bitmap offscreen = Bitmap.createBitmap(w, h, Config.ARGB_8888);
		// Bitmapに乗っかるCanvasを作成
		Canvas canvas = new Canvas(offscreen);
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		RectF offscreenScaleRect = ImageUtil.returnOpticalRectForContainter(addBmp.getHeight(), addBmp.getWidth(), canvas.getHeight(), canvas.getWidth());	
		// The rotation is around the fitted image's centre; anything rotated outside the offscreen
		// bitmap is lost.
		canvas.rotate(rotateAngle, offscreenScaleRect.centerX(), offscreenScaleRect.centerY());
		// 回転して描画
		canvas.drawBitmap(addBmp, null, offscreenScaleRect, bmpPaint);
		addBmp.recycle();
		addBmp = offscreen;
		// ズーム率を再計算　
		zoomAddBmpRect=ImageUtil.returnOpticalRectForContainter(addBmp.getHeight(), addBmp.getWidth(),viewRect.height(),viewRect.width());

		// 仮に拡大
		float betweenHeight = addBmpRect.width()*viewHeight/viewWidth - addBmpRect.height();
		addBmp_LU.y-=betweenHeight/2;
		addBmp_RD.y+=betweenHeight/2;

		refreshRect();
		invalidate();
	}
	
	public void createMutableAlphaImage() {
		// Here imgHeight holds the bitmap width and imgWidth the height; the getPixels stride is
		// the width, so pixels is row-major as y*width+x, the same layout the transparency touch
		// code uses.
		int imgHeight=addBmp.getWidth();
		int imgWidth=addBmp.getHeight();
		alphaAddBmp=Bitmap.createBitmap(imgHeight, imgWidth, Config.ARGB_8888);
		pixels=new int[imgHeight*imgWidth];
		// いったんBitmapからpixels[]に色情報を配列に変換してコピー
		addBmp.getPixels(pixels, 0, imgHeight, 0, 0, imgHeight, imgWidth);
		for (int y=0; y<imgWidth;y++) {
			for (int x=0; x<imgHeight;x++) {
				// 変更したい色に１画累単位で変更
				pixels[y*imgHeight+x]=Color.argb(Color.alpha(pixels[y*imgHeight+x]), Color.red(pixels[y*imgHeight+x]), Color.green(pixels[y*imgHeight+x]), Color.blue(pixels[y*imgHeight+x]));
			}
		}
		// 色を変更したpixelsを格納
		alphaAddBmp.setPixels(pixels, 0, imgHeight, 0, 0, imgHeight, imgWidth);


		// 処理
		alphaAddBmp=colorSeparate(alphaAddBmp);
	}
	/**
	 * Labels 8-connected regions of similar colour with an explicit stack flood fill instead of
	 * recursion. A pixel joins a region when the sum of absolute RGB differences from the region's
	 * first pixel is at most 120. For example, a seed (200,100,50) accepts (150,140,60), since
	 * 50+40+10=100. Alpha is ignored.
	 */
	public Bitmap colorSeparate(Bitmap colorMap){
		// ラベリング作業
		// 8方向の差分（添字1〜8を使用）
		int dy[]={0,0,-1,-1,-1,0,1,1,1};
		int dx[]={0,1,1,0,-1,-1,-1,0,1};

		int ex,ey;
		//色成分
		int r,g,b;
		//ラベルテーブル数
		int maxlabelnum  = colorMap.getWidth() * colorMap.getHeight() + 1;
		int width = colorMap.getWidth();
		int height = colorMap.getHeight();
		limg = new int[width][height];
		// 参照方向
		int exc;
		int insp;//スタックポインタ
		// 現在調べている画素
		int cx,cy;
		// ラベル番号
		int No = 0;
		// ラベルごとの元色 R
		int[] cR = new int[maxlabelnum];
		// ラベルごとの元色 G
		int[] cG = new int[maxlabelnum];
		// ラベルごとの元色 B
		int[] cB = new int[maxlabelnum];
		// スタックｘ座標
		int[] stackEX = new int[maxlabelnum];
		// スタックｙ座標
		int[]	stackEY =new int[maxlabelnum];
		// その色の面積
		int[] area = new int[maxlabelnum];
		// ラベルを初期化
		for(ey = 0;ey < height;ey++){
			for(ex = 0;ex < width;ex++){
				limg[ex][ey] = 0;
			}
		}
		// 端の画素を除いた範囲を調べる
		width -= 2;
		height -= 2;
		// ループ処理開始
		for(ey = 1;ey < height;ey++){
			for(ex = 1;ex < width;ex++){
				// まだラベルのない画素
				if(limg[ex][ey] <= 0){
					//ラベル番号をたす
					No++;
					//ラベル番号記憶
					limg[ex][ey] = No;
					// 面積初期化
					area[No] = 1;
					// 画素記憶
					b = colorMap.getPixel(ex,ey);
					r=Color.red(b);
					g=Color.green(b);
					b=Color.blue(b);
					cR[No] =r;
					cG[No] =g;
					cB[No] =b;
					// 最初だけはここにピクセルが格納される
					stackEX[1] = ex;
					stackEY[1] = ey;
					insp = 1;
					//stackが空になるまで 
					while(insp > 0){
						//しらべたい画素
						cx=stackEX[insp];
						cy=stackEY[insp];
						//ポインタ減らす
						insp--;
						// 周り8方向を参照
						for(exc = 1;exc <=8;exc++){
							// Only neighbours inside the inner range that are still unlabelled are
							// tested.
							if((cx + dx[exc] >=1) &&(cx + dx[exc]<=width)&&(cy + dy[exc] >=1) &&(cy + dy[exc]<=height)
									&&(limg[cx + dx[exc]][cy + dy[exc]] == 0)){
								b = colorMap.getPixel((cx + dx[exc]),(cy + dy[exc]));
								r=Color.red(b);
								g=Color.green(b);
								b=Color.blue(b);
								// 元色とのかい離を計算
								int deltaA = Math.abs(cR[No]-r)+Math.abs(cG[No]-g)+Math.abs(cB[No]-b);
								//乖離度が一定以内なら
								if(deltaA<=120){
									// 同じラベル番号
									limg[cx + dx[exc]][cy + dy[exc]] = No;
									// 面積を１追加
									area[No]++;
									insp++;
									stackEX[insp] = cx + dx[exc];
									stackEY[insp] = cy + dy[exc];
								}
							}
						}
					}
				}
			}
		}

		return colorMap;
	}
	
	//
	//addBmp(alphaBmp)を採用する
	//
	public void setAddBmpAlpha(){
		// Adopts the transparent copy as the overlay by reference, so both fields point to the
		// same bitmap afterwards.
		addBmp=alphaAddBmp;
		invalidate();
	}
	
	//
	//addBmp(alphaBmp)のリセット
	//
	public void resetAddBmpAlpha(){
		// The assignment is replaced at once, because createMutableAlphaImage builds a new
		// alphaAddBmp from addBmp, discarding earlier transparency taps and relabelling regions.
		alphaAddBmp=addBmp;
		createMutableAlphaImage();
		invalidate();
	}
	
	//
	//選択レイヤの鏡像
	//
	public void mirrorBmp(boolean flg){

		// true flips left-right and false flips top-bottom; createBitmap with the -1 scale returns
		// a new flipped bitmap of the same size.
		if(flg){
			Matrix matrix = new Matrix();
			matrix.setScale(-1f, 1f); // 水平反転
			addBmp = Bitmap.createBitmap(addBmp, 0, 0, addBmp.getWidth(), addBmp.getHeight(), matrix, false);
		}else{
			Matrix matrix = new Matrix();
			matrix.setScale(1f, -1f); // 垂直反転
			addBmp = Bitmap.createBitmap(addBmp, 0, 0, addBmp.getWidth(), addBmp.getHeight(), matrix, false);
		
		}
		invalidate();
	}
	
	
	// 幅セットするメソッド
	public void setFreePaintWeight(float ratio){
		// The ratio multiplies the base width of plate width/200: an 800-pixel plate and ratio 2.5
		// give 10 pixels. The value is also sent to the activity. Needs free_Pemt, which
		// setMode(MODE_FREE_PEN) creates.
		activity.setFreePenWidth((plateRect.width()/200)*(ratio));
		free_Pemt.setStrokeWidth((plateRect.width()/200)*ratio);
	}
	
	// フリーパターンを塗る色をセットするメソッド
	public void setFreePaintColor(int colorvalue){
		// Changes the colour of every stroke, finished ones included, because all of them are
		// drawn with this one paint.
		free_Pemt.setColor(colorvalue);
	}
	
	/**
	 * Empties the live stroke and all finished ones; the base image is untouched.
	 */
	public void resetPath(){
		// リセット
		if(myPath!=null){
			myPath.reset();
		}
		if(draw_List!=null){
			draw_List.clear();
		}
		invalidate();
	}
	
	public void resetBaseBmp(){
		// Restores the snapshot taken on entering pen mode; when none was taken this sets baseBmp
		// to null and only the white background is drawn.
		baseBmp=reseBasetBmp;
		invalidate();
	}
	
	//
	// テキストセット
	//
	public void setText(String drawText){
		// Sizes the box to the measured text with the current paint. The first call centres it in
		// the view; later calls keep the current box centre. The baseline sits one descent above
		// the box bottom, and the box is then passed to ImageUtil.returnMarginedRectF with
		// plateRect.width()/100.
		addText=drawText;
		float textHeight = Math.abs(textPaint.ascent()) + textPaint.descent();
		float textWidth = textPaint.measureText(addText);
		if(textRect==null){
			textRect=new RectF();
			textRect.set((viewWidth - textWidth)/2, (viewHeight - textHeight)/2, (viewWidth + textWidth)/2, (viewHeight + textHeight)/2);
		}else{

			float itCanvasX = textRect.centerX();
			float itCanvasY = textRect.centerY();
			textRect.set((itCanvasX - textWidth/2), (itCanvasY - textHeight/2), (itCanvasX + textWidth/2), (itCanvasY + textHeight/2));
		}
		textDrawPoint.set(textRect.left, textRect.bottom-textPaint.descent());
		float limitratio = plateRect.width()/100;
		textRect=ImageUtil.returnMarginedRectF(textRect, limitratio);
	}
	
	//
	//テキスト・フレームを基本位置に戻す
	//
	public void resetTextRect(){
		// setTextSize(1) restores the base size, and the text is then re-measured and re-centred
		// in the view; the final setText call redoes the box and margin around that centre.
		setTextSize(1);
		float textHeight = Math.abs(textPaint.ascent()) + textPaint.descent();
		float textWidth = textPaint.measureText(addText);
		textRect.set((viewWidth - textWidth)/2, (viewHeight - textHeight)/2, (viewWidth + textWidth)/2, (viewHeight + textHeight)/2);
		textDrawPoint.set(textRect.left, textRect.bottom-textPaint.descent());
		setText(addText);
		invalidate();
	}
	
	//
	//文字のフォントサイズをセット
	//
	public void setTextSize(float size){
		// A factor on the base size: with TEXTSIZE 108, a factor of 1.5 gives 162. The box is
		// re-measured around its current centre.
		textSize = TEXTSIZE*size;
		textPaint.setTextSize(textSize);
		setText(addText);
		invalidate();
	}

	//
	//　テキスト表示モードのセット
	//
	public void setTextFlg(boolean add) {
		// Only visibility changes; the text box and position stay as they are.
		textFlg=add;
		invalidate();
	}
	
	//
	// 文字の色セット
	//
	public void setTextColor(int colorValue){
		// drawColor is updated too, so a later colour-picking mode starts from the text colour.
		drawColor=colorValue;
		textPaint.setColor(colorValue);
		invalidate();
	}
	
	//
	//文字のフォントセット
	//
	public void setTextFont(int num){
		Typeface tf;
		// Indices 0 to 5 pick bundled fonts and any other value falls back to the default font;
		// the box is re-measured because glyph widths change.
		switch (num) {
		case 0:
			tf = Typeface.createFromAsset(getContext().getAssets(), "cabin.otf");
			break;
		case 1:
			tf = Typeface.createFromAsset(getContext().getAssets(), "bungee.otf");
			break;
		case 2:
			tf = Typeface.createFromAsset(getContext().getAssets(), "amaranth.otf");
			break;
		case 3:
			tf = Typeface.createFromAsset(getContext().getAssets(), "courier.ttf");
			break;
		case 4:
			tf = Typeface.createFromAsset(getContext().getAssets(), "limelight.ttf");
			break;
		case 5:
			tf = Typeface.createFromAsset(getContext().getAssets(), "pacifico.ttf");
			break;

		default:
			tf = Typeface.createFromAsset(getContext().getAssets(), "cabin.otf");
			break;
		}

		textPaint.setTypeface(tf);
		setText(addText);
		invalidate();
	}


	//
	//　トゥルユーザープラテト作成
	//
	public Bitmap makeTruePlateImage () {
		// Renders the plate at most 500 wide and crops the plate rectangle from it using the real
		// width ratio siz: a 1000-wide view gives siz 0.5, so a plate at x 100 is cut from pixel
		// 50. The crop then goes through ImageUtil.makeMarginedRoundedBitmap.
		Bitmap creBmp=null;

		//制限有り
		Bitmap creBmp1=getBitmapFromCanvas(500);

		float siz =(float)creBmp1.getWidth()/viewWidth;

		// プレート部分を切り出す
		creBmp=Bitmap.createBitmap(creBmp1, (int)(plateRect.left*siz), (int)(plateRect.top*siz), (int)(plateRect.width()*siz), (int)(plateRect.height()*siz));

		// トリミング時に、画像が端いっぱいなものの角を丸くならし＋縁ほそく
		creBmp=ImageUtil.makeMarginedRoundedBitmap(creBmp);

		return creBmp;
	}

	//--------------------------------------------------------------------
	//　反射付きのプレート画像作成
	//--------------------------------------------------------------------
	public Bitmap makePlateImage() {
		// Builds a 500x500 preview on dark grey: the rounded plate is drawn 400 wide with its
		// bottom at y 325 and a 1-pixel-wide black outline, followed by a faded mirror image below
		// it.
		Bitmap creBmp=null;

		//制限有り
		Bitmap creBmp1=getBitmapFromCanvas(500);
		float siz =(float)creBmp1.getWidth()/viewWidth;

		// 元画像の一部を切り出す
		creBmp=Bitmap.createBitmap(creBmp1, (int)(plateRect.left*siz), (int)(plateRect.top*siz), (int)(plateRect.width()*siz), (int)(plateRect.height()*siz));

		// 角を丸くする
		creBmp=ImageUtil.returnRoundImage(creBmp, 10f);

		creBmp1 = Bitmap.createBitmap(500, 500, Config.ARGB_8888);
		Canvas cv = new Canvas(creBmp1);
		// グレーでいったん塗る
		cv.drawColor(Color.rgb(80, 80, 80));

		// Height keeps the plate's aspect ratio: a 400x200 crop gives 400*200/400=200, so the
		// plate spans y 125..325.
		RectF trueRect = new RectF(50,(int)(325f-400f/creBmp.getWidth()*creBmp.getHeight()),450,325);
		cv.drawBitmap(creBmp, null, trueRect, bmpPaint);

		Paint tmpPaint = new Paint();
		tmpPaint.setStyle(Style.STROKE);
		tmpPaint.setAntiAlias(true);
		tmpPaint.setStrokeWidth(trueRect.width()/300);
		tmpPaint.setColor(Color.BLACK);
		// Radius (width/0.8)/50 matches the on-screen ratio of corner radius to plate width, since
		// the plate is 0.8 of the view width and the radius is viewWidth/50.
		cv.drawRoundRect(trueRect, ((float)(trueRect.width()/0.8)/50f), (float)((trueRect.width()/0.8)/50f), tmpPaint);

		// 反射部分は上下反転して描く
		cv.scale(1, -1, 250, 250);
		
		trueRect.set(50,(int)(170f-400f/creBmp.getWidth()*creBmp.getHeight()),450,170);
		
		
		// bmpPaint is shared with on-screen drawing, so its alpha is restored right after the
		// faint reflection is drawn.
		bmpPaint.setAlpha(50);
		cv.drawBitmap(creBmp, null, trueRect, bmpPaint);
		bmpPaint.setAlpha(255);

		// In flipped coordinates the opaque end of the gradient lands farthest from the plate, so
		// the grey overlay hides the reflection more with distance.
		LinearGradient gradient = new LinearGradient(
				0, trueRect.top, 0, trueRect.bottom,
		Color.argb(255, 80, 80, 80), Color.argb(0, 80, 80, 80),
		Shader.TileMode.CLAMP); 
		tmpPaint.setStyle(Paint.Style.FILL);
		tmpPaint.setShader(gradient); 
		cv.drawRect(trueRect, tmpPaint);

		// A second flip about the same centre undoes the first, leaving the canvas transform as it
		// was.
		cv.scale(1, -1, 250, 250);

		return creBmp1;
	}

	//
	//スポイトの処理
	//
	private int supoito(PointF touchPoint){
		// When smallPlateBmp is null the result stays -1, which as an ARGB int is opaque white.
		// The touch point is mapped through viewRect to pixel coordinates of the small bitmap.
		int exColor=-1;

		float px=ImageUtil.returnTruePointX(touchPoint.x, viewRect, smallPlateBmp);
		float py=ImageUtil.returnTruePointY(touchPoint.y, viewRect, smallPlateBmp);
		if(smallPlateBmp!=null){
			exColor = smallPlateBmp.getPixel((int)px, (int)py);
		}
		return exColor;
	}

	public void setSmallPlateBmp(Bitmap smallPlateBmp) {
		this.smallPlateBmp = smallPlateBmp;
	}

	public int getSpoitedColor() {
		return spoitedColor;
	}
	
	public void setPlateRatio(float ratio) {
		plateRatio = ratio;	
	}
	
	public void clearAllBmp(){
		// Recycles every bitmap this view holds, handle images included, so the view must not be
		// drawn or exported afterwards.
		recycleBmpSafe(markAddImageLU);
		recycleBmpSafe(markAddImageLD);
		recycleBmpSafe(markAddImageRU);
		recycleBmpSafe(markAddImageRD);
		
		recycleBmpSafe(smallPlateBmp);
		recycleBmpSafe(baseBmp);
		recycleBmpSafe(addBmp);
		recycleBmpSafe(alphaAddBmp);
		
		recycleBmpSafe(reseBasetBmp);
	}
	
	private void recycleBmpSafe(Bitmap recBmp){
		// A null check before recycle, so fields that were never set can be passed in.
		if(recBmp!=null){
			recBmp.recycle();
		}
	}
}
