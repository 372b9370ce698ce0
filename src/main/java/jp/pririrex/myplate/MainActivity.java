/*
 * Drives a landscape screen that frames a photo from the launching intent, lets the user cut,
 * rotate or mirror it, and finds the plate region either by background detection or by hand. It
 * then composites that region with a chosen design, a picked color or a mosaic, and saves the
 * result as a JPEG. Each control is a PressableImageView whose string tag picks a branch of
 * onClick, and each step retags and reskins the same buttons, so the current tags together with
 * MainView's draw mode act as the screen's state machine. Sizes are only known in
 * onWindowFocusChanged, which runs the first-time setup once; the dialogs and help sized from
 * rootWidth/rootHeight depend on it having run. imageEditMode records which edit sub-mode the
 * shared ok and cancel buttons confirm or undo.
 */
package jp.pririrex.myplate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

import jp.pririrex.myplate.ItemDialogUtility.ListItem;
import jp.pririrex.myplate.ItemDialogUtility.Listener;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.core.Point;

public class MainActivity extends Activity implements OnClickListener,
		Listener, ColorPickerDialog2.OnColorChangedListener {
	/**
	 * Drawing view holding the photo, markers and draw mode; added to mainViewContainer in
	 * onCreate and fed bitmaps and rects by nearly every branch below.
	 */
	MainView mainView;
	private InterstitialAd interstitial;
	/**
	 * Most recently started detection thread; a worker compares itself with this field, so
	 * starting a new search silences the results of any older run.
	 */
	Thread thread;
	/**
	 * Working photo decoded from the intent URI; replaced by cut, mirror and rotate results and
	 * recycled in onDestroy.
	 */
	private Bitmap mainCarBmp;
	/**
	 * Crop returned by mainView, rescaled to 750 px wide; this is the image plate detection runs
	 * on.
	 */
	private Bitmap zoomedCarBmp;
	/**
	 * Country code from the intent extras; stays 0 when the extra or the whole extras bundle is
	 * absent, picks the guide mask and is forwarded to PlateActivity.
	 */
	private int country;
	/**
	 * Detection level passed to ImageUtil; "MID" when the extra is missing, but left null when the
	 * intent carries no extras at all.
	 */
	private String recogLevel;
	private RelativeLayout mainViewContainer;
	private RelativeLayout subBtnContainer;
	PressableImageView btn1;
	PressableImageView btn2;
	PressableImageView btn3;
	PressableImageView btn4;
	PressableImageView btn5;
	PressableImageView btn6;
	PressableImageView btn7;
	PressableImageView btn8;

	/**
	 * Mirror buttons live in mirrorContainer and only act while mirror mode shows that container.
	 */
	PressableImageView btnHorizontal;
	PressableImageView btnVertical;
	/**
	 * Rotation slider, created anew by makeRotateSeekBar on each entry into rotate mode.
	 */
	SeekBar seek;
	// 反転モード
	RelativeLayout mirrorContainer;// 反転モード用コンテナ

	// 回転モード
	RelativeLayout rotateContainer;// 回転モード用コンテナ

	/**
	 * Holds the banner AdView; its height is subtracted from the space given to the main view.
	 */
	LinearLayout adLayout;
	/**
	 * Preference keys that record a help page was already shown; the same strings are passed to
	 * HelpView.setPage to pick the page.
	 */
	public static String PAGE_SET_PLATE_CROP = "PAGE_SET_PLATE_CROP";
	public static String PAGE_SET_PLATE_POSITION = "PAGE_SET_PLATE_POSITION";

	// コラージュ用ボタン
	private Bitmap zoomOnBtnBmp;
	private Bitmap zoomOffBtnBmp;
	private Bitmap saveBtn_Bmp;
	private Bitmap modeBtn_BMP;
	private Bitmap re_retBtn_Bmp;
	private Bitmap selectDesignBtBmp;
	private Bitmap selectColorBtnBmp;
	private Bitmap naturalOnBtnBmp;
	private Bitmap naturalOffBtnBmp;
	private Bitmap okBtn_Bmp;
	private Bitmap nextBtn_Bmp;
	private Bitmap rotateBtn_Bmp;
	private Bitmap cutBtn_Bmp;
	private Bitmap mirrorBtn_Bmp;
	private Bitmap rotateBtn_select_Bmp;
	private Bitmap cutBtn_select_Bmp;
	private Bitmap mirrorBtn_select_Bmp;
	private Bitmap autoRecogBtn_Bmp;
	private Bitmap editImageBtn_Bmp;
	private Bitmap resetBtn_Bmp;
	private Bitmap canselBtn_Bmp;
	private Bitmap backBtn_Bmp;
	/**
	 * Entries for an item dialog; onClickItem acts only on position 0.
	 */
	private static final ListItem[] items = { new ListItem("画像を保存",
			R.drawable.save, 20), new ListItem("メールで送信", R.drawable.mail, 20) };
	/**
	 * Separator images for the sub-menu; hidden and shown together with btn6 to btn8.
	 */
	ImageView subMenuLine01;
	ImageView subMenuLine02;
	ImageView subMenuLine03;
	ImageView subMenuLine04;

	// サイズ系
	float rootWidth;
	/**
	 * rootWidth and rootHeight are the root container's size, captured once in
	 * onWindowFocusChanged; they stay 0 until then.
	 */
	float rootHeight;
	private final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;
	private final int MP = ViewGroup.LayoutParams.MATCH_PARENT;
	/**
	 * Guards onWindowFocusChanged so layout sizing and initial image setup run once even though
	 * focus changes many times.
	 */
	private boolean layoutInitializeFlg = false;
	/**
	 * true while the preview is in MODE_PREVIEW; the zoom button flips it and the mode together,
	 * and the cancel and spoito paths read it to return to the matching preview.
	 */
	boolean zoomFlg = true;
	/**
	 * Written by the detection thread and read on the UI thread in the posted runnable; null means
	 * detection found nothing.
	 */
	List<Point> platePsition = null;

	/**
	 * Last color chosen in the picker; handed back to the picker as its starting color.
	 */
	int fillColor = Color.WHITE;

	static {
		// Loads the OpenCV native library when the class is first initialized; if it cannot be
		// found, an UnsatisfiedLinkError is thrown before the activity can be created.
		System.loadLibrary("opencv_java3");
	}

	/**
	 * Cleared by the progress dialog's cancel button; a finished worker posts its result only
	 * while this is still true.
	 */
	boolean threadFlg = true;

	/**
	 * Leading slash lets it be appended directly to the external storage root path.
	 */
	private String DIRECTIRT_NAME = "/plate_overlay";
	/**
	 * For SUCCESS it does nothing; only other statuses reach the base class handling. onResume
	 * calls it with SUCCESS directly, so no manager connection is made.
	 */
	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) {
			switch (status) {
			case LoaderCallbackInterface.SUCCESS:
				break;
			default:
				super.onManagerConnected(status);
				break;
			}
		}
	};

	/**
	 * Builds the static UI: tags and listeners for every button, the MainView, the decoded photo
	 * and button bitmaps, the country guide mask and both ads. Sizing waits for
	 * onWindowFocusChanged.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);// 全画面表示
		// requestWindowFeature must run before setContentView, otherwise the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // アプリ名を表示しない
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横画面に固定
		setContentView(R.layout.activity_main);
		subBtnContainer = (RelativeLayout) findViewById(R.id.sub_btn_container);
		// ボタンの設定
		// btn1
		btn1 = (PressableImageView) findViewById(R.id.btn1);
		// Tags are the only thing onClick dispatches on, and later steps overwrite them to change
		// what the same button does.
		btn1.setTag("crop_plate_ok");
		btn1.setOnClickListener(this);

		// btn2
		btn2 = (PressableImageView) findViewById(R.id.btn2);
		btn2.setTag("reset_position");
		btn2.setOnClickListener(this);
		// btn3
		btn3 = (PressableImageView) findViewById(R.id.btn3);
		// Auto-detect starts disabled (setUsable(false) below) and is only enabled once a crop has
		// been confirmed.
		btn3.setTag("serch_position");

		btn3.setOnClickListener(this);
		// btn4
		btn4 = (PressableImageView) findViewById(R.id.btn4);
		btn4.setTag("edit_image");
		btn4.setOnClickListener(this);
		// btn5
		btn5 = (PressableImageView) findViewById(R.id.btn5);
		btn5.setTag("back");
		btn5.setOnClickListener(this);

		// btn6 ズームボタン
		btn6 = (PressableImageView) findViewById(R.id.cameraBtn);
		btn6.setTag("zoom");
		btn6.setOnClickListener(this);

		// btn7 自然色ボタン
		btn7 = (PressableImageView) findViewById(R.id.btn_natural);
		btn7.setOnClickListener(this);
		btn7.setTag("naturarl");

		// btn8 色・模様選択ボタン
		btn8 = (PressableImageView) findViewById(R.id.setting);
		btn8.setOnClickListener(this);
		btn8.setTag("color");

		// 反転ボタン水平
		btnHorizontal = (PressableImageView) findViewById(R.id.btn_mirror_horizontal);
		btnHorizontal.setOnClickListener(this);
		btnHorizontal.setTag("mirror_hjorizontal");
		// 反転ボタン垂直
		btnVertical = (PressableImageView) findViewById(R.id.btn_mirror_vertical);
		btnVertical.setOnClickListener(this);
		btnVertical.setTag("mirror_vertical");

		// サブメニューの区切り線
		subMenuLine01 = (ImageView) findViewById(R.id.imageView6);
		subMenuLine02 = (ImageView) findViewById(R.id.imageView7);
		subMenuLine03 = (ImageView) findViewById(R.id.imageView8);
		subMenuLine04 = (ImageView) findViewById(R.id.imageView9);
		// Zoom, natural-color, design/color buttons and separators stay hidden until a compositing
		// mode is chosen.
		btn6.setVisibility(View.INVISIBLE);
		subMenuLine01.setVisibility(View.INVISIBLE);
		subMenuLine02.setVisibility(View.INVISIBLE);
		subMenuLine03.setVisibility(View.INVISIBLE);
		subMenuLine04.setVisibility(View.INVISIBLE);
		btn7.setVisibility(View.INVISIBLE);
		btn8.setVisibility(View.INVISIBLE);
		// メインビューのコンテナ
		mainViewContainer = (RelativeLayout) findViewById(R.id.mainViewContainer);

		// メインビューの生成
		mainView = new MainView(this);

		// Index 0 puts the view beneath the container's other children.
		mainViewContainer.addView(mainView, 0, new LinearLayout.LayoutParams(
				MP, // レイアウト幅
				MP // レイアウト高さ
				));

		// Decoded here, but handed to mainView only in onWindowFocusChanged, once the container
		// has a size.
		mainCarBmp = ImageUtil.getBitmapFromUri(getIntent().getData(), this,
				true);// メイン画像のセット

		// ボタンを押せないようにする
		btn3.setUsable(false);

		// ボタンに画像の設定
		saveBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_save_btn);
		modeBtn_BMP = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_colla_mode_btn);
		re_retBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_re_set_btn);
		selectDesignBtBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.sub_select_design);
		selectColorBtnBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.sub_select_color_btn);
		naturalOnBtnBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.sub_natural_on_btn);
		naturalOffBtnBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.sub_natural_off_btn);

		zoomOnBtnBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.zoom_btn);
		zoomOffBtnBmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.zoom_offf_btn);

		okBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_ok_btn);
		nextBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_next_btn);
		rotateBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_rotate_btn);
		cutBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_cut_btn);
		mirrorBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_mirror_btn);
		rotateBtn_select_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_rotate_select_btn);
		cutBtn_select_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_cut_select_btn);
		mirrorBtn_select_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_mirror_select_btn);
		autoRecogBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_auto_recog_btn);
		editImageBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_edit_image_btn);
		resetBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.main_reset_btn);
		canselBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.sub_cansel_btn);
		backBtn_Bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.sub_back_btn);

		// 回転用コンテナを取得
		rotateContainer = (RelativeLayout) findViewById(R.id.main_rotate_container);
		// Extras may be absent; country and recogLevel then keep their field defaults.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			country = extras.getInt("countryCode");
			recogLevel = extras.getString(TopActivity.LEVEL_KEY, "MID");
		}

		// 国別画像枠をセットする
		mainView.setMaskBmp(ImageUtil.makeMarginedRoundGuide(country));

		// 広告作成
		adView = new AdView(this);
		// Banner is created in code and added to the layout's ad container; resumed, paused and
		// destroyed with the activity.
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.SMART_BANNER);

		adLayout = (LinearLayout) findViewById(R.id.ad_container);
		adLayout.addView(adView);
		AdRequest adRequest;
		adRequest = new AdRequest.Builder() // Buildオブジェクト生成
				.build();
		adView.loadAd(adRequest);
		
		// ★ここからは全画面インテント広告
		interstitial = new InterstitialAd(MainActivity.this); // instanceの生成
		// Interstitial is requested up front so showAd can show it without waiting after a save.
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID"); // Admob
																			// ID
		AdRequest adRequest2 = new AdRequest.Builder().build();

		// Initiate a general request for business full screen advertisement
		interstitial.loadAd(adRequest2); // Load全画面広告
		// ★ここまで

	}

	// 自動認識ボタン
	public void serchPosition() {
		// Reset so a previous cancel does not suppress this run's result.
		threadFlg = true;
		// Start time feeds the elapsed-time calculation in the posted result handler.
		final double start = System.currentTimeMillis();
		final ProgressDialog progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setMessage(getResources().getString(
				R.string.automatic_detecting));
		// Back press cannot dismiss the dialog, so the negative button is the only way to cancel.
		progressDialog.setCancelable(false);
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						if (thread != null) {
							// Cancel only clears the flag; the worker is not interrupted and
							// detection runs to completion, with its result discarded.
							threadFlg = false;
						}
					}
				});
		progressDialog.show();

		// UIスレッドで生成したHandlerで結果を反映する
		final Handler handler = new Handler();

		// Detection runs off the UI thread. Its result is written to platePsition even after a
		// cancel, but threadFlg is checked afterwards, so a cancelled run posts nothing back to
		// the UI, nor does a run that a newer one has replaced.
		thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread on the zoomed 750 px image, which must already be set by
				// the crop_plate_ok branch.
				platePsition = ImageUtil.getPlatePositionFromImage(
						zoomedCarBmp, recogLevel);
				if (threadFlg && thread == Thread.currentThread()) {
					// Result is applied 300 ms after detection finishes, on the UI thread through
					// the handler created above.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							final ProgressDialog progressDlg = progressDialog;
							progressDlg.dismiss();
							double stop = System.currentTimeMillis();
							// Elapsed seconds, e.g. 2500 ms gives 2.5.
							final double totalTime = (stop - start) / 1000;

							// Both success and failure only differ in the toast and whether
							// markers move; each then shows the plate-position help once, 500 ms
							// later.
							if (platePsition != null) {
								mainView.setPlateMarkPosition(platePsition);
								Toast toast = Toast
										.makeText(
												MainActivity.this,
												getResources()
														.getString(
																R.string.detect_success),
												Toast.LENGTH_SHORT);
								toast.show();
								// ナンバーでの位置合わせプリファレンスがfalseのときに表示
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										// The preference is set before showing, so the help
										// appears only on the first detection ever.
										if (getPref(PAGE_SET_PLATE_POSITION) == false) {
											setPref(true,
													PAGE_SET_PLATE_POSITION);
											showHelp(PAGE_SET_PLATE_POSITION,
													false);
										}
									}
								}, 500);
							} else {
								Toast toast = Toast
										.makeText(
												MainActivity.this,
												getResources().getString(
														R.string.detect_fail),
												Toast.LENGTH_SHORT);
								toast.show();
								// ナンバーでの位置合わせプリファレンスがfalseのときに表示
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (getPref(PAGE_SET_PLATE_POSITION) == false) {
											setPref(true,
													PAGE_SET_PLATE_POSITION);
											showHelp(PAGE_SET_PLATE_POSITION,
													false);
										}
									}
								}, 500);
							}

						}
					}, 300);
				}
			}
		});
		thread.start();
	}

	@Override
	public void onClick(View v) {
		// Every clickable view gets a tag before it can be clicked; a null tag here would throw.
		// Tags matching no case do nothing.
		switch (v.getTag().toString()) {

		// ナンバー領域認識開始、または認識のやり直し
		case "crop_plate_ok":

			// ここでimageView本来の大きさを復元
			// 本来は画像の大きさはContainerに依存しているので
			// 容器の大きさでは都合が悪い。
			zoomedCarBmp = mainView.returnChangedBmp(mainCarBmp);// Containerのなかに収まる
																	// 画像を返す。
			int height = (int) (750.0f * zoomedCarBmp.getHeight() / zoomedCarBmp
					.getWidth());

			// Height keeps the crop's aspect: a 1500 x 1000 crop gives 750 * 1000 / 1500 = 500, so
			// the scaled bitmap is 750 x 500.
			zoomedCarBmp = Bitmap.createScaledBitmap(zoomedCarBmp, 750, height,
					true);
			// The view draws the zoomed bitmap inside this rect, computed to fit the view's
			// current size.
			mainView.setZoomedCarBmp(zoomedCarBmp);
			// 本来の画像の大きさを周期できるようにRectを設定する
			mainView.setZoomedCarRect(ImageUtil.returnOpticalRectForContainter(
					zoomedCarBmp.getHeight(), zoomedCarBmp.getWidth(),
					mainView.getHeight(), mainView.getWidth()));
			// Marker is reset before detection starts, so a failed search leaves it at its default
			// spot for manual placement.
			mainView.setDrawMode(MyConst.MODE_SET_PLATE_POSITION);
			mainView.resetMarkerPosition();

			// ボタンを押せるようにする
			btn3.setUsable(true);

			// ボタンの置き換え
			btn1.setTag("set_plate_position_ok");

			// Must come after zoomedCarBmp is assigned, because the worker reads that field.
			serchPosition();
			break;

		// ナンバーの位置合わせの後
		// プラットナンバーと画像のコラージュ
		case "set_plate_position_ok":
			// After positioning, the three main buttons become save, collage mode and
			// redo-detection.
			btn1.setImageBitmap(saveBtn_Bmp);
			btn1.setTag("save");

			btn2.setImageBitmap(modeBtn_BMP);
			btn2.setTag("collage_mode");

			// 自動ボタンの置き換え
			btn3.setImageBitmap(re_retBtn_Bmp);
			btn3.setTag("reset_crop_plate");
			// Mode dialog is shown immediately; cancelling it is handled by its cancel listener.
			showGouseiModeDialog();

			break;

		// コラージュモード選択ダイアログ
		case "collage_mode":
			showGouseiModeDialog();
			break;

		// 画像の保存
		case "save":
			showSaveDialog();
			break;

		// コラージュモード１、模様を選択する
		case "design":
			loadDesignFromPlateActivity();
			break;

		// コラージュモード２、色を変更する
		case "color":

			showColorPickDialog();
			break;

		// 自然色をOn/Offする
		case "naturarl":

			// Icon is set from the flag before it flips, so it shows the state after the switch.
			if (mainView.getNaturalColorFlg() == true) {
				btn7.setImageBitmap(naturalOffBtnBmp);
			} else {
				btn7.setImageBitmap(naturalOnBtnBmp);
			}
			mainView.switchNaturalColorFlg();
			break;

		// 静止画像の修正
		case "edit_image":
			// Draw modes 1 and 2 ask for confirmation first, mode 0 switches directly, and any
			// other mode leaves the press without effect.
			if (mainView.returnDrawMode() != 1
					&& mainView.returnDrawMode() != 2) {

				if (mainView.returnDrawMode() == 0) {
					imageEditMode = IMAGE_EDIT_MODE;
					mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_NORMAL);
					setMode("mode_edit_image");
				}

			} else {

				// On OK it runs the same three steps as the direct path; cancel leaves everything
				// unchanged.
				new AlertDialog.Builder(MainActivity.this)
						.setMessage(
								getResources().getString(R.string.esit_alart))
						.setPositiveButton(
								getResources().getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										imageEditMode = IMAGE_EDIT_MODE;
										mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_NORMAL);
										setMode("mode_edit_image");
									}
								})
						.setNegativeButton(
								getResources().getString(R.string.cancel), null)
						.show();

			}
			break;
		// 画像修正、切り取り
		case "mode_cut":
			// Each sub-mode sets the view's draw mode, records itself in imageEditMode for the
			// ok/cancel branches, then reskins the buttons via setMode.
			mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_CUT);
			imageEditMode = CUT_MODE;
			setMode(CUT_MODE);
			break;
		// 画像修正、回転
		case "mode_rotate":
			mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_ROTATE);
			imageEditMode = ROTATE_MODE;
			setMode(ROTATE_MODE);
			break;
		// 画像修正、反転
		case "mode_mirror":
			mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_MIRROR);
			imageEditMode = MIRROR_MODE;
			setMode(MIRROR_MODE);
			break;
		// 垂直反転
		case "mirror_vertical":
			// Toggles only the view's preview flags; the bitmap is mirrored when ok is pressed.
			mainView.changeisMirrorVertical();
			break;
		// 水平反転
		case "mirror_hjorizontal":
			mainView.changeisMirrorHorizontal();
			break;
		// ナンバーの位置調整のやり直し
		case "reset_position":
			mainView.resetMarkerPosition();
			break;
		// ナンバーの位置の自動認識
		case "serch_position":
			serchPosition();
			break;
		// 画像修正の確定
		case "ok":
			// imageEditMode starts as an empty string, so ok does nothing here until edit mode has
			// been entered once.
			if (imageEditMode.equals(IMAGE_EDIT_MODE)) {
				mainView.setDrawMode(MyConst.MODE_CROP_PLATE);

				// 切り取り、反転、回転が終了した時点ではすべてのcarBmpが
				// camerCanvasのなかに収まっている前提である。

				// したがってcarBmpを描いた後の矩形を更新し直す事で
				// マーカーを正しく描画することが出来る。

				final int totalHeight = mainCarBmp.getHeight();
				final int totalWidth = mainCarBmp.getWidth();
				// Recomputes the fit rect because cut, mirror or rotate may have changed
				// mainCarBmp's size; it uses the layout params set in onWindowFocusChanged as the
				// container size.
				RectF rectF = ImageUtil.returnOpticalRectForContainter(
						totalHeight, totalWidth,
						mainViewContainer.getLayoutParams().height,
						mainViewContainer.getLayoutParams().width);

				mainView.setMainCarRect(rectF);
				mainView.resetMarkerPosition();

				setMode("mode_normal");
			}

			else if (imageEditMode.equals(CUT_MODE)) {
				// Cut result becomes the working photo, then the user returns to the edit menu
				// rather than leaving edit mode.
				mainCarBmp = mainView.cutBmp();
				mainView.setMainCarBmp(mainCarBmp);
				mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_NORMAL);
				imageEditMode = IMAGE_EDIT_MODE;
				setMode("mode_edit_image");

			}

			else if (imageEditMode.equals(MIRROR_MODE)) {
				mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_NORMAL);

				mainCarBmp = mainView.mirrorBmp();
				mainView.setMainCarBmp(mainCarBmp);

				// mirrorContainer is non-null here because setMirrorMode looked it up when mirror
				// mode began.
				mirrorContainer.setVisibility(View.INVISIBLE);
				imageEditMode = IMAGE_EDIT_MODE;
				setMode("mode_edit_image");

			}

			else if (imageEditMode.equals(ROTATE_MODE)) {
				mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_NORMAL);

				// Rotation is applied through the view, and mainCarBmp takes the returned bitmap.
				mainCarBmp = mainView.rotateBmp();
				// makeRotateSeekBar adds new views on each entry, so clearing here keeps the
				// container from stacking copies.
				rotateContainer.removeAllViews();
				imageEditMode = IMAGE_EDIT_MODE;
				setMode("mode_edit_image");
			}

			break;
		// キャンセルボタン
		case "canselBtn":
			// 直前のモードにもどす
			if (mainView.returnDrawMode() == 9) {
				mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_NORMAL);
				imageEditMode = IMAGE_EDIT_MODE;
				setMode(IMAGE_EDIT_MODE);
			} else if (mainView.returnDrawMode() == 10) {
				mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_NORMAL);
				rotateContainer.removeAllViews();
				imageEditMode = IMAGE_EDIT_MODE;
				setMode(IMAGE_EDIT_MODE);
			} else if (mainView.returnDrawMode() == 11) {
				mirrorContainer.setVisibility(View.INVISIBLE);
				mainView.setDrawMode(MyConst.MODE_EDIT_IMAGE_NORMAL);
				imageEditMode = IMAGE_EDIT_MODE;
				setMode(IMAGE_EDIT_MODE);
			} else if (mainView.returnDrawMode() == 12) {
				// Same restore as supoito_ok, but without calling mainView.supoitoOk, so the
				// picked color is not applied.
				btn1.setImageBitmap(saveBtn_Bmp);
				btn1.setTag("save");
				btn2.setUsable(true);
				btn3.setUsable(true);
				btn4.setUsable(true);
				btn6.setVisibility(View.VISIBLE);
				btn8.setVisibility(View.VISIBLE);
				btn5.setImageBitmap(backBtn_Bmp);
				btn5.setTag("back");
				subMenuLine03.setVisibility(View.VISIBLE);
				subMenuLine04.setVisibility(View.VISIBLE);

				if (zoomFlg == true) {
					mainView.setDrawMode(MyConst.MODE_PREVIEW);
				} else {
					mainView.setDrawMode(MyConst.MODE_PREVIEW_ZOOM);
				}

			}
			break;

		// もどる、もしくはプレートの位置修正からもどってきた場合
		case "back":

			// 元に戻すのはドローモードの番号によって挙動を変える
			int mode = mainView.returnDrawMode();
			// From positioning back to cropping; btn1 again confirms the crop and auto-detect is
			// disabled.
			if (mode == MyConst.MODE_SET_PLATE_POSITION) {
				mainView.setDrawMode(MyConst.MODE_CROP_PLATE);
				mainView.invalidate();
				btn1.setTag("crop_plate_ok");
				// 自動ボタンを押せないようにする
				btn3.setUsable(false);
			} else if (mode == MyConst.MODE_EDIT_IMAGE_NORMAL) {
				mainView.setDrawMode(MyConst.MODE_CROP_PLATE);
				mainView.resetMarkerPosition();
				setMode("mode_normal");

			} else if (mode == MyConst.MODE_PREVIEW || mode == MyConst.MODE_PREVIEW_ZOOM || mode == MyConst.MODE_PREVIEW2) {// ドローモードが３つのいずれかの時
				mainView.setDrawMode(MyConst.MODE_SET_PLATE_POSITION);
				mainView.invalidate();
				btn1.setImageBitmap(nextBtn_Bmp);
				btn1.setTag("set_plate_position_ok");
				btn2.setImageBitmap(resetBtn_Bmp);
				btn2.setTag("reset_position");
				btn3.setImageBitmap(autoRecogBtn_Bmp);
				btn3.setTag("serch_position");
				btn6.setVisibility(View.INVISIBLE);
				btn7.setVisibility(View.INVISIBLE);
				btn8.setVisibility(View.INVISIBLE);
				subMenuLine01.setVisibility(View.INVISIBLE);
				subMenuLine02.setVisibility(View.INVISIBLE);
				subMenuLine03.setVisibility(View.INVISIBLE);
				subMenuLine04.setVisibility(View.INVISIBLE);

			} else {
				finish();
			}
			break;

		// ナンバー領域認識のやり直し
		case "reset_crop_plate":
			// Same effect as back from a preview mode, reached from the redo button shown while
			// saving.
			mainView.setDrawMode(MyConst.MODE_SET_PLATE_POSITION);
			mainView.invalidate();
			btn1.setImageBitmap(nextBtn_Bmp);
			btn1.setTag("set_plate_position_ok");
			btn2.setImageBitmap(resetBtn_Bmp);
			btn2.setTag("reset_position");
			btn3.setImageBitmap(autoRecogBtn_Bmp);
			btn3.setTag("serch_position");
			btn6.setVisibility(View.INVISIBLE);
			btn7.setVisibility(View.INVISIBLE);
			btn8.setVisibility(View.INVISIBLE);
			subMenuLine01.setVisibility(View.INVISIBLE);
			subMenuLine02.setVisibility(View.INVISIBLE);
			subMenuLine03.setVisibility(View.INVISIBLE);
			subMenuLine04.setVisibility(View.INVISIBLE);
			break;

		// ズーム用カメラボタン
		case "zoom":

			// Icon, draw mode and zoomFlg change together so the cancel and spoito paths can read
			// zoomFlg to rebuild the right preview.
			if (zoomFlg) {
				btn6.setImageBitmap(zoomOffBtnBmp);
				mainView.setDrawMode(MyConst.MODE_PREVIEW_ZOOM);
				mainView.invalidate();
				zoomFlg = false;
			} else {
				btn6.setImageBitmap(zoomOnBtnBmp);
				mainView.setDrawMode(MyConst.MODE_PREVIEW);
				mainView.invalidate();
				zoomFlg = true;
			}

			break;

		// Confirms the picked color, restores the preview button set that setMode("mode_spoito")
		// replaced, and returns to the preview matching zoomFlg.
		case "supoito_ok":
			btn1.setImageBitmap(saveBtn_Bmp);
			btn1.setTag("save");
			btn2.setUsable(true);
			btn3.setUsable(true);
			btn4.setUsable(true);
			btn6.setVisibility(View.VISIBLE);
			btn8.setVisibility(View.VISIBLE);
			btn5.setImageBitmap(backBtn_Bmp);
			btn5.setTag("back");
			subMenuLine03.setVisibility(View.VISIBLE);
			subMenuLine04.setVisibility(View.VISIBLE);

			mainView.supoitoOk();

			if (zoomFlg == true) {
				mainView.setDrawMode(MyConst.MODE_PREVIEW);
			} else {
				mainView.setDrawMode(MyConst.MODE_PREVIEW_ZOOM);
			}
			break;

		}
	}

	/**
	 * Created in onCreate and tied to the lifecycle in onResume, onPause and onDestroy.
	 */
	AdView adView;

	@Override
	public void onResume() {
		super.onResume();
		// The native library is loaded statically, so the callback is invoked directly with
		// SUCCESS instead of waiting on a manager.
		mLoaderCallback.onManagerConnected(LoaderCallbackInterface.SUCCESS);
		adView.resume();
	}

	@Override
	protected void onPause() {
		// Ad is paused before the activity itself pauses.
		adView.pause();
		super.onPause();
	}

	// コラージュモード選択ダイアログの作成・表示
	public void showGouseiModeDialog() {
		// setOnCancelListenerの中で使用するため宣言
		final Dialog myDialog = new Dialog(this, R.style.CustomDialog);
		myDialog.setContentView(R.layout.gouseimode_dialog);
		// Sized from the root: 3/4 of the width and 2/3 of the height, e.g. 1280 x 720 gives 960 x
		// 480.
		myDialog.getWindow().setLayout(((int) (rootWidth / 4 * 3)),
				((int) (rootHeight / 3 * 2)));
		// btn1 模様
		PressableImageView btn1 = (PressableImageView) myDialog
				.findViewById(R.id.gouseimode_01);
		// Design mode moves the plate to its confirmed position, shows the compositing controls
		// with btn8 as the design button, and opens PlateActivity to pick a design.
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				myDialog.dismiss();
				mainView.setTruePlatePosition();
				mainView.invalidate();
				mainView.setNaruralColor();

				// ナチュラルカラーフラグも表示させるようにする。
				btn6.setVisibility(View.VISIBLE);
				subMenuLine01.setVisibility(View.VISIBLE);
				subMenuLine02.setVisibility(View.VISIBLE);
				subMenuLine03.setVisibility(View.VISIBLE);
				subMenuLine04.setVisibility(View.VISIBLE);
				btn7.setVisibility(View.VISIBLE);
				btn8.setImageBitmap(selectDesignBtBmp);
				btn8.setVisibility(View.VISIBLE);
				btn8.setTag("design");
				loadDesignFromPlateActivity();
			}
		});
		// btn2 カラー
		PressableImageView btn2 = (PressableImageView) myDialog
				.findViewById(R.id.gouseimode_02);
		// Color mode switches to MODE_PREVIEW with color compositing, shows btn8 as the color
		// button and opens the picker straight away.
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				myDialog.dismiss();
				mainView.setTruePlatePosition();
				mainView.setDrawMode(MyConst.MODE_PREVIEW);
				mainView.setGouseiMode(MyConst.GOUSEI_MODE_COLOR);

				mainView.setNaruralColor();

				// ナチュラルカラーフラグも表示させるようにする。
				btn6.setVisibility(View.VISIBLE);
				subMenuLine01.setVisibility(View.VISIBLE);
				subMenuLine02.setVisibility(View.VISIBLE);
				subMenuLine03.setVisibility(View.VISIBLE);
				subMenuLine04.setVisibility(View.VISIBLE);
				btn7.setVisibility(View.VISIBLE);
				btn8.setImageBitmap(selectColorBtnBmp);
				btn8.setVisibility(View.VISIBLE);
				btn8.setTag("color");
				showColorPickDialog();
			}
		});

		// 隠しコマンド1 モザイク
		PressableImageView btn3 = (PressableImageView) myDialog
				.findViewById(R.id.gouseimode_03);
		// Mosaic mode hides the natural-color and design/color buttons, since neither applies, and
		// keeps only zoom.
		btn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				myDialog.dismiss();
				mainView.setTruePlatePosition();
				mainView.setDrawMode(MyConst.MODE_PREVIEW);
				mainView.setGouseiMode(MyConst.GOUSEI_MODE_MOSAIC);
				btn7.setVisibility(View.INVISIBLE);
				btn8.setVisibility(View.INVISIBLE);
				mainView.setMosaic();
				btn6.setVisibility(View.VISIBLE);
			}
		});

		LinearLayout container = (LinearLayout) myDialog
				.findViewById(R.id.btn_root_container);

		// Buttons are squares of 30% of two-thirds of the root width, e.g. 1280 gives 853 and then
		// 255 px.
		int containerWidth = (int) (rootWidth / 3 * 2);

		// ボタンサイズを修正
		btn1.getLayoutParams().width = (int) (containerWidth * 0.3);
		btn2.getLayoutParams().width = (int) (containerWidth * 0.3);
		btn3.getLayoutParams().width = (int) (containerWidth * 0.3);
		btn1.getLayoutParams().height = (int) (containerWidth * 0.3);
		btn2.getLayoutParams().height = (int) (containerWidth * 0.3);
		btn3.getLayoutParams().height = (int) (containerWidth * 0.3);

		// Dialogのキャンセルを認識するリスナー
		myDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			// Dialogがキャンセルされたときに呼び出される
			public void onCancel(DialogInterface dialog) {

				// Only in draw mode 1 is the screen returned to plate positioning with that
				// stage's buttons.
				if (mainView.returnDrawMode() == 1) {
					mainView.setDrawMode(MyConst.MODE_SET_PLATE_POSITION);
					mainView.invalidate();
					// MainActivity.this is needed here because local btn1 to btn3 shadow the
					// fields in this method.
					MainActivity.this.btn1.setImageBitmap(nextBtn_Bmp);
					MainActivity.this.btn1.setTag("set_plate_position_ok");
					MainActivity.this.btn2.setImageBitmap(resetBtn_Bmp);
					MainActivity.this.btn2.setTag("reset_position");
					MainActivity.this.btn3.setImageBitmap(autoRecogBtn_Bmp);
					MainActivity.this.btn3.setTag("serch_position");
					btn6.setVisibility(View.INVISIBLE);
					btn7.setVisibility(View.INVISIBLE);
					btn8.setVisibility(View.INVISIBLE);
					subMenuLine01.setVisibility(View.INVISIBLE);
					subMenuLine02.setVisibility(View.INVISIBLE);
					subMenuLine03.setVisibility(View.INVISIBLE);
					subMenuLine04.setVisibility(View.INVISIBLE);
				}
			}
		});
		// ダイアログを表示

		myDialog.show();
	}

	/**
	 * Opens the picker sized to the root and starting at the last chosen color; the result arrives
	 * in colorChanged.
	 */
	public void showColorPickDialog() {
		ColorPickerDialog2 cp = new ColorPickerDialog2(MainActivity.this,
				R.style.CustomDialog, MainActivity.this, ((int) rootWidth),
				((int) rootHeight), fillColor);
		cp.show();
	}

	@Override
	public void colorChanged(int color) {
		// Kept so the next picker starts at this color.
		fillColor = color;
		mainView.setFilColor(color);
	}

	/**
	 * Enters MODE_SUPOITO and swaps in its ok/cancel buttons; supoito_ok or canselBtn leaves it.
	 */
	@Override
	public void setSpoitoMode() {

		mainView.setDrawMode(MyConst.MODE_SUPOITO);

		setMode("mode_spoito");
	}

	@Override
	public void onClickItem(int position) {
		// Only position 0 has an action; other positions are ignored.
		switch (position) {
		// 画像を保存
		case 0:
			showSaveDialog();
			break;
		}

	}

	private void showSaveDialog() {

		// 入力の設定
		final EditText editText = new EditText(this);
		// Default name is a timestamp with a 1 to 24 hour field ("kk"); saveFile appends the
		// extension.
		editText.setText(DateFormat.format("yyyy-MM-dd__kk.mm.ss",
				System.currentTimeMillis()).toString());

		// 入力の種別(テキストを指定)
		editText.setInputType(InputType.TYPE_CLASS_TEXT);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.save_image));
		builder.setMessage(getResources().getString(R.string.input_name));
		builder.setView(editText);

		builder.setPositiveButton(getResources().getString(R.string.ok),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The bitmap is taken from the view at the moment OK is pressed, not when
						// the dialog opened.
						saveFile(editText.getText().toString(),
								mainView.returnBitmapForSave());

					}
				});
		builder.setNegativeButton(getResources().getString(R.string.cancel),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.show();

	}

	/**
	 * Writes the bitmap as JPEG under the external storage directory, registers it with the media
	 * store and may show an interstitial; nothing is written when storage is not mounted.
	 */
	public void saveFile(String fileName, Bitmap bitmap) {
		// ファイルの保存領域を取得
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String path = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + DIRECTIRT_NAME;
			// *保存先ディレクトリが存在する場合とない場合
			File file = new File(path);
			if (!file.exists()) {
				// mkdir creates one level, which is enough because the external storage root
				// already exists.
				file.mkdir(); // 保存先ディレクトリが存在しない場合ディレクトリを作成する
			}
			// 拡張子の追加
			String photoPath = file.getAbsolutePath() + "/" + fileName
					+ ".jpeg";
			// Quality 100 keeps the JPEG at maximum quality; the stream is closed by
			// try-with-resources.
			try (FileOutputStream outputStream = new FileOutputStream(photoPath)) {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
				outputStream.close();
				Toast toast = Toast.makeText(this,
						getResources().getString(R.string.save_complete),
						Toast.LENGTH_SHORT);
				toast.show();

			} catch (IOException e) {

				Toast toast = Toast.makeText(this, getResources()
						.getString(R.string.save_fail), Toast.LENGTH_SHORT);
				toast.show();

				return;
			}

			String fullPath = Environment.getExternalStorageDirectory()
					.getPath()
					+ DIRECTIRT_NAME
					+ fileName
					+ ".jpeg";
			String pathString = Environment.getExternalStorageDirectory()
					.getPath() + DIRECTIRT_NAME + "/";

			// File object for the path just written, used for its name, size and path in
			// showFolder.
			File saveFile2 = new File(photoPath);

			// Registration failures are only logged; the file stays saved.
			try {
				// 保存した画像を選択出来るようにイメージライブラリに登録
				showFolder(saveFile2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 広告の呼び出し
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showAd();
						}
					});
				}
			}, 2000);
		} else {
			Toast toast = Toast.makeText(
					this,
					getResources().getString(R.string.sd_not_found),
					Toast.LENGTH_SHORT);
			toast.show();
		}
	}

	/**
	 * Inserts a MediaStore row describing the saved file so gallery apps can list it; exceptions
	 * go to the caller.
	 */
	private void showFolder(File filePath) throws Exception {

		try {
			ContentValues values = new ContentValues();
			ContentResolver contentResolver = getApplicationContext()
					.getContentResolver();

			values.put(Images.Media.MIME_TYPE, "image/jpeg");
			// DATE_MODIFIED is in seconds, so milliseconds are divided by 1000.
			values.put(Images.Media.DATE_MODIFIED, System.currentTimeMillis()
					/ 1000);
			values.put(Images.Media.SIZE, filePath.length());
			values.put(Images.Media.TITLE, filePath.getName());
			// DATA holds the absolute file path.
			values.put(Images.Media.DATA, filePath.getPath());

			contentResolver.insert(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		} catch (Exception e) {
			throw e;
		}

	}

	/**
	 * Runs the first-time layout once, because view sizes are only measured by the time the window
	 * gains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		if (layoutInitializeFlg == false) {

			RelativeLayout mainRevativeLayout = (RelativeLayout) findViewById(R.id.root_container);// ルートコンテナ
			rootWidth = mainRevativeLayout.getWidth();
			rootHeight = mainRevativeLayout.getHeight();

			View adLayout = findViewById(R.id.ad_container);
			float adHeight = adLayout.getHeight();

			// Main button column is 16.22% of the height left after the ad, e.g. (720 - 100) *
			// 0.1622 is about 100 px.
			float buttonWidth = (rootHeight - adHeight) * 0.1622f;
			RelativeLayout mainBtnContaniner = (RelativeLayout) this.findViewById(R.id.main_btn_container);
			mainBtnContaniner.getLayoutParams().width = ((int) buttonWidth);
			mainBtnContaniner.requestLayout();

			// Sub-button bar height scales 70 units against MyConst.FAKE_WIDTH of the root width.
			float subBtnHeight = rootWidth * 70.0f / MyConst.FAKE_WIDTH;
			subBtnContainer.getLayoutParams().height = (int) subBtnHeight;
			subBtnContainer.requestLayout();

			ViewGroup.LayoutParams params = mainViewContainer.getLayoutParams();
			// Main view gets what remains: width minus the button column, height minus sub bar and
			// ad, e.g. 1280 - 100 = 1180 wide.
			params.width = (int) (rootWidth - (buttonWidth));
			params.height = (int) (rootHeight - subBtnHeight - adHeight);
			mainViewContainer.setLayoutParams(params);
			// mainView の大きさが決まった時点ですべての処理を開始する。
			mainViewContainer.requestLayout();
			mainView.requestLayout();

			mainView.setMainCarBmp(mainCarBmp);
			mainView.setDrawMode(MyConst.MODE_CROP_PLATE);
			// Container size is read from the layout params just set, since the requested layout
			// has not run yet.
			final int totalHeight = mainCarBmp.getHeight();
			final int totalWidth = mainCarBmp.getWidth();
			RectF rectF = ImageUtil.returnOpticalRectForContainter(totalHeight,
					totalWidth, mainViewContainer.getLayoutParams().height,
					mainViewContainer.getLayoutParams().width);

			mainView.setMainCarRect(rectF);
			mainView.resetMarkerPosition();

			// Set before the remaining setup so later focus changes skip this block.
			layoutInitializeFlg = true;
			mainView.setState();

			// ボタン４つサイズをセット
			btn1.getLayoutParams().width = (int) buttonWidth;
			// Main buttons are 135.33% as tall as wide, e.g. 100 wide gives 135 tall.
			btn1.getLayoutParams().height = (int) (buttonWidth * 135.33f / 100f);

			btn2.getLayoutParams().width = (int) buttonWidth;
			btn2.getLayoutParams().height = (int) (buttonWidth * 135.33f / 100f);

			btn3.getLayoutParams().width = (int) buttonWidth;
			btn3.getLayoutParams().height = (int) (buttonWidth * 135.33f / 100f);

			btn4.getLayoutParams().width = (int) buttonWidth;
			btn4.getLayoutParams().height = (int) (buttonWidth * 135.33f / 100f);
			// 反転ボタン
			btnHorizontal.getLayoutParams().height = (int) subBtnHeight;
			// Sub buttons keep a 192:65 aspect, e.g. a 65 px bar gives 192 px width.
			btnHorizontal.getLayoutParams().width = (int) (subBtnHeight / 65 * 192);
			btnVertical.getLayoutParams().height = (int) subBtnHeight;
			btnVertical.getLayoutParams().width = (int) (subBtnHeight / 65 * 192);

			btn5.getLayoutParams().height = (int) subBtnHeight;
			btn5.getLayoutParams().width = (int) (subBtnHeight / 65 * 192);
			// Zoom button is a square twice the bar height.
			btn6.getLayoutParams().height = ((int) subBtnHeight) * 2;
			btn6.getLayoutParams().width = ((int) subBtnHeight) * 2;
			btn7.getLayoutParams().height = (int) subBtnHeight;
			btn7.getLayoutParams().width = (int) (subBtnHeight / 65 * 192);
			btn8.getLayoutParams().height = (int) subBtnHeight;
			btn8.getLayoutParams().width = (int) (subBtnHeight / 65 * 192);

			// ヘルプのインテント
			// 初めてこのページに来たらというプレファレンスがないときに表示する
			if (getPref(PAGE_SET_PLATE_CROP) == false) {
				setPref(true, PAGE_SET_PLATE_CROP);
				showHelp(PAGE_SET_PLATE_CROP, false);
			}
		}
	}

	// String 関連定数
	private String imageEditMode = "";
	/**
	 * These values double as button tags and setMode keys, so a tag set in setMode routes back to
	 * the matching onClick case.
	 */
	private final String CUT_MODE = "mode_cut";
	private final String MIRROR_MODE = "mode_mirror";
	private final String ROTATE_MODE = "mode_rotate";
	private final String IMAGE_EDIT_MODE = "mode_edit_image";

	// デザインの修正
	private void setMode(String mode) {

		// 画像修正モード
		if (mode.equals("mode_edit_image")) {

			// Edit menu: ok plus the mirror, rotate and cut sub-modes, with compositing controls
			// hidden and btn5 as back.
			btn1.setImageBitmap(okBtn_Bmp);
			btn2.setImageBitmap(mirrorBtn_Bmp);
			btn3.setImageBitmap(rotateBtn_Bmp);
			btn4.setImageBitmap(cutBtn_Bmp);
			btn1.setTag("ok");
			btn2.setTag(MIRROR_MODE);
			btn3.setTag(ROTATE_MODE);
			btn4.setTag(CUT_MODE);
			btn1.setUsable(true);
			btn2.setUsable(true);
			btn3.setUsable(true);
			btn4.setUsable(true);
			btn6.setVisibility(View.INVISIBLE);
			btn7.setVisibility(View.INVISIBLE);
			btn8.setVisibility(View.INVISIBLE);
			subMenuLine01.setVisibility(View.INVISIBLE);
			subMenuLine02.setVisibility(View.INVISIBLE);
			subMenuLine03.setVisibility(View.INVISIBLE);
			subMenuLine04.setVisibility(View.INVISIBLE);
			btn5.setImageBitmap(backBtn_Bmp);
			btn5.setTag("back");
		} else if (mode.equals(CUT_MODE)) {
			// Inside a sub-mode the other two sub-mode buttons are disabled; btn1 stays ok and
			// btn5 becomes cancel.
			btn2.setUsable(false);
			btn3.setUsable(false);
			btn4.setImageBitmap(cutBtn_select_Bmp);
			// The active button is made non-clickable so pressing it again cannot re-enter the
			// sub-mode.
			btn4.setClickable(false);
			btn5.setImageBitmap(canselBtn_Bmp);
			btn5.setTag("canselBtn");
		} else if (mode.equals(ROTATE_MODE)) {
			btn2.setUsable(false);
			btn4.setUsable(false);
			btn3.setImageBitmap(rotateBtn_select_Bmp);
			btn3.setClickable(false);
			// Container is shown first, then filled by makeRotateSeekBar; ok and cancel clear it
			// on exit.
			rotateContainer.setVisibility(View.VISIBLE);
			makeRotateSeekBar();
			btn5.setImageBitmap(canselBtn_Bmp);
			btn5.setTag("canselBtn");

		} else if (mode.equals(MIRROR_MODE)) {
			btn3.setUsable(false);
			btn4.setUsable(false);
			btn2.setImageBitmap(mirrorBtn_select_Bmp);
			btn2.setClickable(false);
			setMirrorMode();
			btn5.setImageBitmap(canselBtn_Bmp);
			btn5.setTag("canselBtn");
		} else if (mode.equals("mode_normal")) {
			// ボタン画像の復帰
			btn1.setImageBitmap(nextBtn_Bmp);
			// Returns the main buttons to the crop stage; auto-detect stays disabled until the
			// crop is confirmed.
			btn2.setImageBitmap(resetBtn_Bmp);
			btn3.setImageBitmap(autoRecogBtn_Bmp);
			btn4.setImageBitmap(editImageBtn_Bmp);
			btn3.setUsable(false);
			btn1.setTag("crop_plate_ok");
			btn2.setTag("reset_position");
			btn3.setTag("serch_position");
			btn4.setTag("edit_image");
		}

		else if (mode.equals("mode_spoito")) {

			// Spoito mode keeps only ok and cancel usable and hides the zoom and design/color
			// controls.
			btn1.setImageBitmap(okBtn_Bmp);

			btn1.setTag("supoito_ok");

			btn2.setUsable(false);
			btn3.setUsable(false);
			btn4.setUsable(false);
			btn6.setVisibility(View.INVISIBLE);
			btn8.setVisibility(View.INVISIBLE);
			subMenuLine03.setVisibility(View.INVISIBLE);
			subMenuLine04.setVisibility(View.INVISIBLE);
			btn5.setImageBitmap(canselBtn_Bmp);
			btn5.setTag("canselBtn");

		}
	}

	// 回転用のシークバーと両脇のガイド画像を回転用コンテナに配置する
	private void makeRotateSeekBar() {

		// Built with its guide images and added to rotateContainer; callers must clear the
		// container on exit.
		seek = new SeekBar(this);
		seek.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {

				// Progress 0 to 360 maps to -180 to 180 degrees, so the start value 180 means no
				// rotation.
				mainView.rotateCanvas(progress - 180);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Max is set before progress; with the default max of 100, setProgress(180) would be
		// clamped.
		seek.setMax(360);
		seek.setProgress(180);
		seek.setProgressDrawable(getDrawableResource(R.drawable.rotate_scr_prog));
		// The id lets the guide images be placed LEFT_OF and RIGHT_OF the slider.
		seek.setId(R.id.MAIN_SLIDER);

		RelativeLayout.LayoutParams seekLayoutParams = new RelativeLayout.LayoutParams(WC, MP);
		// Slider takes half the main view width, centered in the container.
		seekLayoutParams.width = mainView.getWidth() / 2;
		seekLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		seekLayoutParams.setMargins(0, 0, 0, 0);

		// 二つの画像をペアにしてコンテナに貼り付ける
		Bitmap bmp1 = BitmapFactory.decodeResource(getResources(),
				R.drawable.rotate_sliderguide01);
		Bitmap bmp2 = BitmapFactory.decodeResource(getResources(),
				R.drawable.rotate_sliderguide02);
		ImageView iv1 = new ImageView(this);
		iv1.setAdjustViewBounds(false);

		iv1.setImageBitmap(bmp1);
		ImageView iv2 = new ImageView(this);
		iv2.setImageBitmap(bmp2);
		iv1.setAdjustViewBounds(false);

		rotateContainer.addView(seek, seekLayoutParams);
		// コンテナの高さを決めるのはseekbar
		seek.requestLayout();

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(WC, MP);

		layoutParams1.setMargins(0, 0, 0, 0);

		RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(WC, MP);
		layoutParams1.setMargins(0, 0, 0, 0);
		// iv2 goes left of the slider and iv1 right; their position rules are added further down,
		// on the same params objects, and take effect with the requestLayout calls.
		rotateContainer.addView(iv2, layoutParams1);

		rotateContainer.addView(iv1, layoutParams3);
		// イメージのサイズはbtnbarの大きさ

		iv1.getLayoutParams().height = subBtnContainer.getHeight();
		iv1.getLayoutParams().width = subBtnContainer.getHeight();

		iv2.getLayoutParams().height = subBtnContainer.getHeight();
		iv2.getLayoutParams().width = subBtnContainer.getHeight();
		layoutParams3.addRule(RelativeLayout.RIGHT_OF, seek.getId());
		layoutParams1.addRule(RelativeLayout.LEFT_OF, seek.getId());
		iv1.requestLayout();
		iv2.requestLayout();

	}

	@SuppressWarnings("deprecation")
	public Drawable getDrawableResource(int id) {
		Drawable seek_bar;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// API21以上
			seek_bar = getDrawable(id);
		} else {
			seek_bar = getResources().getDrawable(id);
		}
		return seek_bar;
	}

	// 反転用コンテナを表示する
	private void setMirrorMode() {
		// Looked up on entry; the mirror ok and cancel branches rely on this having run before
		// they hide the container.
		mirrorContainer = (RelativeLayout) this.findViewById(R.id.main_mirror_container);
		mirrorContainer.setVisibility(View.VISIBLE);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Only the design request is handled; its extras say whether a preset resource or a saved
		// custom image was chosen.
		if (resultCode == RESULT_OK) {
			if (requestCode == MyConst.RESULT_SELECT_DESIGN) {
				Bundle bundle = i.getExtras();
				if (bundle != null) {
					// Without ORIGINAL_FLG the preset drawable id is used; with it, a file name
					// under app-private storage is read.
					if (bundle.getBoolean("ORIGINAL_FLG") != true) {
						int drawableId = bundle.getInt("PRESET_PLATE_IMAGE_ID");
						mainView.setPlateBmp(loadBitmapFromID(drawableId));

					} else {// 保存済みのオリジナル画像をファイルから読み込んでプレートbmpとして設定する
							// カスタムオーバーレイの時はこっちなわけだ。
						String saveName = (String) bundle.get("save");
						// loadBitmapFromStrings yields null when the file cannot be opened.
						mainView.setPlateBmp(loadBitmapFromStrings(saveName));

					}
					// Any chosen design switches to MODE_PREVIEW with plate compositing.
					mainView.setDrawMode(MyConst.MODE_PREVIEW);
					mainView.setGouseiMode(MyConst.GOUSEI_MODE_PLATE);
				}
			}

		} else if (resultCode == RESULT_CANCELED) {
			if (requestCode == MyConst.RESULT_SELECT_DESIGN) {
				// Cancelling the design picker in draw mode 1 returns to plate positioning, as
				// cancelling the mode dialog does.
				if (mainView.returnDrawMode() == 1) {
					mainView.setDrawMode(MyConst.MODE_SET_PLATE_POSITION);
					mainView.invalidate();
					btn1.setImageBitmap(nextBtn_Bmp);
					btn1.setTag("set_plate_position_ok");
					btn2.setImageBitmap(resetBtn_Bmp);
					btn2.setTag("reset_position");
					btn3.setImageBitmap(autoRecogBtn_Bmp);
					btn3.setTag("serch_position");
					btn6.setVisibility(View.INVISIBLE);
					btn7.setVisibility(View.INVISIBLE);
					btn8.setVisibility(View.INVISIBLE);
					subMenuLine01.setVisibility(View.INVISIBLE);
					subMenuLine02.setVisibility(View.INVISIBLE);
					subMenuLine03.setVisibility(View.INVISIBLE);
					subMenuLine04.setVisibility(View.INVISIBLE);
				}
			}
		}
	}

	/**
	 * Reads a file from app-private storage as a mutable ARGB_8888 bitmap without density scaling;
	 * any IOException yields null.
	 */
	private Bitmap loadBitmapFromStrings(String saveFilestring) {

		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		try {

			InputStream is = this.openFileInput(saveFilestring);
			bitmap = BitmapFactory.decodeStream(is, null, options);
			is.close();
		} catch (IOException e) {
		}
		return bitmap;
	}

	/**
	 * Same decode options as the file loader, applied to a packaged drawable so its pixels are not
	 * density-scaled.
	 */
	private Bitmap loadBitmapFromID(int drawableId) {
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		options.inScaled = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bitmap = BitmapFactory.decodeResource(getResources(), drawableId,
				options);
		return bitmap;
	}

	private void loadDesignFromPlateActivity() {
		// PlateActivity's result comes back to onActivityResult under RESULT_SELECT_DESIGN.
		Intent intent = new Intent(MainActivity.this, PlateActivity.class);
		intent.putExtra("from_whitch_Activity", MyConst.FROM_MAIN);
		intent.putExtra("countryCode", country);
		startActivityForResult(intent, MyConst.RESULT_SELECT_DESIGN);
	}

	/**
	 * commit writes synchronously, so the flag is stored before the help dialog shows.
	 */
	private void setPref(boolean state, String s) {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor e = data.edit();
		e.putBoolean(s, state);
		e.commit();
	}

	/**
	 * Missing keys read as false, meaning the page has not been shown yet.
	 */
	private boolean getPref(String s) {
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		return data.getBoolean(s, false);
	}

	private void showHelp(String s, boolean first) {
		final HelpDialog dialog = new HelpDialog(this, R.style.CustomDialog);
		dialog.setContentView(R.layout.help_dialog);
		// 90% of the root in each direction; the height casts before dividing, so 725 gives 72 * 9
		// = 648.
		dialog.getWindow().setLayout((int) (rootWidth / 10 * 9), (int) rootHeight / 10 * 9);
		dialog.setCancelable(true);
		dialog.setHelpView();
		HelpView helpView = (HelpView) dialog.findViewById(R.id.helpview);
		helpView.setPage(s);
		helpView.setNowActivity(HelpView.MAIN_ACTIVITY);
		// 表示のタイミングを遅らせる場合
		if (first == true) {
			// With first true the dialog appears after 1 s; every call here passes false.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			}, 1000);

		} else {
			dialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		// Cleared so a recreated layout would run setup again; the bitmaps are recycled afterwards
		// and must not be drawn.
		layoutInitializeFlg = false;
		recycleBmpSafe(mainCarBmp);
		recycleBmpSafe(zoomedCarBmp);
		recycleBmpSafe(re_retBtn_Bmp);
		recycleBmpSafe(selectDesignBtBmp);
		recycleBmpSafe(selectColorBtnBmp);
		recycleBmpSafe(naturalOnBtnBmp);
		recycleBmpSafe(naturalOffBtnBmp);
		recycleBmpSafe(zoomOnBtnBmp);
		recycleBmpSafe(zoomOffBtnBmp);
		recycleBmpSafe(okBtn_Bmp);
		recycleBmpSafe(nextBtn_Bmp);
		recycleBmpSafe(rotateBtn_Bmp);
		recycleBmpSafe(cutBtn_Bmp);
		recycleBmpSafe(mirrorBtn_Bmp);
		recycleBmpSafe(rotateBtn_select_Bmp);
		recycleBmpSafe(cutBtn_select_Bmp);
		recycleBmpSafe(mirrorBtn_select_Bmp);
		recycleBmpSafe(autoRecogBtn_Bmp);
		recycleBmpSafe(editImageBtn_Bmp);
		recycleBmpSafe(resetBtn_Bmp);
		recycleBmpSafe(canselBtn_Bmp);
		recycleBmpSafe(backBtn_Bmp);
		// Bitmaps held by the view are released, then the banner is destroyed.
		mainView.clearAllBmp();
		adView.destroy();
		super.onDestroy();
	}

	// 広告を呼び出す関数
	public void showAd() {

		// nextInt(2) returns 0 or 1, so the interstitial is tried on about half of successful
		// saves.
		Random r = new Random(); // 乱数生成
		int basic = 2; // 1/basicの確率
		if (r.nextInt(basic) == 0) { // 0のときのみ表示
			// An ad still loading is skipped rather than waited for.
			if (interstitial.isLoaded()) { // 全画面広告の読み込み完了をチェック
				interstitial.show();
			}
		}
	}

	/**
	 * Null-tolerant, since a field may never have been assigned.
	 */
	private void recycleBmpSafe(Bitmap b) {
		if (b != null) {
			b.recycle();
		}
	}
}
