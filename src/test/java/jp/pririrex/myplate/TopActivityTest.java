/*
 * Drives TopActivity under Robolectric by clicking views by id, draining the main looper, and then
 * reading what the shadows recorded: started intents, dialogs, toasts and granted permissions.
 * Result flows are simulated by taking the queued intent and feeding a result back to the
 * activity, so each test checks what TopActivity starts next. Saved settings are shared between
 * activity instances through SharedPreferences, which is why a fresh start() can observe a choice
 * made in an earlier instance.
 */
package jp.pririrex.myplate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each test gets a new, focused activity from setUp with no storage permission, unless the test
 * calls grantStorage first.
 */
@RunWith(RobolectricTestRunner.class)
public class TopActivityTest {

    /**
     * Both permissions are granted together, and the granted and denied result arrays below have
     * two entries each to match this order.
     */
    private static final String[] STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private TopActivity top;

    @Before
    public void setUp() {
        top = start();
    }

    /**
     * setup() runs the lifecycle up to visible. Window focus is then reported explicitly, so every
     * test starts from the same state as the screenshot run.
     */
    static TopActivity start() {
        TopActivity activity = Robolectric.buildActivity(TopActivity.class).setup().get();
        activity.onWindowFocusChanged(true);
        return activity;
    }

    /**
     * Granting on the application's shadow makes the permission check pass for both entries, so
     * button clicks go straight on instead of first requesting storage access.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    private void click(int id) {
        top.findViewById(id).performClick();
        // Idling lets runnables and dialog work posted by the click finish before the test asserts
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The intent the activity started for a result, taken off both of the host's queues. */
    static Intent startedForResult(Activity activity) {
        // A for-result launch also appears in the plain started queue. Popping it here keeps later
        // getNextStartedActivity calls from returning this intent again.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    /**
     * Pops the next started intent and fails unless it targets MainActivity.
     */
    private Intent startedMain() {
        Intent intent = shadowOf(top).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Needs storage already granted; otherwise the click requests the permission instead of
     * opening the chooser. The chooser wraps an ACTION_PICK intent, and returning a photo URI must
     * lead to MainActivity carrying that same URI.
     */
    private Intent galleryToMain() throws Exception {
        click(R.id.loadBtn);
        Intent chooser = startedForResult(top);
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Photos.store(top, Photos.car(true));
        // The chooser intent is passed back as-is so the shadow can match it to the pending
        // request.
        shadowOf(top).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent main = startedMain();
        assertEquals(photo, main.getData());
        return main;
    }

    @Test
    public void galleryOpensMainActivityWithThePickedPhoto() throws Exception {
        grantStorage();
        Intent main = galleryToMain();
        assertEquals(MyConst.FROM_GALLERY, main.getIntExtra("camera_or_gallery", -1));
        // Nothing was saved in settings, so the country sent is US in this host.
        assertEquals(Country.US, main.getIntExtra("countryCode", -1));
        // No saved level: MID is the default.
        assertEquals("MID", main.getStringExtra(TopActivity.LEVEL_KEY));
    }

    @Test
    public void cameraWritesToANewMediaRowAndOpensMainActivityOnIt() throws Exception {
        grantStorage();
        // The controller is kept so the same screen can be recreated later. start() would not
        // allow that, and no focus call is needed here.
        ActivityController<TopActivity> screen = Robolectric.buildActivity(TopActivity.class).setup();
        top = screen.get();
        click(R.id.cameraBtn);
        Intent capture = startedForResult(top);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The capture intent names where the camera must write. The test writes the photo there
        // itself, acting as the camera.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull(output);
        Photos.write(top, output, Photos.car(true));
        // The host may destroy the screen while the camera is in front.
        top = screen.recreate().get();
        // The recreated instance gets a null result intent with request code 0. MainActivity can
        // only receive the output URI if the activity kept it across recreation.
        top.onActivityResult(0, Activity.RESULT_OK, null);
        Intent main = startedMain();
        assertEquals(output, main.getData());
        assertEquals(MyConst.FROM_CAMERA, main.getIntExtra("camera_or_gallery", -1));
    }

    @Test
    public void cancelledPickerOpensNothingAndUnlocksTheButtons() {
        grantStorage();
        click(R.id.loadBtn);
        Intent chooser = startedForResult(top);
        // After a cancel nothing is started, and the plate button still works, so the buttons are
        // not left blocked.
        shadowOf(top).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(top).getNextStartedActivity());
        click(R.id.plateBtn);
        assertNotNull(shadowOf(top).getNextStartedActivity());
    }

    @Test
    public void plateButtonOpensThePlateListForTheCountry() {
        grantStorage();
        click(R.id.plateBtn);
        Intent plate = shadowOf(top).getNextStartedActivity();
        assertEquals(PlateActivity.class.getName(), plate.getComponent().getClassName());
        assertEquals(MyConst.FROM_TOP, plate.getIntExtra("from_whitch_Activity", -1));
        assertEquals(Country.US, plate.getIntExtra("countryCode", -1));
    }

    @Test
    public void helpShowsTheAboutPageAndATapOnItClosesIt() {
        click(R.id.helpBtn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof HelpDialog);
        assertTrue(dialog.isShowing());
        HelpView page = dialog.findViewById(R.id.helpview);
        assertEquals(HelpView.TOP_ACTIVITY, HelpView.nowActivity);
        assertNotNull(HelpView.topBitmap);
        // The page is laid out at 600×300 and drawn once before the tap, so the tap at (300, 150)
        // falls at its centre.
        page.layout(0, 0, 600, 300);
        page.draw(new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(600, 300, android.graphics.Bitmap.Config.ARGB_8888)));
        tap(page, 300, 150);
        assertFalse(dialog.isShowing());
    }

