/*
 * Runs the landscape start screen, where the user picks a car photo from the gallery, takes one
 * with the camera, or opens PlateActivity, and then forwards the image to MainActivity with the
 * stored country index and recognition level. Each launch starts in onClick, which on Android 6
 * and later first checks storage permission; if it is missing, the launch is requested again and
 * repeated from onRequestPermissionsResult under request code 1, 2 or 3. The clickable flag blocks
 * a second launch until onResume or onActivityResult sets it back. Country and level are loaded by
 * getState in onCreate, and settingSave, the PrefDialog.OnSettingListener callback, stores and
 * persists them. View sizes are set once, on the first window focus, as fractions of the root
 * width measured there, and the same static width and height size the dialogs.
 */
package jp.pririrex.myplate;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Locale;

/**
 * Handles its own button clicks, keyed by the view tags set in onCreate, and is handed to
 * PrefDialog as the listener for settings changes.
 */
public class TopActivity extends Activity implements View.OnClickListener, PrefDialog.OnSettingListener {

    PressableImageView cameraImageBtn, loadCarImageBtn, plateBtn, helpBtn, settingBtn, infoBtn;
    RelativeLayout logoContainer;
    LinearLayout loadImageContainer;
    AdView adView;
    LinearLayout adLayout;
    ImageView startGouseiImage;
    /**
     * Cleared just before a picker, camera or PlateActivity launch from onClick, and set again in
     * onResume and onActivityResult, so a second tap before the launched screen returns starts
     * nothing.
     */
    private boolean clickable = true;
    /**
     * URI of the MediaStore row the camera writes into, or of the gallery result; kept across
     * recreation through onSaveInstanceState and onCreate.
     */
    private Uri mainImageUri;
    /**
     * Index from Country.getCountoryCodeIndex, either saved in preferences or taken from the
     * device locale; sent to the next screens as the countryCode extra.
     */
    private int country;
    /**
     * Recognition level string, "MID" when none is saved.
     */
    private String recogLevl;
    private String COUNTRY_CODE_KEY = "countryCodeKet";
    /**
     * Serves both as the preference key in setState and getState and as the intent extra key in
     * onActivityResult.
     */
    public static String LEVEL_KEY = "levelKey";
    /**
     * Static, so the last measured root size outlives the instance; until onWindowFocusChanged
     * first runs they hold zero or the size from an earlier instance.
     */
    private static int myWidth, myHeight;

    /**
     * True until setLayout applies the sizes once, so later focus changes do not resize the views
     * again.
     */
    boolean layoutInitFlg = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera target URI, so a camera result that arrives after recreation still
        // finds the image row.
        if (savedInstanceState != null) {
            mainImageUri = savedInstanceState.getParcelable("mainImageUri");
        }
        // A window feature must be requested before setContentView, so this order is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_top);

        loadCarImageBtn = (PressableImageView)findViewById(R.id.loadBtn);
        // Each tag is the string onClick switches on, so it must equal a case label there.
        loadCarImageBtn.setTag("loadCarImage");
        loadCarImageBtn.setOnClickListener(this);

        cameraImageBtn = (PressableImageView)findViewById(R.id.cameraBtn);
        cameraImageBtn.setTag("camerabtn");
        cameraImageBtn.setOnClickListener(this);

        plateBtn = (PressableImageView)findViewById(R.id.plateBtn);
        plateBtn.setTag("plateBtn");
        plateBtn.setOnClickListener(this);

        helpBtn = (PressableImageView)findViewById(R.id.helpBtn);
        helpBtn.setTag("helpBtn");
        helpBtn.setOnClickListener(this);

        settingBtn = (PressableImageView)findViewById(R.id.setting);
        settingBtn.setTag("setting_btn");
        settingBtn.setOnClickListener(this);

        infoBtn = (PressableImageView)findViewById(R.id.infoBtn);
        infoBtn.setTag("info_btn");
        infoBtn.setOnClickListener(this);

        // getState overwrites this value and uses the locale index only as the default when no
        // country is saved.
        country = getLanguage();
        getState();

        logoContainer = (RelativeLayout) findViewById(R.id.logo);

        startGouseiImage = (ImageView)findViewById(R.id.start_gousei_text);

        loadImageContainer = (LinearLayout)findViewById(R.id.load_image_container);

        // Writes false to three page flags in the default preferences; see the DEBUG case in
        // onClick.
        Button debugBtn = (Button)findViewById(R.id.debugbtn);
        debugBtn.setTag("DEBUG");
        debugBtn.setOnClickListener(this);


