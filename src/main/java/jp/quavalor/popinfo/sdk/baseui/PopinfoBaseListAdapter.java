package jp.quavalor.popinfo.sdk.baseui;


import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import jp.quavalor.popinfo.sdk.common.PLog;
import jp.quavalor.popinfo.sdk.common.PopinfoCommonUtils;

public class PopinfoBaseListAdapter extends CursorAdapter {
  protected static final String VISIBLE = "visible";
  protected static final String SHOP = "shop";
  protected static final String TITLE = "title";
  protected static final String SENT_TIME = "sent";
  protected static final String URL = "url";
  protected static final String ICON = "icon";
  protected static final String CONTENT_TYPE = "content_type";
  protected static final String CONTENT = "content";
  protected static final String READ = "read";


  public PopinfoBaseListAdapter(Context context, Cursor c) {
    super(context, c, false);
  }


  /**
   * Base implementation creates no view and returns null.
   *
   * @param context app context
   * @param cursor cursor
   * @param parent parent
   * @return null
   */
  @Override public View newView(Context context, Cursor cursor, ViewGroup parent) {
    return null;
  }

  /**
   * Bind an existing view to the data pointed to by cursor
   *
   * @param view    Existing view, returned earlier by newView
   * @param context app context
   * @param cursor  The cursor from which to get the data.
   */
  @Override public void bindView(View view, Context context, Cursor cursor) {
    // Do nothing.
  }

  /**
   * Apply the read or unread colors to the row and its title
   *
   * @param row the row view
   * @param tv the title text view
   * @param read 既読フラグ
   */
  public final void setPopinfoListStyle(Context context, View row, TextView tv, Long read) {
    try {
      int row_color_res, tv_color_res;
      if (read == 0) {
        row_color_res = PopinfoCommonUtils.getResourceId(context, "popinfo_list_row_unread", "color");
        tv_color_res = PopinfoCommonUtils.getResourceId(context, "popinfo_list_text_unread_title", "color");
      } else {
        row_color_res = PopinfoCommonUtils.getResourceId(context, "popinfo_list_row_read", "color");
        tv_color_res = PopinfoCommonUtils.getResourceId(context, "popinfo_list_text_read_title", "color");
      }
      row.setBackgroundColor(ContextCompat.getColor(context, row_color_res));
      tv.setTextColor(ContextCompat.getColor(context, tv_color_res));
    } catch (Resources.NotFoundException e) {
      PLog.e(e);
    }
  }

  /**
   * Returns a friendly time string for the supplied message timestamp in milliseconds
   *
   * @param sentTimeLong A timestamp in milliseconds when the message was received
   * @return A friendly time string
   */
  public final String getFriendlyTime(Context context, long sentTimeLong) {
    return PopinfoCommonUtils.formatTimeAgo(context, sentTimeLong);
  }


}
