package jp.pririrex.myplate;

import static jp.pririrex.myplate.MainActivityTest.field;
import static jp.pririrex.myplate.MainActivityTest.tag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlateEditActivityTest {

    /** Starts the editor as PlateActivity's Add does. */
    static PlateEditActivity open(int country) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlateEditActivity.class)
                .putExtra("countryCode", country);
        PlateEditActivity edit = Robolectric.buildActivity(PlateEditActivity.class, intent).setup().get();
        idle();
        edit.onWindowFocusChanged(true);
        idle();
        return edit;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static PlateEditView view(PlateEditActivity edit) throws Exception {
        return field(edit, "plateEditView");
    }

    /** What the plate currently shows, at view size. */
    private static Bitmap canvas(PlateEditActivity edit) throws Exception {
        return view(edit).getBitmapFromCanvas(1000);
    }

    private static RectF plate(PlateEditActivity edit) throws Exception {
        return field(view(edit), "plateRect");
    }

    private static void touch(View view, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    private static ColorPickerDialog2 picker() {
        return (ColorPickerDialog2) ShadowDialog.getLatestDialog();
    }

    static void pickColour(int colour) {
        ColorPickerDialog2 picker = picker();
        ((ColorPickView) picker.findViewById(R.id.color_pick)).setColor(colour);
        picker.findViewById(R.id.ok_color_pick_btn).performClick();
        idle();
    }

    private static void enterText(PlateEditActivity edit, String text) {
        edit.btn2.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(ask).getView()).setText(text);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int darkPixels(Bitmap bitmap, RectF area) {
        int dark = 0;
        for (int x = (int) area.left + 2; x < area.right - 2; x++) {
            for (int y = (int) area.top + 2; y < area.bottom - 2; y++) {
                if (Color.red(bitmap.getPixel(x, y)) < 100) {
                    dark++;
                }
            }
        }
        return dark;
    }

    /** The host's gallery answers the picker with a photo: red left half, blue right half. */
    private static PlateEditActivity withAddedImage() throws Exception {
        Bitmap photo = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(300, 0, 600, 400, blue);
        return withAddedImage(photo);
    }

    private static PlateEditActivity withAddedImage(Bitmap photo) throws Exception {
        PlateEditActivity edit = open(Country.JP);
        edit.btn4.performClick();
        Intent chooser = TopActivityTest.startedForResult(edit);
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(edit).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Photos.store(edit, photo)));
        idle();
        return edit;
    }

    private static void waitForEditMode(PlateEditView view, int mode) throws Exception {
        for (int i = 0; i < 200 && view.getEditMode() != mode; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertEquals(mode, view.getEditMode());
    }

    @Test
    public void firstStartShowsThePlateDesignHelpOnce() throws Exception {
        PlateEditActivity edit = open(Country.JP);
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof HelpDialog && help.isShowing());
        assertEquals(HelpView.PLATE_EDIT_ACTIVITY, HelpView.nowActivity);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(edit)
                .getBoolean(PlateEditActivity.PAGE_PLATE_EDIT, false));
        help.dismiss();
        open(Country.JP);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void fillColourPaintsThePlateAndTheCancelVariantKeepsIt() throws Exception {
        PlateEditActivity edit = open(Country.JP);
        edit.btn5.performClick();
        assertEquals("CANCEL", tag(picker().findViewById(R.id.supoito_btn)));
        picker().findViewById(R.id.supoito_btn).performClick();
        assertEquals(PlateEditView.MODE_NORMAL, view(edit).getDrawMode());

        edit.btn5.performClick();
        pickColour(Color.rgb(0, 128, 255));
        assertEquals(PlateEditView.MODE_FILL, view(edit).getDrawMode());
        RectF plate = plate(edit);
        assertEquals(Color.rgb(0, 128, 255), canvas(edit).getPixel((int) plate.centerX(), (int) plate.centerY()));
    }

    @Test
    public void textIsAddedSizedStyledAndFlattenedOntoThePlate() throws Exception {
        PlateEditActivity edit = open(Country.JP);
        PlateEditView view = view(edit);
        enterText(edit, "");
        assertEquals(PlateEditView.MODE_NORMAL, view.getDrawMode());

        enterText(edit, "AB12");
        assertEquals(PlateEditView.MODE_ADD_TEXT, view.getDrawMode());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.add_text_container).getVisibility());
        Paint text = field(view, "textPaint");
        float base = text.getTextSize();
        ViewGroup slider = edit.findViewById(R.id.add_text_slider_container);
        SeekBar size = null;
        for (int i = 0; i < slider.getChildCount(); i++) {
            if (slider.getChildAt(i) instanceof SeekBar) {
                size = (SeekBar) slider.getChildAt(i);
            }
        }
        size.setProgress(100);
        assertEquals(base * 10600f / 3100f, text.getTextSize(), 0.01f);
        size.setProgress(0);
        assertEquals(base * 600f / 3100f, text.getTextSize(), 0.01f);
        edit.addTextResetBtn.performClick();
        assertEquals(base, text.getTextSize(), 0.01f);

        Typeface before = text.getTypeface();
        edit.addTextFontBtn.performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(3);
        idle();
        assertNotEquals(before, text.getTypeface());

        edit.addTextColorBtn.performClick();
        assertEquals("SUPOITO", tag(picker().findViewById(R.id.supoito_btn)));
        pickColour(Color.rgb(200, 0, 0));
        assertEquals(Color.rgb(200, 0, 0), text.getColor());

        edit.btn1.performClick();
        assertEquals(PlateEditView.MODE_NORMAL, view.getDrawMode());
        assertEquals(0, slider.getChildCount());
        Bitmap base0 = field(view, "baseBmp");
        RectF plate = plate(edit);
        int red = 0;
        for (int x = (int) plate.left; x < plate.right; x++) {
            int c = base0.getPixel(x, (int) plate.centerY());
            if (Color.red(c) > 150 && Color.green(c) < 80) {
                red++;
            }
        }
        assertTrue(red > 5);
    }

    @Test
    public void textEyedropperTakesAColourAndCloseRestoresTheOldOne() throws Exception {
        PlateEditActivity edit = open(Country.JP);
        PlateEditView view = view(edit);
        edit.btn5.performClick();
        pickColour(Color.rgb(0, 150, 0));
        enterText(edit, "AB");
        edit.addTextColorBtn.performClick();
        picker().findViewById(R.id.supoito_btn).performClick();
        idle();
        assertEquals(PlateEditView.MODE_ADD_TEXT_SUPOITO, view.getDrawMode());
        assertEquals("supoito_ok", tag(edit.btn1));
        RectF plate = plate(edit);
        touch(view, MotionEvent.ACTION_DOWN, plate.left + 10, plate.top + 10);
        MainActivityTest.assertNear(Color.rgb(0, 150, 0), view.getSpoitedColor());
        edit.btn6.performClick();
        assertEquals(PlateEditView.MODE_ADD_TEXT, view.getDrawMode());
        assertEquals(Color.BLACK, ((Paint) field(view, "textPaint")).getColor());

        edit.addTextColorBtn.performClick();
        picker().findViewById(R.id.supoito_btn).performClick();
        touch(view, MotionEvent.ACTION_DOWN, plate.left + 10, plate.top + 10);
        // The next frame on screen shows the text in the sampled colour.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        edit.btn1.performClick();
        assertEquals(PlateEditView.MODE_ADD_TEXT, view.getDrawMode());
        MainActivityTest.assertNear(Color.rgb(0, 150, 0), ((Paint) field(view, "textPaint")).getColor());
    }

    @Test
    public void freePenDrawsStrokesWithTheChosenWeightAndColour() throws Exception {
        PlateEditActivity edit = open(Country.JP);
        PlateEditView view = view(edit);
        ViewGroup pen = edit.findViewById(R.id.free_pen_container);
        assertEquals(6, pen.getChildCount());
        edit.btn3.performClick();
        assertEquals(PlateEditView.MODE_FREE_PEN, view.getDrawMode());
        assertEquals(8, pen.getChildCount());
        assertTrue(pen.getChildAt(5) instanceof PenWeightView);

        RectF plate = plate(edit);
        SeekBar weight = edit.findViewById(R.id.EDIT_SLIDER);
        weight.setProgress(200);
        Paint stroke = field(view, "free_Pemt");
        assertEquals(plate.width() / 200 * 9, stroke.getStrokeWidth(), 0.01f);
        assertEquals(plate.width() / 200 * 9, (float) field(pen.getChildAt(5), "penWeight"), 0.01f);
        weight.setProgress(0);
        assertEquals(plate.width() / 200, stroke.getStrokeWidth(), 0.01f);
        weight.setProgress(100);

        edit.freePaintColorBtn.performClick();
        pickColour(Color.rgb(0, 0, 220));
        assertEquals(Color.rgb(0, 0, 220), stroke.getColor());
        float y = plate.centerY();
        touch(view, MotionEvent.ACTION_DOWN, plate.left + 20, y);
        touch(view, MotionEvent.ACTION_MOVE, plate.centerX(), y);
        touch(view, MotionEvent.ACTION_UP, plate.right - 20, y);
        Bitmap drawn = canvas(edit);
        assertEquals(Color.rgb(0, 0, 220), drawn.getPixel((int) plate.centerX(), (int) y));

        edit.freePaintResetBtn.performClick();
        assertEquals(Color.WHITE, canvas(edit).getPixel((int) plate.centerX(), (int) y));
        touch(view, MotionEvent.ACTION_DOWN, plate.left + 20, y);
        touch(view, MotionEvent.ACTION_UP, plate.right - 20, y);
        edit.btn1.performClick();
        assertEquals(PlateEditView.MODE_NORMAL, view.getDrawMode());
        assertEquals(6, pen.getChildCount());
        Bitmap flat = field(view, "baseBmp");
        assertEquals(Color.rgb(0, 0, 220), flat.getPixel((int) plate.centerX(), (int) y));
    }

    @Test
    public void freePenEyedropperAndCloseKeepTheContainerInStep() throws Exception {
        PlateEditActivity edit = open(Country.JP);
        PlateEditView view = view(edit);
        ViewGroup pen = edit.findViewById(R.id.free_pen_container);
        edit.btn5.performClick();
        pickColour(Color.rgb(250, 200, 0));
        edit.btn3.performClick();
        edit.freePaintColorBtn.performClick();
        picker().findViewById(R.id.supoito_btn).performClick();
        assertEquals(PlateEditView.MODE_FREE_PEN_SUPOITO, view.getDrawMode());
        RectF plate = plate(edit);
        touch(view, MotionEvent.ACTION_DOWN, plate.centerX(), plate.centerY());
        edit.btn1.performClick();
        assertEquals(PlateEditView.MODE_FREE_PEN, view.getDrawMode());
        assertEquals(8, pen.getChildCount());
        MainActivityTest.assertNear(Color.rgb(250, 200, 0), ((Paint) field(view, "free_Pemt")).getColor());

        edit.freePaintColorBtn.performClick();
        picker().findViewById(R.id.supoito_btn).performClick();
        edit.btn6.performClick();
        assertEquals(PlateEditView.MODE_FREE_PEN, view.getDrawMode());
        assertEquals(8, pen.getChildCount());
        edit.btn6.performClick();
        assertEquals(PlateEditView.MODE_NORMAL, view.getDrawMode());
        assertEquals(6, pen.getChildCount());
    }

    @Test
    public void anAddedImageMovesScalesAndIsFlattenedOntoThePlate() throws Exception {
        PlateEditActivity edit = withAddedImage();
        PlateEditView view = view(edit);
        assertEquals(PlateEditView.MODE_ADD_IMAGE, view.getDrawMode());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.add_image_btn_container).getVisibility());
        RectF rect = field(view, "addBmpRect");
        float left = rect.left, width = rect.width();
        touch(view, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY());
        touch(view, MotionEvent.ACTION_MOVE, rect.centerX() - 30, rect.centerY());
        touch(view, MotionEvent.ACTION_UP, rect.centerX() - 30, rect.centerY());
        rect = field(view, "addBmpRect");
        assertEquals(left - 30, rect.left, 0.5f);
        assertEquals(width, rect.width(), 0.5f);
        touch(view, MotionEvent.ACTION_DOWN, rect.right, rect.bottom);
        touch(view, MotionEvent.ACTION_MOVE, rect.right + 40, rect.bottom + 20);
        touch(view, MotionEvent.ACTION_UP, rect.right + 40, rect.bottom + 20);
        rect = field(view, "addBmpRect");
        assertEquals(width + 40, rect.width(), 0.5f);
        edit.resetImageBtn.performClick();
        rect = field(view, "addBmpRect");
        assertEquals(left, rect.left, 0.5f);

        edit.btn1.performClick();
        assertEquals(PlateEditView.MODE_NORMAL, view.getDrawMode());
        Bitmap flat = field(view, "baseBmp");
        MainActivityTest.assertNear(Color.RED, flat.getPixel((int) (rect.left + 5), (int) rect.centerY()));
        MainActivityTest.assertNear(Color.BLUE, flat.getPixel((int) (rect.right - 5), (int) rect.centerY()));
    }

    @Test
    public void editCropsRotatesAndMirrorsTheAddedImage() throws Exception {
        PlateEditActivity edit = withAddedImage();
        PlateEditView view = view(edit);
        edit.editImageBtn.performClick();
        Bitmap added = field(view, "addBmp");
        assertEquals(PlateEditView.MODE_EDIT_IMAGE, view.getDrawMode());
        assertEquals(PlateEditView.MODE_EDIT_NORMAL, view.getEditMode());

        assertEquals("edit_crop", tag(edit.btn5));
        edit.btn5.performClick();
        edit.btn1.performClick();
        assertEquals(PlateEditView.MODE_EDIT_NORMAL, view.getEditMode());
        Bitmap cut = field(view, "addBmp");
        // The crop frame starts on the middle three fifths.
        assertEquals(added.getWidth() * 0.6, cut.getWidth(), 3);
        assertEquals(added.getHeight() * 0.6, cut.getHeight(), 3);

        edit.btn3.performClick();
        assertEquals(PlateEditView.MODE_EDIT_MIRROR, view.getEditMode());
        edit.mirrorHorizontalBtn.performClick();
        Bitmap mirrored = field(view, "addBmp");
        MainActivityTest.assertNear(Color.BLUE, mirrored.getPixel(5, 5));
        MainActivityTest.assertNear(Color.RED, mirrored.getPixel(mirrored.getWidth() - 5, 5));
        edit.btn1.performClick();
        assertEquals(PlateEditView.MODE_EDIT_NORMAL, view.getEditMode());

        edit.btn4.performClick();
        assertEquals(PlateEditView.MODE_EDIT_ROTATE, view.getEditMode());
        ViewGroup rotate = edit.findViewById(R.id.rotate_container);
        ((SeekBar) rotate.getChildAt(0)).setProgress(270);
        edit.btn1.performClick();
        assertEquals(0, rotate.getChildCount());
        Bitmap turned = field(view, "addBmp");
        // A quarter turn clockwise: blue (left) now on top, red at the bottom.
        int cx = turned.getWidth() / 2, cy = turned.getHeight() / 2;
        MainActivityTest.assertNear(Color.BLUE, turned.getPixel(cx, cy - 60));
        MainActivityTest.assertNear(Color.RED, turned.getPixel(cx, cy + 60));

        edit.btn1.performClick();
        assertEquals(PlateEditView.MODE_ADD_IMAGE, view.getDrawMode());
    }

    @Test
    public void transparencySeparatesColoursAndClearsTheTouchedOne() throws Exception {
        PlateEditActivity edit = withAddedImage();
        PlateEditView view = view(edit);
        edit.editImageBtn.performClick();
        edit.btn2.performClick();
        waitForEditMode(view, PlateEditView.MODE_EDIT_TRANSP);
        assertEquals(edit.getString(R.string.touch_alpha), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, edit.findViewById(R.id.transp_btn_container).getVisibility());
        RectF shown = field(view, "zoomAddBmpRect");
        touch(view, MotionEvent.ACTION_DOWN, shown.left + shown.width() / 4, shown.centerY());
        edit.btn1.performClick();
        assertEquals(PlateEditView.MODE_EDIT_NORMAL, view.getEditMode());
        Bitmap cleared = field(view, "addBmp");
        assertEquals(0, Color.alpha(cleared.getPixel(150, 200)));
        MainActivityTest.assertNear(Color.BLUE, cleared.getPixel(550, 200));

        edit.btn2.performClick();
        waitForEditMode(view, PlateEditView.MODE_EDIT_TRANSP);
        touch(view, MotionEvent.ACTION_DOWN, shown.right - shown.width() / 4, shown.centerY());
        edit.transpResetBtn.performClick();
        edit.btn1.performClick();
        MainActivityTest.assertNear(Color.BLUE, ((Bitmap) field(view, "addBmp")).getPixel(550, 200));
    }

    @Test
    @Config(qualifiers = "w800dp-h300dp-land")
    public void transparencyLabelsARotatedPhotoOfOverAMillionPixels() throws Exception {
        Bitmap photo = Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLACK);
        PlateEditActivity edit = withAddedImage(photo);
        PlateEditView view = view(edit);
        edit.editImageBtn.performClick();
        edit.btn4.performClick();
        edit.btn1.performClick();
        // Rotating gives the image the wide view's shape at its own height; the black photo and
        // the transparent sides are one colour region.
        Bitmap turned = field(view, "addBmp");
        assertTrue(turned.getWidth() * turned.getHeight() > 1000000);
        edit.btn2.performClick();
        waitForEditMode(view, PlateEditView.MODE_EDIT_TRANSP);
    }

    @Test
    public void aListRowWithoutAnIconDropsTheIconOfTheRowItReuses() {
        PlateEditActivity edit = open(Country.JP);
        ItemDialogUtility.ListAdapter adapter = new ItemDialogUtility.ListAdapter(edit, new ItemDialogUtility.ListItem[]{
                new ItemDialogUtility.ListItem("save", R.drawable.save, 20),
                new ItemDialogUtility.ListItem("ABC", -20, 0)});
        ListView list = new ListView(edit);
        View row = adapter.getView(0, null, list);
        TextView text = row.findViewById(android.R.id.text1);
        assertNotNull(text.getCompoundDrawables()[0]);
        assertSame(row, adapter.getView(1, row, list));
        assertNull(text.getCompoundDrawables()[0]);
    }

    @Test
    public void countryIconChangesTheFrameRatio() throws Exception {
        PlateEditActivity edit = open(Country.JP);
        RectF plate = plate(edit);
        assertEquals(0.5f * 0.8f, plate.height() / (plate.width() / 0.8f), 0.01f);
        edit.findViewById(R.id.changeCountry_icon).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Country.EU);
        idle();
        assertEquals(0.21f, plate.height() / plate.width(), 0.01f);
    }

    @Test
    public void saveHandsBothPlatesToTheApplicationAndFinishes() throws Exception {
        PlateEditActivity edit = open(Country.JP);
        edit.btn5.performClick();
        pickColour(Color.rgb(0, 128, 255));
        assertEquals("save", tag(edit.btn1));
        edit.btn1.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        MyApplication app = (MyApplication) edit.getApplication();
        for (int i = 0; i < 200 && !edit.isFinishing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(edit.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        ArrayList<Bitmap> plates = app.getObj();
        assertEquals(2, plates.size());
        Bitmap shown = plates.get(0), trueSize = plates.get(1);
        assertEquals(500, shown.getWidth());
        assertEquals(Color.rgb(0, 128, 255), shown.getPixel(250, 250));
        assertEquals(0.5f, trueSize.getHeight() / (float) trueSize.getWidth(), 0.02f);
        assertEquals(Color.rgb(0, 128, 255), trueSize.getPixel(trueSize.getWidth() / 2, trueSize.getHeight() / 2));
    }

    @Test
    public void closeLeavesEachModeForTheOneBefore() throws Exception {
        PlateEditActivity edit = withAddedImage();
        PlateEditView view = view(edit);
        edit.editImageBtn.performClick();
        edit.btn6.performClick();
        assertEquals(PlateEditView.MODE_ADD_IMAGE, view.getDrawMode());
        assertEquals("ok", tag(edit.btn1));
        edit.btn6.performClick();
        assertEquals(PlateEditView.MODE_NORMAL, view.getDrawMode());
        assertEquals("save", tag(edit.btn1));
        enterText(edit, "X");
        edit.btn6.performClick();
        assertEquals(PlateEditView.MODE_NORMAL, view.getDrawMode());
        assertFalse(edit.isFinishing());
        edit.btn6.performClick();
        assertTrue(edit.isFinishing());
    }
}
