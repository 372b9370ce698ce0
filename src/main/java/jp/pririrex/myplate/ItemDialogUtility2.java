/*
 * Shows an item selection dialog without a font choice: every row shows its icon to the left of
 * the text, and the tapped index goes to Listener.onClickItem2. The single show method builds the
 * adapter and the dialog, shows it, and then resizes the window to 80 percent of the given width.
 */
package jp.pririrex.myplate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
   * アクションアイテム選択ダイアログ
   */
  public class ItemDialogUtility2
    {
        public static interface Listener
          {
              public void onClickItem2(int position);
          }

        /**
         * Row data. toString supplies the text that the base ArrayAdapter writes into text1.
         */
        public static class ListItem
          {
              public final String text;
              public final int    icon;


              public ListItem(String text, Integer icon)
                {
                    this.text = text;
                    this.icon = icon;
                }

              @Override
              public String toString ()
                {
                    return text;
                }
          }

        public static class ListAdapter extends ArrayAdapter <ListItem>
          {

              private Context mContext = null;

              public ListAdapter(Context context, ListItem[] items)
                {
                    super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
                    mContext = context;
                }


              @Override
              public View getView(int position, View convertView, ViewGroup parent)
                {
                    ListItem item = getItem(position);
                    View view = super.getView(position, convertView, parent);
                    TextView textView = (TextView) view.findViewById(android.R.id.text1);
                    // There is no no-icon marker here: the icon id is always applied as the left
                    // drawable, and a resource id of 0 shows no drawable.
                    textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
                    final float scale = mContext.getResources().getDisplayMetrics().density;
                    // A 5 dp gap between icon and text, rounded to pixels: at density 2.0, 5 * 2.0
                    // + 0.5 = 10.5, cast to 10 px.
                    textView.setCompoundDrawablePadding((int) (5 * scale + 0.5f));
                    return view;
                }
          }

        /**
         * width is in pixels; for 1080 the window becomes (int)(1080 * 0.8) = 864 px wide, and the
         * width is set after show() so the shown window takes it.
         */
        public static void show(Context context, final Listener listener, String title, ListItem[] items, int width)
          {
              ListAdapter adapter = new ListAdapter(context, items);
              AlertDialog.Builder builder = new AlertDialog.Builder(context);
              builder.setTitle(title);
              builder.setAdapter(adapter,
                  new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                          {
                              Log.v("ItemDialogUtility", which + "番目が選択されました");
                              // Dismisses, then reports the tapped position, which matches the
                              // index in items. The log tag is the same as ItemDialogUtility's, so
                              // selections from both classes appear under one tag.
                              dialog.dismiss();
                              listener.onClickItem2(which);
                          }
                    });
              Dialog dialog = builder.create();
              dialog.show();
              WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
              params.width = (int)(width*0.8);
              dialog.getWindow().setAttributes(params);

          }

    }
