/*
 * A settings dialog for choosing a country and a recognition level (LOW, MID or HIGH), which it
 * passes to OnSettingListener on save. The caller sets the initial values with setContry, setLevel
 * and setWidth before showing it, so onCreate can check the matching radio button and show the
 * country icon. The country buttons open an ItemDialogUtility2 list, whose onClickItem2 callback
 * updates the stored code and both buttons. onClick routes clicks by each button's String tag.
 */
package jp.pririrex.myplate;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * 設定ダイアログ
 */
public class PrefDialog extends Dialog implements View.OnClickListener,
		ItemDialogUtility2.Listener {

	/**
	 * Tag values set in onCreate and matched in onClick's string switch.
	 */
	private final String SAVE = "save";
	private final String COUNTRY = "country";
	private final String CANCEL = "cancel";

	// ボタン
	private MyButton changeCountry01;
	private MyButton changeCountry02;

	private Activity activity;

	// 認識精度用ラジオボタン
	private RadioGroup radioGroup;
	private RadioButton radioButton01;
	private RadioButton radioButton02;
	private RadioButton radioButton03;

	// アクティビティの幅
	private float activitryWidth;

	// 設定保存用リスナ
	public interface OnSettingListener {
		/**
		 * country is the chosen code and recoglevel the tag of the checked radio button.
		 */
		public void settingSave(int country, String recoglevel);
	}

	// 設定項目
	private int countryCode;
	private String recogLevel;

	// 設定保存リスナ
	private OnSettingListener mListener;

	public PrefDialog(Context context, int theme, OnSettingListener listener) {
		super(context, theme);
		mListener = listener;
		activity = (Activity) context;
	}

	@Override
	public void onClick(View v) {
		switch (v.getTag().toString()) {
		case SAVE:
			// The radio choice is read only at save time.
			recogLevel = getLevel();
			mListener.settingSave(countryCode, recogLevel);
			dismiss();
			break;
		case CANCEL:
			dismiss();
			break;
		case COUNTRY:
			// 国選択リストを表示
			ItemDialogUtility2.show(activity, this, activity.getResources()
					.getString(R.string.select_country),
					Country.get_COUNTORIES_LIST(activity.getResources()),
					(int) activitryWidth);
			break;
		default:
			break;
		}
	}

	public void setWidth(float width) {
		activitryWidth = width;
	}

	@Override
	public void onClickItem2(int code) {
		// show country flag
		setContryIcon(code);

	}

	/**
	 * Returns the checked button's tag. If none is checked, findViewById receives -1.
	 */
	public String getLevel() {
		RadioButton radioButton = (RadioButton) findViewById(radioGroup
				.getCheckedRadioButtonId());
		return radioButton.getTag().toString();
	}

	/**
	 * Stores the code, puts its icon to the right of the first button and its name, after a space,
	 * on the second.
	 */
	public void setContryIcon(int code) {
		countryCode = code;
		int icon = Country.getContoryIcon(countryCode);
		changeCountry01.setCompoundDrawablesWithIntrinsicBounds(0, 0,
				icon, 0);
		changeCountry01.setCompoundDrawablePadding(0);

		changeCountry02.setText(" "
				+ Country.getCountoryName(countryCode,
						activity.getResources(),activity));
	}

	public void setContry(int code) {
		// Only stores the code; the buttons are updated in onCreate or setContryIcon.
		countryCode = code;
	}

	public void setLevel(String level) {
		recogLevel = level;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 実行ボタンの設定
		Button save = (Button) findViewById(R.id.button2);
		Button cancel = (Button) findViewById(R.id.button);

		save.setOnClickListener(this);
		save.setTag(SAVE);

		cancel.setOnClickListener(this);
		cancel.setTag(CANCEL);

		// 国選択ボタンの設定

		changeCountry01 = (MyButton) findViewById(R.id.changeCountry);
		changeCountry02 = (MyButton) findViewById(R.id.changeCountry2);

		// ボタンのテキストを大文字に変換しない
		changeCountry01.setAllCaps(false);
		changeCountry02.setAllCaps(false);

		changeCountry01.setTag(COUNTRY);
		changeCountry02.setTag(COUNTRY);
		changeCountry01.setOnClickListener(this);
		changeCountry02.setOnClickListener(this);

		// 認識精度のラジオグループ設定
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

		// 低精度ボタンの設定
		radioButton01 = (RadioButton) findViewById(R.id.radio_low);
		radioButton01.setTag("LOW");
		// 中精度ボタンの設定
		radioButton02 = (RadioButton) findViewById(R.id.radio_mediam);
		radioButton02.setTag("MID");
		// 高精度ボタンの設定
		radioButton03 = (RadioButton) findViewById(R.id.radio_high);
		radioButton03.setTag("HIGH");

		// 現在の認識精度を反映する
		if (recogLevel != null) {
			switch (recogLevel) {
			case "LOW":
				radioGroup.check(R.id.radio_low);
				break;
			case "MID":
				radioGroup.check(R.id.radio_mediam);
				break;
			case "HIGH":
				radioGroup.check(R.id.radio_high);
				break;
			}
		}

		// Shows code 0 unless setContry was called first.
		setContryIcon(countryCode);

	}

	private int getRecognizeLevel() {
		return 0;
	}
}
