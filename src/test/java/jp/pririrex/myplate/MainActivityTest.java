/*
 * Robolectric tests that drive MainActivity through its flow on a synthetic car photo: crop frame,
 * plate detection on a worker thread, plate positioning, the collage modes, zoom and back, cut,
 * rotate and mirror, and saving a JPEG that is registered with the media store. open() starts the
 * activity with the photo's URI and its extras, then idles the main looper around a window-focus
 * call so posted startup work has run. Tests read the view's private state through field(), button
 * roles through view tags, the step through returnDrawMode() and the result through
 * returnBitmapForSave(). The only state shared between tests is the static MediaRows.inserted
 * list.
 */
package jp.pririrex.myplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * A pixel inside the plate in photo coordinates, where the photo shows its light colour (240,
     * 240, 220) and the composite shows whatever fills the plate.
     */
    private static final int PLATE_X = 450, PLATE_Y = 412;

    /** Starts MainActivity as TopActivity does, on a photo in the host's media store. */
    static MainActivity open(Bitmap photo, String level) throws Exception {
        // The data URI is whatever Photos.store returns for the bitmap.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .setData(Photos.store(RuntimeEnvironment.getApplication(), photo))
                .putExtra("camera_or_gallery", MyConst.FROM_GALLERY)
                .putExtra("countryCode", Country.JP)
                .putExtra(TopActivity.LEVEL_KEY, level);
        // setup() takes the activity through create, start, resume and visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Posted startup work runs first. The focus call is then made by hand, and the second idle
        // runs what that call posts.
        idle();
        main.onWindowFocusChanged(true);
        idle();
        return main;
    }

    static void idle() {
        // idleFor advances the paused main looper's clock by 3 seconds, so delayed tasks due in
        // that span also run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, so the named field must be
        // declared there and not in a superclass.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * Alpha is ignored and each colour channel may differ by up to 11, which absorbs small shifts
     * from scaling, blending and JPEG.
     */
    static void assertNear(int expected, int actual) {
        String message = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertTrue(message, Math.abs(Color.red(expected) - Color.red(actual)) < 12);
        assertTrue(message, Math.abs(Color.green(expected) - Color.green(actual)) < 12);
        assertTrue(message, Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    static String tag(View v) {
        // Buttons change role by changing their tag, so tests check the tag string rather than the
        // button.
        return v.getTag().toString();
    }

    /** Crop OK: detection on the worker thread, its result posted back. */
    private static void cropOk(MainActivity main) throws Exception {
        // join waits for the detection thread to end before idling, so the result it posts to the
        // main looper is already queued when idle runs it.
        main.btn1.performClick();
        main.thread.join();
        idle();
    }

    /** Next, then one of the collage-mode dialog's buttons. */
    private static void collage(MainActivity main, int button) {
        main.btn1.performClick();
        // The tag confirms the collage step is active before the dialog's button is pressed.
        assertEquals("collage_mode", tag(main.btn2));
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        idle();
    }

    private static int saved(MainActivity main, int x, int y) {
        // The composite is read in photo pixel coordinates, where PLATE_X and PLATE_Y apply.
        return main.mainView.returnBitmapForSave().getPixel(x, y);
    }

    private static void drag(View view, float x, float y, float dx, float dy) {
        long t = android.os.SystemClock.uptimeMillis();
        // Actions 0, 2 and 1 are down, move and up; move and up both land on the end point, 20 ms
        // apart.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, 0, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, 2, x + dx, y + dy, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 40, 1, x + dx, y + dy, 0));
    }

    @Test
    public void opensOnThePhotoInTheCropFrameWithTheFirstRunHelp() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        // Mode 0 is the crop step.
        assertEquals(0, main.mainView.returnDrawMode());
        Bitmap shown = field(main.mainView, "mainCarBmp");
        // The view holds the full 900-pixel-wide photo.
        assertEquals(900, shown.getWidth());
        assertNear(Color.rgb(240, 240, 220), shown.getPixel(PLATE_X, PLATE_Y));
        Dialog help = ShadowDialog.getLatestDialog();
        // On a first run the help dialog is shown and the PAGE_SET_PLATE_CROP preference is set.
        assertTrue(help instanceof HelpDialog && help.isShowing());
        assertEquals(HelpView.MAIN_ACTIVITY, HelpView.nowActivity);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main)
                .getBoolean(MainActivity.PAGE_SET_PLATE_CROP, false));
        // Closed, then opened again for this screen on a page with no picture: it draws nothing.
        help.dismiss();
        HelpDialog again = new HelpDialog(main, R.style.CustomDialog);
        again.setContentView(R.layout.help_dialog);
        again.setHelpView();
        HelpView page = again.findViewById(R.id.helpview);
        page.setNowActivity(HelpView.MAIN_ACTIVITY);
        // The page needs a size before draw; the check is only that draw completes without
        // throwing.
        page.layout(0, 0, 600, 300);
        page.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void cropMarksDragAndTheFrameStaysInsideThePhoto() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        // These are the view's live PointF objects, so later reads show what the drag did.
        PointF lu = field(main.mainView, "cropMarkPoint_LU");
        PointF rd = field(main.mainView, "cropMarkPoint_RD");
        RectF photo = field(main.mainView, "mainCarRect");
        float x = lu.x, y = lu.y;
        // A drag starting on the mark moves only that corner, by (−30, −20).
        drag(main.mainView, x, y, -30, -20);
        assertEquals(x - 30, lu.x, 0.5f);
        assertEquals(y - 20, lu.y, 0.5f);
        // Dragging the frame body far left stops it at the photo's edge, size kept.
        float width = rd.x - lu.x;
        // A drag from the frame's centre moves the whole frame. −1000 would carry it far past the
        // photo, so the left mark stops at photo.left.
        drag(main.mainView, (lu.x + rd.x) / 2, (lu.y + rd.y) / 2, -1000, 0);
        assertEquals(photo.left, lu.x, 0.5f);
        // The width is unchanged, so the right mark moved by the same amount.
        assertEquals(width, rd.x - lu.x, 0.5f);
    }

    @Test
    public void cropOkZoomsAndDetectionMovesThePlateMarksOntoThePlate() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        cropOk(main);
        assertEquals(main.getString(R.string.detect_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.mainView.returnDrawMode());
        Bitmap zoomed = field(main.mainView, "zoomedCarBmp");
        // After crop OK the view holds a zoomed bitmap 750 pixels wide.
        assertEquals(750, zoomed.getWidth());
        assertNotNull(main.platePsition);
        // The marks sit on the plate's corners: the plate's light inside is between them.
        PointF lu = field(main.mainView, "plateMark_LU");
        PointF rd = field(main.mainView, "plateMark_RD");
        RectF zoomedRect = field(main.mainView, "zoomedCarRect");
        // The zoomed bitmap's pixels per view pixel, used to turn the marks' midpoint into a
        // bitmap pixel.
        float scale = zoomed.getWidth() / zoomedRect.width();
        int inside = zoomed.getPixel((int) (((lu.x + rd.x) / 2 - zoomedRect.left) * scale),
                (int) (((lu.y + rd.y) / 2 - zoomedRect.top) * scale));
        assertNear(Color.rgb(240, 240, 220), inside);
        // 15 pixels up and left of the top-left mark lies car body colour, outside the plate.
        assertNear(Color.rgb(30, 40, 70), zoomed.getPixel(
                (int) ((lu.x - zoomedRect.left) * scale) - 15, (int) ((lu.y - zoomedRect.top) * scale) - 15));
        // The second help page follows.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(main)
                .getBoolean(MainActivity.PAGE_SET_PLATE_POSITION, false));
    }

    @Test
    public void aPhotoWithoutAPlateGivesTheFailureToastAndKeepsTheMarks() throws Exception {
        MainActivity main = open(Photos.car(false), "MID");
        cropOk(main);
        // Detection found nothing, yet the step still moves to positioning (mode 1).
        assertNull(main.platePsition);
        assertEquals(main.getString(R.string.detect_fail), ShadowToast.getTextOfLatestToast());
        assertEquals(1, main.mainView.returnDrawMode());
    }

    @Test
    public void cancelInTheProgressDialogPostsNothingBack() throws Exception {
        // Speckles give detection thousands of contours, so it is still running at the cancel.
        Bitmap photo = Photos.car(true);
        // Seed 1 makes the speckle pattern the same on every run.
        java.util.Random random = new java.util.Random(1);
        for (int i = 0; i < 20000; i++) {
            // Bounds 896 and 596 keep x + 2 and y + 2 inside the 900 by 600 photo.
            int x = random.nextInt(896), y = random.nextInt(596), grey = random.nextInt(256);
            photo.setPixel(x, y, Color.rgb(grey, grey, grey));
            photo.setPixel(x + 2, y + 2, Color.rgb(255 - grey, grey, grey));
        }
        MainActivity main = open(photo, "HIGH");
        main.btn1.performClick();
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // idle() runs only tasks due now, letting the cancel take effect before the join.
        shadowOf(Looper.getMainLooper()).idle();
        main.thread.join();
        idle();
        assertFalse(progress.isShowing());
        // No toast, neither success nor failure, so the cancelled result was dropped.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(1, main.mainView.returnDrawMode());
    }

    @Test
    public void resetAutoAndMarkDragsInThePositioningStep() throws Exception {
        MainActivity main = open(Photos.car(true), "LOW");
        cropOk(main);
        PointF lu = field(main.mainView, "plateMark_LU");
        // Copied because lu is the live mark and will move.
        PointF detected = new PointF(lu.x, lu.y);
        // Reset places the top-left mark at the zoomed rect's left + width / 4 + 1.
        main.btn2.performClick();
        RectF zoomedRect = field(main.mainView, "zoomedCarRect");
        assertEquals(zoomedRect.left + zoomedRect.width() / 4 + 1, lu.x, 0.5f);
        float radius = main.mainView.markRadius;
        // The touch starts one mark radius up and left of the point and still grabs the mark. It
        // moves 12 to the right, so x becomes width / 4 + 13.
        drag(main.mainView, lu.x - radius, lu.y - radius, 12, 8);
        assertEquals(zoomedRect.left + zoomedRect.width() / 4 + 13, lu.x, 0.5f);
        assertEquals("serch_position", tag(main.btn3));
        main.btn3.performClick();
        main.thread.join();
        idle();
        // Re-running detection puts the mark back on the detected corner.
        assertEquals(detected.x, lu.x, 0.5f);
        assertEquals(detected.y, lu.y, 0.5f);
    }

    @Test
    public void colourFillsThePlateAreaAndKeepsTheRestOfThePhoto() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        cropOk(main);
        collage(main, R.id.gouseimode_02);
        ColorPickerDialog2 picker = (ColorPickerDialog2) ShadowDialog.getLatestDialog();
        ColorPickView wheel = picker.findViewById(R.id.color_pick);
        // The outer ring to the right of the centre: full-saturation green-yellow.
        TopActivityTest.tap(wheel, wheel.getWidth() / 2f + wheel.getHeight() * 0.35f, wheel.getHeight() * 0.45f);
        // The colour is read back from the wheel, so the fill check does not depend on the exact
        // hue tapped.
        int chosen = wheel.getSelectedColor();
        picker.findViewById(R.id.ok_color_pick_btn).performClick();
        assertEquals(2, main.mainView.returnDrawMode());
        assertEquals(chosen, saved(main, PLATE_X, PLATE_Y));
        // The car body above the plate and the grey ground keep their colours.
        assertNear(Color.rgb(30, 40, 70), saved(main, 450, 250));
        assertNear(Color.rgb(90, 90, 90), saved(main, 100, 60));
    }

    @Test
    public void naturalColourTintsTheFillWithThePlatesOwnColour() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        cropOk(main);
        collage(main, R.id.gouseimode_02);
        PlateEditActivityTest.pickColour(Color.BLACK);
        assertEquals(Color.BLACK, saved(main, PLATE_X, PLATE_Y));
        // The tag string is "naturarl", as spelled.
        assertEquals("naturarl", tag(main.btn7));
        main.btn7.performClick();
        // The blue channel follows the same rule: 220 × 75 / 255 ≈ 65.
        assertTrue(main.mainView.getNaturalColorFlg());
        // Black under the plate's light colour at alpha 75: 240 * 75 / 255 = 70.
        assertNear(Color.rgb(70, 70, 65), saved(main, PLATE_X, PLATE_Y));
        // A second press turns natural colour off, leaving plain black again.
        main.btn7.performClick();
        assertEquals(Color.BLACK, saved(main, PLATE_X, PLATE_Y));
    }

    @Test
    public void eyedropperTakesTheTouchedColourAndCancelKeepsTheFill() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        cropOk(main);
        collage(main, R.id.gouseimode_02);
        ColorPickerDialog2 picker = (ColorPickerDialog2) ShadowDialog.getLatestDialog();
        // The eyedropper is mode 12, and btn1 becomes its OK.
        picker.findViewById(R.id.supoito_btn).performClick();
        assertEquals(12, main.mainView.returnDrawMode());
        assertEquals("supoito_ok", tag(main.btn1));
        RectF photo = field(main.mainView, "mainCarRect");
        // View pixels per photo pixel, used to tap photo pixel (100, 60) on the ground.
        float scale = photo.width() / 900;
        TopActivityTest.tap(main.mainView, photo.left + 100 * scale, photo.top + 60 * scale);
        // btn5 cancels the eyedropper: back to mode 2 with the fill still white, not the grey that
        // was touched.
        main.btn5.performClick();
        assertEquals(2, main.mainView.returnDrawMode());
        assertEquals(Color.WHITE, saved(main, PLATE_X, PLATE_Y));

        // btn8 reopens the colour picker.
        main.btn8.performClick();
        ((ColorPickerDialog2) ShadowDialog.getLatestDialog()).findViewById(R.id.supoito_btn).performClick();
        TopActivityTest.tap(main.mainView, photo.left + 100 * scale, photo.top + 60 * scale);
        // This time OK takes the sampled grey, and btn1 goes back to save.
        main.btn1.performClick();
        assertEquals("save", tag(main.btn1));
        assertNear(Color.rgb(90, 90, 90), saved(main, PLATE_X, PLATE_Y));
    }

    @Test
    public void designPutsThePresetPlateChosenInPlateActivityOverThePlate() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        cropOk(main);
        collage(main, R.id.gouseimode_01);
        Intent pick = TopActivityTest.startedForResult(main);
        assertEquals(PlateActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(MyConst.FROM_MAIN, pick.getIntExtra("from_whitch_Activity", -1));
        assertEquals(Country.JP, pick.getIntExtra("countryCode", -1));
        // Resolves the drawable preset_true_5_0 by name to the id passed back in the result.
        int preset = main.getResources().getIdentifier("preset_true_5_0", "drawable", main.getPackageName());
        // receiveResult delivers the result to the activity as if PlateActivity had returned it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("ORIGINAL_FLG", false).putExtra("PRESET_PLATE_IMAGE_ID", preset));
        assertEquals(2, main.mainView.returnDrawMode());
        // Off the preset's centred label.
        assertNear(Color.parseColor("#C0392B"), saved(main, 370, 400));
        assertNear(Color.rgb(90, 90, 90), saved(main, 100, 60));
    }

    @Test
    public void designTakesAnOriginalPlateFileAndACancelRestoresThePositioningButtons() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        cropOk(main);
        collage(main, R.id.gouseimode_01);
        Intent pick = TopActivityTest.startedForResult(main);
        // A cancel with null data goes back to the positioning buttons and hides btn8.
        shadowOf(main).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals("set_plate_position_ok", tag(main.btn1));
        assertEquals("serch_position", tag(main.btn3));
        assertEquals(View.INVISIBLE, main.btn8.getVisibility());

        Bitmap plate = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        plate.eraseColor(Color.rgb(0, 160, 80));
        // Mode 0 is MODE_PRIVATE. The file goes into the app's files directory, and the result
        // names it under "save".
        try (java.io.OutputStream out = main.openFileOutput("wheel_true.png", 0)) {
            plate.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        collage(main, R.id.gouseimode_01);
        pick = TopActivityTest.startedForResult(main);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("ORIGINAL_FLG", true).putExtra("save", "wheel_true.png"));
        assertNear(Color.rgb(0, 160, 80), saved(main, PLATE_X, PLATE_Y));
    }

    @Test
    public void mosaicBlursThePlateOnly() throws Exception {
        Bitmap original = Photos.car(true);
        MainActivity main = open(original, "MID");
        cropOk(main);
        collage(main, R.id.gouseimode_03);
        assertEquals(View.INVISIBLE, main.btn8.getVisibility());
        Bitmap result = main.mainView.returnBitmapForSave();
        int changed = 0;
        // Row 382 runs along the plate's top edge.
        for (int x = 320; x < 580; x++) {
            // Along the plate's top edge the mosaic mixes plate and car.
            int c = result.getPixel(x, 382);
            // Counts pixels whose red is over 30 away from both the plate's 240 and the body's 30,
            // meaning mixed by the mosaic.
            if (Math.abs(Color.red(c) - 240) > 30 && Math.abs(Color.red(c) - 30) > 30) {
                changed++;
            }
        }
        // Over 50 of the 260 pixels must be mixed.
        assertTrue(changed > 50);
        assertNear(Color.rgb(90, 90, 90), result.getPixel(100, 60));
    }

    @Test
    public void zoomRedoAndBackStepThroughTheModes() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        cropOk(main);
        collage(main, R.id.gouseimode_03);
        assertEquals("zoom", tag(main.btn6));
        // Zoom switches to mode 3, and a second press goes back to 2.
        main.btn6.performClick();
        assertEquals(3, main.mainView.returnDrawMode());
        main.btn6.performClick();
        assertEquals(2, main.mainView.returnDrawMode());
        assertEquals("reset_crop_plate", tag(main.btn3));
        // reset_crop_plate goes back to positioning, mode 1.
        main.btn3.performClick();
        assertEquals(1, main.mainView.returnDrawMode());
        assertEquals("set_plate_position_ok", tag(main.btn1));
        main.btn1.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gouseimode_03).performClick();
        // Back with the zoom off steps back as with it on.
        main.btn6.performClick();
        assertEquals(3, main.mainView.returnDrawMode());
        // Back from zoom goes to positioning (mode 1), not the result, and does not finish.
        main.btn5.performClick();
        assertFalse(main.isFinishing());
        assertEquals(1, main.mainView.returnDrawMode());
        main.btn5.performClick();
        assertEquals(0, main.mainView.returnDrawMode());
        assertEquals("crop_plate_ok", tag(main.btn1));
        main.btn5.performClick();
        // Back from the crop step finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void editImageCutsTheFramedPart() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        // btn4 opens the edit step (mode 8), and a second press enters cut (mode 9).
        main.btn4.performClick();
        assertEquals(8, main.mainView.returnDrawMode());
        assertEquals("mode_cut", tag(main.btn4));
        main.btn4.performClick();
        assertEquals(9, main.mainView.returnDrawMode());
        // btn1 applies the cut and goes back to mode 8.
        main.btn1.performClick();
        assertEquals(8, main.mainView.returnDrawMode());
        Bitmap cut = field(main.mainView, "mainCarBmp");
        // The middle three fifths of the 900 x 600 photo.
        assertEquals(540, cut.getWidth(), 3);
        assertEquals(360, cut.getHeight(), 3);
        // btn1 in edit mode returns to the crop step.
        main.btn1.performClick();
        assertEquals(0, main.mainView.returnDrawMode());
        assertEquals("crop_plate_ok", tag(main.btn1));
    }

    @Test
    public void editImageRotatesByTheSeekBar() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        main.btn4.performClick();
        // btn3 in edit mode is rotate, mode 10.
        main.btn3.performClick();
        assertEquals(10, main.mainView.returnDrawMode());
        SeekBar seek = main.findViewById(R.id.MAIN_SLIDER);
        seek.setProgress(270);
        main.btn1.performClick();
        assertEquals(8, main.mainView.returnDrawMode());
        // Confirming empties the rotate container.
        assertEquals(0, ((android.view.ViewGroup) main.findViewById(R.id.main_rotate_container)).getChildCount());
        Bitmap rotated = field(main.mainView, "mainCarBmp");
        // A quarter turn clockwise about the centre: the photo's top (grey ground) is now right
        // of the centre and its bottom (car) left of it.
        int cx = rotated.getWidth() / 2, cy = rotated.getHeight() / 2;
        // Samples 250 pixels to either side of the centre.
        assertNear(Color.rgb(90, 90, 90), rotated.getPixel(cx + 250, cy));
        assertNear(Color.rgb(30, 40, 70), rotated.getPixel(cx - 250, cy));
    }

    @Test
    public void editImageMirrorsAndCancelKeepsThePhoto() throws Exception {
        Bitmap original = Photos.car(true);
        MainActivity main = open(original, "MID");
        main.btn4.performClick();
        // btn2 is mirror, mode 11, and shows the mirror container.
        main.btn2.performClick();
        assertEquals(11, main.mainView.returnDrawMode());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_mirror_container).getVisibility());
        main.btnHorizontal.performClick();
        // btn5 drops the horizontal flip, so the plate pixel is unchanged.
        main.btn5.performClick();
        assertEquals(8, main.mainView.returnDrawMode());
        Bitmap kept = field(main.mainView, "mainCarBmp");
        assertNear(Color.rgb(240, 240, 220), kept.getPixel(340, 390));

        main.btn2.performClick();
        main.btnVertical.performClick();
        main.btn1.performClick();
        // A vertical flip of the 600-row photo maps row y to 599 − y, so plate row 412 lands at
        // 187.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.main_mirror_container).getVisibility());
        Bitmap mirrored = field(main.mainView, "mainCarBmp");
        // Upside down: the plate is now near the top, the grey ground at the bottom.
        assertNear(Color.rgb(240, 240, 220), mirrored.getPixel(450, 599 - PLATE_Y));
        assertNear(Color.rgb(90, 90, 90), mirrored.getPixel(450, 560));
    }

    @Test
    public void editFromThePositioningStepAsksFirst() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        cropOk(main);
        // From positioning, editing first asks for confirmation, and the mode stays 1 until the
        // positive button is pressed.
        main.btn4.performClick();
        assertEquals(1, main.mainView.returnDrawMode());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(8, main.mainView.returnDrawMode());
        // Back from an edit started here returns to the crop step, not positioning.
        main.btn5.performClick();
        assertEquals(0, main.mainView.returnDrawMode());
    }

    @Test
    public void saveWritesTheCompositeJpegAndRegistersIt() throws Exception {
        // The save path needs mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = open(Photos.car(true), "MID");
        cropOk(main);
        collage(main, R.id.gouseimode_02);
        PlateEditActivityTest.pickColour(Color.rgb(200, 0, 0));
        assertEquals("save", tag(main.btn1));
        main.btn1.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's view is the name field, which defaults to digit groups in the pattern
        // checked below.
        EditText name = (EditText) shadowOf(ask).getView();
        assertTrue(name.getText().toString().matches("\\d{4}-\\d\\d-\\d\\d__\\d\\d\\.\\d\\d\\.\\d\\d"));
        name.setText("mycar");
        // The list is static, so rows from other runs are cleared first.
        MediaRows.inserted.clear();
        // Registers MediaRows for MediaStore.AUTHORITY, so the save's insert lands here.
        org.robolectric.Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(main.getString(R.string.save_complete), ShadowToast.getTextOfLatestToast());
        // The file is written as plate_overlay/<name>.jpeg under external storage.
        File file = new File(Environment.getExternalStorageDirectory(), "plate_overlay/mycar.jpeg");
        Bitmap jpeg = BitmapFactory.decodeFile(file.getPath());
        assertNear(Color.rgb(200, 0, 0), jpeg.getPixel(PLATE_X, PLATE_Y));
        assertNear(Color.rgb(90, 90, 90), jpeg.getPixel(100, 60));
        // Exactly one row, with the file's path and a JPEG MIME type.
        assertEquals(1, MediaRows.inserted.size());
        assertEquals(file.getPath(), MediaRows.inserted.get(0).getAsString(MediaStore.MediaColumns.DATA));
        assertEquals("image/jpeg", MediaRows.inserted.get(0).getAsString(MediaStore.MediaColumns.MIME_TYPE));
    }

    /**
     * The host's media store for the save: Robolectric's own refuses every _data value whatever
     * the app targets, as Android 10 and later do only for apps that target them.
     */
    public static class MediaRows extends android.content.ContentProvider {
        /**
         * Static, because the provider instance is created by Robolectric; the save test clears it
         * before use.
         */
        static final java.util.List<android.content.ContentValues> inserted = new java.util.ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            inserted.add(values);
            // The row id is the list size, 1 for the first insert.
            return android.content.ContentUris.withAppendedId(uri, inserted.size());
        }

        @Override
        public Cursor query(android.net.Uri uri, String[] p, String s, String[] a, String o) {
            // The save flow shown uses only insert; the other operations return null or 0.
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void saveWithoutStorageShowsTheNotFoundToast() throws Exception {
        MainActivity main = open(Photos.car(true), "MID");
        // Without the MEDIA_MOUNTED state that the save test sets, saveFile shows the sd_not_found
        // toast.
        main.saveFile("mycar", main.mainView.returnBitmapForSave());
        assertEquals(main.getString(R.string.sd_not_found), ShadowToast.getTextOfLatestToast());
    }
}
