/*
 * Runs the landscape editor where a user decorates a licence-plate image. They can add text, draw
 * with a free pen, add and transform a picture, or flood-fill, then save the result. Five main
 * buttons are reused across modes: setModeButtons rewrites their tags and bitmaps for each
 * PlateEditView mode, and onClick dispatches on the tag string, so a tap's meaning depends on the
 * mode last applied. Committing a step bakes the canvas into PlateEditView's base bitmap with
 * getBitmapFromCanvas(1000). Layout sizes come from the root view in onWindowFocusChanged, and
 * save hands two bitmaps to the application object before an optional interstitial ends the
 * activity.
 */
package jp.pririrex.myplate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Random;

/**
 * Acts as the click, color-picker, font-list and country-list listener for itself, so every dialog
 * and button reports back into this one object.
 */
public class PlateEditActivity extends Activity implements View.OnClickListener,
		ColorPickerDialog2.OnColorChangedListener, ItemDialogUtility.Listener, ItemDialogUtility2.Listener{
	/**
	 * Shared key for the first-run preference flag and the help page shown once.
	 */
	public static String PAGE_PLATE_EDIT ="PAGE_PLATE_EDIT";


	/**
	 * Host for plateEditView; onWindowFocusChanged sizes it to the space left beside and above the
	 * button bars.
	 */
	private RelativeLayout editPlateViewContainer;//編集Viewのコンテナ
	private PlateEditView plateEditView;//編集Viewの本体
	/**
	 * Stays null until free pen mode is first entered, so every use checks for null first.
	 */
	private PenWeightView penWeightView;//フリーペン線幅表示ビュー
	PressableImageView btn1,btn2,btn3,btn4,btn5,btn6,editImageBtn,loadImageBtn,resetImageBtn,transpResetBtn,
	freePaintColorBtn,freePaintResetBtn,
	addTextResetBtn,addTextColorBtn,addTextFontBtn,
	mirrorHorizontalBtn,mirrorVerticalBtn;//保存、部品追加モード選択　終了　切替　各ボタン

	private	LinearLayout addImageBtnContainer,rotateContainer,mirrorContainer,
	transpBtnContainer,freePenContainer,addTextContainer;
	/**
	 * Shared between the transparency branch of onClick and dissmissProgress, which dismisses
	 * whichever dialog was stored last.
	 */
	private ProgressDialog progressDialog2;//プログレスダイアログ
	private Bitmap addBmp;
	/**
	 * Overwritten by each make*SeekBar method, so it always points at the slider built most
	 * recently; add_text_reset relies on that being the text-size slider.
	 */
	private SeekBar seek;
	EditText dialogEdit;

	private Bitmap addImageBtn_Bmp,alphaBtn_Bmp,cutBtn_Bmp,fillBtn_Bmp,
	freePenBtn_Bmp,mirrorBtn_Bmp,okBtn_Bmp,rotateBtn_Bmp,saveBtn_Bmp,textBtn_Bmp,
	addImageBtn_select_Bmp,alphaBtn_select_Bmp,cutBtn_select_Bmp,
	freePenBtn_select_Bmp,mirrorBtn_select_Bmp,rotateBtn_select_Bmp,
	textBtn_select_Bmp;

	/**
	 * Zero until onWindowFocusChanged measures the root container, so dialog sizes and button
	 * sizes computed before then would be zero.
	 */
	private float rootWidth,rootHeight;
	private float penWeight;

	/**
	 * Set false when the gallery picker is opened from the add-image button and set back true in
	 * onActivityResult whatever the result, so a second tap cannot open two pickers.
	 */
	private boolean clickable=true;//スレッド使用時のemptyFlg（2重の起動を防ぐ）

	/**
	 * Shorthands for the layout-param size constants, used when building views in code.
	 */
	private final int WC = FrameLayout.LayoutParams.WRAP_CONTENT;
	private final int MP = FrameLayout.LayoutParams.MATCH_PARENT;

//	----------------------------------------------------------

	MyApplication app;

	//	----------------------------------------------------------
	//	Admod

	LinearLayout adLayout;
	AdView adView;
	private InterstitialAd interstitial;

//	----------------------------------------------------------
	/**
	 * for text color
	 */

	private int fillColor = Color.WHITE;//塗りつぶし・ピンセットの色記憶
	private int textColor = Color.BLACK;//文字と文字描画用ペンの色記憶
	private int textColor_old = Color.BLACK;
	/**
	 * Each color is kept separately, so switching between pen, text and fill reopens the picker
	 * with the color last used for that tool.
	 */
	private int penColor = Color.BLACK;//フリーペンの色記憶

	//	----------------------------------------------------------

	private static final ItemDialogUtility.ListItem items[] ={
		new ItemDialogUtility.ListItem("ABCDEFabcdef",-20,0),
		new ItemDialogUtility.ListItem("ABCDEFabcdef",-20,1),
		new ItemDialogUtility.ListItem("ABCDEFabcdef",-20,2),
		new ItemDialogUtility.ListItem("ABCDEFabcdef",-20,3),
		new ItemDialogUtility.ListItem("ABCDEFabcdef",-20,4),
		new ItemDialogUtility.ListItem("ABCDEFabcdef",-20,5)};

	//	----------------------------------------------------------

	private	PressableImageView changeCountoryIconBtn;
	private	Bitmap countoryIcon;
	/**
	 * Defaults to 0 when the launching intent has no extras; plateRatio then keeps its 0.5
	 * default.
	 */
	private int country;
	private float plateRatio = 0.5f;

//	----------------------------------------------------------

	@SuppressLint("NewApi") @TargetApi(16)
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView or the platform throws, so the
		// window flags come first.
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.activity_plate_edit);


		//														ボタン初期化開始
		//														----------------------------------------


		btn1 = (PressableImageView)findViewById(R.id.btn1);
		btn2 = (PressableImageView)findViewById(R.id.btn2);
		btn3 = (PressableImageView)findViewById(R.id.btn3);
		btn4 = (PressableImageView)findViewById(R.id.btn4);
		btn5 = (PressableImageView)findViewById(R.id.btn5);
		btn6 = (PressableImageView)findViewById(R.id.cameraBtn);

		btn1.setTag("save");
		btn2.setTag("add_text");
		btn3.setTag("free_pen");
		btn4.setTag("add_image");
		btn5.setTag("fill_color");
		btn6.setTag("close_plate_edit");

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);

		editImageBtn = (PressableImageView)findViewById(R.id.edit_image_btn);
		editImageBtn.setOnClickListener(this);
		editImageBtn.setTag("edit_image");

		loadImageBtn = (PressableImageView)findViewById(R.id.load_image_btn);
		loadImageBtn.setOnClickListener(this);
		loadImageBtn.setTag("load_image");

		resetImageBtn = (PressableImageView)findViewById(R.id.reset_image_btn);
		resetImageBtn.setOnClickListener(this);
		resetImageBtn.setTag("reset_image");

		transpResetBtn = (PressableImageView)findViewById(R.id.transp_reset);
		transpResetBtn.setTag("transp_reset");
		transpResetBtn.setOnClickListener(this);

		freePaintColorBtn = (PressableImageView)findViewById(R.id.color_pick);
		// The tag keeps this exact casing because onClick matches it case-sensitively.
		freePaintColorBtn.setTag("freePenCOlor");
		freePaintColorBtn.setOnClickListener(this);

		freePaintResetBtn = (PressableImageView)findViewById(R.id.free_paint_reset);
		freePaintResetBtn.setTag("free_pen_reset");
		freePaintResetBtn.setOnClickListener(this);

		addTextResetBtn = (PressableImageView)findViewById(R.id.add_text_reset);
		addTextResetBtn.setTag("add_text_reset");
		addTextResetBtn.setOnClickListener(this);

		addTextColorBtn = (PressableImageView)findViewById(R.id.add_text_color_pick);
		addTextColorBtn.setTag("add_text_color");
		addTextColorBtn.setOnClickListener(this);

		addTextFontBtn = (PressableImageView)findViewById(R.id.add_text_font);
		addTextFontBtn.setTag("add_text_font");
		addTextFontBtn.setOnClickListener(this);

		mirrorHorizontalBtn = (PressableImageView)findViewById(R.id.mirror_horizontal);
		mirrorHorizontalBtn.setTag("mirror_horizontal");
		mirrorHorizontalBtn.setOnClickListener(this);

		mirrorVerticalBtn = (PressableImageView)findViewById(R.id.mirror_vertical);
		mirrorVerticalBtn.setTag("mirror_vertical");
		mirrorVerticalBtn.setOnClickListener(this);

		//														ボタン初期化終了
		//														----------------------------------------


		addImageBtnContainer = (LinearLayout)findViewById(R.id.add_image_btn_container);
		rotateContainer = (LinearLayout)findViewById(R.id.rotate_container);
		mirrorContainer = (LinearLayout)findViewById(R.id.mirror_container);
		transpBtnContainer = (LinearLayout)findViewById(R.id.transp_btn_container);
		freePenContainer = (LinearLayout)findViewById(R.id.free_pen_container);
		addTextContainer = (LinearLayout)findViewById(R.id.add_text_container);

		//Viewの設定
		editPlateViewContainer = (RelativeLayout)findViewById(R.id.plateEditViewContainer);


		// The edit view is created in code and added filling its container; its real size is only
		// set later in onWindowFocusChanged.
		plateEditView = new PlateEditView(this);
		editPlateViewContainer.addView(plateEditView, new LinearLayout.LayoutParams(MP, MP));

		Resources r = getResources();
		// Both normal and selected button images are decoded once here so setModeButtons can swap
		// them without decoding; onDestroy recycles all of them.
		addImageBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_add_image_btn);
		alphaBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_alpha_btn);
		cutBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_cut_btn);
		fillBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_fill_btn);
		freePenBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_freepen_btn);
		mirrorBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_mirror_btn);
		okBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_ok_btn);
		rotateBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_rotate_btn);
		saveBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_save_btn);
		textBtn_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_text_btn);

		addImageBtn_select_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_add_image_select_btn);
		alphaBtn_select_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_alpha_select_btn);
		cutBtn_select_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_cut_select_btn);
		freePenBtn_select_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_freepen_select_btn);
		mirrorBtn_select_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_mirror_select_btn);
		rotateBtn_select_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_rotate_select_btn);
		textBtn_select_Bmp = BitmapFactory.decodeResource(r, R.drawable.edit_text_select_btn);

		changeCountoryIconBtn = (PressableImageView)findViewById(R.id.changeCountry_icon);
		changeCountoryIconBtn.setOnClickListener(this);
		changeCountoryIconBtn.setTag("CHANGE_COUNTRY");

		Bundle extras = getIntent().getExtras();
		// An intent without extras leaves country 0 and plateRatio 0.5.
		if(extras!=null){
			country = extras.getInt("countryCode");
			plateRatio = Country.getPlateRatioForCountry(country);
		}

		app = (MyApplication)getApplication();

		// Needs both country and changeCountoryIconBtn set above before it runs.
		setContryIcon();
		plateEditView.setPlateRatio(plateRatio);


		//														--------------------

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");//バナーID
		adView.setAdSize(AdSize.SMART_BANNER);

		adLayout = (LinearLayout)findViewById(R.id.ad_container2);
		adLayout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();

		adView.loadAd(adRequest);

