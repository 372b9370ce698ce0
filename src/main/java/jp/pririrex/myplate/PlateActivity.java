/*
 * Shows a landscape screen where the user browses plate images in a PlateSliderView, adds new
 * plates through PlateEditActivity, deletes them, or picks one to return to the calling screen.
 * Two filename lists, display plates and true-size plates, are read as JSON from SharedPreferences
 * in onCreate. They are handed to the slider on the first window focus, once view sizes are known,
 * and are written back after each new plate is saved. onClick turns a button's tag into an action,
 * and setButtonMode swaps button images and tags by launching screen and list or select mode. A
 * country dialog changes the slider's plate ratio, and a banner ad follows the activity lifecycle.
 */
package jp.pririrex.myplate;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class PlateActivity extends Activity implements View.OnClickListener,ItemDialogUtility2.Listener {

	/**
	 * Modes for setButtonMode: MODE_LIST gives the browsing buttons, MODE_SELECT the buttons for a
	 * chosen plate.
	 */
	public static final int MODE_LIST = 0;
	public static final int MODE_SELECT = 1;

	public static final String NEW_PLATE="newPlate";

	/**
	 * Preference key holding the JSON list of display plate file names; TRUE_WHEELS holds the
	 * true-size list and SHARED_PREFERENCES names the preference file.
	 */
	public static final String ORIGINAL_WHEELS="originalWheels";
	public static final String TRUE_WHEELS="true_WHEELS";
	public static final String SHARED_PREFERENCES="shared_preferences";

	private PlateSliderView plaeSliderView;

	/**
	 * New entries are inserted at index 0 of both lists, so the newest plate comes first.
	 */
	private ArrayList<String> plateArray;
	private ArrayList<String> truePlateArray;

	PressableImageView subBtn01, subBtn02,closeBtn;

	private Bitmap addBtnBmp,remveBtnBmp,okBtnBmp,backBtnBmp;

	LinearLayout adLayout = null;
	AdView adView = null;

	private final int WC = LinearLayout.LayoutParams.WRAP_CONTENT;
	private final int MP = LinearLayout.LayoutParams.MATCH_PARENT;

	private int country;

	/**
	 * Read from the "from_whitch_Activity" extra and compared with MyConst.FROM_TOP and FROM_MAIN
	 * in setButtonMode; it stays 0 when the intent has no extras.
	 */
	public int witchActivity;
	private MyButton changeContoryBtn;
	private MyButton changeContoryBtn2;

	private MyApplication app;

	private static final String BTN_ADD="Add";
	private static final String BTN_REMOVE="remove";
	private static final String BTN_OK="ok";
	private static final String BTN_BACK="back";
	private static final String BTN_CLOSE="close";

	/**
	 * True until the first onWindowFocusChanged has done the size-dependent layout; it is then
	 * cleared so that layout runs only once.
	 */
	public boolean layoutFlg = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);


		setContentView(R.layout.activity_plate);

		//ナンバーデータ（Preferenceからファイル名の配列を読み込む）
		plateArray = loadPlateArray();
		//本物のナンバーデータ
		truePlateArray = loadTruePlateArray();

		//インテントの取得
		Bundle b = getIntent().getExtras();

		//ナンバーサンプルから来ているか否かを判断
		if(b != null){
			// Without extras, country keeps its default of 0.
			witchActivity = b.getInt("from_whitch_Activity");
			country=b.getInt("countryCode"); //Home Country Code
			app=(MyApplication)getApplication();
		}

		//Button settings
		closeBtn= (PressableImageView) findViewById(R.id.backBtn_PlateActivity);
		// Only the close button gets a fixed tag here; setButtonMode assigns the sub buttons'
		// tags, which onClick reads.
		closeBtn.setTag(BTN_CLOSE);
		closeBtn.setOnClickListener(this);

		subBtn01 = (PressableImageView) findViewById(R.id.sub_btn01);
		subBtn01.setOnClickListener(this);
		subBtn02=(PressableImageView) findViewById(R.id.sub_btn02);
		subBtn02.setOnClickListener(this);

		remveBtnBmp=BitmapFactory.decodeResource(getResources(), R.drawable.sub_remove_btn);
		okBtnBmp=BitmapFactory.decodeResource(getResources(), R.drawable.sub_ok_btn);
		addBtnBmp=BitmapFactory.decodeResource(getResources(), R.drawable.sub_add_btn);
		backBtnBmp=BitmapFactory.decodeResource(getResources(), R.drawable.sub_back_btn);


		// The slider has no size yet, so the plate lists and its state are passed in
		// onWindowFocusChanged.
		plaeSliderView=new PlateSliderView(this);

		RelativeLayout slider_container=(RelativeLayout)findViewById(R.id.slider_container);
		LinearLayout.LayoutParams p;
		p=new LinearLayout.LayoutParams(MP,MP);
		slider_container.addView(plaeSliderView,p);


		// The same ratio later forms part of the preset drawable name chosen in the OK branch of
		// onClick.
		int plateRatio=Country.getRoundedPlateRatio(country);

		plaeSliderView.setPlateRatio(plateRatio);

		//change contory button
		changeContoryBtn=(MyButton)findViewById(R.id.changeCountry);
		changeContoryBtn.setOnClickListener(this);
		// Both country buttons share this tag, so either one opens the same country dialog.
		changeContoryBtn.setTag("CHANGE_COUNTRY");
		changeContoryBtn.setAllCaps(false);

		changeContoryBtn2 = (MyButton)findViewById(R.id.changeCountry2);
		changeContoryBtn2.setOnClickListener(this);
		changeContoryBtn2.setTag("CHANGE_COUNTRY");
		changeContoryBtn2.setAllCaps(false);

		setContryIcon();

		//ボタンの設定

		setButtonMode(MODE_LIST,false);

		adView = new AdView(this);
		adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		adView.setAdSize(AdSize.SMART_BANNER);

		adLayout = (LinearLayout)this.findViewById(R.id.ad_container);
		adLayout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}


	@Override
	public void onClick(View v) {

		int mode;

		//タグからボタンの種類を判断
		String s=v.getTag().toString();

		// Two steps: the tag picks a mode number, then the mode picks the action; an unknown tag
		// gives -1, which does nothing.
		switch (s){

			case BTN_REMOVE:
				mode=3;
				break;

			case BTN_OK:
				mode=4;
				break;

			case BTN_ADD:
				mode=1;
				break;

			case BTN_BACK:
				mode=2;
				break;

			case BTN_CLOSE:
				mode=0;
				break;

			case "CHANGE_COUNTRY":
				mode=5;
				break;

			default:
				mode=-1;
				break;
		}


		switch(mode){
			case -1:
				break;

			case 0://閉じる
				setResult(RESULT_CANCELED);
				finish();
				break;

			case 1://プレートの追加

				// With 20 or more original plates, a limit alert is shown instead of opening the
				// editor.
				if(plaeSliderView.returnOriginalPlateSize()>19){
					AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(PlateActivity.this);
					alertDialogBuilder.setTitle(getResources().getString(R.string.max_plate));
					alertDialogBuilder.setPositiveButton("OK", null);
					alertDialogBuilder.setCancelable(true);
					alertDialogBuilder.create().show();
				}else{
					Intent intent = new Intent(this, PlateEditActivity.class);
					intent.putExtra("countryCode", country);
					// The new plate comes back through onActivityResult under this request code.
					startActivityForResult(intent, MyConst.REQUESTCODE_PLATE_EDIT);
				}

				break;

			case 2://プレートから作成するからプレートを選択するに切り替え

				// Back returns the slider to slide mode and restores the list buttons.
				plaeSliderView.setPlatelMode(PlateSliderView.PLATE_MODE_SLIDE);
				setButtonMode(MODE_LIST,false);

				break;

			case 3://プレートの削除

				//アラートダイアログ
				AlertDialog.Builder alertDialogBuilder=new AlertDialog.Builder(PlateActivity.this);
				alertDialogBuilder.setTitle(getResources().getString(R.string.delete_plate));
				alertDialogBuilder.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						plaeSliderView.removePlate();
						setButtonMode(MODE_LIST,false);
					}
				});
				alertDialogBuilder.setNegativeButton(getResources().getString(R.string.cancel), null);
				// Not cancelable, so only OK (which removes the plate) or Cancel closes the
				// dialog.
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.create().show();

				break;

			case 4://プレートを選択（Oｋボタン）

				// A selection index below the true-size list's size is a user-made plate, returned
				// by its true-size file name. Higher indexes are presets: the drawable
				// "preset_true_<ratio>_<n>" is used, with n = 6 - (selected - originalAmount). For
				// example, with ratio 2, 3 originals and index 4, n is 5, giving
				// "preset_true_2_5". getIdentifier returns 0 when no such drawable exists.
				if(truePlateArray.size()>plaeSliderView.getSelectWheelNum()){
					Intent intent=new Intent();
					intent.putExtra("ORIGINAL_FLG", true);
					intent.putExtra("save", truePlateArray.get(plaeSliderView.getSelectWheelNum()));
					setResult(RESULT_OK, intent);
					finish();
				}else{
					Intent intent=new Intent();
					intent.putExtra("ORIGINAL_FLG", false);

					int plateImageID=getResources().getIdentifier("preset_true_"+plaeSliderView.getPlateRatio()+"_"
							+(6-(plaeSliderView.getSelectWheelNum()-plaeSliderView.getOriginalPlateAmount())),
							"drawable", getPackageName());

					intent.putExtra("PRESET_PLATE_IMAGE_ID",plateImageID);
					setResult(RESULT_OK, intent);
					finish();
				}

				break;


			case 5:
				// The dialog width uses rootWidth from onWindowFocusChanged, and the chosen
				// position arrives in onClickItem2.
				ItemDialogUtility2.show(this, this,
						getResources().getString(R.string.select_country),
						Country.get_COUNTORIES_LIST(getResources()),(int)rootWidth);
				break;


		}


	}


	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
	}

	/**
	 * Width in pixels of the root container, measured on the first window focus.
	 */
	private float rootWidth;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		if ( layoutFlg ) {

			RelativeLayout activityRootViewContainer
					= (RelativeLayout) findViewById(R.id.plate_activity_root_container);
			RelativeLayout activitySubContainer
					= (RelativeLayout) findViewById(R.id.plate_activity_sub_container);


			rootWidth=activityRootViewContainer.getWidth();

			// Sizes are scaled from a 1280-pixel-wide layout. For example, a 1920 px root gives
			// subHeight 105, and each button becomes 192*105/65 ≈ 310 px wide.
			float subHeight=70 * rootWidth/1280;

			activitySubContainer.getLayoutParams().height=(int)subHeight;
			activitySubContainer.requestLayout();

			closeBtn.getLayoutParams().height = (int) subHeight;
			closeBtn.getLayoutParams().width = (int) (192 * subHeight / 65);

			subBtn01.getLayoutParams().height = (int) subHeight;
			subBtn01.getLayoutParams().width = (int) (192 * subHeight / 65);

			subBtn02.getLayoutParams().height = (int) subHeight;
			subBtn02.getLayoutParams().width = (int) (192 * subHeight / 65);

			// The slider now has its measured size, so it receives the lists and lays itself out.
			plaeSliderView.setPlatreArray(plateArray);
			plaeSliderView.setTruePlateArray(truePlateArray);
			plaeSliderView.setState(plaeSliderView.getWidth(), plaeSliderView.getHeight());

			ViewGroup.MarginLayoutParams plp;
			float scale = this.getResources().getDisplayMetrics().scaledDensity;

			// setTextSize takes sp, so dividing pixels by scaledDensity converts them. For
			// example, subHeight 105 and scale 3 give 105/7.5 = 14 sp.
			float textTitleSize=(int) (subHeight/(2.5*scale));

			changeContoryBtn.setTextSize(textTitleSize);
			changeContoryBtn.getLayoutParams().height=(int) subHeight;

			changeContoryBtn2.setTextSize(textTitleSize);
			changeContoryBtn2.getLayoutParams().height=(int)subHeight;

			plp=(ViewGroup.MarginLayoutParams)changeContoryBtn.getLayoutParams();
			plp.setMargins((int)(subHeight/2), (int)(subHeight/2), 0, 0);

			plp=(ViewGroup.MarginLayoutParams)changeContoryBtn2.getLayoutParams();
			plp.setMargins(0, (int)(subHeight/2), 0, 0);

			// Cleared so later focus changes do not redo the layout.
			layoutFlg = false;

		}

		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * values is true when the selected plate is user-made. From FROM_TOP, list mode shows Add;
	 * select mode shows Remove and Back for user-made plates and only Back otherwise. From
	 * FROM_MAIN, list mode hides both buttons and select mode shows OK and Back. Any other
	 * witchActivity value leaves the buttons unchanged.
	 */
	public void setButtonMode(int modeNumber, boolean values){
		if(modeNumber==MODE_LIST){
			if(witchActivity==MyConst.FROM_TOP){
				subBtn01.setVisibility(View.VISIBLE);
				subBtn01.setImageBitmap(addBtnBmp);
				subBtn01.setTag(BTN_ADD);
				subBtn02.setVisibility(View.INVISIBLE);
			}else if(witchActivity==MyConst.FROM_MAIN){
				subBtn01.setVisibility(View.INVISIBLE);
				subBtn02.setVisibility(View.INVISIBLE);
			}
		}else if(modeNumber==MODE_SELECT){
			if(witchActivity==MyConst.FROM_TOP){
				if(values==true){ //オリジナルの場合
					subBtn01.setVisibility(View.VISIBLE);
					subBtn01.setImageBitmap(remveBtnBmp);
					subBtn01.setTag(BTN_REMOVE);
					subBtn02.setVisibility(View.VISIBLE);
					subBtn02.setImageBitmap(backBtnBmp);
					subBtn02.setTag(BTN_BACK);
				}else{
					subBtn01.setVisibility(View.VISIBLE);
					subBtn01.setImageBitmap(backBtnBmp);
					subBtn01.setTag(BTN_BACK);
					subBtn02.setVisibility(View.INVISIBLE);
				}
			}else if(witchActivity==MyConst.FROM_MAIN){
				subBtn02.setVisibility(View.VISIBLE);
				subBtn02.setImageBitmap(backBtnBmp);
				subBtn02.setTag(BTN_BACK);

				subBtn01.setVisibility(View.VISIBLE);
				subBtn01.setImageBitmap(okBtnBmp);
				subBtn01.setTag(BTN_OK);
			}
		}
	}

	//Preferencenceからプレート配列を読み取る
	public ArrayList loadPlateArray() {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		// A missing key yields "", for which Gson returns null, so an empty list is created
		// instead. The result also replaces the field.
		String arrayInJson=prefs.getString(ORIGINAL_WHEELS, "");

		Gson gson = new Gson();
		plateArray=gson.fromJson(arrayInJson, ArrayList.class);
		if(plateArray==null){
			plateArray=new ArrayList<String>();
		}

		return plateArray;
	}

	//Preferencenceから本物と全く同じ大きさのプレート配列を読み取る
	public ArrayList loadTruePlateArray() {
		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		String arrayInJson=prefs.getString(TRUE_WHEELS, "");

		Gson gson = new Gson();
		truePlateArray=gson.fromJson(arrayInJson, ArrayList.class);
		if(truePlateArray==null){
			truePlateArray=new ArrayList<String>();
		}

		return truePlateArray;
	}


	//Preferencenceにプレート配列を保存する
	public void savePlateArray(){
		Gson gson = new Gson();
		String arrayInJson = gson.toJson(plateArray);

		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		// commit writes synchronously before returning.
		prefs.edit().putString(ORIGINAL_WHEELS, arrayInJson).commit();
	}


	//Preferencenceに本物と全く同じプレート配列を保存する
	public void saveTruePlateArray(){
		Gson gson = new Gson();
		String arrayInJson = gson.toJson(truePlateArray);

		SharedPreferences prefs = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
		prefs.edit().putString(TRUE_WHEELS, arrayInJson).commit();
	}

	public void setPlateArray (ArrayList checkedPlateArray) {
		// Only the reference is replaced; the slider is not updated here.
		plateArray = checkedPlateArray;
	}


	public void setTruePlateArray (ArrayList checkedPlateArray) {
		truePlateArray = checkedPlateArray;
	}


	//プレートの追加戻り（結果をもとにプレートの追加）
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled edit leaves both lists untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case MyConst.REQUESTCODE_PLATE_EDIT:
					//New Plate
					Bitmap plateBmp=app.getObj().get(0);
					// One timestamp for both files, so the true-size name is the display name with
					// "_true" before ".png".
					long savedAt = System.currentTimeMillis();

					if(plateBmp!=null) {
						String newPlate="wheel"+DateFormat.format("yyyy-MM-dd__kk.mm.ss", savedAt).toString()+".png";

						OutputStream out;
						try {
							out = openFileOutput(newPlate,
									Context.MODE_PRIVATE);
							plateBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
							// Nothing is stored, so the two lists stay paired.
							break;
						}
						// Newest plate goes first.
						plateArray.add(0,newPlate);
					}

					//本物と全く同じナンバー
					Bitmap truePlateBmp=app.getObj().get(1);
					if(truePlateBmp!=null) {
						String newTruePlate="wheel"+DateFormat.format("yyyy-MM-dd__kk.mm.ss", savedAt).toString()+"_true"+".png";
						OutputStream out;
						try {
							out = openFileOutput(newTruePlate,
									Context.MODE_PRIVATE);
							truePlateBmp.compress(Bitmap.CompressFormat.PNG, 100, out);
							out.close();
						} catch (IOException e) {
							e.printStackTrace();
							// The plate's name goes too, so the two lists stay paired.
							if(plateBmp!=null) {
								plateArray.remove(0);
							}
							break;
						}
						truePlateArray.add(0,newTruePlate);
					}

					// Both lists are persisted, then the slider is refreshed with them.
					savePlateArray();
					saveTruePlateArray();
					plaeSliderView.setPlatreArray(plateArray);
					plaeSliderView.setTruePlateArray(truePlateArray);
					plaeSliderView.setState(plaeSliderView.getWidth(), plaeSliderView.getHeight());

					break;
			}
		}

	}

	@Override
	protected void onPause() {
		// The ad is paused before the activity itself pauses.
		adView.pause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the slider's bitmaps, the four button bitmaps, the application's stored objects
		// and the ad view.
		super.onDestroy();
		plaeSliderView.clearAllBmp();
		recycleBmpSafe(remveBtnBmp);
		recycleBmpSafe(okBtnBmp);
		recycleBmpSafe(addBtnBmp);
		recycleBmpSafe(backBtnBmp);
		app.clearObj();
		adView.destroy();
	}
	//null check
	private void recycleBmpSafe(Bitmap bmp){
	    if(bmp!=null){
	    	bmp.recycle();
	    }
	}


	/**
	 * The first button shows the country icon at its right edge; the second shows the country name
	 * after a leading space.
	 */
	public void setContryIcon(){
		int iconImageId = Country.getContoryIcon(country);
		changeContoryBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, iconImageId, 0);
		changeContoryBtn.setCompoundDrawablePadding(0);

		changeContoryBtn2.setText(" "+Country.getCountoryName(country, getResources(), this));

	}
	
	

	@Override
	public void onClickItem2(int position) {
		// The dialog position is used directly as the country code; the icon, plate ratio and
		// slider layout are then updated.
		country=position;
		setContryIcon();
		int plateRatio=Country.getRoundedPlateRatio(country);
		plaeSliderView.setPlateRatio(plateRatio);
		plaeSliderView.setState(plaeSliderView.getWidth(), plaeSliderView.getHeight());
	}
	
}