    /**
     * Sends a down event and then an up event 50 ms later at the same point straight to the view,
     * then idles so a resulting dismiss has run before the caller checks it.
     */
    static void tap(android.view.View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private PrefDialog openSettings() {
        click(R.id.setting);
        PrefDialog pref = (PrefDialog) ShadowDialog.getLatestDialog();
        assertTrue(pref.isShowing());
        return pref;
    }

    /**
     * The Country constant is used directly as the list position, so each value must match its row
     * in the country list dialog.
     */
    private void chooseCountry(PrefDialog pref, int country) {
        pref.findViewById(R.id.changeCountry).performClick();
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(list).clickOnItem(country);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsSavePersistsCountryAndLevelForTheNextStart() throws Exception {
        PrefDialog pref = openSettings();
        chooseCountry(pref, Country.JP);
        // The label is expected with a leading space before the country name.
        assertEquals(" Japan", ((TextView) pref.findViewById(R.id.changeCountry2)).getText().toString());
        pref.findViewById(R.id.radio_high).performClick();
        pref.findViewById(R.id.button2).performClick();
        assertFalse(pref.isShowing());

        // A new activity must read the saved country and level; the gallery flow then shows them
        // as JP and HIGH in the MainActivity intent.
        top = start();
        grantStorage();
        Intent main = galleryToMain();
        assertEquals(Country.JP, main.getIntExtra("countryCode", -1));
        assertEquals("HIGH", main.getStringExtra(TopActivity.LEVEL_KEY));
    }

    @Test
    public void settingsCancelKeepsTheSavedChoice() throws Exception {
        PrefDialog pref = openSettings();
        // With nothing saved, the medium radio button starts checked, which matches the MID
        // default sent to MainActivity.
        assertTrue(((android.widget.RadioButton) pref.findViewById(R.id.radio_mediam)).isChecked());
        chooseCountry(pref, Country.KR);
        pref.findViewById(R.id.radio_low).performClick();
        // The choices of KR and low made before this click must be discarded, so the next run
        // still sends US and MID.
        pref.findViewById(R.id.button).performClick();
        assertFalse(pref.isShowing());

        grantStorage();
        Intent main = galleryToMain();
        assertEquals(Country.US, main.getIntExtra("countryCode", -1));
        assertEquals("MID", main.getStringExtra(TopActivity.LEVEL_KEY));
    }

    @Test
    public void infoShowsTheLicenceAndOkClosesIt() {
        click(R.id.infoBtn);
        Dialog license = ShadowDialog.getLatestDialog();
        assertTrue(license instanceof LicenseDialog);
        assertEquals(top.getString(R.string.licence_title),
                ((TextView) license.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertEquals(top.getString(R.string.license_text),
                ((TextView) license.findViewById(R.id.custom_dialog_text)).getText().toString());
        ((Button) license.findViewById(R.id.custom_dialog_ok)).performClick();
        assertFalse(license.isShowing());
    }

    @Test
    public void debugClearsTheThreeFirstRunHelpFlags() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(top);
        // getBoolean below defaults to true, so the checks pass only if the flags are stored as
        // false, not removed.
        pref.edit().putBoolean(MainActivity.PAGE_SET_PLATE_CROP, true)
                .putBoolean(MainActivity.PAGE_SET_PLATE_POSITION, true)
                .putBoolean(PlateEditActivity.PAGE_PLATE_EDIT, true).commit();
        click(R.id.debugbtn);
        assertFalse(pref.getBoolean(MainActivity.PAGE_SET_PLATE_CROP, true));
        assertFalse(pref.getBoolean(MainActivity.PAGE_SET_PLATE_POSITION, true));
        assertFalse(pref.getBoolean(PlateEditActivity.PAGE_PLATE_EDIT, true));
    }

    @Test
    public void withoutPermissionEachButtonRequestsItAndAGrantContinues() {
        // Request codes are the position plus one: load 1, camera 2, plate 3. For plate, the
        // follow-up intent is an explicit one with no action, hence null.
        int[] buttons = {R.id.loadBtn, R.id.cameraBtn, R.id.plateBtn};
        String[] continued = {Intent.ACTION_CHOOSER, MediaStore.ACTION_IMAGE_CAPTURE, null};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        for (int i = 0; i < 3; i++) {
            // A new activity is created each pass because none holds the permission, and each
            // click must trigger its own request.
            top = start();
            click(buttons[i]);
            assertEquals(i + 1, shadowOf(top).getLastRequestedPermission().requestCode);
            // The shadow records the permission request as a started activity. After it, nothing
            // else may have started until the result arrives.
            assertTrue(shadowOf(top).getNextStartedActivity().getAction().contains("REQUEST_PERMISSIONS"));
            assertNull(shadowOf(top).getNextStartedActivity());
            top.onRequestPermissionsResult(i + 1, STORAGE, granted);
            Intent next = shadowOf(top).getNextStartedActivity();
            assertEquals(continued[i], next.getAction());
        }
    }

    @Test
    public void aDenialShowsThePermissionToastExceptForThePlateRequest() {
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // A denial with code 3, the plate request, shows no toast. Codes 1 and 2 show one each, so
        // the final count is 2.
        top.onRequestPermissionsResult(3, STORAGE, denied);
        assertEquals(0, ShadowToast.shownToastCount());
        for (int request : new int[]{1, 2}) {
            top.onRequestPermissionsResult(request, STORAGE, denied);
            assertEquals(top.getString(R.string.permission), ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(shadowOf(top).getNextStartedActivity());
        // An interrupted request delivers empty arrays: nothing happens.
        for (int request = 1; request <= 4; request++) {
            // Codes 1 to 4 are all tried, including 4, which no button uses. None of them changes
            // the toast count.
            top.onRequestPermissionsResult(request, new String[0], new int[0]);
        }
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void countryCodesMapEuMembersToEuAndUnknownCodesToZ1() {
        assertEquals(Country.JP, Country.getCountoryCodeIndex("JP"));
        assertEquals(Country.EU, Country.getCountoryCodeIndex("FR"));
        // GB is still expected to map to EU, like FR.
        assertEquals(Country.EU, Country.getCountoryCodeIndex("GB"));
        assertEquals(Country.Z1, Country.getCountoryCodeIndex("XX"));
        // An unknown code and an empty one both fall to Z1.
        assertEquals(Country.Z1, Country.getCountoryCodeIndex(""));
    }
}
