package jp.pririrex.myplate;

import android.app.Application;
import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * Hands the plate bitmaps from PlateEditActivity back to PlateActivity: the plate image at index
 * 0 and the true-size plate image at index 1.
 */
public class MyApplication extends Application {

	/**
	 * Holds null until setObj is called and again after clearObj, so getObj can return null.
	 */
	private ArrayList<Bitmap> obj;

	public void setObj(ArrayList<Bitmap> obj) {
		this.obj = obj;
	}

	/**
	 * Returns the list that was set, not a copy: changes by either activity show in the other.
	 */
	public ArrayList<Bitmap> getObj() {
		return obj;
	}

	public void clearObj() {
		obj = null;
	}
}
