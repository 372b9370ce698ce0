/*
 * An Android View that hosts each interactive stage of editing a car photo so that its number
 * plate is replaced, filled with colour or mosaicked; both drawing and touch handling switch on
 * the drawMode field. In the crop stage the user drags a rectangle over the plate on the full
 * photo, and returnChangedBmp widens it and cuts that region out of mainCarBmp. zoomedCarBmp and
 * zoomedCarRect, set from outside, carry the zoomed image for the position stage, where four
 * independent corners are dragged and setTruePlatePosition maps them back onto the main canvas
 * through marginedRect. Preview, spoit and save then warp a plate image, a recoloured mask or a
 * mosaic onto that quadrilateral, while the edit stages crop, rotate and mirror mainCarBmp itself.
 * setState must run once after layout, and setMaskBmp must run before any colour path, because
 * they create the sizes, path and mask canvases the other methods read.
 */
package jp.pririrex.myplate;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

import org.opencv.core.Point;

public class MainView extends View {

    // ガイド用のマーカの半径
    float markRadius = 20;

    // マーカを選択したときにタッチした場所とマーカの位置のずれを保持する量
    float markdifX = 0;
    /**
     * Worked example: a handle at (100,100) grabbed at (110,95) stores markdifX -10 and markdifY
     * 5, so a later finger position of (150,140) puts the handle at (140,145) instead of snapping
     * its centre to the finger.
     */
    float markdifY = 0;

    /**
     * Region in view coordinates that returnChangedBmp cuts out of the photo; setTruePlatePosition
     * reads its left, top and width, so it stays null and that call throws until returnChangedBmp
     * has run.
     */
    private RectF marginedRect = null; //トリミングレクタングル

    /**
     * Pixel rect from ImageUtil.returnTrueRect for marginedRect, passed to Bitmap.createBitmap in
     * returnChangedBmp; nothing else in this class reads it.
     */
    private RectF trueCutRect = null; //元画像に対する正しいトリミング枠

    // ドラッグしているかどうかの状態を保持するモード
    //0=何もなし、1=左上マーク、2=右下マーク、3=左下マーク、4=右上マーク
    private int selectedMark = MyConst.NOT_SELECTED;

    /**
     * One of the MyConst.MODE_ values; onDraw and onTouchEvent each switch on it, so a mode with
     * no case in onDraw draws nothing beyond super.onDraw. Changed only through setDrawMode, which
     * also prepares mode-specific state.
     */
    private int drawMode;

    /**
     * Selects the overlay in the preview and save paths: GOUSEI_MODE_PLATE warps the scaled plate
     * image, GOUSEI_MODE_COLOR the recoloured mask, GOUSEI_MODE_MOSAIC draws mosaicBmp as an
     * axis-aligned rectangle; any other value leaves only the photo.
     */
    private int gouseiMode;
    /**
     * Colour painted into the mask in colour mode and when saving; supoitoOk copies the spoit
     * result into it, and setDrawMode uses it as the spoit's starting colour.
     */
    private int filColor = Color.WHITE;
    /**
     * Tint from ImageUtil.returnNaturalColor, laid over the plate at alpha 75 only while
     * naturalColorFlg is true.
     */
    private int naturalColor = Color.WHITE;
    private boolean naturalColorFlg = false;
    /**
     * The two mirror flags are toggled independently and read as a pair: both true means a flip on
     * both axes, the same as a 180-degree turn. setDrawMode clears both when mirror mode starts;
     * mirrorBmp leaves them set.
     */
    private boolean isMirrorVertical = false;
    private boolean isMirrorHorizontal = false;
    /**
     * Colour sampled by the spoit from smallCarBmp; it fills the plate mask and the swatch in
     * MODE_SUPOITO and becomes filColor only when supoitoOk is called.
     */
    private int spoitedColor;
    /**
     * Degrees applied around the centre of mainCarRect, both to the preview in onDraw and to the
     * bitmap in rotateBmp; setDrawMode resets it to 0 on entering rotate mode.
     */
    private float rotateAngle;
    /**
     * Last accepted spoit touch in view coordinates; only touches strictly inside mainCarRect
     * update it.
     */
    private PointF supoitoPoint = new PointF();
    private Path supoitoGuidePath = new Path();
    /**
     * Created in setDrawMode for MODE_SUPOITO, so onDraw in that mode relies on setDrawMode having
     * been called with that mode first; rotateGuidePaint is created the same way for rotate mode.
     */
    private Paint supoitedColorPaint;
    private Paint supoitoGuidePaint;
    private Paint rotateGuidePaint;
    /**
     * Source image for GOUSEI_MODE_PLATE; makeSmallPlateBmp and makeSmallPlateBmpForZoom
     * dereference it, so setPlateBmp must come before setGouseiMode selects plate mode and before
     * saving in that mode.
     */
    private Bitmap plateBmp; //すべてのbmpは個別のメソットで値を代入をする
    private Bitmap mainCarBmp;
    /**
     * Where mainCarBmp is drawn in view coordinates; every crop, clamp, spoit and save calculation
     * converts between this rect and the bitmap's pixels, and cutBmp and rotateBmp replace it.
     */
    private RectF mainCarRect;
    /**
     * Built by makeSmallCarBmpForSupoito when spoit mode starts; supoito samples from it rather
     * than from the full photo.
     */
    private Bitmap smallCarBmp; //縮小した車画像
    /**
     * Enlarged crop shown in the plate-position and zoomed preview modes; setPlateMarkPosition
     * scales detected pixel points by its size and zoomedCarRect.
     */
    private Bitmap zoomedCarBmp;
    private RectF zoomedCarRect;

    /**
     * Four corners of the crop rectangle in view coordinates. Touch handling keeps them an
     * axis-aligned rectangle: moving one corner also moves the shared coordinate of its two
     * neighbours, and LU and RD alone define cutRect.
     */
    private PointF cropMarkPoint_LU = new PointF();
    private PointF cropMarkPoint_RD = new PointF();
    private PointF cropMarkPoint_LD = new PointF();
    private PointF cropMarkPoint_RU = new PointF();

    /**
     * Four plate corners on the zoomed canvas. Unlike the crop corners they move independently, so
     * they can form any quadrilateral and the mesh warp follows that shape.
     */
    private PointF plateMark_LU = new PointF();
    private PointF plateMark_RU = new PointF();
    private PointF plateMark_RD = new PointF();
    private PointF plateMark_LD = new PointF();

    //載せ替え用の補正後ナンバー位置画像
    private Bitmap scaledPlateBmp;
    //ズームされたキャンバスに載せる
    private Bitmap scaledZoomedPlateBmp;
    //元画像上のナンバーの真の位置を保存するメンバ変数たち
    private PointF true_LU = new PointF();
    /**
     * The true_ corners are in main-canvas view coordinates, not bitmap pixels:
     * setTruePlatePosition derives them from plateMark_ and marginedRect, and returnBitmapForSave
     * scales them by bitmap width over mainCarRect width before drawing.
     */
    private PointF true_LD = new PointF();
    private PointF true_RD = new PointF();
    private PointF true_RU = new PointF();

    private Paint cropMarkPen = new Paint();
    private Paint textPen;
    private Paint rectPen;
    private Paint colorFilPaint;
    /**
     * Paint for the natural-colour layer; its alpha is set to 75 just before each use, so the
     * layer shows at about 29 percent opacity (75 of 255) over the plate.
     */
    private Paint naturalColorPaint;
    /**
     * Shared bitmap paint with filtering on, so scaled and mesh-warped bitmaps are smoothed.
     */
    private Paint bmpPen;

    /**
     * Pixelated copy of the plate area made by setMosaic; mosaicRect places it on the main canvas
     * and zoomMosaicRect on the zoomed one, both as axis-aligned bounds of the corner points.
     */
    private Bitmap mosaicBmp;
    private RectF mosaicRect;
    private RectF zoomMosaicRect;

    /**
     * Plate-shaped mask recoloured in place with SRC_ATOP before each colour draw, so its colour
     * is whichever was painted last: filColor, spoitedColor, or grey from
     * makeSmallCarBmpForSupoito. naturalColorBmp is a separate copy so the tint does not overwrite
     * the fill.
     */
    private Bitmap fillColorBmp;
    private Bitmap naturalColorBmp;
    /**
     * Only setMaskBmp assigns these canvases; every drawColor on them needs that call first, which
     * covers the colour, spoit, natural-colour and sample-bitmap paths.
     */
    private Canvas fillColorCanvas;
    private Canvas naturalColorCanvas;


    //トリムマークのビットマップ
    private Bitmap trimLUBmp;
    private Bitmap trimLDBmp;
    private Bitmap trimRUBmp;
    private Bitmap trimRDBmp;
    private Bitmap positionLUBmp;
    private Bitmap positionLDBmp;
    private Bitmap positionRUBmp;
    private Bitmap positionRDBmp;
    private RectF trimMarkRect;

    /**
     * Black at alpha 150 of 255, filled through path so everything outside the crop rectangle is
     * dimmed.
     */
    Paint halfBlackPaint;

    /**
     * whiteLinePaint is the thin visible line; the three black paints at alpha 50 are stroked
     * under it with decreasing widths set in setState, so the overlapping passes darken towards
     * the line and form a soft shadow.
     */
    Paint whiteLinePaint;
    Paint blackBlurPaint01;
    Paint blackBlurPaint02;
    Paint blackBlurPaint03;
    //トリミング枠
    private RectF cutRect;

    /**
     * Outline for the dimmed area: mainCarRect is added clockwise and the inner rectangle
     * counter-clockwise, which under the default winding fill leaves the inner rectangle as a
     * hole. Rebuilt whenever the crop or edit-cut rectangle changes, and shared by both.
     */
    private Path path;

    //画像編集タブ用のマーカー位置と四角
    private RectF editImageCutRect;

    /**
     * Corners of the edit-tab crop rectangle; handled like the cropMarkPoint_ corners but kept
     * separately, and cutBmp reads editImageCutRect built from them.
     */
    private PointF editImageCutLU;
    private PointF editImageCutLD;
    private PointF editImageCutRD;
    private PointF editImageCutRU;

    /**
     * Creates the paints that do not depend on view size and decodes the mask and handle images;
     * sizes that need getWidth wait for setState, and the mask canvases wait for setMaskBmp.
     */
    public MainView(Context context) {
        super(context);

        // トリミングガイドのラインを描くペン
        cropMarkPen.setStyle(Paint.Style.STROKE);
        cropMarkPen.setStrokeWidth(2);
        cropMarkPen.setColor(Color.CYAN);
        cropMarkPen.setAntiAlias(true);

        // 色をデバックのために表示する文字ペン
        textPen = new Paint();
        textPen.setColor(Color.CYAN);
        textPen.setTextSize(30);
        textPen.setStyle(Paint.Style.FILL);

        // 暫定 デバックのための四角
        rectPen = new Paint();
        rectPen.setStyle(Paint.Style.STROKE);
        rectPen.setStrokeWidth(3);
        rectPen.setColor(Color.BLUE);
        rectPen.setAntiAlias(true);

        // 塗りつぶし用ペン
        colorFilPaint = new Paint();
        colorFilPaint.setStyle(Paint.Style.FILL);
        colorFilPaint.setColor(Color.GRAY);
        colorFilPaint.setAntiAlias(true);

        naturalColorPaint = new Paint();
        naturalColorPaint.setFilterBitmap(true);
        naturalColorPaint.setStyle(Paint.Style.FILL);
        naturalColorPaint.setColor(Color.WHITE);
        naturalColorPaint.setAntiAlias(true);
        //フィルターをつける
        naturalColorPaint.setFilterBitmap(true);

        // ビットマップを描くペン
        bmpPen = new Paint();
        bmpPen.setFilterBitmap(true);
        // ビットマップの切り取りに用いるマスクのビットマップ
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Default mask from resources; naturalColorBmp is a mutable ARGB_8888 copy so the tint can
        // be painted into it without touching the fill mask.
        fillColorBmp = BitmapFactory.decodeResource(getResources(), R.drawable.number, options);
        naturalColorBmp = fillColorBmp.copy(Bitmap.Config.ARGB_8888, true);

        //トリムマークのbitmap
        trimLUBmp = BitmapFactory.decodeResource(getResources(), R.drawable.trim_lu);
        trimLDBmp = BitmapFactory.decodeResource(getResources(), R.drawable.trim_ld);
        trimRUBmp = BitmapFactory.decodeResource(getResources(), R.drawable.trim_ru);
        trimRDBmp = BitmapFactory.decodeResource(getResources(), R.drawable.trim_rd);

        positionLUBmp = BitmapFactory.decodeResource(getResources(), R.drawable.position_lu);
        positionLDBmp = BitmapFactory.decodeResource(getResources(), R.drawable.position_ld);
        positionRUBmp = BitmapFactory.decodeResource(getResources(), R.drawable.position_ru);
        positionRDBmp = BitmapFactory.decodeResource(getResources(), R.drawable.position_rd);

        //全てのOnDrawで使いまわすrect
        trimMarkRect = new RectF();

        // 今の所枠トリマーで用いられる半透明の黒を描くペン
        halfBlackPaint = new Paint();
        halfBlackPaint.setColor(Color.BLACK);
        halfBlackPaint.setAlpha(150);

        //ここから
        whiteLinePaint = new Paint();
        whiteLinePaint.setAntiAlias(true);
        whiteLinePaint.setColor(Color.WHITE);
        whiteLinePaint.setStyle(Paint.Style.STROKE);

        blackBlurPaint01 = new Paint();
        blackBlurPaint01.setStyle(Paint.Style.STROKE);
        blackBlurPaint01.setAntiAlias(true);
        blackBlurPaint01.setColor(Color.BLACK);
        blackBlurPaint01.setAlpha(50);

        blackBlurPaint02 = new Paint();
        blackBlurPaint02.setStyle(Paint.Style.STROKE);
        blackBlurPaint02.setAntiAlias(true);
        blackBlurPaint02.setColor(Color.BLACK);
        blackBlurPaint02.setAlpha(50);

        blackBlurPaint03 = new Paint();
        blackBlurPaint03.setStyle(Paint.Style.STROKE);
        blackBlurPaint03.setAntiAlias(true);
        blackBlurPaint03.setColor(Color.BLACK);
        blackBlurPaint03.setAlpha(50);
        //ここまで

        cutRect = new RectF();

        path = new Path();

        editImageCutRect = new RectF();

        editImageCutLU = new PointF();
        editImageCutLD = new PointF();
        editImageCutRD = new PointF();
        editImageCutRU = new PointF();

    }

