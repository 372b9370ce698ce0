/*
 * A relative layout that stays invisible until its window gains or loses focus. At that point it
 * copies the size stored by setWidthHeight into its layout params and becomes visible.
 */
package jp.pririrex.myplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CustomRelativeLayout extends RelativeLayout {

	public int myWidth = 50;
	public int myHeight = 50;

	public CustomRelativeLayout(Context context,AttributeSet attrs) {
		super(context,attrs);
		this.setVisibility(INVISIBLE);
		// The constructor overrides the 50×50 field defaults with 200×100, which stay in effect
		// until setWidthHeight is called.
		myWidth = 200;
		myHeight = 100;
	}

	public void setWidthHeight(int w,int h){
		myWidth = w;
		myHeight = h;
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		this.getLayoutParams().width = myWidth;
		this.getLayoutParams().height = myHeight;
		this.setVisibility(VISIBLE);
	}
}
