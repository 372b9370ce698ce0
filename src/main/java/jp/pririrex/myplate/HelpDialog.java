/*
 * A dialog that wires its HelpView back to itself through setHelpView, which needs the content
 * view already set. Closing the dialog also frees that view's help bitmaps.
 */
package jp.pririrex.myplate;

import android.app.Dialog;
import android.content.Context;

public class HelpDialog extends Dialog
{

	public HelpDialog(Context context, int theme) {
		super(context, theme);
	}

	public void setHelpView(){
		HelpView v = (HelpView) findViewById(R.id.helpview);
		v.setRootDialog(this);
	}

	public void closeDialog(){
		dismiss();
	}

	@Override
	public void dismiss(){
		super.dismiss();
		HelpView v = (HelpView) findViewById(R.id.helpview);
		v.clearAllBmp();
	}

}