    /**
     * Replaces the plate mask and gives both masks their drawing canvases. The caller's bitmap
     * becomes fillColorBmp itself, is recoloured in place by later draws and is recycled by
     * clearAllBmp; since a Canvas can only wrap a mutable bitmap, the argument must be mutable.
     */
    public void setMaskBmp(Bitmap parmaskBmp) {
        this.fillColorBmp = parmaskBmp;
        naturalColorBmp = this.fillColorBmp.copy(Bitmap.Config.ARGB_8888, true);
        fillColorCanvas = new Canvas(this.fillColorBmp);
        naturalColorCanvas = new Canvas(this.naturalColorBmp);
    }

    /**
     * Draws the layers of the current mode from stored state only; touch handlers and setters
     * change that state and call invalidate. Several modes create PointF objects and arrays on
     * each frame, which is what the DrawAllocation lint suppression covers.
     */
    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //車の大きな画像を背景として表示

        switch (drawMode) {
            case MyConst.MODE_CROP_PLATE:
                if (mainCarBmp != null) {

                    if (mainCarRect != null) {
                        // A null source rect draws the whole bitmap scaled into mainCarRect; the
                        // handle and line coordinates that follow are in the same view space.
                        canvas.drawBitmap(mainCarBmp, null, mainCarRect, null);

                        //トリマーモードの際はトリマーの枠を表示
                        canvas.drawPath(path, halfBlackPaint);
                        // Each handle image is fitted into a square of side 2 * markRadius centred
                        // on its corner, the same markRadius onTouchEvent passes to
                        // ImageUtil.isTouched for the hit test.
                        trimMarkRect.set(
                                cropMarkPoint_LU.x - markRadius,
                                cropMarkPoint_LU.y - markRadius,
                                cropMarkPoint_LU.x + markRadius,
                                cropMarkPoint_LU.y + markRadius);
                        canvas.drawBitmap(trimLUBmp, null, trimMarkRect, bmpPen);

                        trimMarkRect.set(
                                cropMarkPoint_LD.x - markRadius,
                                cropMarkPoint_LD.y - markRadius,
                                cropMarkPoint_LD.x + markRadius,
                                cropMarkPoint_LD.y + markRadius);
                        canvas.drawBitmap(trimLDBmp, null, trimMarkRect, bmpPen);

                        trimMarkRect.set(
                                cropMarkPoint_RU.x - markRadius,
                                cropMarkPoint_RU.y - markRadius,
                                cropMarkPoint_RU.x + markRadius,
                                cropMarkPoint_RU.y + markRadius);
                        canvas.drawBitmap(trimRUBmp, null, trimMarkRect, bmpPen);

                        trimMarkRect.set(
                                cropMarkPoint_RD.x - markRadius,
                                cropMarkPoint_RD.y - markRadius,
                                cropMarkPoint_RD.x + markRadius,
                                cropMarkPoint_RD.y + markRadius);
                        canvas.drawBitmap(trimRDBmp, null, trimMarkRect, bmpPen);

                        // The white outline is drawn from LU and RD only; touch handling keeps LD
                        // and RU on the same rectangle.
                        canvas.drawRect(cropMarkPoint_LU.x, cropMarkPoint_LU.y, cropMarkPoint_RD.x, cropMarkPoint_RD.y, whiteLinePaint);

                    }
                }
                break;

            case MyConst.MODE_SET_PLATE_POSITION:
                if (zoomedCarBmp != null) {
                    if (zoomedCarRect != null) {
                        // zoomした自動車の画像を表示
                        canvas.drawBitmap(zoomedCarBmp, null, zoomedCarRect, null);
                    }
                }

                // Position handles sit outside the plate: each 2 * markRadius square has the
                // marker point as its inner corner, so LU's image extends up-left, LD's down-left,
                // RD's down-right and RU's up-right, leaving the corner itself uncovered.
                // onTouchEvent hit-tests the centres of these squares.
                trimMarkRect.set(
                        plateMark_LU.x - markRadius * 2,
                        plateMark_LU.y - markRadius * 2,
                        plateMark_LU.x,
                        plateMark_LU.y);
                canvas.drawBitmap(positionLUBmp, null, trimMarkRect, bmpPen);

                trimMarkRect.set(
                        plateMark_LD.x - markRadius * 2,
                        plateMark_LD.y,
                        plateMark_LD.x,
                        plateMark_LD.y + markRadius * 2);
                canvas.drawBitmap(positionLDBmp, null, trimMarkRect, bmpPen);

                trimMarkRect.set(
                        plateMark_RD.x,
                        plateMark_RD.y,
                        plateMark_RD.x + markRadius * 2,
                        plateMark_RD.y + markRadius * 2);
                canvas.drawBitmap(positionRDBmp, null, trimMarkRect, bmpPen);

                trimMarkRect.set(
                        plateMark_RU.x,
                        plateMark_RU.y - markRadius * 2,
                        plateMark_RU.x + markRadius * 2,
                        plateMark_RU.y);
                canvas.drawBitmap(positionRUBmp, null, trimMarkRect, bmpPen);

                //補正モードにて、キャンバス上に枠を描く
                canvas.drawLine(plateMark_LU.x, plateMark_LU.y, plateMark_LD.x, plateMark_LD.y, blackBlurPaint01);
                // Each edge is stroked four times, widest black first and white last, so later
                // passes sit on top. Sides join LU, LD, RD, RU in that order, so whatever
                // arrangement the corners are dragged into is outlined as is, even a self-crossing
                // one.
                canvas.drawLine(plateMark_LD.x, plateMark_LD.y, plateMark_RD.x, plateMark_RD.y, blackBlurPaint01);
                canvas.drawLine(plateMark_RD.x, plateMark_RD.y, plateMark_RU.x, plateMark_RU.y, blackBlurPaint01);
                canvas.drawLine(plateMark_RU.x, plateMark_RU.y, plateMark_LU.x, plateMark_LU.y, blackBlurPaint01);
                canvas.drawLine(plateMark_LU.x, plateMark_LU.y, plateMark_LD.x, plateMark_LD.y, blackBlurPaint02);
                canvas.drawLine(plateMark_LD.x, plateMark_LD.y, plateMark_RD.x, plateMark_RD.y, blackBlurPaint02);
                canvas.drawLine(plateMark_RD.x, plateMark_RD.y, plateMark_RU.x, plateMark_RU.y, blackBlurPaint02);
                canvas.drawLine(plateMark_RU.x, plateMark_RU.y, plateMark_LU.x, plateMark_LU.y, blackBlurPaint02);
                canvas.drawLine(plateMark_LU.x, plateMark_LU.y, plateMark_LD.x, plateMark_LD.y, blackBlurPaint03);
                canvas.drawLine(plateMark_LD.x, plateMark_LD.y, plateMark_RD.x, plateMark_RD.y, blackBlurPaint03);
                canvas.drawLine(plateMark_RD.x, plateMark_RD.y, plateMark_RU.x, plateMark_RU.y, blackBlurPaint03);
                canvas.drawLine(plateMark_RU.x, plateMark_RU.y, plateMark_LU.x, plateMark_LU.y, blackBlurPaint03);
                canvas.drawLine(plateMark_LU.x, plateMark_LU.y, plateMark_LD.x, plateMark_LD.y, whiteLinePaint);
                canvas.drawLine(plateMark_LD.x, plateMark_LD.y, plateMark_RD.x, plateMark_RD.y, whiteLinePaint);
                canvas.drawLine(plateMark_RD.x, plateMark_RD.y, plateMark_RU.x, plateMark_RU.y, whiteLinePaint);
                canvas.drawLine(plateMark_RU.x, plateMark_RU.y, plateMark_LU.x, plateMark_LU.y, whiteLinePaint);
                break;

            // Previews the overlay on the full photo using the true_ corners, so
            // setTruePlatePosition must have run; the zoomed preview uses plateMark_ on the zoomed
            // image instead.
            case MyConst.MODE_PREVIEW:

                //ナンバー位置を10ピクセル膨らませる
                PointF offsettedLD = ImageUtil.returnOffsettedVertex(true_LD, true_LU, true_RU, 10);
                // Each call passes a corner followed by the next two corners of the cycle LD, LU,
                // RU, RD, so every corner is offset relative to its own neighbours; the same
                // pattern is repeated in every overlay path.
                PointF offsettedRD = ImageUtil.returnOffsettedVertex(true_RD, true_LD, true_LU, 10);
                PointF offsettedRU = ImageUtil.returnOffsettedVertex(true_RU, true_RD, true_LD, 10);
                PointF offsettedLU = ImageUtil.returnOffsettedVertex(true_LU, true_RU, true_RD, 10);

                // Holds mesh vertex coordinates: drawBitmapMesh with a 4 by 4 mesh reads
                // (4+1)*(4+1) = 25 points, 50 floats, from ImageUtil.getFloat, which is given the
                // corners in the order LD, RD, RU, LU.
                float[] fillColor;

                if (mainCarBmp != null) {
                    if (mainCarRect != null) {
                        //背景として車の画像を表示
                        canvas.drawBitmap(mainCarBmp, null, mainCarRect, null);

                        switch (gouseiMode) {

                            case MyConst.GOUSEI_MODE_PLATE:   //ナンバーを表示

                                fillColor =
                                        ImageUtil.getFloat(
                                                offsettedLD,
                                                offsettedRD,
                                                offsettedRU,
                                                offsettedLU);
                                // scaledPlateBmp stays null until setGouseiMode has selected plate
                                // mode, so the plate layer is skipped before that.
                                if (scaledPlateBmp != null)
                                    canvas.drawBitmapMesh(scaledPlateBmp, 4, 4, fillColor, 0, null, 0, bmpPen);
                                if (naturalColorFlg) {
                                    // SRC_ATOP repaints only pixels that already have alpha, so
                                    // the mask keeps its plate shape and only its colour changes;
                                    // it is repainted on each frame because naturalColor can
                                    // change between draws.
                                    naturalColorCanvas.drawColor(naturalColor, PorterDuff.Mode.SRC_ATOP); //Flg
                                    naturalColorPaint.setAlpha(75);
                                    canvas.drawBitmapMesh(naturalColorBmp, 4, 4, fillColor, 0, null, 0, naturalColorPaint);
                                }
                                break;

                            case MyConst.GOUSEI_MODE_COLOR: //ナンバーを塗りつぶし
                                //塗りつぶし
                                fillColorCanvas.drawColor(filColor, PorterDuff.Mode.SRC_ATOP);
                                // The mask is recoloured on every frame, not when filColor
                                // changes, because the same bitmap is also painted grey by
                                // makeSmallCarBmpForSupoito and with spoitedColor in spoit mode.
                                fillColor =
                                        ImageUtil.getFloat(
                                                offsettedLD,
                                                offsettedRD,
                                                offsettedRU,
                                                offsettedLU);
                                canvas.drawBitmapMesh(fillColorBmp, 4, 4, fillColor, 0, null, 0, bmpPen);

                                //ナチュラルカラーの透明度と合成
                                if (naturalColorFlg) {
                                    naturalColorCanvas.drawColor(naturalColor, PorterDuff.Mode.SRC_ATOP); //Flg
                                    naturalColorPaint.setAlpha(75);
                                    canvas.drawBitmapMesh(naturalColorBmp, 4, 4, fillColor, 0, null, 0, naturalColorPaint);
                                }
                                break;

                            case MyConst.GOUSEI_MODE_MOSAIC:   //ナンバーをモザイク
                                // The mosaic is drawn as the axis-aligned bounds of the plate, not
                                // warped to the quadrilateral; mosaicRect and mosaicBmp both come
                                // from setMosaic.
                                if (mosaicRect != null) {
                                    if (mosaicBmp != null) {
                                        canvas.drawBitmap(mosaicBmp, null, mosaicRect, bmpPen);
                                    }
                                }
                                break;

                            default:
                                break;
                        }
                    }
                }
                break;
            // Same overlays as MODE_PREVIEW but on the zoomed image, with the plateMark_ corners
            // and scaledZoomedPlateBmp. Here the overlay switch sits outside the photo null
            // checks, so overlays are drawn even when the zoomed photo is missing.
            case MyConst.MODE_PREVIEW_ZOOM:
                //ナンバー位置を10ピクセル膨らませる
                PointF offsettedLD_2 = ImageUtil.returnOffsettedVertex(plateMark_LD, plateMark_LU, plateMark_RU, 10);
                PointF offsettedRD_2 = ImageUtil.returnOffsettedVertex(plateMark_RD, plateMark_LD, plateMark_LU, 10);
                PointF offsettedRU_2 = ImageUtil.returnOffsettedVertex(plateMark_RU, plateMark_RD, plateMark_LD, 10);
                PointF offsettedLU_2 = ImageUtil.returnOffsettedVertex(plateMark_LU, plateMark_RU, plateMark_RD, 10);

                if (zoomedCarBmp != null) {
                    if (zoomedCarRect != null) {
                        //背景として車の画像を表示
                        canvas.drawBitmap(zoomedCarBmp, null, zoomedCarRect, null);
                    }
                }

                switch (gouseiMode) {

                    case MyConst.GOUSEI_MODE_PLATE:   //ナンバーを表示

                        fillColor =
                                ImageUtil.getFloat(
                                        offsettedLD_2,
                                        offsettedRD_2,
                                        offsettedRU_2,
                                        offsettedLU_2);
                        if (scaledZoomedPlateBmp != null)
                            canvas.drawBitmapMesh(scaledZoomedPlateBmp, 4, 4, fillColor, 0, null, 0, bmpPen);
                        if (naturalColorFlg) {
                            naturalColorCanvas.drawColor(naturalColor, PorterDuff.Mode.SRC_ATOP); //Flg
                            naturalColorPaint.setAlpha(75);
                            canvas.drawBitmapMesh(naturalColorBmp, 4, 4, fillColor, 0, null, 0, naturalColorPaint);
                        }
                        break;


                    case MyConst.GOUSEI_MODE_COLOR: //ナンバーを塗りつぶし
                        //塗りつぶし
                        fillColorCanvas.drawColor(filColor, PorterDuff.Mode.SRC_ATOP);
                        fillColor =
                                ImageUtil.getFloat(
                                        offsettedLD_2,
                                        offsettedRD_2,
                                        offsettedRU_2,
                                        offsettedLU_2);
                        canvas.drawBitmapMesh(fillColorBmp, 4, 4, fillColor, 0, null, 0, bmpPen);

                        //ナチュラルカラーの透明度と合成
                        if (naturalColorFlg) {
                            naturalColorCanvas.drawColor(naturalColor, PorterDuff.Mode.SRC_ATOP); //Flg
                            naturalColorPaint.setAlpha(75);
                            canvas.drawBitmapMesh(naturalColorBmp, 4, 4, fillColor, 0, null, 0, naturalColorPaint);
                        }
                        break;

                    case MyConst.GOUSEI_MODE_MOSAIC:   //ナンバーをモザイク
                        if (zoomMosaicRect != null) {
                            if (mosaicBmp != null) {
                                //zoomされたキャンバス上のモザイクbmpのRect
                                canvas.drawBitmap(mosaicBmp, null, zoomMosaicRect, bmpPen);
                            }
                        }
                        break;

                    default:
                        break;
                }
                break;

            // Shows only the zoomed photo, with no markers or overlay.
            case MyConst.MODE_PREVIEW2:
                if (zoomedCarBmp != null) {
                    if (zoomedCarRect != null) {
                        canvas.drawBitmap(zoomedCarBmp, null, zoomedCarRect, null);
                    }
                }
                break;

            case MyConst.MODE_EDIT_IMAGE_NORMAL:
                //メインキャンバス
                if (mainCarBmp != null) {
                    if (mainCarRect != null) {
                        canvas.drawBitmap(mainCarBmp, null, mainCarRect, null);
                    }
                }
                break;
            // Same dimmed frame and handles as the crop mode, driven by the editImageCut corners;
            // path is shared, so it shows whichever rectangle last rebuilt it.
            case MyConst.MODE_EDIT_IMAGE_CUT:
                //メインキャンバス
                if (mainCarBmp != null) {
                    if (mainCarRect != null) {
                        canvas.drawBitmap(mainCarBmp, null, mainCarRect, null);

                        //トリマーモードの際はトリマーの枠を表示
                        canvas.drawPath(path, halfBlackPaint);
                        trimMarkRect.set(
                                editImageCutLU.x - markRadius,
                                editImageCutLU.y - markRadius,
                                editImageCutLU.x + markRadius,
                                editImageCutLU.y + markRadius);
                        canvas.drawBitmap(trimLUBmp, null, trimMarkRect, bmpPen);
                        trimMarkRect.set(
                                editImageCutLD.x - markRadius,
                                editImageCutLD.y - markRadius,
                                editImageCutLD.x + markRadius,
                                editImageCutLD.y + markRadius);
                        canvas.drawBitmap(trimLDBmp, null, trimMarkRect, bmpPen);
                        trimMarkRect.set(
                                editImageCutRU.x - markRadius,
                                editImageCutRU.y - markRadius,
                                editImageCutRU.x + markRadius,
                                editImageCutRU.y + markRadius);
                        canvas.drawBitmap(trimRUBmp, null, trimMarkRect, bmpPen);
                        trimMarkRect.set(
                                editImageCutRD.x - markRadius,
                                editImageCutRD.y - markRadius,
                                editImageCutRD.x + markRadius,
                                editImageCutRD.y + markRadius);
                        canvas.drawBitmap(trimRDBmp, null, trimMarkRect, bmpPen);
                        canvas.drawRect(editImageCutRect, whiteLinePaint);
                    }
                }
                break;

            // 回転
            case MyConst.MODE_EDIT_IMAGE_ROTATE:
                //回転角度に合わせて描く
                if (mainCarBmp != null) {
                    if (mainCarRect != null) {
                        // save and restore confine the rotation to the photo, so the guide grid
                        // drawn afterwards stays level.
                        canvas.save();
                        canvas.rotate(rotateAngle, mainCarRect.centerX(), mainCarRect.centerY());
                        canvas.drawBitmap(mainCarBmp, null, mainCarRect, bmpPen);
                        canvas.restore();
                    }
                }
                //ガイドの線を描く
                canvas.drawLine(0, getHeight() / 4, getWidth(), getHeight() / 4, rotateGuidePaint);
                // Grid lines fall at quarter divisions computed with integer division: a
                // 1920-pixel-high view gives horizontal lines at 480, 960 and 1440.
                canvas.drawLine(0, (getHeight() / 4) * 2, getWidth(), (getHeight() / 4) * 2, rotateGuidePaint);
                canvas.drawLine(0, (getHeight() / 4) * 3, getWidth(), (getHeight() / 4) * 3, rotateGuidePaint);
                canvas.drawLine(getWidth() / 4, 0, getWidth() / 4, (getHeight()), rotateGuidePaint);
                canvas.drawLine((getWidth() / 4) * 2, 0, (getWidth() / 4) * 2, (getHeight()), rotateGuidePaint);
                canvas.drawLine((getWidth() / 4) * 3, 0, (getWidth() / 4) * 3, (getHeight()), rotateGuidePaint);
                break;

            //ミラー
            case MyConst.MODE_EDIT_IMAGE_MIRROR:
                //画面に反映
                if (mainCarBmp != null) {
                    if (mainCarRect != null) {
                        //ともにfalseなら、そのまま何もしないで反映
                        if (!isMirrorHorizontal && !isMirrorVertical) {
                            canvas.drawBitmap(mainCarBmp, null, mainCarRect, bmpPen);

                            //水平方向にミラーリング
                        } else if (isMirrorHorizontal && !isMirrorVertical) {
                            // Scaling by -1 about the rect centre is its own inverse, so applying
                            // the same scale after the draw returns the canvas to its previous
                            // state for anything drawn later.
                            canvas.scale(-1, 1, mainCarRect.centerX(), mainCarRect.centerY());
                            canvas.drawBitmap(mainCarBmp, null, mainCarRect, bmpPen);
                            canvas.scale(-1, 1, mainCarRect.centerX(), mainCarRect.centerY());

                            //上下方向二ミラーリング 180度回転
                        } else if (isMirrorHorizontal && isMirrorVertical) {
                            // Flipping both axes equals a 180-degree rotation about the centre,
                            // the same result mirrorBmp produces for this pair of flags.
                            canvas.scale(-1, -1, mainCarRect.centerX(), mainCarRect.centerY());
                            canvas.drawBitmap(mainCarBmp, null, mainCarRect, bmpPen);
                            canvas.scale(-1, -1, mainCarRect.centerX(), mainCarRect.centerY());

                            //垂直方向にミラーリング
                        } else if (!isMirrorHorizontal && isMirrorVertical) {
                            canvas.scale(1, -1, mainCarRect.centerX(), mainCarRect.centerY());
                            canvas.drawBitmap(mainCarBmp, null, mainCarRect, bmpPen);
                            canvas.scale(1, -1, mainCarRect.centerX(), mainCarRect.centerY());
                        }
                    }
                }
                break;

            //スポイト
            case MyConst.MODE_SUPOITO:
                // Spoit mode previews the sampled colour on the plate mask over the photo, then
                // draws a ring at the touch point, a guide line and a swatch circle in the
                // bottom-right corner.
                if (mainCarBmp != null) {
                    if (mainCarRect != null) {
                        canvas.drawBitmap(mainCarBmp, null, mainCarRect, null);
                    }
                }

                //ナンバー位置を10ピクセル膨らませる
                PointF offsettedLD_3 = ImageUtil.returnOffsettedVertex(true_LD, true_LU, true_RU, 10);
                PointF offsettedRD_3 = ImageUtil.returnOffsettedVertex(true_RD, true_LD, true_LU, 10);
                PointF offsettedRU_3 = ImageUtil.returnOffsettedVertex(true_RU, true_RD, true_LD, 10);
                PointF offsettedLU_3 = ImageUtil.returnOffsettedVertex(true_LU, true_RU, true_RD, 10);

                //塗りつぶし
                fillColorCanvas.drawColor(spoitedColor, PorterDuff.Mode.SRC_ATOP);

                // The mask is painted with spoitedColor, not filColor, so the plate shows the
                // candidate colour until supoitoOk accepts it.
                float[] suportosareta = ImageUtil.getFloat(
                        offsettedLD_3,
                        offsettedRD_3,
                        offsettedRU_3,
                        offsettedLU_3);

                //塗りつぶし画像を表示
                canvas.drawBitmapMesh(fillColorBmp, 4, 4, suportosareta, 0, null, 0, bmpPen);

                //ナチュラルカラーの透明度と合成
                if (naturalColorFlg) {
                    naturalColorCanvas.drawColor(naturalColor, PorterDuff.Mode.SRC_ATOP);
                    naturalColorPaint.setAlpha(75);
                    canvas.drawBitmapMesh(naturalColorBmp, 4, 4, suportosareta, 0, null, 0, naturalColorPaint);
                }

                // Integer division: a 1920-pixel-high view gives a ring radius of 38.
                float circleRadius = getHeight() / 50;
                //ポイントの印
                canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, circleRadius, blackBlurPaint01);
                canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, circleRadius, blackBlurPaint02);
                canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, circleRadius, blackBlurPaint03);
                canvas.drawCircle(supoitoPoint.x, supoitoPoint.y, circleRadius, whiteLinePaint);

                //スポイトのカラーガイド
                supoitoGuidePath.reset();
                // The guide runs from the bottom-right corner, where the swatch is centred, to a
                // point halfway between the right edge and the touch on the touch's row, then to
                // the ring's right edge so it ends at the ring.
                supoitoGuidePath.moveTo(getWidth(), getHeight());
                supoitoGuidePath.lineTo((getWidth() + supoitoPoint.x) / 2, supoitoPoint.y);
                supoitoGuidePath.lineTo(supoitoPoint.x + circleRadius, supoitoPoint.y);

                canvas.drawPath(supoitoGuidePath, blackBlurPaint01);
                canvas.drawPath(supoitoGuidePath, blackBlurPaint02);
                canvas.drawPath(supoitoGuidePath, blackBlurPaint03);
                canvas.drawPath(supoitoGuidePath, whiteLinePaint);

                //色見本の円
                supoitedColorPaint.setColor(spoitedColor);
                // The swatch is centred on the view's bottom-right corner, so only its upper-left
                // quarter is visible; at 1920 pixels high its radius is 384.
                float bigCircleRadius = getHeight() / 5;

                canvas.drawCircle(getWidth(), getHeight(), bigCircleRadius, blackBlurPaint01);
                canvas.drawCircle(getWidth(), getHeight(), bigCircleRadius, blackBlurPaint02);
                canvas.drawCircle(getWidth(), getHeight(), bigCircleRadius, blackBlurPaint03);
                canvas.drawCircle(getWidth(), getHeight(), bigCircleRadius, supoitedColorPaint);
                canvas.drawCircle(getWidth(), getHeight(), bigCircleRadius, whiteLinePaint);

                break;


        }
    }

    /**
     * Edits the handles of the current mode and redraws. selectedMark, set on DOWN and cleared on
     * UP, is shared by all modes and decides what MOVE changes; returning true on DOWN keeps the
     * rest of the gesture's events coming to this view.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (drawMode) {

            case MyConst.MODE_CROP_PLATE: //トリミングモード
                // cutRect is refreshed from the corners before every event, so the DOWN hit test
                // and a rectangle drag start from the current frame.
                cutRect.set(cropMarkPoint_LU.x, cropMarkPoint_LU.y, cropMarkPoint_RD.x, cropMarkPoint_RD.y);

                switch (event.getAction()) {

                    // Corners are tested in the order LU, RD, LD, RU and only then the rectangle
                    // body, so where a handle overlaps the body the handle wins; each branch
                    // stores the offset that keeps the grabbed point under the finger.
                    case MotionEvent.ACTION_DOWN:
                        // マーカのチェックをして、どのマーカを選択したかのチェック
                        if (ImageUtil.isTouched(cropMarkPoint_LU, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_SELECT_MARK_LU;
                            markdifX = cropMarkPoint_LU.x - event.getX();
                            markdifY = cropMarkPoint_LU.y - event.getY();
                        } else if (ImageUtil.isTouched(cropMarkPoint_RD, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_SELECT_MARK_RD;
                            markdifX = cropMarkPoint_RD.x - event.getX();
                            markdifY = cropMarkPoint_RD.y - event.getY();
                        } else if (ImageUtil.isTouched(cropMarkPoint_LD, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_SELECT_MARK_LD;
                            markdifX = cropMarkPoint_LD.x - event.getX();
                            markdifY = cropMarkPoint_LD.y - event.getY();
                        } else if (ImageUtil.isTouched(cropMarkPoint_RU, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_SELECT_MARK_RU;
                            markdifX = cropMarkPoint_RU.x - event.getX();
                            markdifY = cropMarkPoint_RU.y - event.getY();
                        } else if (ImageUtil.isTouched(cutRect, event.getX(), event.getY())) {
                            // For the body the offset is to the rectangle's top-left, so a drag
                            // keeps its size and only shifts it. A touch on none of these leaves
                            // selectedMark unchanged, normally NOT_SELECTED after the previous UP.
                            selectedMark = MyConst.SELECT_RECT;
                            markdifX = cutRect.left - event.getX();
                            markdifY = cutRect.top - event.getY();
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        //左上マーカを選択して動かしている場合に動かす
                        if (selectedMark == MyConst.PLATE_SELECT_MARK_LU) {
                            cropMarkPoint_LU.x = event.getX() + markdifX;
                            cropMarkPoint_LU.y = event.getY() + markdifY;

                            // Clamping against the opposite corner minus markRadius keeps the
                            // rectangle from inverting and at least markRadius wide and tall; e.g.
                            // with RD.x 400 and markRadius 36, dragging LU to x 390 stops it at
                            // 364.
                            if (cropMarkPoint_LU.x > cropMarkPoint_RD.x - markRadius) {
                                cropMarkPoint_LU.x = cropMarkPoint_RD.x - markRadius;
                            }
                            if (cropMarkPoint_LU.y > cropMarkPoint_RD.y - markRadius) {
                                cropMarkPoint_LU.y = cropMarkPoint_RD.y - markRadius;
                            }
                            //以下四点の座標を微調整関連で用いるので決めておきます
                            cropMarkPoint_RU.y = cropMarkPoint_LU.y;
                            cropMarkPoint_LD.x = cropMarkPoint_LU.x;
                            //右下マーカを選択して動かしている場合に動かす

                        } else if (selectedMark == MyConst.PLATE_SELECT_MARK_RD) {

                            cropMarkPoint_RD.x = event.getX() + markdifX;
                            cropMarkPoint_RD.y = event.getY() + markdifY;

                            if (cropMarkPoint_RD.x < cropMarkPoint_LU.x + markRadius) {
                                cropMarkPoint_RD.x = cropMarkPoint_LU.x + markRadius;
                            }

                            if (cropMarkPoint_RD.y < cropMarkPoint_LU.y + markRadius) {
                                cropMarkPoint_RD.y = cropMarkPoint_LU.y + markRadius;
                            }
                            //以下四点の座標を微調整関連で使用するので決めておきます
                            cropMarkPoint_RU.x = cropMarkPoint_RD.x;
                            cropMarkPoint_LD.y = cropMarkPoint_RD.y;

                            //左下マーカを選択して動かしている場合に動かす

                        } else if (selectedMark == MyConst.PLATE_SELECT_MARK_LD) {

                            cropMarkPoint_LD.x = event.getX() + markdifX;
                            cropMarkPoint_LD.y = event.getY() + markdifY;

                            if (cropMarkPoint_LD.x > cropMarkPoint_RU.x - markRadius) {
                                cropMarkPoint_LD.x = cropMarkPoint_RU.x - markRadius;
                            }

                            // LD sits below RU, so its y limit is a lower bound, the mirror image
                            // of LU's upper bound.
                            if (cropMarkPoint_LD.y < cropMarkPoint_RU.y + markRadius) {
                                cropMarkPoint_LD.y = cropMarkPoint_RU.y + markRadius;
                            }
                            //以下四点の座標を微調整関連で使用するので決めておきます
                            cropMarkPoint_LU.x = cropMarkPoint_LD.x;
                            cropMarkPoint_RD.y = cropMarkPoint_LD.y;

                            //右上マーカを選択して動かしている場合に動かす

                        } else if (selectedMark == MyConst.PLATE_SELECT_MARK_RU) {

                            cropMarkPoint_RU.x = event.getX() + markdifX;
                            cropMarkPoint_RU.y = event.getY() + markdifY;

                            if (cropMarkPoint_RU.x < cropMarkPoint_LD.x + markRadius) {
                                cropMarkPoint_RU.x = cropMarkPoint_LD.x + markRadius;
                            }

                            if (cropMarkPoint_RU.y > cropMarkPoint_LD.y - markRadius) {
                                cropMarkPoint_RU.y = cropMarkPoint_LD.y - markRadius;
                            }
                            //以下四点の座標を微調整関連で使用するので決めておきます
                            cropMarkPoint_RD.x = cropMarkPoint_RU.x;
                            cropMarkPoint_LU.y = cropMarkPoint_RU.y;

                        } else if (selectedMark == MyConst.SELECT_RECT) {
                            //トリマーモードの長方形を移動
                            cutRect.set(
                                    event.getX() + markdifX,
                                    event.getY() + markdifY,
                                    event.getX() + markdifX + cutRect.width(),
                                    event.getY() + markdifY + cutRect.height());

                            // Each edge check shifts the whole rectangle back inside mainCarRect
                            // while keeping its width and height, so dragging past an edge slides
                            // the frame along that edge instead of shrinking it.
                            if (cutRect.left < mainCarRect.left) {
                                cutRect.set(
                                        mainCarRect.left,
                                        cutRect.top,
                                        mainCarRect.left + cutRect.width(),
                                        cutRect.bottom);
                            }
                            if (cutRect.top < mainCarRect.top) {
                                cutRect.set(
                                        cutRect.left,
                                        mainCarRect.top,
                                        cutRect.right,
                                        mainCarRect.top + cutRect.height());
                            }
                            if (cutRect.right > mainCarRect.right) {
                                cutRect.set(
                                        mainCarRect.right - cutRect.width(),
                                        cutRect.top,
                                        mainCarRect.right,
                                        cutRect.bottom);
                            }
                            if (cutRect.bottom > mainCarRect.bottom) {
                                cutRect.set(
                                        cutRect.left,
                                        mainCarRect.bottom - cutRect.height(),
                                        cutRect.right,
                                        mainCarRect.bottom);
                            }
                            // The four corners are rebuilt from the moved rectangle so that the
                            // shared-edge rule between corners holds again.
                            cropMarkPoint_LU.set(cutRect.left, cutRect.top);
                            cropMarkPoint_LD.set(cutRect.left, cutRect.bottom);
                            cropMarkPoint_RD.set(cutRect.right, cutRect.bottom);
                            cropMarkPoint_RU.set(cutRect.right, cutRect.top);
                        }

                        //車本体Rectからはみ出さないようにする
                        if (cropMarkPoint_LU.x < mainCarRect.left) {
                            cropMarkPoint_LU.x = mainCarRect.left;
                        }
                        if (cropMarkPoint_LU.x > mainCarRect.right) {
                            cropMarkPoint_LU.x = mainCarRect.right;
                        }
                        if (cropMarkPoint_LU.y < mainCarRect.top) {
                            cropMarkPoint_LU.y = mainCarRect.top;
                        }
                        if (cropMarkPoint_LU.y > mainCarRect.bottom) {
                            cropMarkPoint_LU.y = mainCarRect.bottom;
                        }
                        if (cropMarkPoint_RD.x < mainCarRect.left) {
                            cropMarkPoint_RD.x = mainCarRect.left;
                        }
                        if (cropMarkPoint_RD.x > mainCarRect.right) {
                            cropMarkPoint_RD.x = mainCarRect.right;
                        }
                        if (cropMarkPoint_RD.y < mainCarRect.top) {
                            cropMarkPoint_RD.y = mainCarRect.top;
                        }
                        if (cropMarkPoint_RD.y > mainCarRect.bottom) {
                            cropMarkPoint_RD.y = mainCarRect.bottom;
                        }
                        if (cropMarkPoint_LD.x < mainCarRect.left) {
                            cropMarkPoint_LD.x = mainCarRect.left;
                        }
                        if (cropMarkPoint_LD.x > mainCarRect.right) {
                            cropMarkPoint_LD.x = mainCarRect.right;
                        }
                        if (cropMarkPoint_LD.y < mainCarRect.top) {
                            cropMarkPoint_LD.y = mainCarRect.top;
                        }
                        if (cropMarkPoint_LD.y > mainCarRect.bottom) {
                            cropMarkPoint_LD.y = mainCarRect.bottom;
                        }
                        if (cropMarkPoint_RU.x < mainCarRect.left) {
                            cropMarkPoint_RU.x = mainCarRect.left;
                        }
                        if (cropMarkPoint_RU.x > mainCarRect.right) {
                            cropMarkPoint_RU.x = mainCarRect.right;
                        }
                        if (cropMarkPoint_RU.y < mainCarRect.top) {
                            cropMarkPoint_RU.y = mainCarRect.top;
                        }
                        if (cropMarkPoint_RU.y > mainCarRect.bottom) {
                            cropMarkPoint_RU.y = mainCarRect.bottom;
                        }
                        // cutRect and path are rebuilt from the clamped LU and RD, so the dimmed
                        // hole and the drawn outline match the final corner positions.
                        cutRect.set(cropMarkPoint_LU.x, cropMarkPoint_LU.y, cropMarkPoint_RD.x, cropMarkPoint_RD.y);
                        path.reset();
                        path.addRect(mainCarRect, Path.Direction.CW);
                        path.addRect(cutRect, Path.Direction.CCW);

                        // 画面を再描画
                        invalidate();

                        break;

                    case MotionEvent.ACTION_UP:
                        // 移動処理を終了
                        selectedMark = MyConst.NOT_SELECTED;
                        break;

                }
                break;

            //プレート補正
            case MyConst.MODE_SET_PLATE_POSITION:
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Hit tests use the centre of each handle square drawn in onDraw, one
                        // markRadius outward on both axes from the plate corner, and the offset is
                        // stored relative to that centre.
                        if (ImageUtil.isTouched(plateMark_LU.x - markRadius, plateMark_LU.y - markRadius, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_POSITION_MARK_LU;
                            markdifX = (plateMark_LU.x - markRadius) - event.getX();
                            markdifY = (plateMark_LU.y - markRadius) - event.getY();
                        } else if (ImageUtil.isTouched(plateMark_LD.x - markRadius, plateMark_LD.y + markRadius, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_POSITION_MARK_LD;
                            markdifX = (plateMark_LD.x - markRadius) - event.getX();
                            markdifY = (plateMark_LD.y + markRadius) - event.getY();
                        } else if (ImageUtil.isTouched(plateMark_RD.x + markRadius, plateMark_RD.y + markRadius, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_POSITION_MARK_RD;
                            markdifX = (plateMark_RD.x + markRadius) - event.getX();
                            markdifY = (plateMark_RD.y + markRadius) - event.getY();
                        } else if (ImageUtil.isTouched(plateMark_RU.x + markRadius, plateMark_RU.y - markRadius, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_POSITION_MARK_RU;
                            markdifX = (plateMark_RU.x + markRadius) - event.getX();
                            markdifY = (plateMark_RU.y - markRadius) - event.getY();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        //左上マーカを選択して動かしている場合に動かす
                        if (selectedMark == MyConst.PLATE_POSITION_MARK_LU) {
                            //マーカの半径分補正します
                            plateMark_LU.x = event.getX() + markdifX + markRadius;
                            // The added markRadius converts the handle centre back to the corner.
                            // Example with markRadius 20: corner (200,200) has its LU handle
                            // centre at (180,180); a grab at (185,178) stores offset (-5,2), and a
                            // move to (300,310) sets the corner to (315,332).
                            plateMark_LU.y = event.getY() + markdifY + markRadius;
                        } else if (selectedMark == MyConst.PLATE_POSITION_MARK_RD) {
                            // RD's handle lies down-right of its corner, so markRadius is
                            // subtracted on both axes; LD and RU mix the two signs the same way.
                            plateMark_RD.x = event.getX() + markdifX - markRadius;
                            plateMark_RD.y = event.getY() + markdifY - markRadius;
                        } else if (selectedMark == MyConst.PLATE_POSITION_MARK_LD) {
                            plateMark_LD.x = event.getX() + markdifX + markRadius;
                            plateMark_LD.y = event.getY() + markdifY - markRadius;
                        } else if (selectedMark == MyConst.PLATE_POSITION_MARK_RU) {
                            plateMark_RU.x = event.getX() + markdifX - markRadius;
                            plateMark_RU.y = event.getY() + markdifY + markRadius;
                        }

                        //制約を書く
                        if (plateMark_LU.x < zoomedCarRect.left) {
                            plateMark_LU.x = zoomedCarRect.left;
                        }
                        if (plateMark_LU.x > zoomedCarRect.right) {
                            plateMark_LU.x = zoomedCarRect.right;
                        }
                        if (plateMark_LU.y < zoomedCarRect.top) {
                            plateMark_LU.y = zoomedCarRect.top;
                        }
                        if (plateMark_LU.y > zoomedCarRect.bottom) {
                            plateMark_LU.y = zoomedCarRect.bottom;
                        }

                        // Each corner is clamped only to zoomedCarRect, with no ordering between
                        // corners, so the quadrilateral can take any shape inside the image.
                        // zoomedCarRect must be set before this mode receives moves.
                        if (plateMark_RD.x < zoomedCarRect.left) {
                            plateMark_RD.x = zoomedCarRect.left;
                        }
                        if (plateMark_RD.x > zoomedCarRect.right) {
                            plateMark_RD.x = zoomedCarRect.right;
                        }
                        if (plateMark_RD.y < zoomedCarRect.top) {
                            plateMark_RD.y = zoomedCarRect.top;
                        }
                        if (plateMark_RD.y > zoomedCarRect.bottom) {
                            plateMark_RD.y = zoomedCarRect.bottom;
                        }

                        if (plateMark_LD.x < zoomedCarRect.left) {
                            plateMark_LD.x = zoomedCarRect.left;
                        }
                        if (plateMark_LD.x > zoomedCarRect.right) {
                            plateMark_LD.x = zoomedCarRect.right;
                        }
                        if (plateMark_LD.y < zoomedCarRect.top) {
                            plateMark_LD.y = zoomedCarRect.top;
                        }
                        if (plateMark_LD.y > zoomedCarRect.bottom) {
                            plateMark_LD.y = zoomedCarRect.bottom;
                        }

                        if (plateMark_RU.x < zoomedCarRect.left) {
                            plateMark_RU.x = zoomedCarRect.left;
                        }
                        if (plateMark_RU.x > zoomedCarRect.right) {
                            plateMark_RU.x = zoomedCarRect.right;
                        }
                        if (plateMark_RU.y < zoomedCarRect.top) {
                            plateMark_RU.y = zoomedCarRect.top;
                        }
                        if (plateMark_RU.y > zoomedCarRect.bottom) {
                            plateMark_RU.y = zoomedCarRect.bottom;
                        }
                        // 画面を再描画
                        invalidate();

                        break;

                    case MotionEvent.ACTION_UP:
                        // 移動処理を終了
                        selectedMark = MyConst.NOT_SELECTED;
                        break;
                }
                break;

            //画像編集
            case MyConst.MODE_EDIT_IMAGE_CUT:
                // This mode repeats the crop-mode handling on its own corners and
                // editImageCutRect, with the same order of hit tests, minimum gap and clamping to
                // mainCarRect.
                editImageCutRect.set(editImageCutLU.x, editImageCutLU.y, editImageCutRD.x, editImageCutRD.y);
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // マーカのチェックをして、どのマーカを選択したかのチェック
                        if (ImageUtil.isTouched(editImageCutLU, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_SELECT_MARK_LU;
                            markdifX = editImageCutLU.x - event.getX();
                            markdifY = editImageCutLU.y - event.getY();
                        } else if (ImageUtil.isTouched(editImageCutRD, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_SELECT_MARK_RD;
                            markdifX = editImageCutRD.x - event.getX();
                            markdifY = editImageCutRD.y - event.getY();
                        } else if (ImageUtil.isTouched(editImageCutLD, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_SELECT_MARK_LD;
                            markdifX = editImageCutLD.x - event.getX();
                            markdifY = editImageCutLD.y - event.getY();
                        } else if (ImageUtil.isTouched(editImageCutRU, event.getX(), event.getY(), markRadius)) {
                            selectedMark = MyConst.PLATE_SELECT_MARK_RU;
                            markdifX = editImageCutRU.x - event.getX();
                            markdifY = editImageCutRU.y - event.getY();
                        } else if (ImageUtil.isTouched(editImageCutRect, event.getX(), event.getY())) {
                            selectedMark = MyConst.SELECT_RECT;
                            markdifX = editImageCutRect.left - event.getX();
                            markdifY = editImageCutRect.top - event.getY();
                        }

                        break;

                    case MotionEvent.ACTION_MOVE:
                        //左上マーカを選択して動かしている場合に動かす
                        if (selectedMark == MyConst.PLATE_SELECT_MARK_LU) {
                            editImageCutLU.x = event.getX() + markdifX;
                            editImageCutLU.y = event.getY() + markdifY;

                            if (editImageCutLU.x > editImageCutRD.x - markRadius) {
                                editImageCutLU.x = editImageCutRD.x - markRadius;
                            }
                            if (editImageCutLU.y > editImageCutRD.y - markRadius) {
                                editImageCutLU.y = editImageCutRD.y - markRadius;
                            }
                            //以下四点の座標を微調整関連で用いるので決めておきます
                            editImageCutRU.y = editImageCutLU.y;
                            editImageCutLD.x = editImageCutLU.x;
                            //右下マーカを選択して動かしている場合に動かす

                        } else if (selectedMark == MyConst.PLATE_SELECT_MARK_RD) {

                            editImageCutRD.x = event.getX() + markdifX;
                            editImageCutRD.y = event.getY() + markdifY;

                            if (editImageCutRD.x < editImageCutLU.x + markRadius) {
                                editImageCutRD.x = editImageCutLU.x + markRadius;
                            }

                            if (editImageCutRD.y < editImageCutLU.y + markRadius) {
                                editImageCutRD.y = editImageCutLU.y + markRadius;
                            }
                            //以下四点の座標を微調整関連で使用するので決めておきます
                            editImageCutRU.x = editImageCutRD.x;
                            editImageCutLD.y = editImageCutRD.y;

                            //左下マーカを選択して動かしている場合に動かす

                        } else if (selectedMark == MyConst.PLATE_SELECT_MARK_LD) {

                            editImageCutLD.x = event.getX() + markdifX;
                            editImageCutLD.y = event.getY() + markdifY;

                            if (editImageCutLD.x > editImageCutRU.x - markRadius) {
                                editImageCutLD.x = editImageCutRU.x - markRadius;
                            }

                            if (editImageCutLD.y < editImageCutRU.y + markRadius) {
                                editImageCutLD.y = editImageCutRU.y + markRadius;
                            }
                            //以下四点の座標を微調整関連で使用するので決めておきます
                            editImageCutLU.x = editImageCutLD.x;
                            editImageCutRD.y = editImageCutLD.y;

                            //右上マーカを選択して動かしている場合に動かす

                        } else if (selectedMark == MyConst.PLATE_SELECT_MARK_RU) {

                            editImageCutRU.x = event.getX() + markdifX;
                            editImageCutRU.y = event.getY() + markdifY;

                            if (editImageCutRU.x < editImageCutLD.x + markRadius) {
                                editImageCutRU.x = editImageCutLD.x + markRadius;
                            }

                            if (editImageCutRU.y > editImageCutLD.y - markRadius) {
                                editImageCutRU.y = editImageCutLD.y - markRadius;
                            }
                            //以下四点の座標を微調整関連で使用するので決めておきます
                            editImageCutRD.x = editImageCutRU.x;
                            editImageCutLU.y = editImageCutRU.y;

                        } else if (selectedMark == MyConst.SELECT_RECT) {
                            //トリマーモードの長方形を移動
                            editImageCutRect.set(
                                    event.getX() + markdifX,
                                    event.getY() + markdifY,
                                    event.getX() + markdifX + editImageCutRect.width(),
                                    event.getY() + markdifY + editImageCutRect.height());

                            if (editImageCutRect.left < mainCarRect.left) {
                                editImageCutRect.set(
                                        mainCarRect.left,
                                        editImageCutRect.top,
                                        mainCarRect.left + editImageCutRect.width(),
                                        editImageCutRect.bottom);
                            }
                            if (editImageCutRect.top < mainCarRect.top) {
                                editImageCutRect.set(
                                        editImageCutRect.left,
                                        mainCarRect.top,
                                        editImageCutRect.right,
                                        mainCarRect.top + editImageCutRect.height());
                            }
                            if (editImageCutRect.right > mainCarRect.right) {
                                editImageCutRect.set(
                                        mainCarRect.right - editImageCutRect.width(),
                                        editImageCutRect.top,
                                        mainCarRect.right,
                                        editImageCutRect.bottom);
                            }
                            if (editImageCutRect.bottom > mainCarRect.bottom) {
                                editImageCutRect.set(
                                        editImageCutRect.left,
                                        mainCarRect.bottom - editImageCutRect.height(),
                                        editImageCutRect.right,
                                        mainCarRect.bottom);
                            }
                            editImageCutLU.set(editImageCutRect.left, editImageCutRect.top);
                            editImageCutLD.set(editImageCutRect.left, editImageCutRect.bottom);
                            editImageCutRD.set(editImageCutRect.right, editImageCutRect.bottom);
                            editImageCutRU.set(editImageCutRect.right, editImageCutRect.top);
                        }

                        //車本体Rectからはみ出さないようにする
                        if (editImageCutLU.x < mainCarRect.left) {
                            editImageCutLU.x = mainCarRect.left;
                        }
                        if (editImageCutLU.x > mainCarRect.right) {
                            editImageCutLU.x = mainCarRect.right;
                        }
                        if (editImageCutLU.y < mainCarRect.top) {
                            editImageCutLU.y = mainCarRect.top;
                        }
                        if (editImageCutLU.y > mainCarRect.bottom) {
                            editImageCutLU.y = mainCarRect.bottom;
                        }
                        if (editImageCutRD.x < mainCarRect.left) {
                            editImageCutRD.x = mainCarRect.left;
                        }
                        if (editImageCutRD.x > mainCarRect.right) {
                            editImageCutRD.x = mainCarRect.right;
                        }
                        if (editImageCutRD.y < mainCarRect.top) {
                            editImageCutRD.y = mainCarRect.top;
                        }
                        if (editImageCutRD.y > mainCarRect.bottom) {
                            editImageCutRD.y = mainCarRect.bottom;
                        }
                        if (editImageCutLD.x < mainCarRect.left) {
                            editImageCutLD.x = mainCarRect.left;
                        }
                        if (editImageCutLD.x > mainCarRect.right) {
                            editImageCutLD.x = mainCarRect.right;
                        }
                        if (editImageCutLD.y < mainCarRect.top) {
                            editImageCutLD.y = mainCarRect.top;
                        }
                        if (editImageCutLD.y > mainCarRect.bottom) {
                            editImageCutLD.y = mainCarRect.bottom;
                        }
                        if (editImageCutRU.x < mainCarRect.left) {
                            editImageCutRU.x = mainCarRect.left;
                        }
                        if (editImageCutRU.x > mainCarRect.right) {
                            editImageCutRU.x = mainCarRect.right;
                        }
                        if (editImageCutRU.y < mainCarRect.top) {
                            editImageCutRU.y = mainCarRect.top;
                        }
                        if (editImageCutRU.y > mainCarRect.bottom) {
                            editImageCutRU.y = mainCarRect.bottom;
                        }
                        // Rebuilding path here replaces any crop-mode hole, so crop mode shows
                        // this rectangle's hole until a crop drag or resetMarkerPosition rebuilds
                        // it.
                        editImageCutRect.set(editImageCutLU.x, editImageCutLU.y, editImageCutRD.x, editImageCutRD.y);
                        path.reset();
                        path.addRect(mainCarRect, Path.Direction.CW);
                        path.addRect(editImageCutRect, Path.Direction.CCW);

                        // 画面を再描画
                        invalidate();

                        break;

                    case MotionEvent.ACTION_UP:
                        // 移動処理を終了
                        selectedMark = MyConst.NOT_SELECTED;
                        break;

                }
                break;

            case MyConst.MODE_SUPOITO:
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Only touches strictly inside mainCarRect are sampled, on DOWN as well as
                        // MOVE, so a single tap picks a colour; touches outside leave the previous
                        // point and colour as they were.
                        if (event.getX() > mainCarRect.left && event.getX() < mainCarRect.right &&
                                event.getY() > mainCarRect.top && event.getY() < mainCarRect.bottom) {
                            supoitoPoint.set(event.getX(), event.getY());
                            spoitedColor = supoito(supoitoPoint);
                            invalidate();
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (event.getX() > mainCarRect.left && event.getX() < mainCarRect.right &&
                                event.getY() > mainCarRect.top && event.getY() < mainCarRect.bottom) {
                            supoitoPoint.set(event.getX(), event.getY());
                            spoitedColor = supoito(supoitoPoint);

                            // 画面を再描画
                            invalidate();
                        }
                        break;
                }
                break;

        }
        // Every event is reported as handled, in every mode, including modes without a case above.
        return true;
    }


    /**
     * Expands the crop rectangle into the region used for plate positioning and returns that
     * region cut from mainCarBmp. Worked example well inside mainCarRect: corners (300,400) and
     * (400,450) give 100 by 50; widening by 25 per side gives 275 to 425, the top moves up by (150
     * - 50) / 2 = 50 to 350 and the bottom becomes 500, then another 20 per side gives 255 to 445,
     * a 190 by 150 region. Each step clamps to mainCarRect.
     */
    public Bitmap returnChangedBmp(Bitmap parPlateBitmap) {
        marginedRect = new RectF(cropMarkPoint_LU.x,
                cropMarkPoint_LU.y,
                cropMarkPoint_RD.x,
                cropMarkPoint_RD.y);

        //BMP生成のためにマージンつける前の幅と高さ保存
        float tmpWidth = marginedRect.width();
        float tmpHeight = marginedRect.height();

        //とりあえず幅を広げて車画像本体の範囲に収まるようにする
        marginedRect.left -= tmpWidth * 0.25f;
        marginedRect.right += tmpWidth * 0.25f;

        if (marginedRect.left < mainCarRect.left) {
            marginedRect.left = mainCarRect.left;
        }
        if (marginedRect.right > mainCarRect.right) {
            marginedRect.right = mainCarRect.right;
        }

        //縦幅を広げ正方形にする
        marginedRect.top -= ((marginedRect.width() - tmpHeight) / 2);
        if (marginedRect.top < mainCarRect.top) {
            marginedRect.top = mainCarRect.top;
        }

        // bottom is set from the widened width so the region is square before the second widening,
        // unless the clamp below cuts it at the photo's bottom.
        marginedRect.bottom = marginedRect.top + marginedRect.width();

        if (marginedRect.bottom > mainCarRect.bottom) {
            marginedRect.bottom = mainCarRect.bottom;
        }

        //さらに左右に幅を広げる
        marginedRect.left -= tmpWidth * 0.2;
        marginedRect.right += tmpWidth * 0.2;

        if (marginedRect.left < mainCarRect.left) {
            marginedRect.left = mainCarRect.left;
        }
        if (marginedRect.right > mainCarRect.right) {
            marginedRect.right = mainCarRect.right;
        }

        // ImageUtil.returnTrueRect converts the view-space region into the pixel rect used for
        // cutting; the int casts below truncate its fractional parts.
        trueCutRect = ImageUtil.returnTrueRect(marginedRect, mainCarRect, parPlateBitmap);

        return Bitmap.createBitmap(
                mainCarBmp,
                (int) trueCutRect.left,
                (int) trueCutRect.top,
                (int) trueCutRect.width(),
                (int) trueCutRect.height(),
                null, true);
    }

    /**
     * Puts the handles of the current mode back at fixed fractions of the displayed image and
     * rebuilds path where one is used; other modes are left unchanged. Example for the crop mode
     * with mainCarRect (0,100)-(900,700): LU lands at (300,300) and RD at (600,500), the middle
     * third on each axis.
     */
    public void resetMarkerPosition(){
        switch(drawMode) {

            case MyConst.MODE_CROP_PLATE:
                if(mainCarRect!=null) {
                    cropMarkPoint_LU.x = ((mainCarRect.right - mainCarRect.left) / 3) + mainCarRect.left;
                    cropMarkPoint_LU.y = ((mainCarRect.bottom - mainCarRect.top) / 3) + mainCarRect.top;
                    cropMarkPoint_RD.x = ((mainCarRect.right - mainCarRect.left) / 3) * 2 + mainCarRect.left;
                    cropMarkPoint_RD.y = ((mainCarRect.bottom - mainCarRect.top) / 3) * 2 + mainCarRect.top;
                    cropMarkPoint_LD.x = ((mainCarRect.right - mainCarRect.left) / 3) + mainCarRect.left;
                    cropMarkPoint_LD.y = ((mainCarRect.bottom - mainCarRect.top) / 3) * 2 + mainCarRect.top;
                    cropMarkPoint_RU.x = ((mainCarRect.right - mainCarRect.left) / 3) * 2 + mainCarRect.left;
                    cropMarkPoint_RU.y = ((mainCarRect.bottom - mainCarRect.top) / 3) + mainCarRect.top;
                    cutRect.set(cropMarkPoint_LU.x, cropMarkPoint_LU.y, cropMarkPoint_RD.x, cropMarkPoint_RD.y);
                    path.reset();
                    path.addRect(mainCarRect, Path.Direction.CW);
                    path.addRect(cutRect, Path.Direction.CCW);
                    invalidate();
                }
                break;

            // Plate corners start at the quarter points of the zoomed image, so the initial
            // quadrilateral covers its middle half on each axis.
            case MyConst.MODE_SET_PLATE_POSITION:
                if(zoomedCarRect!=null) {
                    plateMark_LU.x = ((zoomedCarRect.right - zoomedCarRect.left) / 4) + zoomedCarRect.left +1f;
                    plateMark_LU.y = ((zoomedCarRect.bottom - zoomedCarRect.top) / 4) + zoomedCarRect.top;
                    plateMark_LD.x = ((zoomedCarRect.right - zoomedCarRect.left) / 4) + zoomedCarRect.left;
                    plateMark_LD.y = ((zoomedCarRect.bottom - zoomedCarRect.top) / 4) * 3 + zoomedCarRect.top;
                    plateMark_RD.x = ((zoomedCarRect.right - zoomedCarRect.left) / 4) * 3 + zoomedCarRect.left;
                    plateMark_RD.y = ((zoomedCarRect.bottom - zoomedCarRect.top) / 4) * 3 + zoomedCarRect.top;
                    plateMark_RU.x = ((zoomedCarRect.right - zoomedCarRect.left) / 4) * 3 + zoomedCarRect.left;
                    plateMark_RU.y = ((zoomedCarRect.bottom - zoomedCarRect.top) / 4) + zoomedCarRect.top + 1f;
                    invalidate();
                }
                break;

            // The edit-cut frame starts at the fifth points, covering the middle three fifths of
            // mainCarRect on each axis.
            case MyConst.MODE_EDIT_IMAGE_CUT:
                if(editImageCutRect!=null) {
                    editImageCutLU.x = ((mainCarRect.right - mainCarRect.left) / 5) + mainCarRect.left;
                    editImageCutLU.y = ((mainCarRect.bottom - mainCarRect.top) / 5) + mainCarRect.top;
                    editImageCutRD.x = ((mainCarRect.right - mainCarRect.left) / 5) * 4 + mainCarRect.left;
                    editImageCutRD.y = ((mainCarRect.bottom - mainCarRect.top) / 5) * 4 + mainCarRect.top;
                    editImageCutLD.x = ((mainCarRect.right - mainCarRect.left) / 5) + mainCarRect.left;
                    editImageCutLD.y = ((mainCarRect.bottom - mainCarRect.top) / 5) * 4 + mainCarRect.top;
                    editImageCutRU.x = ((mainCarRect.right - mainCarRect.left) / 5) * 4 + mainCarRect.left;
                    editImageCutRU.y = ((mainCarRect.bottom - mainCarRect.top) / 5) + mainCarRect.top;
                    editImageCutRect.set(editImageCutLU.x, editImageCutLU.y, editImageCutRD.x, editImageCutRD.y);
                    path.reset();
                    path.addRect(mainCarRect, Path.Direction.CW);
                    path.addRect(editImageCutRect, Path.Direction.CCW);
                    invalidate();
                }
                break;
        }
    }

    /**
     * Stores the bitmap itself; rotateBmp later recycles whatever is held here and clearAllBmp
     * recycles it too, so a bitmap passed in becomes unusable for the caller once either runs.
     */
    public void setMainCarBmp(Bitmap pramMainCarBmp) {
        this.mainCarBmp = pramMainCarBmp;
        invalidate();
    }

    /**
     * The rect is kept by reference, not copied; it must be set before crop, spoit or edit-cut
     * touches, which read it on every event.
     */
    public void setMainCarRect(RectF pramMainCarRect) {
        this.mainCarRect = pramMainCarRect;
        invalidate();
    }

    /**
     * Switches the mode and prepares what the new mode reads in onDraw: edit-cut handles are
     * reset, rotate mode gets its guide paint and angle 0, mirror flags are cleared and spoit mode
     * builds its sampling bitmap. Crop and plate-position modes keep their marker positions;
     * resetMarkerPosition places them.
     */
    public void setDrawMode(int pramDrawMode) {
        this.drawMode = pramDrawMode;
        switch (drawMode) {
            case MyConst.MODE_CROP_PLATE:

                break;
            case MyConst.MODE_SET_PLATE_POSITION:

                break;
            case MyConst.MODE_EDIT_IMAGE_CUT:
                resetMarkerPosition();
                break;

            case MyConst.MODE_EDIT_IMAGE_ROTATE:
                rotateGuidePaint = new Paint();
                rotateGuidePaint.setColor(Color.CYAN);
                rotateGuidePaint.setStyle(Paint.Style.STROKE);
                rotateGuidePaint.setStrokeWidth(2);
                rotateAngle = 0;
                break;

            case MyConst.MODE_EDIT_IMAGE_MIRROR:

                isMirrorHorizontal = false;
                isMirrorVertical = false;
                break;

            case MyConst.MODE_SUPOITO:
                // The spoit paint and smallCarBmp are created on each entry, so the sample
                // reflects the photo and true_ corners at that moment; later photo edits are seen
                // only after spoit mode is entered again.
                supoitedColorPaint = new Paint();

                supoitedColorPaint.setAntiAlias(true);
                supoitedColorPaint.setStyle(Paint.Style.FILL);
                supoitedColorPaint.setColor(filColor);
                //一番最初に本体の色を初期値にするためにここに収めおく

                //スポイトの印を画面外に置く
                supoitoPoint.set(getWidth() * 2, getHeight() * 2);

                // makeSmallCarBmpForSupoito needs mainCarBmp, mainCarRect, the true_ corners and
                // the mask canvas already set.
                smallCarBmp = makeSmallCarBmpForSupoito();
                // Starting from filColor makes the swatch and plate show the current fill before
                // the first touch.
                spoitedColor = filColor;
                invalidate();
                break;

        }
        invalidate();

    }

    /**
     * Only plate mode does extra work: it resizes plateBmp for both canvases from the box spanned
     * by the offset LD and RU corners, so plateBmp and both sets of corners must be ready. Other
     * modes only change what onDraw and returnBitmapForSave composite.
     */
    public void setGouseiMode(int pramGouseiMode) {
        this.gouseiMode = pramGouseiMode;
        if(gouseiMode==MyConst.GOUSEI_MODE_PLATE) {
            PointF offsettedLD = ImageUtil.returnOffsettedVertex(true_LD, true_LU, true_RU, 10);
            PointF offsettedRU = ImageUtil.returnOffsettedVertex(true_RU, true_RD, true_LD, 10);
            makeSmallPlateBmp(new RectF(offsettedLD.x, offsettedLD.y, offsettedRU.x, offsettedRU.y));
            PointF zoomedOffsettedLD = ImageUtil.returnOffsettedVertex(plateMark_LD, plateMark_LU, plateMark_RU, 10);
            PointF zoomedOffsettedRU = ImageUtil.returnOffsettedVertex(plateMark_RU, plateMark_RD, plateMark_LD, 10);
            makeSmallPlateBmpForZoom(new RectF(zoomedOffsettedLD.x, zoomedOffsettedLD.y, zoomedOffsettedRU.x, zoomedOffsettedRU.y));
        }
    }

    public void setZoomedCarBmp(Bitmap pramZoomedCarBmp){
        this.zoomedCarBmp = pramZoomedCarBmp;
        invalidate();
    }
    public void setZoomedCarRect(RectF pramZoomedCarRect){
        this.zoomedCarRect = pramZoomedCarRect;
        invalidate();
    }

    /**
     * Maps the zoomed plate corners back onto the main canvas as (p - zoomedCarRect.left) * scale
     * + marginedRect.left, and likewise for y with the tops, with one scale from the widths.
     * Example: marginedRect left 100 and width 200 with zoomedCarRect left 0 and width 800 give
     * scale 0.25, so a corner at x 400 lands at 200. Needs returnChangedBmp first.
     */
    public void setTruePlatePosition(){
        float scale = marginedRect.width()/zoomedCarRect.width();

        true_LU.x = (plateMark_LU.x * scale + marginedRect.left) - (zoomedCarRect.left * scale);
        true_LU.y = (plateMark_LU.y * scale + marginedRect.top) - (zoomedCarRect.top * scale);

        true_LD.x = (plateMark_LD.x * scale + marginedRect.left) - (zoomedCarRect.left * scale);
        true_LD.y = (plateMark_LD.y * scale + marginedRect.top) - (zoomedCarRect.top * scale);

        true_RD.x = (plateMark_RD.x * scale + marginedRect.left) - (zoomedCarRect.left * scale);
        true_RD.y = (plateMark_RD.y * scale + marginedRect.top) - (zoomedCarRect.top * scale);

        true_RU.x = (plateMark_RU.x * scale + marginedRect.left) - (zoomedCarRect.left * scale);
        true_RU.y = (plateMark_RU.y * scale + marginedRect.top) - (zoomedCarRect.top * scale);
    }

    /**
     * Takes points in zoomedCarBmp pixels, in the order LU, LD, RD, RU, and scales each axis by
     * displayed size over pixel size before adding the rect's origin. Example: a 400-pixel-wide
     * bitmap shown 800 wide at left 140 maps x 100 to 100 * 2 + 140 = 340. The list must hold at
     * least four points, and zoomedCarBmp and zoomedCarRect must be set.
     */
    public void setPlateMarkPosition(List<Point> parList){
        //検出した画像上の座標をキャンバス上の座標に変換する

        plateMark_LU.x = (float) parList.get(0).x * (zoomedCarRect.width() / zoomedCarBmp.getWidth()) + zoomedCarRect.left;
        plateMark_LU.y = (float) parList.get(0).y * (zoomedCarRect.height() / zoomedCarBmp.getHeight()) + zoomedCarRect.top;
        plateMark_LD.x = (float) parList.get(1).x * (zoomedCarRect.width() / zoomedCarBmp.getWidth()) + zoomedCarRect.left;
        plateMark_LD.y = (float) parList.get(1).y * (zoomedCarRect.height() / zoomedCarBmp.getHeight()) + zoomedCarRect.top;
        plateMark_RD.x = (float) parList.get(2).x * (zoomedCarRect.width() / zoomedCarBmp.getWidth()) + zoomedCarRect.left;
        plateMark_RD.y = (float) parList.get(2).y * (zoomedCarRect.height() / zoomedCarBmp.getHeight()) + zoomedCarRect.top;
        plateMark_RU.x = (float) parList.get(3).x * (zoomedCarRect.width() / zoomedCarBmp.getWidth()) + zoomedCarRect.left;
        plateMark_RU.y = (float) parList.get(3).y * (zoomedCarRect.height() / zoomedCarBmp.getHeight()) + zoomedCarRect.top;

        invalidate();
    }

    public int returnDrawMode(){
        return drawMode;
    }

    /**
     * Takes effect on the next draw because colour mode repaints the mask from filColor on each
     * frame.
     */
    public void setFilColor(int pramColor){
        filColor = pramColor;
        invalidate();
    }

    /**
     * Recomputes the tint from the zoomed image and the current plate corners; it does not call
     * invalidate, so the change appears on the next redraw, and nothing shows while
     * naturalColorFlg is false.
     */
    public void setNaruralColor() {
        naturalColor = ImageUtil.returnNaturalColor(zoomedCarBmp, zoomedCarRect, plateMark_LU, plateMark_LD, plateMark_RD, plateMark_RU);
    }

    /**
     * Toggles the tint layer used in preview, spoit and save; setDrawMode does not reset this
     * flag.
     */
    public void switchNaturalColorFlg() {
        naturalColorFlg = !naturalColorFlg;
        invalidate();
    }

    public boolean getNaturalColorFlg() {
        return naturalColorFlg;
    }

    //モザイクメソット
    public void setMosaic(){
        //ナンバーの位置をrectにする
        mosaicRect = ImageUtil.returnRectFromPointt4(true_LU, true_LD, true_RU, true_RD);
        zoomMosaicRect = ImageUtil.returnRectFromPointt4(plateMark_LU, plateMark_LD, plateMark_RU, plateMark_RD);

        //元画像上のRectに変換
        RectF trueRect = ImageUtil.returnTrueRect(mosaicRect, mainCarRect, mainCarBmp);

        mosaicBmp = Bitmap.createBitmap(
                mainCarBmp,
                (int)trueRect.left,
                (int)trueRect.top,
                (int)trueRect.width(),
                (int)trueRect.height(),
                null,true);


        //rectの縦横比を保持
        int mosaicHeight = (int)(100 * (mosaicRect.height()/mosaicRect.width()));
        // Height follows the rect's aspect ratio at a fixed width of 100 with a floor of 21: a 200
        // by 50 rect gives 25, while 200 by 20 would give 10 and is raised to 21. Scaling with
        // filter false keeps hard pixel edges before ImageUtil.mosaicBuffer runs.
        mosaicHeight = mosaicHeight<21 ?21 : mosaicHeight;
        //マスキングするためにある程度小さくする
        mosaicBmp = Bitmap.createScaledBitmap(mosaicBmp, 100, mosaicHeight, false);
        //モザイク処理
        mosaicBmp = ImageUtil.mosaicBuffer(mosaicBmp);

        invalidate();
    }

    /**
     * Renders the final image at the photo's full pixel size: the photo and the overlay of the
     * current gouseiMode are drawn as onDraw does, but every view-space rect and corner is mapped
     * through ImageUtil with scale = bitmap width / mainCarRect width. Example: a 4000-pixel-wide
     * photo shown 1000 wide gives scale 4. The bitmap is cleared to black before the photo is
     * drawn.
     */
    public Bitmap returnBitmapForSave(){

        int baseHeight = mainCarBmp.getHeight();
        int baseWidth = mainCarBmp.getWidth();
        float scale = baseWidth/mainCarRect.width();

        Bitmap returnBitmap = Bitmap.createBitmap(baseWidth, baseHeight, Bitmap.Config.ARGB_8888);

        Canvas saveCanvas = new Canvas(returnBitmap);
        saveCanvas.drawColor(Color.BLACK);

        RectF optMainCarRect = ImageUtil.returnOpticalRect(mainCarRect, mainCarRect, scale, true);
        saveCanvas.drawBitmap(mainCarBmp, null, optMainCarRect, bmpPen);

        PointF optLD = ImageUtil.returnOpticalPoint(ImageUtil.returnOffsettedVertex(true_LD, true_LU, true_RU, 10), mainCarRect, scale, true);
        PointF optRD = ImageUtil.returnOpticalPoint(ImageUtil.returnOffsettedVertex(true_RD, true_LD, true_LU, 10), mainCarRect, scale, true);
        PointF optRU = ImageUtil.returnOpticalPoint(ImageUtil.returnOffsettedVertex(true_RU, true_RD, true_LD, 10), mainCarRect, scale, true);
        PointF optLU = ImageUtil.returnOpticalPoint(ImageUtil.returnOffsettedVertex(true_LU, true_RU, true_RD, 10), mainCarRect, scale, true);

        float[] makedMesh = ImageUtil.getFloat(optLD, optRD, optRU, optLU);

        switch (gouseiMode) {


            case MyConst.GOUSEI_MODE_PLATE://ナンバーを表示

                // This resizes scaledPlateBmp for the output size and leaves it so, and the
                // on-screen plate preview uses that size until setGouseiMode rebuilds it.
                makeSmallPlateBmp(new RectF(optLD.x, optLD.y, optRU.x, optRU.y));
                if (scaledPlateBmp != null)
                    saveCanvas.drawBitmapMesh(scaledPlateBmp, 4, 4, makedMesh, 0, null, 0, bmpPen);
                if (naturalColorFlg) {
                    naturalColorCanvas.drawColor(naturalColor, PorterDuff.Mode.SRC_ATOP); //Flg
                    naturalColorPaint.setAlpha(75);
                    saveCanvas.drawBitmapMesh(naturalColorBmp, 4, 4, makedMesh, 0, null, 0, naturalColorPaint);
                }
                break;

            case MyConst.GOUSEI_MODE_COLOR://ナンバーを塗りつぶし

                //塗りつぶし
                fillColorCanvas.drawColor(filColor, PorterDuff.Mode.SRC_ATOP);
                saveCanvas.drawBitmapMesh(fillColorBmp, 4, 4, makedMesh, 0, null, 0, bmpPen);

                //ナチュラルカラーの透明度と合成
                if (naturalColorFlg) {
                    naturalColorCanvas.drawColor(naturalColor, PorterDuff.Mode.SRC_ATOP); //Flg
                    naturalColorPaint.setAlpha(75);
                    saveCanvas.drawBitmapMesh(naturalColorBmp, 4, 4, makedMesh, 0, null, 0, naturalColorPaint);
                }
                break;

            case MyConst.GOUSEI_MODE_MOSAIC:
                // zoomMosaicRect and mosaicRect are assigned together in setMosaic, so a non-null
                // zoomMosaicRect means mosaicRect is ready to map.
                if(zoomMosaicRect!=null){
                    if(mosaicBmp != null){
                        RectF optMosaicRect = ImageUtil.returnOpticalRect(mosaicRect, mainCarRect, scale, true);
                        saveCanvas.drawBitmap(mosaicBmp, null, optMosaicRect, bmpPen);
                    }
                }
                break;

            default:
                break;
        }

        return returnBitmap;
    }

    //表示後でないと画面サイズが定まらないので、このメソットを作成。最初に一回だけ呼べばいい。
    public void setState(){
        BlurMaskFilter filter = new BlurMaskFilter(3, BlurMaskFilter.Blur.NORMAL);
        // All sizes are integer fractions of the view width: at 1080 pixels markRadius is 36, the
        // white stroke 3, and the three black passes 14, 8 and 5, widest drawn first. mainCarRect
        // must already be set, since it is added to path here.
        markRadius = getWidth()/30;
        cutRect.set(cropMarkPoint_LU.x, cropMarkPoint_LU.y, cropMarkPoint_RD.x, cropMarkPoint_RD.y);
        path.addRect(mainCarRect, Path.Direction.CW);
        path.addRect(cutRect, Path.Direction.CCW);

        whiteLinePaint.setStrokeWidth(getWidth()/300);
        blackBlurPaint01.setStrokeWidth(getWidth()/75);
        blackBlurPaint02.setStrokeWidth(getWidth()/130);
        blackBlurPaint03.setStrokeWidth(getWidth()/200);

    }

    /**
     * Replaces mainCarBmp with the pixels under editImageCutRect and refits mainCarRect to the
     * view; the previous bitmap is not recycled here. The edit-cut corners and path keep their old
     * view positions until resetMarkerPosition or setDrawMode resets them.
     */
    public Bitmap cutBmp(){
        RectF trueRect = ImageUtil.returnTrueRect(editImageCutRect, mainCarRect, mainCarBmp);
        mainCarBmp = Bitmap.createBitmap(mainCarBmp, (int)trueRect.left, (int)trueRect.top, (int)trueRect.width(), (int)trueRect.height(), null, true);
        mainCarRect = ImageUtil.returnOpticalRectForContainter(mainCarBmp.getHeight(), mainCarBmp.getWidth(), getHeight(), getWidth());
        invalidate();
        return mainCarBmp;
    }

    //画面に反映するだけ
    public void rotateCanvas(float pramRotate){
        //描画ループの変数に代入
        rotateAngle = pramRotate;
        invalidate();
    }

    //bmp自体を回転させる
    public Bitmap rotateBmp(){

        //キャンバスの高さ・幅
        float canvasHeight = getHeight();
        float canvasWidth = getWidth();

        // The output keeps the view's aspect ratio at the photo's resolution, with the branch
        // chosen by an exact float comparison of heights. Example: a 1080 by 1920 view showing a
        // 2000 by 4000 photo at full height gives returnHeight 4000 and returnWidth 4000 / 1920 *
        // 1080 = 2250; otherwise the same is worked out from the widths.
        int returnHeight;
        int returnWidth;

        //高さが上下いっぱいなら
        if(canvasHeight == mainCarRect.height()){
            //高さの比率から計算する
            returnHeight = (int)(mainCarBmp.getHeight()/mainCarRect.height() * canvasHeight);
            returnWidth = (int)(returnHeight/canvasHeight * canvasWidth);
            //横幅が左右いっぱいの場合
        }else{
            //幅から計算する
            returnWidth = (int)(mainCarBmp.getWidth()/mainCarRect.width() * canvasWidth);
            returnHeight = (int)(returnWidth/canvasWidth * canvasHeight);
        }

        Bitmap returnBitmap = Bitmap.createBitmap(returnWidth, returnHeight, Bitmap.Config.ARGB_8888);

        Canvas saveCanvas = new Canvas(returnBitmap);
        saveCanvas.drawColor(Color.argb(0, 0, 0, 0)); //透明

        //このcanvasに収まるRectを求める
        RectF optMainCarRect = ImageUtil.returnOpticalRectForContainter(mainCarBmp.getHeight(), mainCarBmp.getWidth(), saveCanvas.getHeight(), saveCanvas.getWidth());

        //rotateAngleの角度を右回転する
        saveCanvas.rotate(rotateAngle,optMainCarRect.centerX(), optMainCarRect.centerY());

        //このcanvasに描く
        saveCanvas.drawBitmap(mainCarBmp, null, optMainCarRect, bmpPen);

        // The old bitmap is recycled after being drawn into the new one, so any other reference to
        // it, including one the caller still holds, is no longer drawable.
        mainCarBmp.recycle(); //メモリ解放

        mainCarBmp = returnBitmap;

        // mainCarRect is refitted to the view for the new bitmap, whose size follows the view's
        // aspect ratio rather than the photo's.
        mainCarRect = ImageUtil.returnOpticalRectForContainter(mainCarBmp.getHeight(), mainCarBmp.getWidth(), canvasHeight, canvasWidth);

        invalidate();

        return mainCarBmp;
    }

    //bmp自体を反転させる
    public Bitmap mirrorBmp(){
        // With neither flag set the current bitmap is returned unchanged. Otherwise
        // Bitmap.createBitmap applies the flip matrix into a new bitmap of the same size, so
        // mainCarRect still fits; the flags stay set and the old bitmap is not recycled.
        if(isMirrorHorizontal || isMirrorVertical) {
            if (isMirrorHorizontal&& !isMirrorVertical) {      //水平方向にミラーリング
                Matrix _m = new Matrix();
                _m.setScale(-1f, 1f);
                mainCarBmp = Bitmap.createBitmap(mainCarBmp, 0, 0, mainCarBmp.getWidth(),
                        mainCarBmp.getHeight(), _m, false);

            } else if (isMirrorHorizontal && isMirrorVertical) {      //上下方向二ミラーリング 180度回転
                Matrix _m = new Matrix();
                _m.setScale(-1f, -1f);
                mainCarBmp = Bitmap.createBitmap(mainCarBmp, 0, 0, mainCarBmp.getWidth(),
                        mainCarBmp.getHeight(), _m, false);

            } else if ((!isMirrorHorizontal) && isMirrorVertical) {   //垂直方向にミラーリング
                Matrix _m = new Matrix();
                _m.setScale(1f, -1f);
                mainCarBmp = Bitmap.createBitmap(mainCarBmp, 0, 0, mainCarBmp.getWidth(),
                        mainCarBmp.getHeight(), _m, false);
            }
        }

        return mainCarBmp;
    }

    public void changeisMirrorVertical(){
        isMirrorVertical = !isMirrorVertical;
        invalidate();
    }
    public void changeisMirrorHorizontal(){
        isMirrorHorizontal = ! isMirrorHorizontal;
        invalidate();
    }

    //100ピクセルぐらいに縮小した車bmpを返す
    private Bitmap makeSmallCarBmpForSupoito(){
        // Makes the bitmap the spoit samples: the photo scaled to 100 pixels wide with the plate
        // area covered by the mask painted grey, so touches on the plate return grey.
        final int pramWidth = 100; // 調整可能 幅。100ぐらいあれば十分
        // Integer arithmetic, multiply before divide: a 4000 by 3000 photo gives 3000 * 100 / 4000
        // = 75.
        int pramHeight = (int)(mainCarBmp.getHeight()*pramWidth/mainCarBmp.getWidth());
        // scale maps view space to this bitmap: a 1000-wide mainCarRect gives 0.1.
        float scale = pramWidth/mainCarRect.width();

        Bitmap returnBitmap = Bitmap.createBitmap(pramWidth, pramHeight, Bitmap.Config.ARGB_8888);

        Canvas saveCanvas = new Canvas(returnBitmap);
        saveCanvas.drawColor(Color.BLACK);

        RectF optMainCarRect = ImageUtil.returnOpticalRect(mainCarRect, mainCarRect, scale, true);
        saveCanvas.drawBitmap(mainCarBmp, null, optMainCarRect, bmpPen);

        PointF optLD = ImageUtil.returnOpticalPoint(ImageUtil.returnOffsettedVertex(true_LD, true_LU, true_RU, 10), mainCarRect, scale, true);
        PointF optRD = ImageUtil.returnOpticalPoint(ImageUtil.returnOffsettedVertex(true_RD, true_LD, true_LU, 10), mainCarRect, scale, true);
        PointF optRU = ImageUtil.returnOpticalPoint(ImageUtil.returnOffsettedVertex(true_RU, true_RD, true_LD, 10), mainCarRect, scale, true);
        PointF optLU = ImageUtil.returnOpticalPoint(ImageUtil.returnOffsettedVertex(true_LU, true_RU, true_RD, 10), mainCarRect, scale, true);

        float[] makedMesh = ImageUtil.getFloat(optLD, optRD, optRU, optLU);

        //塗りつぶし
        fillColorCanvas.drawColor(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
        // Painting the shared mask grey changes fillColorBmp for every user; onDraw repaints it
        // with its own colour before each colour draw.
        saveCanvas.drawBitmapMesh(fillColorBmp, 4, 4, makedMesh, 0, null, 0, bmpPen);


        return returnBitmap;
    }

    private int supoito(PointF touchPoint){

        // -1 is the int for opaque white and is returned when smallCarBmp is null. Otherwise the
        // touch is converted from view space to smallCarBmp pixels by ImageUtil before getPixel.
        int returnInt = -1;
        //返すやつ

        int touchPointHabaX =  (int)ImageUtil.returnTruePointX(touchPoint.x, mainCarRect, smallCarBmp);

        int touchPointHabaY = (int)ImageUtil.returnTruePointY(touchPoint.y, mainCarRect, smallCarBmp);

        //縮小画像がない場合のガード
        if(smallCarBmp != null){
            returnInt = smallCarBmp.getPixel(touchPointHabaX, touchPointHabaY);
        }
        return returnInt;
    }

    /**
     * Commits the sampled colour as the fill used by colour mode and by saving.
     */
    public void supoitoOk(){
        filColor = spoitedColor;
        invalidate();
    }

    /**
     * Replacing plateBmp does not rebuild the scaled copies; setGouseiMode with plate mode does.
     */
    public void setPlateBmp(Bitmap pramPlateBmp){
        this.plateBmp = pramPlateBmp;
        invalidate();
    }
    //プレートBmpの大きさをリサイズする->ナンバー用のビットマップを生成しておく
    public void makeSmallPlateBmp(RectF parDestRectF){
        // Shrinks plateBmp to the target box only when both sides are smaller than the image,
        // never enlarging it. Example with a 400 by 200 plate: a 150 by 80 box gives 150 by 80,
        // while 500 by 80 keeps 400 by 200 because the width is not smaller. The int casts
        // truncate.
        float offsetX = parDestRectF.width();
        float offsetY = parDestRectF.height();

        //ナンバー画像よりはでかくしない。
        if(offsetX < plateBmp.getWidth() && offsetY < plateBmp.getHeight()){
            scaledPlateBmp = Bitmap.createScaledBitmap(plateBmp, (int)offsetX, (int)offsetY, true);
            //ナンバー画像以上の大きさの場合
        }else{
            scaledPlateBmp =Bitmap.createScaledBitmap(plateBmp, plateBmp.getWidth(), plateBmp.getHeight(), true);
        }
    }

    //プレートBmpの大きさをリサイズする
    public void makeSmallPlateBmpForZoom(RectF parDestRectF){
        // Same sizing rule as makeSmallPlateBmp, but the result goes to scaledZoomedPlateBmp for
        // the zoomed preview.
        float offsetX = parDestRectF.width();
        float offsetY = parDestRectF.height();

        //ナンバー画像よりはでかくしない。
        if(offsetX < plateBmp.getWidth() && offsetY < plateBmp.getHeight()){
            scaledZoomedPlateBmp = Bitmap.createScaledBitmap(plateBmp, (int)offsetX, (int)offsetY, true);
            //ナンバー画像以上の大きさの場合
        }else{
            scaledZoomedPlateBmp =Bitmap.createScaledBitmap(plateBmp, plateBmp.getWidth(), plateBmp.getHeight(), true);
        }
    }
    /**
     * Recycles the bitmaps the view holds, including the decoded handle images and the mask passed
     * to setMaskBmp; the fields keep their references, so the view must not draw or edit
     * afterwards.
     */
    public void clearAllBmp() {
        recycleBmpSafe(mainCarBmp);
        recycleBmpSafe(zoomedCarBmp);
        recycleBmpSafe(plateBmp);
        recycleBmpSafe(scaledPlateBmp);
        recycleBmpSafe(scaledZoomedPlateBmp);
        recycleBmpSafe(fillColorBmp);
        recycleBmpSafe(naturalColorBmp);
        recycleBmpSafe(mosaicBmp);
        recycleBmpSafe(trimLUBmp);
        recycleBmpSafe(trimLDBmp);
        recycleBmpSafe(trimRUBmp);
        recycleBmpSafe(trimRDBmp);
        recycleBmpSafe(positionLUBmp);
        recycleBmpSafe(positionLDBmp);
        recycleBmpSafe(positionRUBmp);
        recycleBmpSafe(positionRDBmp);
    }

    /**
     * Null check first, since several of these bitmaps are only created by particular modes or
     * setters.
     */
    private void recycleBmpSafe(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }
}
