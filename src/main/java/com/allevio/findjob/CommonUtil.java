package com.allevio.findjob;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helpers shared by the upload screens and the share popup: tip dialogs and image files.
 */
public class CommonUtil {

	/** JPEG quality of the image sent with an upload. */
	private static final int COMPRESS_QUALITY = 50;

	/** A dialog with tip as its title and an OK button. */
	public static void dialog(Context context, String tip) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(tip);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/** Saves bitmap as a compressed JPEG named name; its path, or null when it can't be written. */
	public static String compressBitmap(Bitmap bitmap, String name) {
		return save(bitmap, name, COMPRESS_QUALITY);
	}

	public static String saveBitmapToLocal(Bitmap bitmap, String name) {
		return save(bitmap, name, 100);
	}

	public static String saveBitmapToLocal(Bitmap bitmap) {
		return saveBitmapToLocal(bitmap, "IMG_" + System.currentTimeMillis() + ".jpg");
	}

	/** Tells the media scanner about a new picture, so that the gallery shows it. */
	public static void galleryAddPic(Context context, String path) {
		Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		mediaScanIntent.setData(Uri.fromFile(new File(path)));
		context.sendBroadcast(mediaScanIntent);
	}

	/** Shows the image at path in imageView, decoded at about the view's size. */
	public static void setImageViewWithPath(ImageView imageView, String path) {
		ViewGroup.LayoutParams params = imageView.getLayoutParams();
		imageView.setImageBitmap(GetSizedBitmapByPath.get(path, params.width, params.height));
	}

	/** A file named name in the public pictures folder, where other apps can read it too. */
	static File imageFile(String name) {
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		return new File(dir, name);
	}

	private static String save(Bitmap bitmap, String name, int quality) {
		File file = imageFile(name);
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			return file.getPath();
		} catch (IOException e) {
			Log.w("CommonUtil", file + " " + e);
			return null;
		}
	}
}
