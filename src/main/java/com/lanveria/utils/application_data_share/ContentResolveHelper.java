/*
 * Reads and writes one shared status string through JidongContentProvider, whose authority and
 * path match the URI constant below, and moves a status in the range 0 to 2 up to 3.
 */
package com.lanveria.utils.application_data_share;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

public class ContentResolveHelper {
   private static final String CKL_DOWNLOAD_STATUS_URL = "content://com.com.lanveria.jidong.contentProvider/ckl_custom_download";
   /**
    *
    * @param context
    * @return the stored status, or "-1" if the query fails
    */
   public static String queryCKLDownloadStatus(Context context) {
      String status = null;
      Cursor cursor = null;
      try {
         ContentResolver contentResolver =context.getContentResolver();
         cursor = contentResolver.query(Uri.parse(CKL_DOWNLOAD_STATUS_URL),
               null, null, null, null);
         // An unmatched URI yields a null cursor, and an empty cursor or a missing column makes
         // getString throw; each case lands in the catch and yields "-1".
         cursor.moveToFirst();
         status = cursor.getString(cursor
               .getColumnIndex("ckl_custom_download"));
         // The finally block closes the cursor before this value reaches the caller.
         return status;
      } catch (Exception e) {

      } finally {
         if (cursor != null) {
            cursor.close();
         }
      }
      return "-1";
   }

   public static void refreshCKLDownloadStatus(Context context) {
      String currentStatus = queryCKLDownloadStatus(context);
      // Only values 0, 1 and 2 are rewritten; "-1", "-2" and values of 3 or more stay as they are.
      // A non-numeric value makes Integer.valueOf throw to the caller.
      if (!TextUtils.isEmpty(currentStatus)) {
         if ((Integer.valueOf(currentStatus) < 3 && Integer
               .valueOf(currentStatus) >= 0)) {
            updateCKLDownloadStatus(context, "3");// 设置为已处理
         }
      }
   }

   public static int updateCKLDownloadStatus(Context context, String status) {
      int success = 0;
      ContentResolver contentResolver = context.getContentResolver();
      ContentValues cv = new ContentValues();
      cv.put("ckl_custom_download", status);
      contentResolver.update(Uri.parse(CKL_DOWNLOAD_STATUS_URL), cv, null,
            null);
      return success;
   }

}
