/*
 * Unit tests for ImageUtil, run under Robolectric with the native OpenCV library loaded once by
 * the class's static block. They cover plate detection, corner ordering, line crossing, grid and
 * point-in-quad geometry, view-to-bitmap mapping, mosaic, colour sampling and colour separation.
 * Each test builds its own small bitmap or points and checks values worked out by hand, so the
 * tests share no state and can run in any order.
 */
package jp.pririrex.myplate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.robolectric.RobolectricTestRunner;

/**
 * The Robolectric runner lets the android.graphics classes these tests create and read run on the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageUtilTest {

    static {
        // As MainActivity does before any detection.
        System.loadLibrary("opencv_java3");
    }

    @Test
    public void detectionFindsThePlateCornersAtEveryLevel() {
        Bitmap photo = Photos.car(true);
        // "other" is none of the three named levels, so an unrecognised level string must still
        // give corners.
        for (String level : new String[]{"LOW", "MID", "HIGH", "other"}) {
            List<Point> corners = ImageUtil.getPlatePositionFromImage(photo, level);
            assertNotNull(level, corners);
            // Top-left, bottom-left, bottom-right, top-right.
            int[] order = {0, 1, 6, 7, 4, 5, 2, 3};
            // order maps returned corner i to an x,y index pair of Photos.PLATE. Corner 1
            // (bottom-left) reads PLATE[6] and PLATE[7], and corner 3 (top-right) reads PLATE[2]
            // and PLATE[3], so PLATE holds top-left, top-right, bottom-right, bottom-left.
            for (int i = 0; i < 4; i++) {
                // Each coordinate may be up to 4 pixels off the drawn corner.
                assertEquals(level, Photos.PLATE[order[i * 2]], corners.get(i).x, 4);
                assertEquals(level, Photos.PLATE[order[i * 2 + 1]], corners.get(i).y, 4);
            }
        }
        // A photo without the plate gives null even at HIGH.
        assertNull(ImageUtil.getPlatePositionFromImage(Photos.car(false), "HIGH"));
    }

    @Test
    public void detectionDropsShapesWithTwoCornersOnTheBorderButKeepsOne() {
        // A dark 30-grey background makes any white shape the only bright region.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(30, 30, 30));
        Paint light = new Paint();
        light.setColor(Color.WHITE);
        Canvas canvas = new Canvas(photo);
        // Two corners on the left edge: dropped.
        canvas.drawRect(0, 100, 150, 160, light);
        // The rectangle spans x 0..150, so both of its left corners lie on the image edge and
        // detection returns null.
        assertNull(ImageUtil.getPlatePositionFromImage(photo, "MID"));
        // One corner in the top-left corner of the image: kept.
        android.graphics.Path path = new android.graphics.Path();
        // A four-sided shape with exactly one vertex on the image border, at the origin, and the
        // other three inside.
        path.moveTo(0, 0);
        path.lineTo(120, 40);
        path.lineTo(140, 100);
        path.lineTo(40, 80);
        path.close();
        // Erasing first removes the rectangle, so only the new shape is present.
        photo.eraseColor(Color.rgb(30, 30, 30));
        canvas.drawPath(path, light);
        assertNotNull(ImageUtil.getPlatePositionFromImage(photo, "MID"));
    }

    @Test
    public void levelsRunMorePassesAndFindFainterPlates() {
        // A plate barely lighter than the car: only the finer thresholds separate it.
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Grey 100 under grey 108 gives a difference of only 8 per channel.
        photo.eraseColor(Color.rgb(100, 100, 100));
        Paint plate = new Paint();
        plate.setColor(Color.rgb(108, 108, 108));
        new Canvas(photo).drawRect(120, 120, 280, 170, plate);
        assertNull(ImageUtil.getPlatePositionFromImage(photo, "LOW"));
        assertNotNull(ImageUtil.getPlatePositionFromImage(photo, "HIGH"));
    }

    @Test
    public void returnTrueListOrdersTopLeftBottomLeftBottomRightTopRight() {
        // The input is given as top-right, bottom-left, bottom-right, top-left.
        List<Point> shuffled = Arrays.asList(new Point(90, 12), new Point(10, 40),
                new Point(88, 45), new Point(12, 10));
        List<Point> ordered = ImageUtil.returnTrueList(shuffled);
        assertEquals(Arrays.asList(new Point(12, 10), new Point(10, 40), new Point(88, 45), new Point(90, 12)),
                ordered);
        // The argument's first element is still (90, 12), so the argument list keeps its order and
        // the sorted order is only in the returned list.
        assertEquals(new Point(90, 12), shuffled.get(0));
    }

    @Test
    public void p2iCrossesLinesAndReturnsNullForParallelOnes() {
        // The diagonals of the square from (0, 0) to (10, 10) cross at its centre, (5, 5).
        PointF cross = ImageUtil.p2i(new PointF(0, 0), new PointF(10, 10), new PointF(0, 10), new PointF(10, 0));
        assertEquals(5, cross.x, 1e-4);
        assertEquals(5, cross.y, 1e-4);
        // Lines y = 0 and y = 5 never cross, so the result is null rather than a point.
        assertNull(ImageUtil.p2i(new PointF(0, 0), new PointF(10, 0), new PointF(0, 5), new PointF(10, 5)));
    }

    @Test
    public void getFloatGridsParallelAndPerspectiveQuadsFromCornerToCorner() {
        // A rectangle: parallel sides, the bilinear branch.
        float[] flat = ImageUtil.getFloat(new PointF(0, 0), new PointF(0, 40), new PointF(80, 40), new PointF(80, 0));
        // 50 floats are 25 x,y pairs, a 5 by 5 grid.
        assertEquals(50, flat.length);
        // The first row runs from a toward d in steps of 80 / 4 = 20.
        assertArrayEquals(new float[]{0, 0, 20, 0, 40, 0, 60, 0, 80, 0}, Arrays.copyOf(flat, 10), 1e-4f);
        // Indices 24 and 25 are point 12, at row 2 and column 2: the centre (40, 20).
        assertArrayEquals(new float[]{40, 20}, Arrays.copyOfRange(flat, 24, 26), 1e-4f);
        // Indices 40 to 49 are points 20 to 24, the bottom row at y = 40.
        assertArrayEquals(new float[]{0, 40, 20, 40, 40, 40, 60, 40, 80, 40}, Arrays.copyOfRange(flat, 40, 50), 1e-4f);
        // No side parallel, as in perspective: the centre is where the diagonals cross, not the
        // mean of the corners.
        PointF a = new PointF(0, 0), b = new PointF(10, 40), c = new PointF(70, 50), d = new PointF(80, 0);
        float[] warped = ImageUtil.getFloat(a, b, c, d);
        // The grid centre is checked against the crossing of diagonals a–c and b–d, computed with
        // p2i.
        PointF diagonals = ImageUtil.p2i(a, c, b, d);
        assertArrayEquals(new float[]{diagonals.x, diagonals.y}, Arrays.copyOfRange(warped, 24, 26), 1e-3f);
        // The mean of the corners' y is (0 + 40 + 50 + 0) / 4 = 22.5, so a centre more than 0.5
        // away shows the grid does not average the corners.
        assertTrue(Math.abs(warped[25] - 22.5f) > 0.5f);
        assertArrayEquals(new float[]{0, 0}, Arrays.copyOf(warped, 2), 1e-4f);
        // Indices 48 and 49 are point 24, the last grid point, which lands on corner c.
        assertArrayEquals(new float[]{70, 50}, Arrays.copyOfRange(warped, 48, 50), 1e-4f);
    }

    @Test
    public void isInclideInRectangleCoversBothTrianglesButNotTheEdge() {
        // (3, 8) and (17, 2) lie on opposite sides of both diagonals of the 20 by 10 rectangle,
        // one in each triangle.
        PointF a = new PointF(0, 0), b = new PointF(0, 10), c = new PointF(20, 10), d = new PointF(20, 0);
        assertTrue(ImageUtil.isInclideInRectangle(a, b, c, d, new PointF(3, 8)));
        assertTrue(ImageUtil.isInclideInRectangle(a, b, c, d, new PointF(17, 2)));
        assertFalse(ImageUtil.isInclideInRectangle(a, b, c, d, new PointF(25, 5)));
        // (0, 5) lies on side a–b and counts as outside.
        assertFalse(ImageUtil.isInclideInRectangle(a, b, c, d, new PointF(0, 5)));
    }

    /**
     * A 400 by 200 image fills the width 400 and is 200 high, so its top is (300 − 200) / 2 = 50.
     * A 100 by 200 image scaled to height 300 is 150 wide, so its left is (400 − 150) / 2 = 125.
     */
    @Test
    public void returnOpticalRectForContainterCentresWideAndTallImages() {
        // Called as its callers do, (height, width, parent height, parent width): a wide image
        // fills the width.
        assertEquals(new RectF(0, 50, 400, 250), ImageUtil.returnOpticalRectForContainter(200, 400, 300, 400));
        // A tall one fills the height.
        assertEquals(new RectF(125, 0, 275, 300), ImageUtil.returnOpticalRectForContainter(200, 100, 300, 400));
        // With the same aspect ratio as the parent, the image fills the parent exactly.
        assertEquals(new RectF(0, 0, 400, 300), ImageUtil.returnOpticalRectForContainter(300, 400, 300, 400));
    }

    @Test
    public void returnTruePointMapsViewToBitmapPixelsAndClamps() {
        // The 200 by 100 bitmap is shown in a 100 by 50 rect, so each view pixel is 2 bitmap
        // pixels.
        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        RectF shown = new RectF(50, 20, 150, 70);
        // (100 − 50) × 2 = 100, and for y, (40 − 20) × 2 = 40.
        assertEquals(100, ImageUtil.returnTruePointX(100, shown, bitmap), 1e-4);
        assertEquals(40, ImageUtil.returnTruePointY(40, shown, bitmap), 1e-4);
        // View x 10 would map to (10 − 50) × 2 = −80 and is clamped to 1. View x 400 would map to
        // 700 and is clamped to 199, one less than the width.
        assertEquals(1, ImageUtil.returnTruePointX(10, shown, bitmap), 1e-4);
        assertEquals(199, ImageUtil.returnTruePointX(400, shown, bitmap), 1e-4);
        assertEquals(1, ImageUtil.returnTruePointY(0, shown, bitmap), 1e-4);
        assertEquals(99, ImageUtil.returnTruePointY(300, shown, bitmap), 1e-4);
    }

    @Test
    public void mosaicBufferAveragesSevenPixelBlocksAndLeavesTheRemainder() {
        // 16 columns hold two whole 7 by 7 blocks, columns 0–6 and 7–13, and a two-column
        // remainder.
        Bitmap bitmap = Bitmap.createBitmap(16, 7, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 7; y++) {
                // Only row 3 of the first block is coloured, seven pixels of (70, 140, 210).
                bitmap.setPixel(x, y, x < 7 && y == 3 ? Color.rgb(70, 140, 210) : Color.BLACK);
            }
        }
        Bitmap result = ImageUtil.mosaicBuffer(bitmap);
        // 7 × (70, 140, 210) / 49 = (10, 20, 30), and every pixel of the block takes that average,
        // from (0, 0) to (6, 6).
        assertEquals(Color.rgb(10, 20, 30), result.getPixel(0, 0));
        assertEquals(Color.rgb(10, 20, 30), result.getPixel(6, 6));
        // The second block is all black, so its average stays black.
        assertEquals(Color.BLACK, result.getPixel(10, 2));
        // The last two columns are no whole block and keep their pixels.
        assertEquals(Color.BLACK, result.getPixel(15, 3));
    }

    @Test
    public void naturalColourIsSampledFromThePlateArea() {
        // An 800 by 400 dark photo with a yellow rectangle spanning x 400–600 and y 240–320.
        Bitmap photo = Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.rgb(20, 30, 60));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(240, 200, 40));
        canvas.drawRect(400, 240, 600, 320, paint);
        // Shown at half size in a view rect that starts at (50, 30).
        RectF shown = new RectF(50, 30, 450, 230);
        // At half size the view points map to bitmap (410, 250) and (590, 310), since (255 − 50) ×
        // 2 = 410 and (185 − 30) × 2 = 310, which is inside the yellow rectangle.
        int colour = ImageUtil.returnNaturalColor(photo, shown,
                new PointF(255, 155), new PointF(255, 185), new PointF(345, 185), new PointF(345, 155));
        assertEquals(Color.rgb(240, 200, 40), colour);
    }

    @Test
    public void colourSeparationTakesOneRegionOfAMillionPixels() {
        // 1000 × 1000 gives a million pixels, all one colour.
        Bitmap plain = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        plain.eraseColor(Color.WHITE);
        // assertSame requires the very object passed in to come back, not an equal bitmap.
        assertSame(plain, ImageUtil.colorSeparate(plain));
    }
}
