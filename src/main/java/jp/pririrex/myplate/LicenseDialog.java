/*
 * Modal dialog in the custom dialog theme that shows a given title and body text from the
 * license_dialog layout and closes with its OK button. All setup happens in the constructor, so
 * callers only construct it and call show().
 */
package jp.pririrex.myplate;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class LicenseDialog extends Dialog
  {
    private TextView  iTitle;
    private TextView  iText;
    private Button    iButton;

    public LicenseDialog(Context context, String title, String text)
      {

        super(context, R.style.Theme_CustomDialog);

        // setContentView must run before the findViewById calls, which look up views in this
        // layout.
        setContentView(R.layout.license_dialog);
        iTitle = (TextView)findViewById(R.id.custom_dialog_title);
        iText  = (TextView)findViewById(R.id.custom_dialog_text);
        iButton    = (Button)findViewById(R.id.custom_dialog_ok);
        iTitle.setText(title);
        iText.setText(text);
        iButton.setOnClickListener
            (
              new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                      {
                        dismiss();
                      }
                }
            );
      }


  }