        //ステータスバーの色設定
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Setting the status bar color needs Lollipop or later, with the translucent flag
            // cleared and the system bar background flag added, or the color does not take effect.
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }


        // The banner is built in code and added to the layout container; onResume, onPause and
        // onDestroy pass the lifecycle on to it.
        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        adView.setAdSize(AdSize.BANNER);
        adLayout = (LinearLayout)findViewById(R.id.aaaff);
        adLayout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        // getTag() on a view without a tag would throw here; every view registered in onCreate has
        // one.
        switch (v.getTag().toString()){
            case "loadCarImage":
                // The check runs on every version but only decides the path on Android 6 and
                // later; below that the picker opens directly. When the permission is missing,
                // request code 1 lets onRequestPermissionsResult resume the gallery launch.
                int permissionCheckLoad = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionCheckLoad == PackageManager.PERMISSION_GRANTED) {
                        if (clickable) {
                            clickable = false;
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            // The picked image returns to onActivityResult under
                            // REQUESTCODE_GALLERY.
                            startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_an_image)), MyConst.REQUESTCODE_GALLERY);
                        }
                    } else {
                        ActivityCompat.requestPermissions(this,
                                PERMISSIONS_STORAGE,
                                REQUEST_EXTERNAL_STORAGE_1
                        );
                    }
                } else {
                    if (clickable) {
                        clickable = false;
                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        intent.setType("image/*");
                        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_an_image)), MyConst.REQUESTCODE_GALLERY);
                    }
                }

                break;

            case "camerabtn":
                // Same gate as the gallery case, with request code 2 for the resumed camera
                // launch.
                int permissionCheckCamera = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionCheckCamera == PackageManager.PERMISSION_GRANTED) {
                        if (clickable) {
                            clickable = false;
                            // Inserts an empty MediaStore image row titled with the current
                            // milliseconds plus .jpg and hands its URI to the camera as
                            // EXTRA_OUTPUT, so the photo is written into that row.
                            String fileName = System.currentTimeMillis() + ".jpg";
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, fileName);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            // Kept in the field because onActivityResult reads the image location
                            // from here, not from the returned intent.
                            mainImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mainImageUri);
                            startActivityForResult(intent, MyConst.REQUESTCODE_CAMERA);
                        }
                    } else {
                        ActivityCompat.requestPermissions(this,
                                PERMISSIONS_STORAGE,
                                REQUEST_EXTERNAL_STORAGE_2
                        );
                    }
                } else {
                    if (clickable) {
                        clickable = false;
                        String fileName = System.currentTimeMillis() + ".jpg";
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, fileName);
                        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                        mainImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, mainImageUri);
                        startActivityForResult(intent, MyConst.REQUESTCODE_CAMERA);
                    }
                }

                break;

            case "plateBtn":
                int permissionCheckPlate = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permissionCheckPlate == PackageManager.PERMISSION_GRANTED) {
                        if (clickable) {
                            clickable = false;
                            // PlateActivity is started without a result, so clickable comes back
                            // only through onResume.
                            Intent intent = new Intent(this, PlateActivity.class);
                            // PlateActivity reads the extra key spelling as given, so it may not
                            // be changed on one side only.
                            intent.putExtra("from_whitch_Activity", MyConst.FROM_TOP);
                            intent.putExtra("countryCode", country);
                            startActivity(intent);
                        }
                    } else {
                        ActivityCompat.requestPermissions(this,
                                PERMISSIONS_STORAGE,
                                REQUEST_EXTERNAL_STORAGE_3
                        );
                    }
                } else {
                    if (clickable) {
                        clickable = false;
                        Intent intent = new Intent(this, PlateActivity.class);
                        intent.putExtra("from_whitch_Activity", MyConst.FROM_TOP);
                        intent.putExtra("countryCode", country);
                        startActivity(intent);
                    }
                }

                break;

            case "helpBtn":
                showHelpDialog();
                break;

            case "setting_btn":
                showPrefDialog();
                break;

            case "info_btn":
                LicenseDialog license = new LicenseDialog(TopActivity.this, this.getResources().getString(R.string.licence_title), this.getResources().getString(R.string.license_text));
                // Integer division happens first: a 1920-wide root gives 1920 / 10 * 9 = 1728
                // pixels, and a zero width before the first focus change gives zero.
                license.getWindow().setLayout(myWidth / 10 * 9, myHeight / 10 * 9);
                license.setCancelable(true);
                license.show();
                break;

            case "DEBUG":
                // Writes false to each key in its own edit, committed synchronously before the
                // next one.
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                pref.edit().putBoolean(MainActivity.PAGE_SET_PLATE_CROP, false).commit();
                pref.edit().putBoolean(MainActivity.PAGE_SET_PLATE_POSITION, false).commit();
                pref.edit().putBoolean(PlateEditActivity.PAGE_PLATE_EDIT, false).commit();
                break;
        }
    }

    /**
     * Each code ties a permission request to the action that onRequestPermissionsResult resumes
     * once it is granted.
     */
    private static final int REQUEST_EXTERNAL_STORAGE_1 = 1; //ギャラリーから選ぶ用
    private static final int REQUEST_EXTERNAL_STORAGE_2 = 2; //カメラで撮影する用
    private static final int REQUEST_EXTERNAL_STORAGE_3 = 3; //ナンバープレート開く用

    /**
     * Both permissions are requested together, and their order decides which result is in
     * grantResults[0].
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only grantResults[0] is read, which is READ_EXTERNAL_STORAGE, the first entry of
        // PERMISSIONS_STORAGE. An empty array, as on an interrupted request, is ignored.
        if (grantResults.length == 0) {
            return;
        }
        // The resumed launches below leave clickable as it is.
        if (requestCode == REQUEST_EXTERNAL_STORAGE_2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                String fileName = System.currentTimeMillis() + ".jpg";
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, fileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                mainImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, mainImageUri);
                startActivityForResult(intent, MyConst.REQUESTCODE_CAMERA);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 「今後は許可しない」とチェックを入れて拒否した場合の処理
                    Toast.makeText(this, this.getResources().getString(R.string.permission), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE_1) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_an_image)), MyConst.REQUESTCODE_GALLERY);
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 「今後は許可しない」とチェックを入れて拒否した場合の処理
                    Toast.makeText(this, this.getResources().getString(R.string.permission), Toast.LENGTH_SHORT).show();
                }
            }
        } else if (requestCode == REQUEST_EXTERNAL_STORAGE_3) {
            // A denial for the plate request shows no message.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(this, PlateActivity.class);
                intent.putExtra("from_whitch_Activity", MyConst.FROM_TOP);
                intent.putExtra("countryCode", country);
                startActivity(intent);
            }
        } else {
            // An unknown request code only gets the denial toast.
            if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // 「今後は許可しない」とチェックを入れて拒否した場合の処理
                    Toast.makeText(this, this.getResources().getString(R.string.permission), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set back before the result is checked, so a cancelled or failed pick also re-enables the
        // buttons.
        clickable = true;
        if (resultCode == RESULT_OK) {
            // The same request codes are passed to startActivityForResult in onClick,
            // onRequestPermissionsResult and showCarImagePickDialog.
            if (requestCode == MyConst.REQUESTCODE_GALLERY) {
                // Cleared first, so a result with no intent passes a null URI to MainActivity
                // rather than an older one.
                mainImageUri = null;
                if (data != null) {
                    mainImageUri = data.getData();
                }
                Intent intent = new Intent(this, MainActivity.class);
                intent.setData(mainImageUri);
                intent.putExtra("camera_or_gallery", MyConst.FROM_GALLERY);
                intent.putExtra("countryCode", country);
                intent.putExtra(LEVEL_KEY, recogLevl);
                startActivity(intent);
            } else if (requestCode == MyConst.REQUESTCODE_CAMERA) {
                // For the camera the result intent is not read; the image is at the URI inserted
                // before launch, which lives in this field and the saved instance state.
                Intent intent = new Intent(this, MainActivity.class);
                intent.setData(mainImageUri);
                intent.putExtra("camera_or_gallery", MyConst.FROM_CAMERA);
                intent.putExtra("countryCode", country);
                intent.putExtra(LEVEL_KEY, recogLevl);
                startActivity(intent);
            }
        } else if (requestCode == MyConst.REQUESTCODE_CAMERA && mainImageUri != null) {
            // A cancelled camera leaves the row inserted before launch empty.
            getContentResolver().delete(mainImageUri, null, null);
        }
    }

    /**
     * Offers the gallery or the camera in a list, where item 0 is the gallery and any other index
     * the camera, and uses the same request codes and URI handling as onClick.
     */
    private void showCarImagePickDialog() {
        final String[] items = {"ギャラリーから", "カメラを起動"};
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_menu_more)
                .setTitle("車の画像を読み込む")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            intent.setType("image/*");
                            startActivityForResult(Intent.createChooser(intent, "画像を選択して下さい"), MyConst.REQUESTCODE_GALLERY);
                        } else {
                            String fileName = System.currentTimeMillis() + ".jpg";
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.TITLE, fileName);
                            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                            mainImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, mainImageUri);
                            startActivityForResult(intent, MyConst.REQUESTCODE_CAMERA);
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the banner; clickable is also set here for launches that return without a
        // result, such as PlateActivity.
        adView.resume();

        clickable = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera may be in front when the host destroys this screen.
        outState.putParcelable("mainImageUri", mainImageUri);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain and loss and stores the root's current laid-out size for
        // setLayout, the dialogs and getWidthHeight.
        RelativeLayout topRoot = (RelativeLayout)findViewById(R.id.top_root);
        myHeight = topRoot.getHeight();
        myWidth = topRoot.getWidth();
        setLayout(myWidth, myHeight);
    }

    /**
     * Returns the size stored by the last onWindowFocusChanged, which is zero before the first.
     */
    public Point getWidthHeight(){
        return new Point(myWidth, myHeight);
    }

    /**
     * Maps the default locale's country code, such as "JP", to an index through
     * Country.getCountoryCodeIndex.
     */
    public int getLanguage(){
        Locale locale = Locale.getDefault();
        String countryCode = locale.getCountry();
        return Country.getCountoryCodeIndex(countryCode);
    }

    private void showPrefDialog(){
        // This activity is both the context and the OnSettingListener that receives settingSave.
        PrefDialog pd = new PrefDialog(this, R.style.CustomDialog, this);
        pd.setContentView(R.layout.pref_dialog);
        // Three quarters of the width, with integer division first (1920 / 4 * 3 = 1440), and the
        // full measured height.
        pd.getWindow().setLayout(myWidth / 4 * 3, myHeight);
        pd.setWidth(myWidth);
        pd.setCancelable(true);
        pd.setContry(country);
        pd.setLevel(recogLevl);
        pd.show();
    }

    private void showHelpDialog(){
        HelpDialog hd = new HelpDialog(this, R.style.CustomDialog);
        // The content view must be set before findViewById can find the HelpView in the dialog.
        hd.setContentView(R.layout.help_dialog);
        hd.getWindow().setLayout(myWidth / 10 * 9, myHeight / 10 * 9);
        hd.setCancelable(true);
        hd.setHelpView();
        HelpView hv = (HelpView)hd.findViewById(R.id.helpview);
        hv.setNowActivity(HelpView.TOP_ACTIVITY);
        hd.show();
    }

    @Override
    public void settingSave(int code, String level) {
        country = code;
        recogLevl = level;
        setState();
    }

    private void setState(){
        // Uses two separate edits, each committed synchronously.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        pref.edit().putInt(COUNTRY_CODE_KEY, country).commit();
        pref.edit().putString(LEVEL_KEY, recogLevl).commit();
    }

    private void getState(){
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // When nothing is saved, the country defaults to the locale index and the level to "MID".
        country = pref.getInt(COUNTRY_CODE_KEY, getLanguage());
        recogLevl = pref.getString(LEVEL_KEY, "MID");
    }

    /**
     * Only myWidth reaches the sizes, through setScale; wid and hei are not read. Each argument is
     * a percentage of the root width, written as value/100, e.g. 8010f / 100 = 80.1 percent.
     */
    private void setLayout(int wid, int hei){

        float water = 100f;

        if (layoutInitFlg) {

            // With a 1920-wide root, the logo gets width (int)(80.1 * 19.2) = 1537, height
            // (int)(21.48 * 19.2) = 412 and a bottom margin of 20 * 19.2 = 384.
            setScale(logoContainer, 8010f / water, 2148f / water, 0, 0, 0, 2000f / water);
            setScale(startGouseiImage, 8000f / water, 4.678f, 0, 0, 0, 15.322f);
            setScale(loadImageContainer, 10000f / water, 1000f/water, 0, 0, 0, 5.322f);

            setScale(cameraImageBtn, 30.412f, 1000f / water, 0, 0, 0, 0);
            setScale(loadCarImageBtn, 30.412f, 1000f / water, 0, 0, 0, 0);

            setScale(helpBtn, 8.947f, 1000f / water, 150f / water, 0, 0, 150f / water);
            setScale(settingBtn, 8.947f, 1000f / water, 0, 0, 0, 150f / water);
            setScale(plateBtn, 11.053f, 1000f / water, 0, 0, 300f / water, 150f / water);
            setScale(infoBtn, 884.24f / water, 800f / water, 0, 150f / water, 300f / water, 0);


            layoutInitFlg = false;
        }
    }

    /**
     * Converts percentages of myWidth into pixels. Height and margins use the same width unit, so
     * each view keeps its shape whatever the screen height. The cast truncates: 30.412 percent of
     * 1920 is 583.9, which is set as 583. The view's layout params must be MarginLayoutParams, or
     * the cast throws.
     */
    private void setScale(View view, float width, float height, float left, float top, float right, float bottom){
        float tannni = myWidth / 100f;
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        layoutParams.width = (int)(width * tannni);
        layoutParams.height = (int)(height * tannni);
        ((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(
                (int)(left * tannni),
                (int)(top * tannni),
                (int)(right * tannni),
                (int)(bottom * tannni)
        );
        // The params were changed in place, so a new layout pass is requested for them to take
        // effect.
        view.requestLayout();
    }

    @Override
    protected void onPause() {
        // Pauses the banner before the activity itself pauses.
        adView.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        layoutInitFlg = true;
        // Releases the banner, which is not used again after this.
        adView.destroy();
        super.onDestroy();
    }
}
