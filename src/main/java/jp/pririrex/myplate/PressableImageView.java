/*
 * An ImageView that tints itself with the press_image colour for its current drawable state, and
 * offers two ways to grey out or hide it.
 */
package jp.pririrex.myplate;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

public class PressableImageView extends AppCompatImageView {

	// クリックイベントの種類
	public static final int PRESSED = 0;
	public static final int UPED = 1;

	public PressableImageView(Context context) {
		super(context);
	}

	public PressableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PressableImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void setUsable(boolean usable) {
		
		// Unusable means unclickable and drawn at 30% opacity.
		setClickable(usable);
		
		if(usable) {
			setAlpha(1.0f);
		}else{
			setAlpha(0.3f);
		}
	}

	public void setUsable2(boolean usable, boolean flg) {
		
		// Clickability and visibility are set independently: with flg false the view is fully
		// transparent but can still be clickable.
		setClickable(usable);
		
		if(flg) {
			setAlpha(1.0f);
		}else{
			setAlpha(0.0f);
		}
	}

	

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Picks the colour for the current state, defaulting to 0 (transparent).
		setColorFilter(getResources().getColorStateList(R.color.press_image)
				.getColorForState(getDrawableState(), 0));

		invalidate();

	}
}
