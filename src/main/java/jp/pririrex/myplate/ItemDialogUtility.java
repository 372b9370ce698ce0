/*
 * Shows a list dialog whose rows carry an optional left icon and one of six asset fonts, and
 * passes the tapped row's index to a caller-supplied Listener. Callers build a ListItem array and
 * pass it to one of the show overloads. ListAdapter fills each row from the platform
 * select_dialog_item layout and restyles its text1 TextView. The click handler dismisses the
 * dialog and then calls onClickItem.
 */
package jp.pririrex.myplate;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.TextView;

  /**
   * アクションアイテム選択ダイアログ
   */
public class ItemDialogUtility
  {
    public static interface Listener
      {
        public void onClickItem(int position);
      }

    /**
     * One dialog row. toString returns the text, which the base ArrayAdapter writes into text1
     * before getView adds the icon and font.
     */
    public static class ListItem
      {
        public final String text;
        public final int    icon;
        /**
         * Values 0 to 5 pick FONTTYPE_A to FONTTYPE_F in getView; any other value applies no
         * typeface.
         */
        public final int    fontType;
        public float textSize =0.0f;


        public ListItem(String text, Integer icon, int fontType)
          {
            this.text = text;
            this.icon = icon;
            this.fontType = fontType;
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
            // select_dialog_item is the platform row layout, and text1 is the TextView inside it
            // that the base class fills and getView restyles.
            super(context, android.R.layout.select_dialog_item, android.R.id.text1, items);
            mContext = context;
          }


        @Override
        public View getView(int position, View convertView, ViewGroup parent)
          {
            ListItem item = getItem(position);
            // The base class reuses convertView when one is given and has already set the item's
            // text, so the code below changes only the icon and typeface.
            View view = super.getView(position, convertView, parent);
            TextView textView = (TextView) view.findViewById(android.R.id.text1);
            // -20 marks an item without an icon
            if( item.icon != -20 )
              {
                textView.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0);
                final float scale = mContext.getResources().getDisplayMetrics().density;
                // Converts 5 density-independent pixels to pixels with rounding: at density 3.0, 5
                // * 3.0 + 0.5 = 15.5, cast to 15 px of space between icon and text.
                textView.setCompoundDrawablePadding((int) (5 * scale + 0.5f));
              }
            else
              {
                // Clearing the drawables is needed because a reused row can still carry an icon
                // set for an earlier item.
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
              }
            // Each case loads the asset file named by the matching MyConst font constant.
            switch( item.fontType )
              {
                case 0:
                  {
                    textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), MyConst.FONTTYPE_A));
                    break;
                  }
                case 1:
                  {
                    textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), MyConst.FONTTYPE_B));
                    break;
                  }
                case 2:
                  {
                    textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), MyConst.FONTTYPE_C));
                    break;
                  }
                case 3:
                  {
                    textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), MyConst.FONTTYPE_D));
                    break;
                  }
                case 4:
                  {
                    textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), MyConst.FONTTYPE_E));
                    break;
                  }
                case 5:
                  {
                    textView.setTypeface(Typeface.createFromAsset(getContext().getAssets(), MyConst.FONTTYPE_F));
                    break;
                  }

              }
            return view;
          }


      }

    public boolean    textSizeInitFlg = true;

    /**
     * Shows the dialog and then narrows it to 60 percent of width, which is in pixels because
     * params.width is; for 1080 the window becomes (int)(1080 * 0.6) = 648 px wide. A null title
     * adds no title bar.
     */
    public static void show(Context context, final Listener listener, String title, ListItem[] items, int width)
      {
        ListAdapter adapter = new ListAdapter(context, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if( title != null )
          {
            builder.setTitle(title);
          }
        builder.setAdapter(adapter,
            new DialogInterface.OnClickListener()
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                  {
                    Log.v("ItemDialogUtility", which + "番目が選択されました");
                    // which is the tapped row's position and matches its index in items.
                    dialog.dismiss();
                    listener.onClickItem(which);
                  }
              });
        Dialog dialog = builder.create();
        dialog.show();
        // The attributes are changed after show() so the new width applies to the window now on
        // screen; only the width is replaced.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = (int) (width * 0.6);
        dialog.getWindow().setAttributes(params);

      }

    /**
     * Same dialog without resizing, so it keeps the theme's default width; here title goes to
     * setTitle without a null check.
     */
    public static void show(Context context, final Listener listener, String title, ListItem[] items)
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
                    dialog.dismiss();
                    listener.onClickItem(which);
                  }
              });

        builder.create().show();

      }

  }
