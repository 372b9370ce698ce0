/*
 * Static image helpers that load a photo from a content URI, find the largest four-cornered
 * outline in it with OpenCV, build a grid of points over that quadrilateral, average the colour
 * inside it, and build rounded, blurred masks applied as alpha. A detected quad comes from
 * getPlatePositionFromImage, which orders its corners with returnTrueList; getFloat splits four
 * corners into a grid with p2i. View-to-bitmap mapping uses the returnTruePoint and returnOptical
 * helpers. Mask bitmaps from makeMarginedRoundGuide or returnRoundImage are turned into alpha by
 * createMaskedBmp. No state is shared; every method is static and works only on its arguments.
 */
package jp.pririrex.myplate;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;

import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

/**
 * Holds only static methods and no fields, so calls need no instance and no set-up order.
 */
public class ImageUtil {
    /*
     * PCのカメラ画像を読み込むと分かるが、写真はかなり大きい場合がある。
     * これを何も考えずに読み込んでしまうとAndroidの性質上OOMが発生してしまうので
     * その前に、写真がある一定のサイズ以上であるなら縮小して読み込んでくれ、ということをこの関数でする。
     */
    public static Bitmap getBitmapFromUri(Uri path, Context context, boolean needFlip){
        // When needFlip is true the file is decoded twice: first for its size, then with a sample
        // factor so neither side exceeds MyConst.MAXIMUM_OF_PIXEL by more than a factor. When
        // false it is decoded at full size. Both paths end in returnResizedBitmap, which enlarges
        // small results.
        Bitmap loadedBitmap;
        if(needFlip){
            // まずサイズを取得し、必要サイズを超えていたら縮小して読み込むようにする
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(getPath(context, path), options);

            int imageWidth = options.outWidth;
            int imageHeight = options.outHeight;
            // 必要なサイズ
            final int WIDTH = MyConst.MAXIMUM_OF_PIXEL;
            final int HEIGHT = MyConst.MAXIMUM_OF_PIXEL;

            // inSampleSize を計算する
            int scalingFactor = Math.max(imageWidth / WIDTH, imageHeight / HEIGHT);
            // 計算したinSampleSizeからサイズを落として読み込む
            options.inJustDecodeBounds = false;
            // scalingFactor uses integer division, so an image under the limit on both sides gives
            // 0, which the decoder treats like 1. An image 3.5 times the limit wide and 2.2 times
            // tall gives max(3, 2) = 3, a third of each side.
            options.inSampleSize = scalingFactor;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            // The path is resolved again through MediaStore for the second, real decode.
            loadedBitmap = BitmapFactory.decodeFile(getPath(context, path), options);
        }else{
            loadedBitmap = BitmapFactory.decodeFile(getPath(context, path));
        }


        // Small decodes are scaled up to at least 500000 pixels; larger ones come back unchanged.
        loadedBitmap = returnResizedBitmap(loadedBitmap);
        return loadedBitmap;
    }

    /**
     * Same two-step sampled decode as getBitmapFromUri, but always sampled and limited by
     * MyConst.MAXIMUM_OF_PIXEL2, then enlarged only to 250000 pixels by returnResizedBitmap2.
     */
    public static Bitmap getSmallBitmapFromUri(Uri path, Context context){
        Bitmap loadedBitmap;
        // まずサイズを取得し、必要サイズを超えていたら縮小して読み込むようにする
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(getPath(context, path), options);

        int imageWidth = options.outWidth;
        int imageHeight = options.outHeight;
        // 必要なサイズ
        final int WIDTH = MyConst.MAXIMUM_OF_PIXEL2;
        final int HEIGHT = MyConst.MAXIMUM_OF_PIXEL2;

        // inSampleSize を計算する
        int scalingFactor = Math.max(imageWidth / WIDTH, imageHeight / HEIGHT);
        // 計算したinSampleSizeからサイズを落として読み込む
        options.inJustDecodeBounds = false;
        options.inSampleSize = scalingFactor;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        loadedBitmap = BitmapFactory.decodeFile(getPath(context, path), options);

        loadedBitmap = returnResizedBitmap2(loadedBitmap);
        return loadedBitmap;
    }

    /**
     * Turns a content URI into a file path by reading the MediaStore DATA column from the first
     * row of the query; the query must return at least one row for getString to succeed.
     */
    public static String getPath(Context context, Uri uri){
        Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        try {
            cursor.moveToFirst();
            return cursor.getString(0);
        } finally {
            // The finally block closes the cursor even when reading the column throws.
            cursor.close();
        }
    }


