/*
 * Shows a colour-picking dialog sized from the height passed to its constructor, and reports the
 * result through OnColorChangedListener. onCreate inflates the layout, scales the container,
 * picker, seekbar row and buttons from that height, and registers this dialog as the click handler
 * of both buttons. A seekbar added in makeRotateSeekBar feeds its progress into the picker, and
 * the picker is seeded with the initial colour. OK sends the picker's selected colour to the
 * listener and closes the dialog. The second button either asks the listener for eyedropper mode
 * or just cancels, depending on the constructor flag.
 */
package jp.pririrex.myplate;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

public class ColorPickerDialog2 extends Dialog implements View.OnClickListener {

	/**
	 * The dialog dismisses itself after calling either method: colorChanged receives the colour
	 * when OK is pressed, and setSpoitoMode is called when the eyedropper button is pressed.
	 */
	public interface OnColorChangedListener {
		void colorChanged(int color);
		void setSpoitoMode();
	}

    @Override
	public void onClick(View v) {
    	// Only the two image buttons register this listener, and onCreate tags each one, so the
    	// tag names the action. The eyedropper button carries "SUPOITO", or "CANCEL" when isSpoito
    	// is false. Any other tag does nothing.
    	String tag = v.getTag().toString();
    	if(tag.equals("OK")){
    		mListener.colorChanged(colorPickView.getSelectedColor());
    		dismiss();
    	}else if(tag.equals("SUPOITO")){
    		mListener.setSpoitoMode();
    		dismiss();
    	}else if(tag.equals("CANCEL")){
    		dismiss();
    	}
	}

	private OnColorChangedListener mListener;
  private int mInitialColor;
  /**
   * Static, so the last colour is shared by every instance; makeRotateSeekBar resets it to the
   * dialog's initial colour.
   */
  private static int selectedColor = Color.WHITE;
  /**
   * Static and only assigned in onCreate, so setSelectedColor must not be called before a dialog
   * has been created.
   */
  static ColorImageView colorImage;
  private PressableImageView supoitoBtn;
  private PressableImageView pickColorOkBtn;
  private RelativeLayout seekContainer;
  ColorPickView colorPickView;
  View content;
  private SeekBar seek;
  /**
   * True keeps the eyedropper button; false turns it into a cancel button in onCreate.
   */
  private boolean isSpoito = true;
  int myWidth,myHeight;
  Context activity;

  /**
   * activity stays null here; onCreate reads it only when isSpoito is false, and this constructor
   * leaves it true.
   */
  public ColorPickerDialog2(Context context, int themeResId,
          OnColorChangedListener listener,
          int width, int height, int initialColor) {
      super(context,themeResId);
  	  mListener = listener;
      mInitialColor = initialColor;
      this.myWidth = width;
      this.myHeight = height;
  }

  public ColorPickerDialog2(Context context, int themeResId,
          OnColorChangedListener listener,
          int width, int height, int initialColor,boolean bool) {
      super(context, themeResId);
      mListener = listener;
      mInitialColor = initialColor;
  	this.myWidth = width;
  	this.myHeight = height;
  	isSpoito = bool;
  	this.activity = context;
  }

	@Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // created but never handed to any view
      OnColorChangedListener listener = new OnColorChangedListener() {
      	@Override
      	public void colorChanged(int color) {
      		mListener.colorChanged(color);
      		ColorPickerDialog2.this.dismiss();
      	}

      	@Override
      	public void setSpoitoMode() {
      		mListener.setSpoitoMode();
      		ColorPickerDialog2.this.dismiss();
      	}
      };
      // Integer division comes before the multiply, so the remainder is dropped: myHeight 500 or
      // 503 both give rootHeight 400, then width 540, padding 28, pickSize 292, btnMargin 20,
      // btnHeight 60, btnWidth 172 and seekHeight 52.
      int rootHeight = (int) (myHeight / 5 * 4);
      int rootWidth = (int) (rootHeight * 1.35);
      int rootPadding = (int) (rootHeight * 0.07);
      int pickSize = (int) (rootHeight * 0.73);
      int btnMargin = (int) (rootHeight * 0.05);
      int btnHeight = (int) (rootHeight * 0.15);
      int btnWidth = (int) (rootHeight * 0.43);
      int seekHeight = (int) (rootHeight * 0.13);
  	LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService(
                  Context.LAYOUT_INFLATER_SERVICE);
  	content = mInflater.inflate(R.layout.colorpick_dialog,null);
  	CustomRelativeLayout root = (CustomRelativeLayout) content.findViewById(R.id.colorpickcontainer);
  	root.setWidthHeight(rootWidth, rootHeight);
  	root.setPadding(rootPadding, rootPadding, rootPadding, rootPadding);
  	root.requestLayout();