//		インタースティシャル

		//インタースティシャルを作成する
		interstitial = new InterstitialAd(this);

		//インタースティシャルに表示する広告ユニットIDを設定する
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/1111111111");//フル

		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("test","広告ロード");
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				Log.d("test","広告ロード失敗");
			}
			@Override
			public void onAdOpened() {
				Log.d("test","広告表示");
			}
			@Override
			public void onAdLeftApplication() {
				Log.d("test","移動");
			}
			@Override
			public void onAdClosed() {
				Log.d("test","閉じる");
				// Closing the interstitial ends the activity, which is the exit path after a save
				// when the ad was shown.
				finish();
			}
		});

		//広告のロード
		AdRequest adRequest2 = new AdRequest.Builder().build();
		interstitial.loadAd(adRequest2);
	}

	public void setContryIcon(){
		// recycleBmpSafe skips null, so the first call with no previous icon just decodes; later
		// calls free the old icon before replacing it.
		int id = Country.getContoryIcon(country);
		recycleBmpSafe(countoryIcon);//不要なBmpを破棄
		countoryIcon = BitmapFactory.decodeResource(getResources(), id);
		changeCountoryIconBtn.setImageBitmap(countoryIcon);
	}


	//	---------------------------------------------------------------------------




	//ここからPressableImageViewからのコールバック
	@Override
	public void onClick(View v) {

		// The same view can carry different tags over time, so the branch taken depends on the
		// mode last passed to setModeButtons, not on which physical button was pressed.
		switch (v.getTag().toString()) {
		case "ok":

			int mode = plateEditView.getDrawMode();

			int editMode = plateEditView.getEditMode();

			// Text and image modes are committed by baking the current canvas into the base bitmap
			// before returning to normal mode.
			if(mode==PlateEditView.MODE_ADD_TEXT){//文字編集
				plateEditView.setBaseBmp(plateEditView.getBitmapFromCanvas(1000));
				plateEditView.setMode(PlateEditView.MODE_NORMAL);
				plateEditView.resetTextRect();
				setModeButtons(PlateEditView.MODE_NORMAL);
				// makeAddTextSeekBar fills this container each time text mode is entered, so it is
				// emptied on leaving to avoid stacking sliders.
				RelativeLayout container = (RelativeLayout)findViewById(R.id.add_text_slider_container);
				container.removeAllViews();
			}else if(mode==PlateEditView.MODE_ADD_IMAGE){//画像追加
				plateEditView.setBaseBmp(plateEditView.getBitmapFromCanvas(1000));
				plateEditView.setMode(PlateEditView.MODE_NORMAL);
				setModeButtons(PlateEditView.MODE_NORMAL);
			}else if(mode==PlateEditView.MODE_EDIT_IMAGE){//追加画像の編集
				// In the editing sub-modes, OK applies the pending change and returns to the edit
				// menu; from the edit menu itself it only goes back to add-image mode, so the
				// added picture is not baked yet.
				if(editMode==PlateEditView.MODE_EDIT_NORMAL){
					plateEditView.setMode(PlateEditView.MODE_ADD_IMAGE);
					setModeButtons(PlateEditView.MODE_ADD_IMAGE);
				}else if(editMode==PlateEditView.MODE_EDIT_CROP){//切り取り
					plateEditView.cutAddBmp();
					plateEditView.setEditMode(PlateEditView.MODE_EDIT_NORMAL);
					setModeButtons(PlateEditView.MODE_EDIT_IMAGE);
				}else if(editMode==PlateEditView.MODE_EDIT_ROTATE){//回転
					plateEditView.rotateBmp();
					rotateContainer.removeAllViews();
					plateEditView.setEditMode(PlateEditView.MODE_EDIT_NORMAL);
					setModeButtons(PlateEditView.MODE_EDIT_IMAGE);
				}else if(editMode==PlateEditView.MODE_EDIT_TRANSP){//透過
					plateEditView.setAddBmpAlpha();
					plateEditView.setEditMode(PlateEditView.MODE_EDIT_NORMAL);
					setModeButtons(PlateEditView.MODE_EDIT_IMAGE);
				}else if(editMode==PlateEditView.MODE_EDIT_MIRROR){//反転
					plateEditView.setEditMode(PlateEditView.MODE_EDIT_NORMAL);
					setModeButtons(PlateEditView.MODE_EDIT_IMAGE);
				}
			}else if(mode == PlateEditView.MODE_FREE_PEN){//フリーペン
				// Index 5 is where makeFreePenWeightView inserts the weight preview; the indices
				// depend on the container's child order, so changing the layout or insertion order
				// shifts what gets removed.
				freePenContainer.removeViewAt(5);
				freePenContainer.removeViewAt(6);
				plateEditView.setBaseBmp(plateEditView.getBitmapFromCanvas(1000));
				plateEditView.resetPath();
				plateEditView.setMode(PlateEditView.MODE_NORMAL);
				setModeButtons(PlateEditView.MODE_NORMAL);
			}
			break;
		case "save":
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.save_plate));
			builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					savePlate();
				}
			});
			builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.show();
			break;
		case "free_pen":
			// setModeButtons(MODE_FREE_PEN) builds a fresh weight view and slider each time, so
			// every path out of pen mode removes them first.
			plateEditView.setEditMode(PlateEditView.MODE_EDIT_NORMAL);
			plateEditView.setMode(PlateEditView.MODE_FREE_PEN);
			plateEditView.setFreePaintColor(penColor);

			setModeButtons(PlateEditView.MODE_FREE_PEN);

			break;
		case "add_text":
			showTextDialog();
			break;
		case "close_plate_edit":
			// Close acts as cancel: each mode steps back one level, and only normal mode ends the
			// activity.
			if(plateEditView.getDrawMode()==PlateEditView.MODE_FREE_PEN){
				plateEditView.setEditMode(PlateEditView.MODE_EDIT_NORMAL);
				plateEditView.setMode(PlateEditView.MODE_NORMAL);
				plateEditView.resetPath();
				// Cancelling pen mode discards the strokes and restores the base bitmap instead of
				// baking it.
				plateEditView.resetBaseBmp();
				freePenContainer.removeViewAt(5);
				freePenContainer.removeViewAt(6);
				setModeButtons(PlateEditView.MODE_NORMAL);

			}else if(plateEditView.getDrawMode()==PlateEditView.MODE_FREE_PEN_SUPOITO){//フリーペンのスポイトモード
				// The pen views are removed because returning to MODE_FREE_PEN through
				// setModeButtons adds a new set.
				freePenContainer.removeViewAt(5);
				freePenContainer.removeViewAt(6);
				plateEditView.setEditMode(PlateEditView.MODE_EDIT_NORMAL);
				plateEditView.setMode(PlateEditView.MODE_FREE_PEN);
				plateEditView.setFreePaintColor(penColor);
				setModeButtons(PlateEditView.MODE_FREE_PEN);
			}else if(plateEditView.getDrawMode()==PlateEditView.MODE_ADD_TEXT_SUPOITO){//textのスポイトモード
				RelativeLayout container = (RelativeLayout)findViewById(R.id.add_text_slider_container);
				container.removeAllViews();
				plateEditView.setMode(PlateEditView.MODE_ADD_TEXT);
				// Restores the color saved in setSpoitoMode, so cancelling the eyedropper undoes
				// any color it picked.
				textColor = textColor_old;
				setModeButtons(PlateEditView.MODE_ADD_TEXT);
				plateEditView.setTextColor(textColor);
			}else if(plateEditView.getDrawMode()==PlateEditView.MODE_ADD_TEXT){
				plateEditView.setMode(PlateEditView.MODE_NORMAL);
				setModeButtons(PlateEditView.MODE_NORMAL);
				RelativeLayout container = (RelativeLayout)findViewById(R.id.add_text_slider_container);
				container.removeAllViews();
			}else if(plateEditView.getDrawMode()==PlateEditView.MODE_NORMAL){
				finish();

			}else if(plateEditView.getDrawMode()==PlateEditView.MODE_EDIT_IMAGE){
				// setModeButtons(MODE_NORMAL) runs first to reset every button and hide the containers.
				// setModeButtons(MODE_ADD_IMAGE) then only overrides the buttons that mode changes.
				plateEditView.setMode(PlateEditView.MODE_ADD_IMAGE);
				setModeButtons(PlateEditView.MODE_NORMAL);
				setModeButtons(PlateEditView.MODE_ADD_IMAGE);
			}
			else{
				plateEditView.setMode(PlateEditView.MODE_NORMAL);
				setModeButtons(PlateEditView.MODE_NORMAL);
			}
			break;
		case "fill_color":
			// Passing false selects the picker constructor that takes a mode flag; colorChanged
			// then treats the result as a fill, because the draw mode is neither pen nor text.
			showColorPickDialog(false, fillColor);
			break;
		case "add_image":
			if(clickable){
				showImagePickDialog();
				clickable=false;
			}
			break;
		case "edit_image":
			plateEditView.setMode(PlateEditView.MODE_EDIT_IMAGE);
			plateEditView.setEditMode(PlateEditView.MODE_EDIT_NORMAL);
			setModeButtons(PlateEditView.MODE_EDIT_IMAGE);
			break;
		case "load_image":
			showImagePickDialog();
			break;
		case "reset_image":
			plateEditView.reSetAddBmpRect();
			break;
		case "edit_crop":
			plateEditView.setEditMode(PlateEditView.MODE_EDIT_CROP);
			setModeButtons(PlateEditView.MODE_EDIT_CROP);
			break;
		case "edit_rotate":
			plateEditView.setEditMode(PlateEditView.MODE_EDIT_ROTATE);
			setModeButtons(PlateEditView.MODE_EDIT_ROTATE);
			break;
		case "edit_mirror":
			plateEditView.setEditMode(PlateEditView.MODE_EDIT_MIRROR);
			setModeButtons(PlateEditView.MODE_EDIT_MIRROR);
			break;
		case "edit_transp":

			// Not cancelable, so the user cannot act while the alpha image is built on the worker
			// thread.
			progressDialog2 = new ProgressDialog(this);
			progressDialog2.setMessage(getResources().getString(R.string.wait_a_minute));
			progressDialog2.setCancelable(false);
			progressDialog2.show();

			// Created on the UI thread, so the runnable posted from the worker runs back on the UI
			// thread, where dissmissProgress may touch views.
			final Handler handler = new Handler();

			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					plateEditView.createMutableAlphaImage();//これがメインの画像処理
					// The 300 ms delay comes after the image work finishes; the dialog then closes
					// and the transparency sub-mode starts.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							dissmissProgress();
						}
					}, 300);
				}
			});
			thread.start();

			break;
		case "transp_reset":
			plateEditView.resetAddBmpAlpha();
			break;
		case "mirror_horizontal":
			plateEditView.mirrorBmp(true);
			break;
		case "mirror_vertical":
			plateEditView.mirrorBmp(false);
			break;

		case"freePenCOlor":
			showColorPickDialog(true, penColor);
			break;

		case "free_pen_reset":
			plateEditView.resetPath();
			plateEditView.resetBaseBmp();
			break;
		case "add_text_color":
			showColorPickDialog(true, textColor);
			break;
		case "add_text_font":
			ItemDialogUtility.show(this,this,
					getResources().getString(R.string.select_font), items,(int)rootWidth);
			break;
		case "add_text_reset":
			// setProgress(50) fires the slider listener, and 50 maps to a text scale of
			// (2500+600)/3100 = 1.0.
			seek.setProgress(50);
			plateEditView.setTextFont(0);
			plateEditView.resetTextRect();
			break;
		case "supoito_ok":
			if(plateEditView.getDrawMode()==PlateEditView.MODE_ADD_TEXT_SUPOITO){
				setModeButtons(PlateEditView.MODE_ADD_TEXT);
				plateEditView.setMode(PlateEditView.MODE_ADD_TEXT);
			}else if(plateEditView.getDrawMode()==PlateEditView.MODE_FREE_PEN_SUPOITO){
				// MODE_FREE_PEN_FROM_SPOITO only shows the pen container again; its weight view
				// and slider were hidden, not removed, when the eyedropper opened, so they are
				// reused.
				setModeButtons(PlateEditView.MODE_FREE_PEN_FROM_SPOITO);
				plateEditView.setMode(PlateEditView.MODE_FREE_PEN_FROM_SPOITO);
				// Takes the color picked by the eyedropper, shows it in the weight preview and
				// bakes the current strokes so that later strokes use the new color.
				penColor = plateEditView.getSpoitedColor();
				if(penWeightView!=null) penWeightView.setColor(penColor);//線の色表示を更新

				plateEditView.setBaseBmp(plateEditView.getBitmapFromCanvas(1000));
				plateEditView.resetPath();
				plateEditView.setFreePaintColor(penColor);
			}
			break;
		case "CHANGE_COUNTRY":
			ItemDialogUtility2.show(this,this,getResources().getString(R.string.select_country),
					Country.get_COUNTORIES_LIST(getResources()),(int)rootWidth);
			break;
		default:
			break;
		}
	}
	// ProgressDialog 終了
	public void dissmissProgress() {
		// Must run on the UI thread; it is reached through the Handler posted in the transparency
		// branch.
		progressDialog2.dismiss();
		plateEditView.setEditMode(PlateEditView.MODE_EDIT_TRANSP);
		setModeButtons(PlateEditView.MODE_EDIT_TRANSP);
		Toast.makeText(this, getResources().getString(R.string.touch_alpha),
				Toast.LENGTH_SHORT).show();
	}
	// ---------------------------------------------------------------------------------

	boolean layoutInitFlg = true;

	/**
	 * Sizes can only be read after the first layout, so this callback does the one-time sizing,
	 * guarded by layoutInitFlg; later focus changes skip it.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {//起動後１回のみ

		super.onWindowFocusChanged(hasFocus);
		if(layoutInitFlg){
			RelativeLayout rootContainer = (RelativeLayout) findViewById(R.id.root_container);
			rootWidth = rootContainer.getWidth();
			rootHeight = rootContainer.getHeight();

			View adView = findViewById(R.id.ad_container2);
			float adHeight = adView.getHeight();

			// Main buttons take 16.22% of the height left above the ad, e.g. root 720 and ad 50
			// give 670 × 0.1622 = 108.67, cast to 108.
			float size1 = (rootHeight-adHeight)*0.1622f;//メインボタン幅
			RelativeLayout mainBtnContainer = (RelativeLayout) findViewById(R.id.main_btn_container);
			mainBtnContainer.getLayoutParams().width = (int)size1;
			mainBtnContainer.requestLayout();

			// Sub-button bar height scales with width against a 1280 base, e.g. width 1280 gives
			// 70 px.
			float size2 = rootWidth*70f/1280f;//その他ボタン幅
			RelativeLayout subBtnContainer = (RelativeLayout) findViewById(R.id.sub_btn_container);
			subBtnContainer.getLayoutParams().height = (int)size2;
			subBtnContainer.requestLayout();

			btn1.getLayoutParams().width = (int)size1;
			// Main buttons keep a 1 : 1.053 width-to-height ratio.
			btn1.getLayoutParams().height = (int)(1.053f*size1);
			btn2.getLayoutParams().width = (int)size1;
			btn2.getLayoutParams().height = (int)(1.053f*size1);
			btn3.getLayoutParams().width = (int)size1;
			btn3.getLayoutParams().height = (int)(1.053f*size1);
			btn4.getLayoutParams().width = (int)size1;
			btn4.getLayoutParams().height = (int)(1.053f*size1);
			btn5.getLayoutParams().width = (int)size1;
			btn5.getLayoutParams().height = (int)(1.053f*size1);

			btn6.getLayoutParams().height = (int)(size2);//
			// The close button keeps a 300:102 aspect, e.g. size2 70 gives 205.88, cast to 205.
			btn6.getLayoutParams().width = (int)(300f*size2/102f);

			// Small buttons keep a 150:65 aspect; with size2 70 they are 161 px wide, and the
			// 192:65 buttons below come to 206 px.
			float smallBtnWidth = 150f*size2/65f;//2.30769230769
			freePaintColorBtn.getLayoutParams().height = (int)(size2);//
			freePaintColorBtn.getLayoutParams().width = (int)(smallBtnWidth);

			freePaintResetBtn.getLayoutParams().height = (int)(size2);//
			freePaintResetBtn.getLayoutParams().width = (int)(smallBtnWidth);//

			editImageBtn.getLayoutParams().height = (int)(size2);//
			editImageBtn.getLayoutParams().width = (int)(192f*size2/65f);//2.953


			loadImageBtn.getLayoutParams().height = (int)(size2);//
			loadImageBtn.getLayoutParams().width = (int)(192f*size2/65f);//2.953

			resetImageBtn.getLayoutParams().height = (int)(size2);//
			resetImageBtn.getLayoutParams().width = (int)(192f*size2/65f);//2.953

			mirrorHorizontalBtn.getLayoutParams().height = (int)(size2);//
			mirrorHorizontalBtn.getLayoutParams().width = (int)(192f*size2/65f);//2.953

			mirrorVerticalBtn.getLayoutParams().height = (int)(size2);//
			mirrorVerticalBtn.getLayoutParams().width = (int)(192f*size2/65f);//2.953

			addTextResetBtn.getLayoutParams().height = (int)(size2);//
			addTextResetBtn.getLayoutParams().width = (int)(smallBtnWidth);

			addTextColorBtn.getLayoutParams().height = (int)(size2);//
			addTextColorBtn.getLayoutParams().width = (int)(smallBtnWidth);

			addTextFontBtn.getLayoutParams().height = (int)(size2);//
			addTextFontBtn.getLayoutParams().width = (int)(smallBtnWidth);


			transpResetBtn.getLayoutParams().height = (int)(size2);//
			transpResetBtn.getLayoutParams().width = (int)(192f*size2/65f);//2.953

			//			地域アイコンボタンの設定
			float c_icon = 0.8f*size2;
			changeCountoryIconBtn.getLayoutParams().width = (int)c_icon;//
			changeCountoryIconBtn.getLayoutParams().height = (int)c_icon;//
			changeCountoryIconBtn.requestLayout();

			ViewGroup.LayoutParams parmas =  editPlateViewContainer.getLayoutParams();
			// The plate area is what remains beside the main buttons and above the sub bar and ad,
			// e.g. 720 − 70 − 50 = 600 high and 1280 − 108.67 ≈ 1171 wide.
			parmas.height = (int) (rootHeight - size2-adHeight);
			parmas.width = (int)(rootWidth- size1);
			rootContainer.requestLayout();
			editPlateViewContainer.setLayoutParams(parmas);
			editPlateViewContainer.requestLayout();
			plateEditView.requestLayout();

			/* 大きさ確定後に実行する必要のあることを実行 */
			plateEditView.setFrame(plateRatio, rootWidth-size1,rootHeight-size2-adHeight);

			// getPref defaults to false, so help appears on first launch only; the flag is written
			// before showing.
			if(!getPref(PAGE_PLATE_EDIT)) {
				setPref(true, PAGE_PLATE_EDIT);
				showHelp(PAGE_PLATE_EDIT);
			}
		}
		layoutInitFlg = false;
	}



	//															再利用するメソッド　
	//														-----------------------------------------------------------------------
	// 写真ライブラリのイメージ取得画面表示のメソッド
	private void showImagePickDialog() {
		// Picks from external image storage through a chooser; the result returns to
		// onActivityResult under MyConst.REQUESTCODE_GALLERY.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		startActivityForResult(
				Intent.createChooser(intent,
						getResources().getString(R.string.select_an_image)), MyConst.REQUESTCODE_GALLERY);
	}

	/**
	 * Other request codes, cancellation and a null data intent only re-enable clicks; only a good
	 * gallery result enters add-image mode.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		clickable = true;//クリック可能に戻す
		if (resultCode == RESULT_OK && requestCode == MyConst.REQUESTCODE_GALLERY	&& data != null) {
			// The decoded bitmap is kept in addBmp so that onDestroy can recycle it.
			addBmp = ImageUtil.getSmallBitmapFromUri(data.getData(), this);
			plateEditView.setAddBmp(addBmp);
			plateEditView.setMode(PlateEditView.MODE_ADD_IMAGE);
			plateEditView.invalidate();
			setModeButtons(PlateEditView.MODE_ADD_IMAGE);
		}
	}


	//														コマンドモードのオンオフ表示とボタンの表示切替

	private void setModeButtons(int mode){

		// Only MODE_NORMAL and MODE_EDIT_IMAGE reset all five buttons; the other cases change only
		// the buttons they name, so they rely on the state left by the previous call.
		switch (mode) {
		case PlateEditView.MODE_EDIT_ROTATE://回転
			btn2.setUsable(false);
			btn3.setUsable(false);
			// setClickable(false) with a selected bitmap marks the active tool, while
			// setUsable(false) disables the others.
			btn4.setClickable(false);
			btn4.setImageBitmap(rotateBtn_select_Bmp);//選択画像
			btn5.setUsable(false);

			rotateContainer.setVisibility(View.VISIBLE);
			// Adds a new slider each time; the OK branch clears rotateContainer when rotation is
			// applied.
			makeRotateSeekBar();
			break;
		case PlateEditView.MODE_EDIT_MIRROR://反転
			btn2.setUsable(false);
			btn3.setClickable(false);
			btn3.setImageBitmap(mirrorBtn_select_Bmp);//選択画像
			btn4.setUsable(false);
			btn5.setUsable(false);
			mirrorContainer.setVisibility(View.VISIBLE);
			break;
		case PlateEditView.MODE_EDIT_CROP://切り取り
			btn2.setUsable(false);
			btn3.setUsable(false);
			btn4.setUsable(false);
			btn5.setClickable(false);
			btn5.setImageBitmap(cutBtn_select_Bmp);//選択画像
			break;
		case PlateEditView.MODE_EDIT_TRANSP://透過
			btn2.setClickable(false);
			btn2.setImageBitmap(alphaBtn_select_Bmp);//選択画像
			btn3.setUsable(false);
			btn4.setUsable(false);
			btn5.setUsable(false);
			transpBtnContainer.setVisibility(View.VISIBLE);
			break;
		case PlateEditView.MODE_ADD_IMAGE://画像追加
			btn2.setUsable(false);
			btn3.setUsable(false);
			btn5.setUsable(false);
			btn4.setImageBitmap(addImageBtn_select_Bmp);//選択画像
			btn4.setClickable(false);
			btn1.setTag("ok");
			btn1.setImageBitmap(okBtn_Bmp);

			// The two-argument usability call is given true here and in normal mode but false in
			// image editing, so the country can't change while a picture is being edited.
			changeCountoryIconBtn.setUsable2(true,true);
			addImageBtnContainer.setVisibility(View.VISIBLE);
			break;
		// Full reset: restores the base tags and bitmaps for btn1 to btn5 and hides every tool
		// container.
		case PlateEditView.MODE_NORMAL://キャンセルはゼロ
			btn1.setTag("save");
			btn2.setTag("add_text");
			btn3.setTag("free_pen");
			btn4.setTag("add_image");
			btn5.setTag("fill_color");
			btn1.setImageBitmap(saveBtn_Bmp);//保存ボタンのBMPを設定
			btn2.setImageBitmap(textBtn_Bmp);//文字追加ボタンのBMPを設定
			btn3.setImageBitmap(freePenBtn_Bmp);//ペンボタンのBMPを設定
			btn4.setImageBitmap(addImageBtn_Bmp);//画像追加ボタンのBMPを設定
			btn5.setImageBitmap(fillBtn_Bmp);//塗りつぶしボタンのBMPを設定
			btn2.setUsable(true);
			btn3.setUsable(true);
			btn4.setUsable(true);
			btn5.setUsable(true);

			changeCountoryIconBtn.setUsable2(true,true);
			rotateContainer.setVisibility(View.INVISIBLE);
			mirrorContainer.setVisibility(View.INVISIBLE);
			transpBtnContainer.setVisibility(View.INVISIBLE);
			addImageBtnContainer.setVisibility(View.INVISIBLE);
			freePenContainer.setVisibility(View.INVISIBLE);
			addTextContainer.setVisibility(View.INVISIBLE);



			break;
		case PlateEditView.MODE_EDIT_IMAGE://追加画像の編集
			rotateContainer.setVisibility(View.INVISIBLE);
			mirrorContainer.setVisibility(View.INVISIBLE);
			transpBtnContainer.setVisibility(View.INVISIBLE);
			addImageBtnContainer.setVisibility(View.INVISIBLE);
			freePenContainer.setVisibility(View.INVISIBLE);
			addTextContainer.setVisibility(View.INVISIBLE);

			btn1.setImageBitmap(okBtn_Bmp);//OKボタンのBMPを設定
			btn2.setImageBitmap(alphaBtn_Bmp);//透過ボタンのBMPを設定
			btn3.setImageBitmap(mirrorBtn_Bmp);//反転ボタンのBMPを設定
			btn4.setImageBitmap(rotateBtn_Bmp);//回転ボタンのBMPを設定
			btn5.setImageBitmap(cutBtn_Bmp);//切り取りボタンのBMPを設定
			btn2.setUsable(true);
			btn3.setUsable(true);
			btn4.setUsable(true);
			btn5.setUsable(true);

			// Tags are switched so the same five buttons now lead to transparency, mirror, rotate
			// and crop.
			changeCountoryIconBtn.setUsable2(false,false);
			btn1.setTag("ok");
			btn2.setTag("edit_transp");
			btn3.setTag("edit_mirror");
			btn4.setTag("edit_rotate");
			btn5.setTag("edit_crop");
			break;

		case PlateEditView.MODE_FREE_PEN://フリーペン
			btn1.setTag("ok");
			btn1.setImageBitmap(okBtn_Bmp);//OKボタンのBMPを設定
			btn2.setUsable(false);
			btn3.setClickable(false);
			btn4.setUsable(false);
			btn5.setUsable(false);
			btn3.setImageBitmap(freePenBtn_select_Bmp);//ペンボタンのBMPを設定
			freePenContainer.setVisibility(View.VISIBLE);

			// Inserts the weight preview at index 5 before the slider is appended, giving the
			// child order that the removeViewAt calls in onClick use.
			makeFreePenWeightView();//ウエイトバー表示
			makeFreePenSeekBar();
			break;
		case PlateEditView.MODE_ADD_TEXT://文字編集

			btn1.setTag("ok");
			btn1.setImageBitmap(okBtn_Bmp);//OKボタンのBMPを設定

			btn2.setClickable(false);
			btn3.setUsable(false);
			btn4.setUsable(false);
			btn5.setUsable(false);
			btn2.setImageBitmap(textBtn_select_Bmp);//選択画像

			addTextContainer.setVisibility(View.VISIBLE);
			makeAddTextSeekBar();
			break;
		case PlateEditView.MODE_ADD_TEXT_SUPOITO://文字のスポイト
			btn3.setUsable(false);
			btn4.setUsable(false);
			btn5.setUsable(false);

			btn1.setImageBitmap(okBtn_Bmp);//OKボタンのBMPを設定
			// btn1 becomes the eyedropper confirm; btn2 keeps whatever text mode set, since this
			// case does not touch it.
			btn1.setTag("supoito_ok");

			addTextContainer.setVisibility(View.INVISIBLE);
			break;
		case PlateEditView.MODE_FREE_PEN_SUPOITO://フリーペンのスポイト
			btn2.setUsable(false);
			btn4.setUsable(false);
			btn5.setUsable(false);

			btn1.setImageBitmap(okBtn_Bmp);//OKボタンのBMPを設定
			btn1.setTag("supoito_ok");

			// Hidden, not removed, so the pen's weight view and slider survive the eyedropper and
			// MODE_FREE_PEN_FROM_SPOITO can show them again.
			freePenContainer.setVisibility(View.INVISIBLE);
			break;
		case PlateEditView.MODE_FREE_PEN_FROM_SPOITO://フリーペンのスポイトから戻った時
			btn1.setTag("ok");
			btn1.setImageBitmap(okBtn_Bmp);//OKボタンのBMPを設定
			btn2.setUsable(false);
			btn3.setClickable(false);
			btn4.setUsable(false);
			btn5.setUsable(false);
			btn3.setImageBitmap(freePenBtn_select_Bmp);//ペンボタンのBMPを設定
			freePenContainer.setVisibility(View.VISIBLE);

			break;

		default:
			break;
		}
	}

	//										回転用のシークバーのセット　*
	//										----------------------------------

	private void makeRotateSeekBar(){
		seek = new SeekBar(this);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				// Progress 0 to 360 maps to −180 to +180 degrees; the starting progress of 180
				// means no rotation.
				plateEditView.rotateCanvas(value-180);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		seek.setMax(360);
		seek.setProgress(180);
		seek.setProgressDrawable(getDrawableResource(R.drawable.rotate_scr_prog));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);//横幅、縦幅
		rotateContainer.addView(seek, layoutParams);
	}


	private void makeFreePenSeekBar(){
		// Given a fixed id, so the one free-pen slider can be found by that id.
		seek = new SeekBar(this);
		seek.setId(R.id.EDIT_SLIDER);
		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Touching the slider first bakes the strokes drawn so far, so the new width
				// applies only to later strokes.
				plateEditView.setBaseBmp(plateEditView.getBitmapFromCanvas(1000));
				plateEditView.resetPath();
			}
			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				// 100/4 is integer 25, so width = progress / 25 + 1: 0 gives 1, the starting 100
				// gives 5, and 200 gives 9.
				penWeight = (float)(value)/(100/4)+1;//値は1-9　MAX200/25=8　+1=9

				plateEditView.setFreePaintWeight(penWeight);
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		seek.setMax(200);
		seek.setProgress(100);
		seek.setProgressDrawable(getDrawableResource(R.drawable.rotate_scr_prog));
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);//横幅、縦幅
		freePenContainer.addView(seek, layoutParams);
	}

	//										文字サイズ用のシークバーのセット	*
	//										----------------------------------
	private void makeAddTextSeekBar(){
		seek = new SeekBar(this);

		seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				// Quadratic scale: 0 gives 600/3100 ≈ 0.19, 50 gives 1.0 and 100 gives 10600/3100
				// ≈ 3.42, so the slider is finer at small sizes.
				plateEditView.setTextSize(((value*value)+600f)/3100f);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {}
		});
		seek.setMax(100);
		seek.setProgress(50);
		seek.setProgressDrawable(getDrawableResource(R.drawable.rotate_scr_prog));
		RelativeLayout container = (RelativeLayout)findViewById(R.id.add_text_slider_container);

		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(WC,MP);
		p1.addRule(RelativeLayout.CENTER_IN_PARENT);
		p1.setMargins(0, 0, 0, 0);
		seek.requestLayout();

		RelativeLayout.LayoutParams p3 = new RelativeLayout.LayoutParams(WC, MP);
		p3.setMargins(0, 0, 0, 0);
		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(WC, MP);
		p2.setMargins(0, 0, 0, 0);

		Resources res = getResources();
		Bitmap bmp1 = BitmapFactory.decodeResource(res, R.drawable.text_sliderguide01);
		Bitmap bmp2 = BitmapFactory.decodeResource(res, R.drawable.text_sliderguide02);

		ImageView img1 = new ImageView(this);
		// Ids are set so the slider's LEFT_OF and RIGHT_OF rules can refer to the two guide
		// images.
		img1.setId(R.id.GUIDE01);
		img1.setAdjustViewBounds(false);

		img1.setImageBitmap(bmp1);
		ImageView img2 = new ImageView(this);
		img2.setId(R.id.GUIDE02);
		img2.setImageBitmap(bmp2);
		img2.setAdjustViewBounds(false);
		// img1 sits at the right edge and img2 at the left, and the slider fills the space between
		// them.
		p2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		p3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		p1.addRule(RelativeLayout.LEFT_OF, img1.getId());
		p1.addRule(RelativeLayout.RIGHT_OF, img2.getId());

		container.addView(img2, p3);
		container.addView(img1, p2);
		container.addView(seek, p1);

//		ここからボタンのサイズ調整
		float size2 = rootWidth*70f/1280f;//その他ボタン幅
		img1.getLayoutParams().height = (int)(size2);
		img1.getLayoutParams().width = (int)(size2);
		img2.getLayoutParams().height = (int)(size2);
		img2.getLayoutParams().width = (int)(size2);
		img1.requestLayout();
		img2.requestLayout();
		seek.requestLayout();

	}

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi", "NewApi" }) @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Drawable getDrawableResource(int res){
		// getDrawable(int) on Context exists from API 21; older devices use the Resources
		// overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return this.getDrawable(res);//APIレベル21以上で使用
		} else {
			return this.getResources().getDrawable(res);
		}
	}


	private void showTextDialog(){
		final EditText editText = new EditText(this);
		editText.setHint(getResources().getString(R.string.input_text));
		editText.setInputType(InputType.TYPE_CLASS_TEXT);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.add_text));
		builder.setView(editText);
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// matches("") is true only for an empty string, so an empty entry leaves the mode
				// unchanged.
				if(!editText.getText().toString().matches("") ){
					plateEditView.setText(editText.getText().toString());
					plateEditView.setTextFlg(true);
					setModeButtons(PlateEditView.MODE_ADD_TEXT);
					plateEditView.setMode(PlateEditView.MODE_ADD_TEXT);
					plateEditView.setTextColor(textColor);
				}
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.show();
	}

	//ITEM DIALOG　*
	//	-----------------------------------------------------------
	//フォントの選択インターフェース
	@Override
	public void onClickItem(int which) {//選んだフォント種類の番号をいれる
		// Font list callback; the chosen position is passed straight to the edit view as the font
		// index.
		plateEditView.setTextFont(which);
	}

	//	--------------------------------------------------------
	//
	//																カラーピッカー呼びだし
	//															-----------------------------------------------------------------


	public void showColorPickDialog(boolean mode,int color) {

		ColorPickerDialog2.OnColorChangedListener listener  = this;

		// true uses the constructor without the mode argument, false passes it; pen and text calls
		// pass true, fill passes false.
		if(mode){
			new ColorPickerDialog2(this, R.style.CustomDialog, listener,(int)rootWidth,(int)rootHeight,color).show();
		}else{
			new ColorPickerDialog2(this, R.style.CustomDialog, listener,(int)rootWidth,(int)rootHeight,color,mode).show();
		}

	}

	/**
	 * The result is routed by the current draw mode: pen color, text color, or otherwise a fill
	 * color that also switches the view into fill mode.
	 */
	@Override
	public void colorChanged(int penColor) {

		if(plateEditView.getDrawMode()==PlateEditView.MODE_FREE_PEN){
			this.penColor = penColor;
			if(penWeightView!=null) penWeightView.setColor(this.penColor);//線の色表示を更新
			// Baking the strokes before changing color keeps earlier strokes in their old color.
			plateEditView.setBaseBmp(plateEditView.getBitmapFromCanvas(1000));
			plateEditView.resetPath();
			plateEditView.setFreePaintColor(penColor);
		}else if(plateEditView.getDrawMode()==PlateEditView.MODE_ADD_TEXT){
			textColor = penColor;
			plateEditView.setTextColor(textColor);
		}else {
			fillColor = penColor;
			plateEditView.setColor(fillColor);
			plateEditView.setMode(PlateEditView.MODE_FILL);//塗りつぶし
			plateEditView.setBaseBmp(plateEditView.getBitmapFromCanvas(1000));
		}
	}

	/**
	 * Eyedropper entry: builds a small bitmap for color sampling, switches to the matching
	 * eyedropper mode and, for text, saves the color so that close can restore it.
	 */
	@Override
	public void setSpoitoMode() {
		if(plateEditView.getDrawMode()==PlateEditView.MODE_FREE_PEN){
			plateEditView.setSmallPlateBmp(plateEditView.makeSmallFreePenBmp());//スポイト用の小Bmp作成
			plateEditView.setMode(PlateEditView.MODE_FREE_PEN_SUPOITO);
			setModeButtons(PlateEditView.MODE_FREE_PEN_SUPOITO);
		}else if(plateEditView.getDrawMode()==PlateEditView.MODE_ADD_TEXT){
			plateEditView.setSmallPlateBmp(plateEditView.makeSmallCarBmpForSupoito());//スポイト用の小Bmp作成
			plateEditView.setMode(PlateEditView.MODE_ADD_TEXT_SUPOITO);
			setModeButtons(PlateEditView.MODE_ADD_TEXT_SUPOITO);
			textColor_old = textColor;
		}

	}

	//	---------------------------------------------------------------

	public void setFreePenWidth(float weight){
		// penWeightView is null until pen mode has been entered, so only the stored weight changes
		// before then.
		penWeight = weight;

		if(penWeightView!=null)penWeightView.setPenWeight(penWeight);//線の太さ
	}

	/**
	 * Always inserts at index 5 of freePenContainer, which the removal code in onClick depends on.
	 */
	public void makeFreePenWeightView(){
		penWeightView = new PenWeightView(this);
		penWeightView.setColor(penColor);
		freePenContainer.addView(penWeightView, 5, new LinearLayout.LayoutParams(WC, MP));
		float size2 = rootWidth*70f/1280f;//その他ボタン幅
		penWeightView.getLayoutParams().height = (int)(size2);//
		penWeightView.getLayoutParams().width = (int)(size2);//
	}



	// --------------------------------------------------------------------------------------


	@Override
	public void onClickItem2(int item) {

		// Country list callback: resets the frame to the new country's plate ratio, then stores
		// the index and refreshes the icon.
		plateEditView.setFrame(Country.getPlateRatioForCountry(item), true);
		country = item;
		setContryIcon();

	}


	//	-----------------------------------------------------------

	//	スレッド利用でナンバーなどを保存する

	public void savePlate(){
		// Cancelable by back key but not by touching outside, so a stray tap does not hide the
		// spinner while the bitmaps are built.
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.wait_a_minute));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent();
				// Bitmaps are built on a worker thread and handed over through the application
				// object, plate image first and true plate image second; the result intent carries
				// no data.
				Bitmap plateBitmap = plateEditView.makePlateImage();
				Bitmap truePlateBitmap = plateEditView.makeTruePlateImage();
				ArrayList<Bitmap> bmpArray = new ArrayList<Bitmap>();
				bmpArray.add(plateBitmap);
				bmpArray.add(truePlateBitmap);
				app.setObj(bmpArray);//オブジェクトに画像データを保存
				setResult(RESULT_OK, intent);
				dialog.dismiss();

				// showAd either shows the interstitial or finishes, and both must happen on the UI
				// thread.
				PlateEditActivity.this.runOnUiThread(new Runnable() {//元のUIスレッドに戻って広告の呼び出しを実現
					@Override
					public void run() {
						showAd();
					}
				});
			}
		});
		thread.start();
	}

	//															共有のプリファレンスのアクセスメソッド
	//														-----------------------------------------------------------------------
	// データ保存ここから

	private void setPref(boolean val,String key){//データのセーブ
		// commit writes the flag synchronously before returning.
		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = data.edit();
		editor.putBoolean(key, val);
		editor.commit();//保存

	}

	private boolean getPref(String key){//データの取出

		SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);

		// Unset keys read as false, which the first-run help check relies on.
		return data.getBoolean(key, false);
	}

	//	ヘルプダイアログの表示メソッド
	private void showHelp(String page){
		HelpDialog helpDialog = new HelpDialog(this, R.style.CustomDialog);
		helpDialog.setContentView(R.layout.help_dialog);
		// Width uses float math (1280 → 1152); height casts before dividing (720 → 72 × 9 = 648).
		helpDialog.getWindow().setLayout(
				(int)(rootWidth/10*9),
				((int)rootHeight/10)*9 ); //ダイアログのサイズwidth height

		helpDialog.setCancelable(true);
		helpDialog.setHelpView();
		HelpView helpView =(HelpView)helpDialog.findViewById(R.id.helpview);
		helpView.setPage(page);
		helpView.setNowActivity(HelpView.PLATE_EDIT_ACTIVITY);
		helpDialog.show();
	}

	//Destroyのタイミング
	@Override
	protected void onDestroy() {
		// Frees every decoded button bitmap, the added picture, the edit view's bitmaps and the
		// banner.
		super.onDestroy();

		recycleBmpSafe(addBmp);//編集用ビットマップの破棄
		recycleBmpSafe(addImageBtn_Bmp);
		recycleBmpSafe(alphaBtn_Bmp);
		recycleBmpSafe(cutBtn_Bmp);
		recycleBmpSafe(fillBtn_Bmp);
		recycleBmpSafe(freePenBtn_Bmp);
		recycleBmpSafe(mirrorBtn_Bmp);
		recycleBmpSafe(okBtn_Bmp);
		recycleBmpSafe(rotateBtn_Bmp);
		recycleBmpSafe(saveBtn_Bmp);
		recycleBmpSafe(textBtn_Bmp);

		recycleBmpSafe(addImageBtn_select_Bmp);
		recycleBmpSafe(alphaBtn_select_Bmp);
		recycleBmpSafe(cutBtn_select_Bmp);
		recycleBmpSafe(freePenBtn_select_Bmp);
		recycleBmpSafe(mirrorBtn_select_Bmp);
		recycleBmpSafe(rotateBtn_select_Bmp);
		recycleBmpSafe(textBtn_select_Bmp);

		plateEditView.clearAllBmp();//PlateViewのビットマップを破棄
		adView.destroy();

	}

	/**
	 * Null-tolerant so bitmaps never decoded can be passed.
	 */
	private void recycleBmpSafe(Bitmap bmp){
		if (bmp != null) bmp.recycle();
	}

	
	//	　　　　　　　　Ad実装
	//								--------------------------

	//バナーの表示と更新のため
	@Override
	protected void onResume() {
		super.onResume();
		// Keeps the banner's refresh in step with the activity's visibility.
		adView.resume();
	}

	@Override
	protected void onPause() {
		// The banner is paused before the activity's own pause runs.
		adView.pause();
		super.onPause();
	}

	public void showAd(){
		//		1/2の確率でインタースティシャルを表示
		Random rand = new Random();
		// nextInt(2) returns 0 or 1, so the interstitial is tried on about half of saves; in every
		// other case, including an ad not yet loaded, the activity finishes at once.
		int ad = rand.nextInt(2);
		if(ad==0){
			if (interstitial.isLoaded()) {
				interstitial.show();
			} else {
				finish();
			}
		}else{
			finish();
		}
	}

}