    /**
     * Grows both sides by 1.2 until the area reaches 500000. For 400x300 the sizes go 480x360,
     * 576x432, 691x518, then 829x621 = 514809, where the loop stops.
     */
    public static Bitmap returnResizedBitmap(Bitmap bitmap){
        int currentWidth = bitmap.getWidth();
        int currentHeight = bitmap.getHeight();
        if(currentHeight * currentWidth < 500000) {
            while (currentWidth * currentHeight < 500000) {
                // The compound assignment truncates back to int, so a side under 5 pixels stays
                // the same; at least one side must be 5 or more or the area never grows.
                currentWidth *= 1.2;
                currentHeight *= 1.2;
            }
            // Filtering is off, so the enlargement uses nearest-neighbour sampling.
            bitmap = Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, false);
            return bitmap;
        }else{
            return bitmap;
        }
    }


    /**
     * Same enlargement with a 250000 target. For 300x200: 360x240, 432x288, 518x345, then 621x414
     * = 257094 and the loop ends.
     */
    public static Bitmap returnResizedBitmap2(Bitmap bitmap){
        int currentWidth = bitmap.getWidth();
        int currentHeight = bitmap.getHeight();
        if(currentHeight * currentWidth < 250000) {
            while (currentWidth * currentHeight < 250000) {
                currentWidth *= 1.2;
                currentHeight *= 1.2;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, currentWidth, currentHeight, false);
            return bitmap;
        }else{
            return bitmap;
        }
    }

    /**
     * Parent size is passed height first. With source 300,400 and parent height 1000, width 500:
     * imageRatio 0.75 < containerRatio 2, so _height = 500/400*300 = 375 and the rect is (0,
     * 312.5, 500, 687.5), centred vertically.
     */
    public static RectF returnOpticalRectForContainter(float sourceWidth, float sourceHeight, float parentHeight, float parentWidth){
        RectF trueRect = new RectF(0,0,0,0);
        float containterRatio  = parentHeight / parentWidth; //引数は頼むから(w,h,h,w)の順にしてくれ
        float imageRatio       = sourceWidth / sourceHeight;
        if(imageRatio < containterRatio){
            float _height = (parentWidth / sourceHeight) * sourceWidth;
            trueRect.set(0, (parentHeight-_height)/2, parentWidth, (parentHeight+_height)/2);
        }else if(imageRatio == containterRatio){
            trueRect.set(0, 0, parentWidth, parentHeight);
        }else{
            float _width =(parentHeight/sourceWidth) * sourceHeight;
            trueRect.set((parentWidth-_width)/2, 0, (parentWidth+_width)/2, parentHeight);
        }

        return trueRect;
    }

    /**
     * Touch counts only when the distance is strictly below span; a point exactly span away is
     * outside.
     */
    public static boolean isTouched(float touchX, float touchY, float targetX, float targetY, float span){
        float d = getDistance(touchX, touchY, targetX, targetY);
        return d < span;
    }
    public static boolean isTouched(PointF touchP, float targetX, float targetY, float span){
        float d = getDistance(touchP.x, touchP.y, targetX, targetY);
        return d < span;
    }
    /**
     * Bounds are strict, so a touch on any edge of rect returns false.
     */
    public static boolean isTouched(RectF rect, float touchX, float touchY){
        if(touchX > rect.left&&touchX<rect.right&&touchY>rect.top&&touchY<rect.bottom){
            return true;
        }else{
            return false;
        }
    }

    /**
     * Euclidean distance, computed in double and narrowed to float.
     */
    public static float getDistance(float sx, float sy, float ex, float ey){
        Double disX = (double)Math.abs(sx-ex);
        Double disY = (double)Math.abs(sy-ey);

        return (float)Math.sqrt(disX*disX+disY*disY);
    }

    /**
     * Returns the four corners of the largest quadrilateral outline found, ordered by
     * returnTrueList, or null when none qualifies. mode picks how many threshold passes run, and
     * every pass adds candidates to one shared list.
     */
    public static List<Point> getPlatePositionFromImage(Bitmap b, String mode){
        Mat src = new Mat();
        Utils.bitmapToMat(b, src);

        long start = System.currentTimeMillis();

        // Outlines must exceed SCREEN_SIZE * AREA_THRESHOLD; for a 1000x800 bitmap that is 800000
        // * 0.005 = 4000 square pixels.
        final int SCREEN_SIZE = src.width() * src.height();
        final int WIDTH  = src.width();
        final int HEIGHT = src.height();
        final double AREA_THRESHOLD = 0.005; //検出矩形の最小面積を決める係数。この値以上の面積が必ずある。


        List<MatOfPoint> contours = new ArrayList<>();
        Size ROIsize = new Size(src.width() - 2, src.height() - 2);
        // Blurring happens on a view into dst, a clone, so src keeps its original pixels.
        Mat dst = src.clone();
        Mat canny_output = new Mat(ROIsize, CvType.CV_8SC1);
        Mat gray = new Mat(ROIsize, CvType.CV_8SC1);
        List<MatOfPoint2f> approx_poly_list = new ArrayList<MatOfPoint2f>();

        for(int channel = 3; channel < 4; channel++) {
            if(channel == 3){
                // A Mat built from a Rect shares dst's memory, so GaussianBlur writes straight
                // into dst's top-left region, two pixels smaller than the image.
                Mat dstROI = new Mat(dst, new Rect(0, 0, (int)ROIsize.width, (int)ROIsize.height));
                Imgproc.GaussianBlur(dstROI, dstROI, new Size(3, 3), 1.5);
                Imgproc.cvtColor(dstROI, gray, Imgproc.COLOR_RGB2GRAY);
            }else{
                Mat dstROI = new Mat(dst, new Rect(0, 0, (int)ROIsize.width, (int)ROIsize.height));
                Imgproc.GaussianBlur(dstROI, dstROI, new Size(3, 3), 1.5);
                Core.extractChannel(dstROI, gray, channel);
            }


            // "LOW", "MID" and "HIGH" give 8, 16 and 32 passes; any other string gives 10. mode
            // must not be null, since a switch on a null String throws.
            int value = 10;
            switch (mode){
                case "LOW": value = 8;  break;
                case "MID": value = 16; break;
                case "HIGH": value = 32;break;
            }

            for(int th = 0;th < value;th++) {
                if(th == 0) {
                    // Pass 0 uses Canny edges with thresholds 60 and 180; later passes use plain
                    // binary thresholds.
                    Imgproc.Canny(gray, canny_output, 60, 180);
                }else{
                    // 255 / value is integer division: for "MID" it is 15, so thresholds run 15,
                    // 30, up to 225; for "HIGH" it is 7, up to 217.
                    double threshold_value = 255 / value * th;
                    int threshold_type = Imgproc.THRESH_BINARY;
                    double max_BINARY_value = 255;
                    Imgproc.threshold(gray, canny_output, threshold_value, max_BINARY_value, threshold_type);
                }
                Mat hierarchy = new Mat();
                // RETR_LIST returns every contour without nesting, and CHAIN_APPROX_SIMPLE keeps
                // only segment end points.
                Imgproc.findContours(canny_output, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);

                Iterator<MatOfPoint> each = contours.iterator();
                boolean isTouched;
                while (each.hasNext()) {
                    MatOfPoint matOfPoint = each.next();
                    //近似した多角形を取得
                    MatOfPoint2f matOfPoint2f = new MatOfPoint2f(matOfPoint.toArray());
                    MatOfPoint2f approx = new MatOfPoint2f();
                    double arc_length = Imgproc.arcLength(matOfPoint2f, true);
                    // The tolerance is 1% of the closed perimeter, which merges small bends so a
                    // rough rectangle reduces to four vertices.
                    Imgproc.approxPolyDP(matOfPoint2f, approx, arc_length / (100), true);
                    //4角で面積がSCREEN_SIZEの0.5%より大きいものを取得
                    long vertexes_num = approx.total();
                    double squareMeasure = Math.abs(Imgproc.contourArea(approx));
                    // Only four-vertex shapes above the area floor that do not touch the image
                    // border are kept, so one object seen in several passes may be added several
                    // times.
                    if (vertexes_num == 4 && squareMeasure > SCREEN_SIZE * AREA_THRESHOLD) {
                        isTouched = isFrameTouched(approx, WIDTH, HEIGHT);
                        if(!isTouched) {
                            approx_poly_list.add(approx);
                        }
                    }
                }
            }
        }
        long end = System.currentTimeMillis();


        start = System.currentTimeMillis();
        List<Point> minMatOfPoint2f;
        // The largest area wins; on equal areas the earlier candidate is kept because the test is
        // strict.
        if(approx_poly_list.size() != 0){
            int i_max = 0;
            for(int i = 1; i < approx_poly_list.size();i++){
                if(Math.abs(Imgproc.contourArea(approx_poly_list.get(i))) > Math.abs(Imgproc.contourArea(approx_poly_list.get(i_max)))){
                    i_max = i;
                }
            }
            minMatOfPoint2f = approx_poly_list.get(i_max).toList();
            minMatOfPoint2f = returnTrueList(minMatOfPoint2f);
        }else{
            // null is returned when no pass produced a qualifying quadrilateral.
            return null;
        }
        end = System.currentTimeMillis();
        return minMatOfPoint2f;
    }

    /**
     * A shape counts as touching the frame when two or more vertices lie within 5 pixels of the
     * border or beyond it; a single such vertex still passes. WIDTH and HEIGHT are the full image
     * size.
     */
    private static boolean isFrameTouched(MatOfPoint2f matOfPoint2f, int WIDTH, int HEIGHT){
        List<Point> array = matOfPoint2f.toList();
        int counter = 0;
        boolean result = false;
        for(int j = 0; j < array.size(); j++){
            Point point = array.get(j);
            if(!(point.x > 5 && point.y > 5 && point.x < WIDTH - 5 && point.y < HEIGHT - 5)){
                counter++;
            }
        }

        if(counter >= 2){
            result = true;
        }

        return result;
    }

    /**
     * Returns a new list in the order top-left, bottom-left, bottom-right, top-right, leaving the
     * input list as it was. It needs at least four points. For (10,10), (90,12), (8,80), (95,85)
     * the result is (10,10), (8,80), (95,85), (90,12).
     */
    public static List<Point> returnTrueList(List<Point> array){
        List<Point> minMatOfPoint2f = new ArrayList<Point>(array);
        // A bubble sort by ascending x puts the two leftmost points at indices 0 and 1.
        for(int i = 0; i < minMatOfPoint2f.size() - 1;i++){
            for(int j = minMatOfPoint2f.size() - 1; j > i; j--){
                if(minMatOfPoint2f.get(j).x < minMatOfPoint2f.get(j-1).x){
                    Point temp = minMatOfPoint2f.get(j);
                    minMatOfPoint2f.set(j, minMatOfPoint2f.get(j - 1));
                    minMatOfPoint2f.set(j-1, temp);
                }
            }
        }
        // The left pair is set so index 0 has the smaller y; equal y values are swapped.
        if(!(minMatOfPoint2f.get(0).y < minMatOfPoint2f.get(1).y)){
            Point temp = minMatOfPoint2f.get(0);
            minMatOfPoint2f.set(0, minMatOfPoint2f.get(1));
            minMatOfPoint2f.set(1, temp);
        }
        // The right pair is reversed so index 2 has the larger y and index 3 the smaller.
        if(minMatOfPoint2f.get(2).y < minMatOfPoint2f.get(3).y){
            Point temp = minMatOfPoint2f.get(2);
            minMatOfPoint2f.set(2, minMatOfPoint2f.get(3));
            minMatOfPoint2f.set(3, temp);
        }
        return minMatOfPoint2f;
    }

    /**
     * Returns 25 points as 50 floats forming a 5x5 grid over the quadrilateral a, b, c, d, with a
     * and d on one edge and b and c on the opposite edge. If either pair of opposite sides is
     * parallel, a linear grid is used; otherwise the grid follows perspective.
     */
    public static float[] getFloat(PointF a, PointF b, PointF c, PointF d){
        float p1x,p1y,p2x,p2y,p3x,p3y,p4x,p4y;
        p1x = a.x; p1y = a.y;
        p4x = d.x; p4y = d.y;
        p2x = b.x; p2y = b.y;
        p3x = c.x; p3y = c.y;

        PointF p1 = new PointF(p1x, p1y);
        PointF p4 = new PointF(p4x, p4y);
        PointF p2 = new PointF(p2x, p2y);
        PointF p3 = new PointF(p3x, p3y);

        // p8 is where lines ab and cd meet, p9 where ad and bc meet, and p10 where the diagonals
        // cross; lines through p8 or p9 play the role of parallels in perspective.
        PointF p8  = p2i(p1, p2, p3, p4);
        PointF p9  = p2i(p1, p4, p2, p3);
        PointF p10 = p2i(p1, p3, p2 ,p4);

        float[] points;
        // A null p8 or p9 means those sides are parallel, so there is no vanishing point and the
        // linear fallback runs.
        if(!(p8 == null || p9 == null)){
            // Lines from each vanishing point through the centre p10 cut every edge at its
            // perspective midpoint: p11 on ad, p12 on ab, p13 on dc, p14 on bc.
            PointF p11 = p2i(p8, p10, p1, p4);
            PointF p12 = p2i(p9, p10, p1, p2);
            PointF p13 = p2i(p9, p10, p4, p3);
            PointF p14 = p2i(p8, p10, p2, p3);

            // Each corner-to-centre diagonal meets the line joining the two nearby edge midpoints
            // at the centre of that corner's quarter: p15, p16, p17, p18.
            PointF p15 = p2i(p1, p10, p12, p11);
            PointF p16 = p2i(p4, p10, p11, p13);
            PointF p17 = p2i(p2, p10, p12, p14);
            PointF p18 = p2i(p3, p10, p13, p14);


            // The remaining quarter points come from lines through p8 or p9 and these quarter
            // centres, meeting the edges or mid-lines.
            PointF p5  = p2i(p8, p15, p1, p4);
            PointF p6  = p2i(p1, p4, p8, p16);
            PointF p7  = p2i(p1, p2, p9, p15);
            PointF p19 = p2i(p11, p14, p9, p15);
            PointF p20 = p2i(p4, p3, p9, p16);

            PointF p22 = p2i(p12, p13, p8, p17);
            PointF p23 = p2i(p1, p2, p9, p17);
            PointF p24 = p2i(p17, p18, p8, p10);
            PointF p25 = p2i(p12, p13, p8, p18);
            PointF p26 = p2i(p4, p3, p9, p18);
            PointF p27 = p2i(p2, p3, p8, p17);
            PointF p28 = p2i(p2, p3, p8, p18);

            // Output goes row by row, five points per row, from the a-d edge to the b-c edge,
            // matching the layout of the fallback array.
            points = f2d(new PointF[]{p1, p5, p11, p6, p4, p7, p15, p19, p16, p20, p12, p22, p10, p25, p13, p23, p17, p24, p18, p26, p2, p27, p14, p28, p3});

        } else {
            // Fallback grid uses bilinear weights. points[12] sits a quarter toward d and a
            // quarter toward b, so its weights are a 9/16, d 3/16, b 3/16, c 1/16.
            points = new float[50];
            points[0]  = p1x;
            points[1]  = p1y;
            points[2]  = (3 * p1x + p4x) / 4;
            points[3]  = (3 * p1y + p4y) / 4;
            points[4]  = (p1x + p4x) / 2;
            points[5]  = (p1y + p4y) / 2;
            points[6]  = (p1x + 3 * p4x) / 4;
            points[7]  = (p1y + 3 * p4y) / 4;
            points[8]  = p4x;
            points[9]  = p4y;
            points[10] = (3 * p1x + p2x) / 4;
            points[11] = (3 * p1y + p2y) / 4;
            points[12] = (9 * p1x + 3 * p4x + 3 * p2x + p3x) / 16;
            points[13] = (9 * p1y + 3 * p4y + 3 * p2y + p3y) / 16;
            points[14] = (3 * p1x + 3 * p4x + p2x + p3x) / 8;
            points[15] = (3 * p1y + 3 * p4y + p2y + p3y) / 8;
            points[16] = (3 * p1x + 9 * p4x + p2x + 3 * p3x) / 16;
            points[17] = (3 * p1y + 9 * p4y + p2y + 3 * p3y) / 16;
            points[18] = (3 * p4x + p3x) / 4;
            points[19] = (3 * p4y + p3y) / 4;
            points[20] = (p1x + p2x) / 2;
            points[21] = (p1y + p2y) / 2;
            points[22] = (3 * p1x + p4x + 3 * p2x + p3x) / 8;
            points[23] = (3 * p1y + p4y + 3 * p2y + p3y) / 8;
            points[24] = (p1x + p4x + p2x + p3x) / 4;
            points[25] = (p1y + p4y + p2y + p3y) / 4;
            points[26] = (p1x + 3 * p4x + p2x + 3 * p3x) / 8;
            points[27] = (p1y + 3 * p4y + p2y + 3 * p3y) / 8;
            points[28] = (p4x + p3x) / 2;
            points[29] = (p4y + p3y) / 2;
            points[30] = (p1x + 3 * p2x) / 4;
            points[31] = (p1y + 3 * p2y) / 4;
            points[32] = (3 * p1x + p4x + 9 * p2x + 3 * p3x) / 16;
            points[33] = (3 * p1y + p4y + 9 * p2y + 3 * p3y) / 16;
            points[34] = (p1x + p4x + 3 * p2x + 3 * p3x) / 8;
            points[35] = (p1y + p4y + 3 * p2y + 3 * p3y) / 8;
            points[36] = (p1x + 3 * p4x + 3 * p2x + 9 * p3x) / 16;
            points[37] = (p1y + 3 * p4y + 3 * p2y + 9 * p3y) / 16;
            points[38] = (p4x + 3 * p3x) / 4;
            points[39] = (p4y + 3 * p3y) / 4;
            points[40] = p2x;
            points[41] = p2y;
            points[42] = (3 * p2x + p3x) / 4;
            points[43] = (3 * p2y + p3y) / 4;
            points[44] = (p2x + p3x) / 2;
            points[45] = (p2y + p3y) / 2;
            points[46] = (p2x + 3 * p3x) / 4;
            points[47] = (p2y + 3 * p3y) / 4;
            points[48] = p3x;
            points[49] = p3y;

        }

        return points;
    }
    // 直線p1p2と直線p3p4の交点を求める。平行または同一ならnull
    public static PointF p2i(PointF p1, PointF p2, PointF p3, PointF p4) {
        // For p1 (0,0), p2 (2,2), p3 (0,2), p4 (2,0): denom = -2*2 - 2*2 = -8, numera = 2*(0-2) -
        // (-2)*0 = -4, t = 0.5, and the result is (1,1).
        float x1 = p1.x, y1 = p1.y,
                x2 = p2.x, y2 = p2.y,
                x3 = p3.x, y3 = p3.y,
                x4 = p4.x, y4 = p4.y;
        float dp2p1y, dp2p1x, dp4p3x, dp4p3y;
        float denom;
        float numera; // 線分1を基準にした線分2の位置を決める係数の分子
        dp2p1x = x2 - x1;
        dp2p1y = y2 - y1;
        dp4p3x = x4 - x3;
        dp4p3y = y4 - y3;

        // denom is the cross product of the two direction vectors; it is exactly zero only for
        // parallel or identical lines.
        denom = dp4p3y * dp2p1x - dp4p3x * dp2p1y;
        if (denom == 0.0) { // 二直線は平行もしくは同一
            return null;
        }
        numera = dp4p3x * (y1 - y3) - dp4p3y * (x1 - x3);

        PointF pi = new PointF();
        // The point is p1 + t*(p2 - p1) with t = numera/denom; the lines are infinite, so the
        // result may lie outside both segments.
        pi.set(dp2p1x * numera / denom + x1, dp2p1y * numera / denom + y1);

        return pi;
    }
    // PointF配列を[x0, y0, x1, y1, ...]のfloat配列に変換する
    public static float[] f2d(PointF[] pot){
        float[] fl = new float[pot.length*2];
        for(int i = 0; i < pot.length;i++){
            fl[i*2]   = pot[i].x;
            fl[i*2+1] = pot[i].y;
        }
        return fl;
    }



    /**
     * Averages the RGB of the pixels inside the quadrilateral ab, bc, cd, da, given in view
     * coordinates where trueRect is the displayed image. The work runs on a quarter-size copy to
     * cut the number of pixels tested.
     */
    public static int returnNaturalColor(Bitmap origin, RectF trueRect, PointF ab, PointF bc, PointF cd, PointF da){
        int divScale = 4;
        // Integer division drops remainders, so a 1001-pixel-wide image gives a 250-pixel copy.
        Bitmap ansBitmap = Bitmap.createScaledBitmap(origin, origin.getWidth() / divScale, origin.getHeight() / divScale, false);
        int width = ansBitmap.getWidth();
        int height = ansBitmap.getHeight();
        int[] pixels = new int[width * height];

        PointF _ab = new PointF(ab.x,ab.y);
        PointF _bc = new PointF(bc.x,bc.y);
        PointF _cd = new PointF(cd.x,cd.y);
        PointF _da = new PointF(da.x,da.y);
        PointF tmp = new PointF();

        ansBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Corners are moved so that the top-left of trueRect becomes the origin before scaling.
        _ab.x -= trueRect.left;
        _ab.y -= trueRect.top;
        _bc.x -= trueRect.left;
        _bc.y -= trueRect.top;
        _cd.x -= trueRect.left;
        _cd.y -= trueRect.top;
        _da.x -= trueRect.left;
        _da.y -= trueRect.top;
        // Scales the view coordinates to the quarter-size copy's pixels using the width ratio
        // only, which assumes trueRect keeps origin's aspect.
        float bit = width / trueRect.width();
        _ab.x *= bit;
        _ab.y *= bit;
        _bc.x *= bit;
        _bc.y *= bit;
        _cd.x *= bit;
        _cd.y *= bit;
        _da.x *= bit;
        _da.y *= bit;

        double Roct = 0;
        double Goct = 0;
        double Boct = 0;
        int validPixelNum = 0;

        // Each pixel is tested by its integer coordinates; the array is row-major, so pixel (i, j)
        // is at j*width+i.
        for(int i = 0; i < width; i++){
            for(int j = 0; j < height; j++){
                tmp.x = i; tmp.y = j;
                if(isInclideInRectangle(_ab, _bc, _cd, _da, tmp)){
                    int R = Color.red(pixels[j*width+i]);
                    int B = Color.blue(pixels[j*width+i]);
                    int G = Color.green(pixels[j*width+i]);
                    validPixelNum++;
                    Roct += R;
                    Boct += B;
                    Goct += G;
                }
            }
        }

        // With no pixel inside, the divisions give NaN, which casts to 0, so the result is black.
        Roct /= validPixelNum;
        Boct /= validPixelNum;
        Goct /= validPixelNum;

        // Color.rgb always sets alpha to 255.
        int reNatural = Color.rgb((int)Roct, (int)Goct, (int)Boct);
        // Only the scaled copy is recycled; origin remains usable by the caller.
        ansBitmap.recycle();
        return reNatural;
    }


    /**
     * Returns the new vector u - v and leaves both arguments as they were.
     */
    public static PointF sub_vector(PointF u, PointF v){
        PointF w = new PointF();
        w.x = u.x - v.x; w.y = u.y - v.y;
        return w;
    }

    /**
     * Splits the quadrilateral along diagonal a-c into triangles abc and cda. Points exactly on
     * that diagonal or on an edge give a zero cross product, so they are not counted.
     */
    public static boolean isInclideInRectangle(PointF a, PointF b, PointF c, PointF d, PointF p){
        if(  isIncludeInTriangle(a,b,c,p) == true
                || isIncludeInTriangle(c,d,a,p) == true){
            return true;
        }else{
            return false;
        }
    }

    /**
     * The signs must all be positive or all negative, so both windings work. Boundary points and
     * degenerate triangles return false.
     */
    public static boolean isIncludeInTriangle(PointF a, PointF b, PointF c, PointF p){
        PointF ab = sub_vector(b,a); PointF ap = sub_vector(p,a);
        PointF bc = sub_vector(c,b); PointF bp = sub_vector(p,b);
        PointF ca = sub_vector(a,c); PointF cp = sub_vector(p,c);
        //各辺のベクトルとpへのベクトルの外積の符号で、pが辺の左右どちら側にあるかを調べる。
        double tab = (ab.x*bp.y) - (ab.y*bp.x);
        double tbc = (bc.x*cp.y) - (bc.y*cp.x);
        double tca = (ca.x*ap.y) - (ca.y*ap.x);

        if((tab > 0 && tbc > 0 && tca > 0) ||
                (tab < 0 && tbc < 0 && tca < 0)) return true;
        else return false;
    }

    /**
     * Weights each vertex by the length of the opposite side, which gives the incentre. For (0,0),
     * (4,0), (0,3): a=5, b=3, c=4, x = 12/12 = 1, y = 12/12 = 1, so the result is (1,1).
     */
    public static PointF returnCentorOfTriangle(PointF apex0, PointF apex1, PointF apex2){
        float a = returnDistance(apex1,apex2);
        float b = returnDistance(apex2,apex0);
        float c = returnDistance(apex0,apex1);

        float x = ((a * apex0.x) + (b * apex1.x) + (c * apex2.x)) / (a + b + c);
        float y = ((a * apex0.y) + (b * apex1.y) + (c * apex2.y)) / (a + b + c);
        return new PointF(x, y);
    }

    public static float returnDistance(PointF a, PointF b){
        return (float) Math.sqrt((b.x-a.x)*(b.x-a.x)+(b.y-a.y)*(b.y-a.y));
    }

    /*************
     * 説明：三角形の内心からpairVertexへの差分の1/percentだけ
     *      pairVertexを外側へずらした座標を新しいPointFで返す
     * usage:percent = 10により10パーセント外側へずらす
     *************/
    public static PointF returnOffsettedVertex(PointF mainVertex, PointF pairVertex, PointF oppositeVertex,float percent){
        // With pairVertex (4,0), incentre (1,1) and percent 10, the difference (3,-1) becomes
        // (0.3,-0.1), giving (4.3,-0.1); the incentre object is reused for the result.
        PointF centor = returnCentorOfTriangle(mainVertex,pairVertex,oppositeVertex);
        float xd = pairVertex.x - centor.x;
        float yd = pairVertex.y - centor.y;
        xd /= percent;
        yd /= percent;
        centor.x = pairVertex.x + xd;
        centor.y = pairVertex.y + yd;
        return centor;
    }

    //説明：四点からRectFを作成する
    public static RectF returnRectFromPointt4(PointF a, PointF b, PointF c, PointF d){
        // Starts from a and widens to the min and max of all four points, so the returned rect is
        // always sorted.
        float top  = a.y; float bottom = a.y;
        float left = a.x; float right  = a.x;
        PointF[] pts = new PointF[4];
        pts[0] = a; pts[1] = b; pts[2] = c; pts[3] = d;
        for(int i = 0; i < pts.length; i++){
            if(pts[i].x < left)   left   = pts[i].x;
            if(pts[i].x > right)  right  = pts[i].x;
            if(pts[i].y < top)    top    = pts[i].y;
            if(pts[i].y > bottom) bottom = pts[i].y;
        }

        return new RectF(left, top, right, bottom);
    }

    /**
     * Each side of rc is converted to bitmap pixels separately and clamped by returnTruePointX and
     * returnTruePointY.
     */
    public static RectF returnTrueRect(RectF rc, RectF rect, Bitmap pref){
        RectF trueRect = new RectF();
        trueRect.set(returnTruePointX(rc.left, rect, pref), returnTruePointY(rc.top, rect, pref), returnTruePointX(rc.right, rect, pref), returnTruePointY(rc.bottom, rect, pref));
        return trueRect;
    }
    //説明：viewのPointXから本来のPointX
    public static float returnTruePointX(float x, RectF rect, Bitmap pref){
        // The factor is bitmap width over displayed width. With rect left 100, width 500 and a
        // 2000-pixel bitmap, a = 4 and x = 350 maps to 1000. Results are clamped to 1..width-1.
        float a = pref.getWidth() / rect.width();
        float rec = (x - rect.left) * a;
        if(rec < 1.0){
            rec = 1;
        }
        if(rec > pref.getWidth() - 1){
            rec = pref.getWidth() - 1;
        }
        return rec;
    }
    //説明：viewのPointYから本来のPointY
    public static float returnTruePointY(float y, RectF rect, Bitmap pref){
        // Y uses the same width-based factor as X, so both axes share one scale; it is clamped to
        // 1..height-1.
        float a = pref.getWidth() / rect.width();
        float rec = (y - rect.top) * a;
        if(rec < 1.0){
            rec = 1;
        }
        if(rec > pref.getHeight() - 1){
            rec = pref.getHeight() - 1;
        }
        return rec;
    }

    /**
     * Replaces each whole 7x7 block with its average colour, writing back into the same bitmap.
     * Columns and rows past the last full block stay as they were: a width of 100 gives 14 blocks
     * covering 98 columns.
     */
    public static Bitmap mosaicBuffer(Bitmap bitmap) {
        int mMosaicUnit = 7;
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixel = new int[width * height];
        IntBuffer buffer = IntBuffer.wrap(pixel);
        buffer.position(0);
        bitmap.copyPixelsToBuffer(buffer);

        int rtohon = 0;
        int gtohon = 0;
        int btohon = 0;
        for(int xpoint = 0; xpoint < width / mMosaicUnit; xpoint++) {
            for(int ypoint = 0; ypoint < height / mMosaicUnit; ypoint++) {
                int xhon = xpoint * mMosaicUnit;
                int yhon = ypoint * mMosaicUnit;

                rtohon = 0;
                gtohon = 0;
                btohon = 0;
                for(int x = 0; x < mMosaicUnit; x++){
                    for(int y = 0; y < mMosaicUnit; y++){
                        // Pixels are row-major, so block pixel (x, y) sits at column xhon+x and
                        // row yhon+y.
                        int color = pixel[xhon + x + (yhon + y) * width];
                        int R = Color.red(color);
                        int G = Color.green(color);
                        int B = Color.blue(color);
                        rtohon += R;
                        gtohon += G;
                        btohon += B;
                    }
                }
                // Integer division truncates each channel's average over the 49 pixels.
                rtohon /= mMosaicUnit * mMosaicUnit;
                gtohon /= mMosaicUnit * mMosaicUnit;
                btohon /= mMosaicUnit * mMosaicUnit;
                for(int x = 0; x < mMosaicUnit; x++){
                    for(int y = 0; y < mMosaicUnit; y++){
                        // Color.rgb writes alpha 255 into every pixel of the block.
                        pixel[xhon + x + (yhon + y) * width] = Color.rgb(rtohon, gtohon, btohon);
                    }
                }
            }
        }

        buffer.position(0);
        // Writing back into the same bitmap needs a mutable bitmap.
        bitmap.copyPixelsFromBuffer(buffer);
        return bitmap;
    }

    /**
     * Moves rect so that cRect's top-left becomes the origin, then scales it; create decides
     * between a new RectF and changing rect in place.
     */
    public static RectF returnOpticalRect(RectF rect, RectF cRect, float scale, boolean create){
        if(create){
            return new RectF((rect.left - cRect.left) * scale, (rect.top - cRect.top)*scale , (rect.right - cRect.left) * scale, (rect.bottom - cRect.top) * scale);
        }else{
            rect.set((rect.left - cRect.left) * scale, (rect.top - cRect.top)*scale , (rect.right - cRect.left) * scale, (rect.bottom - cRect.top) * scale);
            return rect;
        }

    }
    /**
     * Same mapping for one point; with reCreate false the caller's point is changed and returned.
     */
    public static PointF returnOpticalPoint(PointF point, RectF cRect, float scale, boolean reCreate){
        if(reCreate){
            return new PointF((point.x - cRect.left)*scale, (point.y - cRect.top)*scale);
        }else{
            point.set((point.x - cRect.left)*scale, (point.y - cRect.top)*scale);
            return point;
        }

    }

    /**
     * Changes intRect in place, growing each side outward by margin; a negative margin shrinks it.
     */
    public static RectF returnMarginedRectF(RectF intRect, float margin){
        intRect.left   -= margin;
        intRect.top    -= margin;
        intRect.right  += margin;
        intRect.bottom += margin;
        return intRect;
    }

    // 角の半径を幅/50とした角丸の形に切り抜いた画像を返す。offsetは使われない
    public static Bitmap returnRoundImage(Bitmap bitmap, float offset){
        // A black rounded rect is drawn on a white mask; createMaskedBmp turns black into opaque
        // and white into transparent, so only the corners vanish. width/50 is integer division: a
        // 120-pixel width gives radius 2.
        int width  = bitmap.getWidth();
        int height = bitmap.getHeight();
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);

        Bitmap mask = Bitmap.createBitmap(width,height,Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(mask);
        canvas.drawColor(Color.WHITE);

        RectF roundRect = new RectF(0, 0, width, height);
        canvas.drawRoundRect(roundRect, width/50, width/50, paint);

        Bitmap roundedBitmap = ImageUtil.createMaskedBmp(bitmap, mask);
        mask.recycle();

        return roundedBitmap;
    }
    /**
     * Copies the colour of not_select_bmp and takes alpha from the mask's red channel, inverted.
     * mask_bmp must be at least as large as not_select_bmp, since both are read with its width and
     * height.
     */
    public static Bitmap createMaskedBmp(Bitmap not_select_bmp, Bitmap mask_bmp) {
        Bitmap newBitmap = null;
        int width = not_select_bmp.getWidth();
        int height = not_select_bmp.getHeight();
        final int MAX_WIDTH = width * height;

        // AlphaMask作成
        int[] masks = new int[MAX_WIDTH];
        int[] not_select_masks = new int[MAX_WIDTH];
        int[] newMask = new int[MAX_WIDTH];

        // 選択していないもの pixel情報取得
        not_select_bmp.getPixels(not_select_masks, 0, width, 0, 0, width, height);
        // 　限定抽出する側のpixel情報取得
        mask_bmp.getPixels(masks, 0, width, 0, 0, width, height);
        // 抽出対象画像のAlpha値変更
        for(int i = 0; i < MAX_WIDTH; i++) {
            // Red 0 (black) gives alpha 255 and red 255 (white) gives alpha 0; antialiased grey
            // edges give partial alpha.
            newMask[i] = Color.argb(255-Color.red(masks[i]), Color.red(not_select_masks[i]),Color.green(not_select_masks[i]),Color.blue(not_select_masks[i]));
        }

        // 完了したイメージを作成
        newBitmap = Bitmap.createBitmap(newMask, width, height, Bitmap.Config.ARGB_8888);
        return newBitmap;
    }
    /**
     * Draws the image on white, inset by w/150 on every side, then applies a blurred rounded mask
     * so the margin and corners become transparent and the edge fades out.
     */
    public static Bitmap makeMarginedRoundedBitmap(Bitmap fitImage){
    	float w = fitImage.getWidth();
    	float h = fitImage.getHeight();
    	float offSet = w/150;
    	RectF drawRange = new RectF(offSet, offSet, w-offSet, h-offSet);
    	Bitmap tempBitmap = Bitmap.createBitmap((int)w,(int)h,Bitmap.Config.ARGB_8888);
    	Canvas tempCanvas = new Canvas(tempBitmap);
    	Paint paint = new Paint();
    	paint.setFilterBitmap(true); //拡大率?低い場合，滑らか感増
        paint.setAntiAlias(true);
    	tempCanvas.drawColor(Color.WHITE);
    	tempCanvas.drawBitmap(fitImage, null, drawRange, paint);

    	// For w = 1500 the image inset is 10, the mask's blur radius 5, its inset 15 and its
    	// corner radius 30.
    	Bitmap guideFrame = makeMarginedRoundGuide(w,h);
    	return createMaskedBmp(tempBitmap,guideFrame);
    }
    /**
     * Builds a 500-pixel-wide guide whose height is 500 times the ratio Country gives for the
     * code, holding a white blurred rounded rect with radius 10 on a transparent background.
     */
    public static Bitmap makeMarginedRoundGuide(int country){
        float guideWidth = 500, guideHeight = 500*Country.getPlateRatioForCountry(country);
        float offSet = guideWidth/150;
        float plateVisibleRate = guideWidth/300;
    	RectF drawRange = new RectF(offSet, offSet, guideWidth-offSet, guideHeight-offSet);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(plateVisibleRate, BlurMaskFilter.Blur.NORMAL);
    	Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(blurMaskFilter);
    	Bitmap bitmapOfGuide = Bitmap.createBitmap((int)guideWidth, (int)guideHeight, Bitmap.Config.ARGB_8888);
    	Canvas canvasOfGuide = new Canvas(bitmapOfGuide);
        // CLEAR mode wipes every pixel to fully transparent so only the drawn shape shows.
        canvasOfGuide.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    	canvasOfGuide.drawRoundRect(drawRange, 10, 10, paint);

        return bitmapOfGuide;
    }
    /**
     * Same guide as the country version, with h taken directly as the height-to-width ratio.
     */
    public static Bitmap makeMarginedRoundGuide(float h){
        float guideWidth = 500, guideHeight = 500*h;
        float offSet = guideWidth/150;
        float plateVisibleRate = guideWidth/300;
        RectF drawRange = new RectF(offSet, offSet, guideWidth-offSet, guideHeight-offSet);
        BlurMaskFilter blurMaskFilter = new BlurMaskFilter(plateVisibleRate, BlurMaskFilter.Blur.NORMAL);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(blurMaskFilter);
        Bitmap bitmapOfGuide = Bitmap.createBitmap((int)guideWidth, (int)guideHeight, Bitmap.Config.ARGB_8888);
        Canvas canvasOfGuide = new Canvas(bitmapOfGuide);
        canvasOfGuide.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        canvasOfGuide.drawRoundRect(drawRange, 10, 10, paint);

        return bitmapOfGuide;
    }
    /**
     * Builds a mask for createMaskedBmp: a blurred black rounded rect on white, inset by w/150
     * plus the blur radius so the blur stays inside the bitmap. RGB_565 is enough because only the
     * red channel is read.
     */
    public static Bitmap makeMarginedRoundGuide(float w, float h){
    	float plateVisibleRate = w/300;
    	float offSet = w/150 + plateVisibleRate;
    	float arc = w/50;
        RectF drawRange = new RectF(offSet, offSet, w-offSet, h-offSet);
    	BlurMaskFilter blurMaskFilter = new BlurMaskFilter(plateVisibleRate, BlurMaskFilter.Blur.NORMAL);
    	Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        paint.setMaskFilter(blurMaskFilter);
    	Bitmap bitmapOfGuide = Bitmap.createBitmap((int)w, (int)h, Bitmap.Config.RGB_565);
    	Canvas canvasOfGuide = new Canvas(bitmapOfGuide);
    	canvasOfGuide.drawColor(Color.WHITE);
    	canvasOfGuide.drawRoundRect(drawRange, arc, arc, paint);

    	return bitmapOfGuide;
    }
    /**
     * Groups interior pixels into regions by flood fill over 8 neighbours, joining a pixel when
     * its colour is close to the region's seed colour. It returns the same bitmap it was given.
     */
    public static Bitmap colorSeparate(Bitmap fitImage) {
        final int[] dx = {0,1,1,0,-1,-1,-1, 0, 1 };
        final int[] dy = {0,0,-1,-1,-1,0, 1, 1, 1};
        int k = 0;
        int ix = 0;
        int iy = 0;
        int ax = 0;
        int ay = 0;
        int sy = 0;
        int ck = 0;
        int target = 0;
        int th = 120;
        // A label of 0 means not yet assigned; region numbers start at 1.
        int[][] labels = new int [fitImage.getWidth() ][fitImage.getHeight()];
        // One entry per pixel, plus index 0, holds every region and every pending pixel.
        int tableSize = fitImage.getWidth() * fitImage.getHeight() + 1;
        int[] er = new int [tableSize];
        int[] eg = new int [tableSize];
        int[] eb = new int [tableSize];
        int[] Xs = new int [tableSize];
        int[] Ys = new int [tableSize];
        int[] slist = new int[tableSize];
        int width = fitImage.getWidth();
        int height = fitImage.getHeight();
        for(int y = 0; y < height; y++){
            for(int x = 0; x < width; x++){
                labels[x][y] = 0;
            }
        }
        // After these decrements, neighbours are limited to 1..width and 1..height, so the
        // outermost ring of pixels is never labelled.
        width -= 2;
        height -= 2;
        // ラベルリング
        for( ay = 1; ay < height; ay++ ) {
            for( ax = 1; ax < width; ax++ ) {
                if( labels[ax][ ay ] > 0 ){ continue;}
                // Each still unlabelled pixel seeds a new region k, whose seed colour is stored in
                // er, eg and eb and never changes.
                k = k + 1;
                labels[ax][ ay ] = k;
                slist[k] = 1;
                int eColor = fitImage.getPixel(ax, ay);
                int eR = Color.red(eColor);
                int eG = Color.green(eColor);
                int eB = Color.blue(eColor);
                er[k] = eR;
                eg[k] = eG;
                eb[k] = eB;
                iy = 1;
                Xs[1] = ax;
                Ys[1] = ay;
                // Xs/Ys work as a stack with iy as its top, starting at 1.
                while( iy > 0 ){
                    ix = Xs[iy];
                    // Pops the top pixel, reading its y from the slot just freed.
                    iy = iy - 1; sy = Ys[iy + 1];
                    for( ck = 1; ck <= 8; ck++ ) { // 現在参照しているピクセルの周辺8ピクセルが対象
                        // Index 0 of dx and dy is skipped, so exactly the eight neighbours are
                        // visited.
                        if( 1 <= ix + dx[ck] && ix + dx[ck] <= width && 1 <= sy + dy[ck] && sy + dy[ck] <= height) {
                            //dy:ニグベクトル(8種類)
                            //画面外は無視
                            if(labels[ix + dx[ck]][ sy + dy[ck] ] == 0){
                                int eColor2 = fitImage.getPixel(ix + dx[ck], sy + dy[ck] );
                                int eR2 = Color.red(eColor2);
                                int eG2 = Color.green(eColor2);
                                int eB2 = Color.blue(eColor2);
                                // The distance is the sum of absolute channel differences from the
                                // seed. Seed (200,100,50) and neighbour (250,80,60) give 50+20+10
                                // = 80, which is within 120 and joins.
                                target = Math.abs(er[k] -eR2)+Math.abs(eg[k]-eG2)+Math.abs(eb[k]-eB2);
                                //繋がっているかを判断

                                if (target <= th) { //画素間距離がth以下なら繋がる。じゃなければ繋がらない
                                    // Pixels are labelled when pushed, so each is pushed at most
                                    // once and the stack never exceeds the pixel count that
                                    // tableSize allows.
                                    labels[ix + dx[ck]][ sy + dy[ck] ] = k;
                                    slist[k] = slist[k] + 1;
                                    iy = iy + 1;
                                    Xs[iy] = ix + dx[ck];
                                    Ys[iy] = sy + dy[ck];
                                }
                            }
                        }
                    }
                }
            }
        }

        return fitImage;
    }
    /**
     * Copies fitImage's pixels into a new ARGB_8888 bitmap, runs colorSeparate on that copy and
     * returns it. The activity's progress is dismissed only after the work ends.
     */
    public static Bitmap createMutableAlphaImage(Bitmap fitImage, PlateEditActivity mActivity) {
        int width = fitImage.getWidth();
        int height = fitImage.getHeight();
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        int color = 0;
        int[] pixelsOfImage = new int[width*height];
        fitImage.getPixels(pixelsOfImage, 0, width, 0, 0, width, height);
        for(int y = 0; y < height; y++){
            for(int x = 0; x < width; x++){
                int alpha = Color.alpha(pixelsOfImage[y*width+x]);
                // Each pixel is rebuilt from its own alpha and colour, so the copy matches the
                // source pixel for pixel.
                color = Color.argb(alpha,Color.red(pixelsOfImage[y*width+x]),Color.green(pixelsOfImage[y*width+x]),Color.blue(pixelsOfImage[y*width+x]));
                pixelsOfImage[y*width+x] = color;
            }
        }
        b.setPixels(pixelsOfImage, 0, width, 0, 0, width, height);
        fitImage = colorSeparate(b);
        mActivity.dissmissProgress();
        return fitImage;
    }
    /**
     * Same fit as the four-argument version, parent height first, but writes the result into the
     * caller's trueRect and returns it.
     */
    public static RectF returnOpticalRectForContainter(RectF trueRect, float sourceWidth, float sourceHeight, float parentHeight, float parentWidth){
        float containterRatio  = parentHeight / parentWidth; //引数は頼むから(w,h,h,w)の順にしてくれ
        float imageRatio       = sourceWidth / sourceHeight;
        if(imageRatio < containterRatio){
            float _height = (parentWidth / sourceHeight) * sourceWidth;
            trueRect.set(0, (parentHeight-_height)/2, parentWidth, (parentHeight+_height)/2);
        }else if(imageRatio == containterRatio){
            trueRect.set(0, 0, parentWidth, parentHeight);
        }else{
            float _width =(parentHeight/sourceWidth) * sourceHeight;
            trueRect.set((parentWidth-_width)/2, 0, (parentWidth+_width)/2, parentHeight);
        }

        return trueRect;
    }
}
