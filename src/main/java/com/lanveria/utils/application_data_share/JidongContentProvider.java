/*
 * Exposes one string value, stored under the key ckl_custom_download in a private
 * SharedPreferences file named after the authority, through a single URI path. query wraps the
 * current value, or "-2" when none is stored, in a one-row MatrixCursor. update writes a new value
 * synchronously, and insert and delete change nothing. Any other URI gets null from query and 0
 * from update.
 */
package com.lanveria.utils.application_data_share;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import java.util.Arrays;

public class JidongContentProvider extends ContentProvider {
    private static final String Authority = "com.com.lanveria.jidong.contentProvider";
    private static final int CKL_CUSTOM_DATA = 1001;
    private static final String CKL_TYPE = "ckl_custom_download";
    /**
     * Built once when the class loads; only the authority with path ckl_custom_download maps to
     * CKL_CUSTOM_DATA, and every other URI is NO_MATCH.
     */
    private static final UriMatcher mUriMatcher = getUriMatcher();
    private static final String[] COLUMNS = new String[]{CKL_TYPE};

    private static UriMatcher getUriMatcher() {
        UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
        matcher.addURI(Authority, CKL_TYPE, CKL_CUSTOM_DATA);
        return matcher;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        int match = mUriMatcher.match(uri);
        switch (match) {
            case CKL_CUSTOM_DATA: {
                // Matched URIs report a single-item MIME type; others get an empty string instead
                // of null.
                return "vnd.android.cursor.item/"+CKL_TYPE;
            }
        }
        return "";
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = mUriMatcher.match(uri);
        switch (match) {
            case CKL_CUSTOM_DATA: {
                // "-2" marks a value never written, distinct from the "-1" that
                // ContentResolveHelper returns when its query fails.
                String status = "-2";

                Context context = getContext();
                SharedPreferences preferences = context.getSharedPreferences(Authority, 0);
                if (preferences != null) {
                    status = preferences.getString(CKL_TYPE, "-2");
                }
                if (projection == null) {
                    // A null projection means all columns, which here is just the one status
                    // column.
                    projection = COLUMNS;
                }
                int size = projection.length;
                String[] columnNames = new String[size];
                Object[] columnValues = new Object[size];
                int i = 0;
                // Unknown column names are skipped; the cursor gets only the known ones.
                for (String propertyStr : projection) {
                    // For example, projection {"x", "ckl_custom_download"} gives i = 1 and one
                    // column, while a name listed twice gives two columns holding the same value.
                    if (CKL_TYPE.equals(propertyStr)) {
                        columnNames[i] = CKL_TYPE;
                        columnValues[i] = status;
                        i++;
                    }
                }
                // Always exactly one row; with a projection naming no known column it has no
                // columns.
                MatrixCursor cursor = new MatrixCursor(Arrays.copyOf(columnNames, i), 1);
                cursor.addRow(Arrays.copyOf(columnValues, i));
                return cursor;
            }
        }
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = mUriMatcher.match(uri);
        switch (match) {
            case CKL_CUSTOM_DATA: {
                if (values == null) {
                    return 0;
                }
                // A missing key leaves the stored value unchanged and reports zero rows.
                if (values.getAsString(CKL_TYPE) == null) {
                    return 0;
                }
                SharedPreferences sharedPreferences = getContext().getSharedPreferences(Authority, 0);
                if (sharedPreferences != null) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString(CKL_TYPE, values.getAsString(CKL_TYPE));
                    // commit writes before returning, so a query made right after sees the new
                    // value; 1 is returned whatever commit's boolean result is.
                    editor.commit();
                    return 1;
                }
                break;
            }
            default:
                break;
        }
        return 0;
    }
}
