/*
 * Button created from XML attributes whose usable state is shown through alpha: setUsable dims a
 * non-clickable button to half opacity, and the two-argument form makes it fully transparent while
 * it still takes its space in the layout.
 */
package jp.pririrex.myplate;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class MyButton extends Button
  {

    public void setUsable(boolean b)
      {
        setClickable(b);
        if( b )
          setAlpha(1.0f);
        else
          setAlpha(0.5f);

      }

    public void setUsable(boolean b, boolean fakeFlg)
      {
        setClickable(b);
        if( b )
          setAlpha(1.0f);
        else
          setAlpha(0.0f);

      }


    public MyButton(Context context, AttributeSet attribs)
      {
        super(context, attribs);
      }


  }
