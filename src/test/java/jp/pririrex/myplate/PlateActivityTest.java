package jp.pririrex.myplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlateActivityTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves original plates as PlateActivity does: PNG files and their names as JSON. */
    static void saveOriginals(int count) throws Exception {
        List<String> plates = new ArrayList<>(), trues = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            plates.add("wheel" + i + ".png");
            trues.add("wheel" + i + "_true.png");
            Bitmap plate = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
            plate.eraseColor(Color.rgb(10 * i, 200, 100));
            for (String name : new String[]{plates.get(i), trues.get(i)}) {
                try (OutputStream out = app().openFileOutput(name, Context.MODE_PRIVATE)) {
                    plate.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
            }
        }
        prefs().edit().putString(PlateActivity.ORIGINAL_WHEELS, new Gson().toJson(plates))
                .putString(PlateActivity.TRUE_WHEELS, new Gson().toJson(trues)).commit();
    }

    private static SharedPreferences prefs() {
        return app().getSharedPreferences(PlateActivity.SHARED_PREFERENCES, Context.MODE_PRIVATE);
    }

    private static List<?> stored(String key) {
        return new Gson().fromJson(prefs().getString(key, ""), List.class);
    }

    /** Starts PlateActivity as TopActivity (0) or MainActivity (1) does and waits for the slider. */
    static PlateActivity open(int from, int country) throws Exception {
        Intent intent = new Intent(app(), PlateActivity.class)
                .putExtra("from_whitch_Activity", from).putExtra("countryCode", country);
        PlateActivity plate = Robolectric.buildActivity(PlateActivity.class, intent).setup().get();
        plate.onWindowFocusChanged(true);
        waitForSlider(plate);
        return plate;
    }

    /** The slider loads on a worker thread behind a progress dialog. */
    static void waitForSlider(PlateActivity plate) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        PlateSliderView slider = slider(plate);
        // The worker posts the dismissal and then sets drawFlg2, which still holds the last load's
        // true when the worker starts.
        for (int i = 0; i < 200 && (ShadowDialog.getLatestDialog().isShowing()
                || !(Boolean) MainActivityTest.field(slider, "drawFlg2")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    static PlateSliderView slider(PlateActivity plate) throws Exception {
        return MainActivityTest.field(plate, "plaeSliderView");
    }

    static List<PlateRect> rects(PlateActivity plate) throws Exception {
        return MainActivityTest.field(slider(plate), "plateRectArray");
    }

    /** A tap on the upper part of the i-th plate. */
    static void tapPlate(PlateActivity plate, int i) throws Exception {
        PlateRect rect = rects(plate).get(i);
        TopActivityTest.tap(slider(plate), rect.centerX(), rect.top + rect.height() / 4);
    }

    /** Height over width of the opaque plate in the middle of a square slot image. */
    private static double plateShape(Bitmap slot) {
        int width = 0, height = 0;
        for (int i = 0; i < slot.getWidth(); i++) {
            if (Color.alpha(slot.getPixel(i, slot.getHeight() / 2)) > 0) width++;
            if (Color.alpha(slot.getPixel(slot.getWidth() / 2, i)) > 0) height++;
        }
        return height / (double) width;
    }

    private static void touch(View view, int action, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
    }

    @Test
    public void sliderShowsTheOriginalsThenTheSevenPresetsOfTheCountryRatio() throws Exception {
        saveOriginals(2);
        PlateActivity plate = open(MyConst.FROM_TOP, Country.JP);
        List<PlateRect> rects = rects(plate);
        assertEquals(9, rects.size());
        assertTrue(rects.get(0).getIsOriginal());
        assertEquals("wheel0.png", rects.get(0).getFname());
        assertEquals(Color.rgb(10, 200, 100), rects.get(1).getBitmap().getPixel(5, 5));
        assertFalse(rects.get(2).getIsOriginal());
        // JP plates are 1:2; presets count down from preset_5_6.
        Bitmap first = rects.get(2).getBitmap();
        assertEquals(first.getWidth(), first.getHeight());
        assertEquals(0.5, plateShape(first), 0.02);
        assertEquals(Color.parseColor("#ECF0F1"), first.getPixel(60, first.getHeight() / 2));
        assertEquals(Color.parseColor("#C0392B"), rects.get(8).getBitmap().getPixel(60, first.getHeight() / 2));
        assertEquals(View.VISIBLE, plate.subBtn01.getVisibility());
        assertEquals("Add", plate.subBtn01.getTag());
    }

    @Test
    public void dragAndFlingMoveTheRowAndATapSelectsAPlate() throws Exception {
        PlateActivity plate = open(MyConst.FROM_TOP, Country.JP);
        PlateSliderView slider = slider(plate);
        PlateRect first = rects(plate).get(0);
        float start = first.centerX(), y = first.top + first.height() / 4;
        long t = SystemClock.uptimeMillis();
        touch(slider, MotionEvent.ACTION_DOWN, 400, y, t);
        touch(slider, MotionEvent.ACTION_MOVE, 300, y, t + 10);
        assertEquals(start - 100, first.centerX(), 0.5f);
        // A fast last step keeps the row gliding after the finger lifts.
        touch(slider, MotionEvent.ACTION_MOVE, 250, y, t + 20);
        touch(slider, MotionEvent.ACTION_UP, 250, y, t + 30);
        float released = first.centerX();
        Thread.sleep(300);
        assertTrue(first.centerX() < released - 20);

        shadowOf(Looper.getMainLooper()).idle();
        int visible = 0;
        while (rects(plate).get(visible).centerX() < 0) {
            visible++;
        }
        tapPlate(plate, visible);
        assertEquals(visible, slider.getSelectWheelNum());
        assertEquals(PlateSliderView.PLATE_MODE_UP, (int) MainActivityTest.field(slider, "plateMode"));
        // A preset: only Back is offered.
        assertEquals("back", plate.subBtn01.getTag());
        assertEquals(View.INVISIBLE, plate.subBtn02.getVisibility());
        plate.subBtn01.performClick();
        assertEquals(PlateSliderView.PLATE_MODE_SLIDE, (int) MainActivityTest.field(slider, "plateMode"));
        assertEquals("Add", plate.subBtn01.getTag());
    }

    @Test
    public void addOpensTheEditorAndSavesTheHandedBitmapsFirstInBothLists() throws Exception {
        saveOriginals(1);
        PlateActivity plate = open(MyConst.FROM_TOP, Country.JP);
        plate.subBtn01.performClick();
        Intent edit = TopActivityTest.startedForResult(plate);
        assertEquals(PlateEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(Country.JP, edit.getIntExtra("countryCode", -1));

        Bitmap made = Bitmap.createBitmap(120, 60, Bitmap.Config.ARGB_8888);
        made.eraseColor(Color.BLUE);
        Bitmap madeTrue = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
        madeTrue.eraseColor(Color.RED);
        MyApplication app = (MyApplication) plate.getApplication();
        app.setObj(new ArrayList<>(Arrays.asList(made, madeTrue)));
        shadowOf(plate).receiveResult(edit, Activity.RESULT_OK, new Intent());

        List<?> plates = stored(PlateActivity.ORIGINAL_WHEELS), trues = stored(PlateActivity.TRUE_WHEELS);
        assertEquals(2, plates.size());
        assertEquals(2, trues.size());
        String name = (String) plates.get(0);
        assertEquals(name.replace(".png", "_true.png"), trues.get(0));
        assertEquals("wheel0.png", plates.get(1));
        assertEquals(Color.RED, android.graphics.BitmapFactory.decodeStream(
                plate.openFileInput((String) trues.get(0))).getPixel(3, 3));
        waitForSlider(plate);
        assertEquals(9, rects(plate).size());
        assertEquals(Color.BLUE, rects(plate).get(0).getBitmap().getPixel(3, 3));
    }

    @Test
    public void aTwentyFirstOriginalIsRefused() throws Exception {
        saveOriginals(20);
        PlateActivity plate = open(MyConst.FROM_TOP, Country.JP);
        plate.subBtn01.performClick();
        assertNull(shadowOf(plate).getNextStartedActivity());
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(plate.getString(R.string.max_plate), shadowOf(alert).getTitle().toString());
    }

    @Test
    public void removeDeletesTheSelectedOriginalAfterTheConfirmDialog() throws Exception {
        saveOriginals(3);
        PlateActivity plate = open(MyConst.FROM_TOP, Country.JP);
        tapPlate(plate, 1);
        assertEquals("remove", plate.subBtn01.getTag());
        assertEquals("back", plate.subBtn02.getTag());
        plate.subBtn01.performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("wheel0.png", "wheel2.png"), stored(PlateActivity.ORIGINAL_WHEELS));
        assertEquals(Arrays.asList("wheel0_true.png", "wheel2_true.png"), stored(PlateActivity.TRUE_WHEELS));
        assertFalse(Arrays.asList(plate.fileList()).contains("wheel1.png"));
        waitForSlider(plate);
        assertEquals(9, rects(plate).size());
        assertEquals("Add", plate.subBtn01.getTag());
    }

    @Test
    public void selectModeReturnsTheTruePlateFileOfAnOriginal() throws Exception {
        saveOriginals(2);
        PlateActivity plate = open(MyConst.FROM_MAIN, Country.JP);
        assertEquals(View.INVISIBLE, plate.subBtn01.getVisibility());
        tapPlate(plate, 1);
        assertEquals("ok", plate.subBtn01.getTag());
        plate.subBtn01.performClick();
        assertTrue(plate.isFinishing());
        Intent result = shadowOf(plate).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(plate).getResultCode());
        assertTrue(result.getBooleanExtra("ORIGINAL_FLG", false));
        assertEquals("wheel1_true.png", result.getStringExtra("save"));
    }

    @Test
    public void selectModeReturnsThePresetsTrueDrawableAndCloseCancels() throws Exception {
        saveOriginals(2);
        PlateActivity plate = open(MyConst.FROM_MAIN, Country.JP);
        // Slot 3: the second preset, preset_5_5.
        tapPlate(plate, 3);
        plate.subBtn01.performClick();
        Intent result = shadowOf(plate).getResultIntent();
        assertFalse(result.getBooleanExtra("ORIGINAL_FLG", true));
        assertEquals(plate.getResources().getIdentifier("preset_true_5_5", "drawable", plate.getPackageName()),
                result.getIntExtra("PRESET_PLATE_IMAGE_ID", 0));

        plate = open(MyConst.FROM_MAIN, Country.JP);
        plate.findViewById(R.id.backBtn_PlateActivity).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plate).getResultCode());
        assertTrue(plate.isFinishing());
    }

    @Test
    public void countryListChangesFlagNameAndPresetRatio() throws Exception {
        PlateActivity plate = open(MyConst.FROM_TOP, Country.JP);
        plate.findViewById(R.id.changeCountry2).performClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(Country.EU);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(" European Union", ((TextView) plate.findViewById(R.id.changeCountry2)).getText().toString());
        assertEquals(2, slider(plate).getPlateRatio());
        waitForSlider(plate);
        assertEquals(0.2, plateShape(rects(plate).get(0).getBitmap()), 0.02);
    }

    @Test
    public void plateRatiosByCountry() {
        assertEquals(0.21f, Country.getPlateRatioForCountry(Country.EU), 1e-6);
        assertEquals(0.2f, Country.getPlateRatioForCountry(Country.FR), 1e-6);
        assertEquals(0.36f, Country.getPlateRatioForCountry(Country.AU), 1e-6);
        assertEquals(0.47f, Country.getPlateRatioForCountry(Country.TW), 1e-6);
        assertEquals(0.5f, Country.getPlateRatioForCountry(Country.JP), 1e-6);
        assertEquals(0.5f, Country.getPlateRatioForCountry(Country.US), 1e-6);
        assertEquals(2, Country.getRoundedPlateRatio(Country.AE));
        assertEquals(3, Country.getRoundedPlateRatio(Country.BR));
        assertEquals(4, Country.getRoundedPlateRatio(Country.AU));
        assertEquals(5, Country.getRoundedPlateRatio(Country.TW));
        assertEquals(2, Country.getRoundedPlateRatio(Country.SE));
        // Every ratio a country gives has its seven presets, both sizes.
        for (int country = 0; country <= Country.GB; country++) {
            int ratio = Country.getRoundedPlateRatio(country);
            for (int n = 0; n < 7; n++) {
                for (String kind : new String[]{"preset_", "preset_true_"}) {
                    assertNotEquals(kind + ratio + "_" + n, 0, app().getResources()
                            .getIdentifier(kind + ratio + "_" + n, "drawable", app().getPackageName()));
                }
            }
        }
    }
}
