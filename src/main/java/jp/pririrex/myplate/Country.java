/*
 * Static lookup tables for countries. Each index constant matches a code's position in
 * COUNTRIES_ARRAY, so an index serves as the key into every table here. Codes AT through GB
 * (32–59) are EU members. getCountoryCodeIndex folds them into EU, and getCountoryName names them
 * as EU. Only the first 32 indices have entries in the selection list and the icon table.
 * getRoundedPlateRatio builds on getPlateRatioForCountry to give each country's plate ratio as a
 * whole number.
 */
package jp.pririrex.myplate;

import android.app.Activity;
import android.content.res.Resources;

import java.math.BigDecimal;
import java.math.RoundingMode;

import jp.pririrex.myplate.ItemDialogUtility2.ListItem;

/**
 * 国のクラス
 * 役割：国コード・国名・国旗・プレート比率など、国ごとの情報を提供する
 *
 */
public class Country {

	//アルファベットの配列
	public final static String[] COUNTRIES_ARRAY = {"AE","AR","AU","BR","CA","CH","CH2","CL","CN","EG","EU","HK","ID","IL","JP","KR","KR2","MX","NO","NZ","RU","SG","TH","TR","TW","US","VN","ZA","Z1","Z2","Z3","Z4","AT","BE","BG","HR","CY","CZ","DK","EE","FI","FR","DE","GR","HU","IE","IT","LV","LT","LU","MT","NL","PL","PT","RO","SK","SI","ES","SE","GB"};

	public final static String COUNTORY_CODE = "countryCode";

	/**
	 * Each value equals the position of its code in COUNTRIES_ARRAY; keep both in step when adding
	 * a code.
	 */
	public final static int AE = 0;
	public final static int AR = 1;
	public final static int AU = 2;
	public final static int BR = 3;
	public final static int CA = 4;
	public final static int CH = 5;
	public final static int CH2 = 6;
	public final static int CL = 7;
	public final static int CN = 8;
	public final static int EG = 9;
	public final static int EU = 10;
	public final static int HK = 11;
	public final static int ID = 12;
	public final static int IL = 13;
	public final static int JP = 14;
	public final static int KR = 15;
	public final static int KR2 = 16;
	public final static int MX = 17;
	public final static int NO = 18;
	public final static int NZ = 19;
	public final static int RU = 20;
	public final static int SG = 21;
	public final static int TH = 22;
	public final static int TR = 23;
	public final static int TW = 24;
	public final static int US = 25;
	public final static int VN = 26;
	public final static int ZA = 27;
	public final static int Z1 = 28;
	public final static int Z2 = 29;
	public final static int Z3 = 30;
	public final static int Z4 = 31;
	public final static int AT = 32;
	public final static int BE = 33;
	public final static int BG = 34;
	public final static int HR = 35;
	public final static int CY = 36;
	public final static int CZ = 37;
	public final static int DK = 38;
	public final static int EE = 39;
	public final static int FI = 40;
	public final static int FR = 41;
	public final static int DE = 42;
	public final static int GR = 43;
	public final static int HU = 44;
	public final static int IE = 45;
	public final static int IT = 46;
	public final static int LV = 47;
	public final static int LT = 48;
	public final static int LU = 49;
	public final static int MT = 50;
	public final static int NL = 51;
	public final static int PL = 52;
	public final static int PT = 53;
	public final static int RO = 54;
	public final static int SK = 55;
	public final static int SI = 56;
	public final static int ES = 57;
	public final static int SE = 58;
	public final static int GB = 59;

	/**
	 * 国コード（アルファベット）のインデックスを返す
	 * EU加盟国はEU、見つからない場合はZ1のインデックスになる
	 * @param code 国コード（アルファベット）
	 * @return 国コードのインデックス
	 */
	public static int getCountoryCodeIndex(String code){
		// -50 marks "not found", because no valid position is negative.
		int index = -50;
		// Every element is compared, so a later match would replace an earlier one; since the
		// codes are distinct there is at most one match. A null code matches nothing.
		for (int i = 0; i < COUNTRIES_ARRAY.length; i++) {
			if (COUNTRIES_ARRAY[i].equals(code)) {
				index = i;
			}
		}
		// For example, "FR" is found at 41 and becomes EU (10), "JP" stays 14, and an unknown code
		// such as "XX" becomes Z1 (28). The result is therefore always below AT.
		if (index >= AT && index <= GB) {
			index = EU;
		} else if (index == -50) {
			index = Z1;
		}
		return index;
	}