    // This must precede setContentView at the end, because Android rejects window features once
    // content has been added.
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    colorPickView = (ColorPickView)content.findViewById(R.id.color_pick);
    colorPickView.getLayoutParams().width = pickSize;
    colorPickView.getLayoutParams().height = pickSize;
    colorPickView.requestLayout();
    colorPickView.setWidthHeight(pickSize,pickSize);
    colorPickView.setRootDialog(this);
    colorImage = (ColorImageView)content.findViewById(R.id.color_image_view);
    seekContainer = (RelativeLayout)content.findViewById(R.id.color_pick_seek_container);
    seekContainer.getLayoutParams().height = seekHeight;
    seekContainer.requestLayout();
    supoitoBtn = (PressableImageView)content.findViewById(R.id.supoito_btn);
    supoitoBtn.setOnClickListener(this);
    supoitoBtn.setTag("SUPOITO");
    pickColorOkBtn = (PressableImageView)content.findViewById(R.id.ok_color_pick_btn);
    pickColorOkBtn.setOnClickListener(this);
    pickColorOkBtn.setTag("OK");
    // Both buttons share the same width and height, but only the eyedropper button gets a left
    // margin.
    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)supoitoBtn.getLayoutParams();
    lp.setMargins(btnMargin, 0, 0, 0);
    lp.width = btnWidth;
    lp.height = btnHeight;
    supoitoBtn.setLayoutParams(lp);
    supoitoBtn.requestLayout();
    RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)pickColorOkBtn.getLayoutParams();
    lp2.width = btnWidth;
    lp2.height = btnHeight;
    pickColorOkBtn.setLayoutParams(lp2);
    pickColorOkBtn.requestLayout();
    Log.d("test","width=" + btnWidth + "----" + "height=" + btnHeight);
    Log.d("test","width=" + pickColorOkBtn.getHeight());

    // This relies on colorPickView and seekContainer found above, and it assigns seek, which the
    // next line uses.
    makeRotateSeekBar();
    seek.requestLayout();
    if(!isSpoito){
    	// The eyedropper button becomes a cancel button: its image is swapped and its tag becomes
    	// "CANCEL", which onClick treats as a plain dismiss.
    	Bitmap bmp = BitmapFactory.decodeResource(activity.getResources(), R.drawable.color_cancel);
        supoitoBtn.setImageBitmap(bmp);
        supoitoBtn.setTag("CANCEL");
    }
    setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
  }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		Log.d("test","focus");
		// Each gain or loss of focus asks both buttons to be laid out again with the sizes set in
		// onCreate.
		pickColorOkBtn.requestLayout();
		supoitoBtn.requestLayout();
	}

	private void makeRotateSeekBar() {
	  		// The range is 0–180 and starts at 90, and every change passes the raw progress to
	  		// colorPickView.setColorChange. The listener is attached before setProgress(90), so
	  		// that call already passes 90 before the colour is reset below.
	  		seek = new SeekBar(getContext());
		      seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

		          public void onProgressChanged(SeekBar seekBar,
		                  int progress, boolean fromUser) {
		        	  colorPickView.setColorChange(progress);
		          }

		          public void onStartTrackingTouch(SeekBar seekBar) {
		          }

		          public void onStopTrackingTouch(SeekBar seekBar) {
		          }
		      });
		      seek.setMax(180);
		      seek.setProgress(90);
		      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		      lp.addRule(RelativeLayout.CENTER_IN_PARENT);

		      seekContainer.addView(seek, lp);
		      // The picker is cleared, then given mInitialColor as both its initial and current
		      // colour, and selectedColor holds the same value.
		      colorPickView.resetColor();
		      selectedColor = mInitialColor;
		      colorPickView.setInitColor(selectedColor);
		      colorPickView.setColor(selectedColor);
	}

	/**
	 * Stores the colour and shows it in colorImage, the preview view found in onCreate.
	 */
	public static void setSelectedColor(int c){
		selectedColor = c;
		colorImage.setColor(selectedColor);
	}

}
