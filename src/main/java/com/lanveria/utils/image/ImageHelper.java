package com.lanveria.utils.image;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lanveria.made.AppActivity;
import com.lanveria.platform.interactive.InitializationEvents;
import com.lanveria.platform.interactive.PublicEvent;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The gallery, camera and crop steps of picking an image, and its files under the image path
 * of InitializationEvents: the crop goes to "<name>temp.png" and is kept as "<name>.png".
 * Results come back to GameActivity.onActivityResult: 1001 gallery, 1002 camera.
 */
public class ImageHelper {

	/**
	 * These codes must match the checks in GameActivity.onActivityResult.
	 */
	public static final int REQUEST_GALLERY = 1001;
	public static final int REQUEST_CAMERA = 1002;

	private static File imageFile(String name) {
		File file = new File(InitializationEvents.getInstance().getmImagePath() + name);
		// The image folder is created on every lookup, so no writer finds it missing.
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	public static File getPhotoTempFile(String imageName) {
		return imageFile(imageName + "temp.png");
	}

	public static File getPhotoFile(String name) {
		return imageFile(name + ".jpg");
	}

	private static Uri uriFor(File file) {
		if (Build.VERSION.SDK_INT > 23) {
			return FileProvider.getUriForFile(AppActivity.mActivity,
					AppActivity.mActivity.getApplicationContext().getPackageName() + ".provider", file);
		}
		return Uri.fromFile(file);
	}

	public static void invokeTakePhoto(File photo) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(photo));
		// The grant flags let the camera app write to the content Uri.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		AppActivity.mActivity.startActivityForResult(intent, REQUEST_CAMERA);
	}

	public static void doPickPhotoFromGallery(Activity activity, File tempFile) {
		// An old temp file is removed first, so a stale image is never taken for the new pick.
		if (tempFile.exists()) {
			tempFile.delete();
		}
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.setType("image/*");
		activity.startActivityForResult(intent, REQUEST_GALLERY);
	}

	/**
	 * Asks the crop app for a width x height PNG of the image in output; without a crop app the
	 * Lua method hears the failure.
	 */
	public static void doCropPhoto(Uri image, File output, String methodName, int requestCode, int width, int height) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(image, "image/*");
		intent.putExtra("crop", "true");
		// The aspect equals the output size, so 300x200 asks for a 3:2 crop of exactly 300x200.
		intent.putExtra("aspectX", width);
		intent.putExtra("aspectY", height);
		intent.putExtra("outputX", width);
		intent.putExtra("outputY", height);
		intent.putExtra("scale", true);
		// The image comes back in the output file rather than the Intent extras, which are limited
		// in size.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.PNG.toString());
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		try {
			AppActivity.mActivity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			// The Lua method named by methodName gets "no crop app" with 0.
			PublicEvent.getInstance().callLuaEvent(methodName, "no crop app", 0);
		}
	}

	/** The file path of a picked image, or null when it has none. */
	public static String checkPath(Activity activity, Uri uri) {
		// A file Uri already carries its path; a content Uri is looked up through the MediaStore
		// DATA column.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// The cursor is closed on every path, including when moveToFirst finds no row.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/** Keeps the image "from" as the PNG "to" (both under the image path): false when it is no image. */
	public static boolean renameFileAndDecode(String from, String to) {
		File source = imageFile(from);
		Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
		if (bitmap == null) {
			return false;
		}
		try (FileOutputStream out = new FileOutputStream(imageFile(to))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			return false;
		} finally {
			// The bitmap is recycled whether or not the write succeeded.
			bitmap.recycle();
		}
		// The source is deleted only after the PNG is written; the result is whether that delete
		// succeeded.
		return source.delete();
	}
}