	/**
	 * Returns 32 items, built fresh on each call, whose positions match index constants 0–31.
	 * CH/CH2 and KR/KR2 share a flag, and Z1–Z4 share flag_etc.
	 */
	public static final ListItem[] get_COUNTORIES_LIST(Resources res){
		return new ListItem[]{
			 new ListItem(res.getString(R.string.AE),R.drawable.flag_united_arab_emirates),//0
			 new ListItem(res.getString(R.string.AR),R.drawable.flag_argentina),//1
			 new ListItem(res.getString(R.string.AU),R.drawable.flag_australia),//2
			 new ListItem(res.getString(R.string.BR),R.drawable.flag_brasil),//3
			 new ListItem(res.getString(R.string.CA),R.drawable.flag_canada),//4
			 new ListItem(res.getString(R.string.CH),R.drawable.flag_switzerland),//5
			 new ListItem(res.getString(R.string.CH2),R.drawable.flag_switzerland),//6
			 new ListItem(res.getString(R.string.CL),R.drawable.flag_chile),//7
			 new ListItem(res.getString(R.string.CN),R.drawable.flag_china),//8
			 new ListItem(res.getString(R.string.EG),R.drawable.flag_egypt),//9
			 new ListItem(res.getString(R.string.EU),R.drawable.flag_european_union),//10
			 new ListItem(res.getString(R.string.HK),R.drawable.flag_hong_kong),//11
			 new ListItem(res.getString(R.string.ID),R.drawable.flag_indonesia),//12
			 new ListItem(res.getString(R.string.IL),R.drawable.flag_israel),//13
			 new ListItem(res.getString(R.string.JP),R.drawable.flag_japan),//14
			 new ListItem(res.getString(R.string.KR),R.drawable.flag_korea),//15
			 new ListItem(res.getString(R.string.KR2),R.drawable.flag_korea),//16
			 new ListItem(res.getString(R.string.MX),R.drawable.flag_mexico),//17
			 new ListItem(res.getString(R.string.NO),R.drawable.flag_norway),//18
			 new ListItem(res.getString(R.string.NZ),R.drawable.flag_new_zealand),//19
			 new ListItem(res.getString(R.string.RU),R.drawable.flag_russia),//20
			 new ListItem(res.getString(R.string.SG),R.drawable.flag_singapore),//21
			 new ListItem(res.getString(R.string.TH),R.drawable.flag_thailand),//22
			 new ListItem(res.getString(R.string.TR),R.drawable.flag_turkey),//23
			 new ListItem(res.getString(R.string.TW),R.drawable.flag_taiwan),//24
			 new ListItem(res.getString(R.string.US),R.drawable.flag_usa),//25
			 new ListItem(res.getString(R.string.VN),R.drawable.flag_vietnam),//26
			 new ListItem(res.getString(R.string.ZA),R.drawable.flag_south_africa),//27
			 new ListItem(res.getString(R.string.Z1),R.drawable.flag_etc),//28
			 new ListItem(res.getString(R.string.Z2),R.drawable.flag_etc),//29
			 new ListItem(res.getString(R.string.Z3),R.drawable.flag_etc),//30
			 new ListItem(res.getString(R.string.Z4),R.drawable.flag_etc),//31
		};
	}

	/**
	 * 選択されているインデックスのアルファベットから該当する国名を返す
	 * EU加盟国はEUの名前を返す
	 * @param index アルファベットのインデックス
	 * @param res リソース
	 * @param activity パッケージ名の取得に使うアクティビティ
	 * @return 選択されているインデックスの国名
	 */
	public static String getCountoryName(int index,Resources res,Activity activity){
		// Indices below AT look up the string resource named after their own code; every EU member
		// looks up "EU". The lookup is by name in the activity's package. An index outside 0–59
		// throws ArrayIndexOutOfBoundsException.
		String code = COUNTRIES_ARRAY[index];
		String country = res.getString(res.getIdentifier((index<AT)?
				code : "EU", "string", activity.getPackageName()));
		return country;
	}

	public static final int getContoryIcon(int index){
		 // Holds the same 32 entries in the same order as get_COUNTORIES_LIST. An index of AT or
		 // above throws, so member codes must be folded to EU first, as getCountoryCodeIndex does.
		 int[] icons = {
				 R.drawable.flag_united_arab_emirates,
				 R.drawable.flag_argentina,
				 R.drawable.flag_australia,
				 R.drawable.flag_brasil,
				 R.drawable.flag_canada,
				 R.drawable.flag_switzerland,
				 R.drawable.flag_switzerland,
				 R.drawable.flag_chile,
				 R.drawable.flag_china,
				 R.drawable.flag_egypt,
				 R.drawable.flag_european_union,
				 R.drawable.flag_hong_kong,
				 R.drawable.flag_indonesia,
				 R.drawable.flag_israel,
				 R.drawable.flag_japan,
				 R.drawable.flag_korea,
				 R.drawable.flag_korea,
				 R.drawable.flag_mexico,
				 R.drawable.flag_norway,
				 R.drawable.flag_new_zealand,
				 R.drawable.flag_russia,
				 R.drawable.flag_singapore,
				 R.drawable.flag_thailand,
				 R.drawable.flag_turkey,
				 R.drawable.flag_taiwan,
				 R.drawable.flag_usa,
				 R.drawable.flag_vietnam,
				 R.drawable.flag_south_africa,
				 R.drawable.flag_etc,
				 R.drawable.flag_etc,
				 R.drawable.flag_etc,
				 R.drawable.flag_etc,
		 };
		return icons[index];
	}

	/**
	 * 国ごとのプレートの幅高さ比を小数第1位で四捨五入し、×10した値を返す
	 * @param packageSizeIndex 国のインデックス
	 * @return 幅高さ比（×10）
	 */
	public static int getRoundedPlateRatio(int packageSizeIndex) {
		// new BigDecimal(float) keeps the float's exact binary value, which is then rounded
		// half-up to one decimal place. TW gives 0.47 → 0.5 → 5, and ZA gives 0.222 → 0.2 → 2.
		// BR's 0.325f is stored just below 0.325, so it rounds to 0.3 and gives 3.
		float temp = getPlateRatioForCountry(packageSizeIndex);
		BigDecimal bd = new BigDecimal(temp);
		BigDecimal bd1 = bd.setScale(1, RoundingMode.HALF_UP);
		return  (int) (bd1.floatValue() * 10f);
	}

	public static float getPlateRatioForCountry(int countryIndex) {
		// Only AU and CL keep this starting value of 0.36, because their case breaks without
		// assigning.
		float ratio = 0.36f;
		switch (countryIndex) {
		case AE:
		case CH:
		case EU:
		case IL:
		case KR2:
		case NO:
		case RU:
		case SG:
		case TR:
			ratio = 0.21f;
			break;
		case AU:
		case CL:
			break;
		case BR:
			ratio = 0.325f;
			break;
		case CN:
			ratio = 0.32f;
			break;
		case HK:
			ratio = 0.23f;
			break;
		case ID:
			ratio = 0.31f;
			break;
		case NZ:
			ratio = 0.35f;
			break;
		case TH:
			ratio = 0.44f;
			break;
		case TW:
			ratio = 0.47f;
			break;
		case VN:
			ratio = 0.234f;
			break;
		case ZA:
			ratio = 0.222f;
			break;
		case Z2:
			ratio = 0.333f;
			break;
		case Z3:
			ratio = 0.25f;
			break;
		case Z4:
			ratio = 0.2f;
			break;
		// This default of 0.5 covers AR, CA, CH2, EG, JP, KR, MX, US and Z1 among indices 0–31,
		// plus any negative or unknown index.
		default:
			ratio = 0.5f;
			break;
		}

		// Member codes AT–GB first hit the default and are then set to 0.2, so an unfolded member
		// gets 0.2 while EU itself gets 0.21.
		if(countryIndex >= AT) ratio = 0.2f;
		return ratio;
	}

}
