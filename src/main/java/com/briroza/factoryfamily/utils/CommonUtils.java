/*
 * Groups static helpers used across screens: a one-button result dialog, a one-shot city lookup
 * that writes into Constant, and conversion of face codes into inline images using
 * FaceViewPage.FACES. It also shrinks and rotates a picture into the pic folder, resolves a
 * gallery result to a file path, and asks the media scanner to index a file.
 */
package com.briroza.factoryfamily.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.comm.FaceViewPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公用方法：签到弹窗、定位、表情、图片处理
 */
public class CommonUtils {

	/** 表情代码，如[f001] **/
	private static final Pattern FACE_PATTERN = Pattern.compile("\\[f(\\d{3})\\]");
	/** 压缩后图片的最长边 **/
	private static final int MAX_SIDE = 800;

	/**
	 * 签到结果弹窗
	 */
	public static void initSignPopupDailog(Context context, String sign) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_sign, null);
		((TextView) view.findViewById(R.id.tv_sign)).setText(sign);
		final Dialog dialog = new Dialog(context, R.style.ImageloadingDialogStyle);
		dialog.setContentView(view);
		view.findViewById(R.id.tv_sign_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 定位当前城市，结果存入Constant.CURRENT_CITY、CURRENT_CITY_CODE
	 */
	public static void getLocation(Context context) {
		// Using the application context keeps the client from holding an activity that may close
		// before the location arrives.
		final LocationClient client = new LocationClient(context.getApplicationContext());
		client.registerLocationListener(new BDLocationListener() {
			public void onReceiveLocation(BDLocation location) {
				// A result without a city leaves the previous values in Constant untouched.
				if (location != null && location.getCity() != null) {
					Constant.CURRENT_CITY = location.getCity();
					Constant.CURRENT_CITY_CODE = location.getCityCode();
				}
				// Stopping here makes the lookup one-shot, and the client is stopped whether or
				// not a city was found.
				client.stop();
			}

			public void onReceivePoi(BDLocation location) {
			}
		});
		client.start();
	}

	/**
	 * 把文字中的表情代码换成图片
	 * @param scale 为true时图片边长为size像素，否则用图片原大小
	 */
	public static CharSequence convertNormalStringToSpannableString(Context context, String message, boolean scale,
			int size) {
		if (message == null) {
			return "";
		}
		SpannableString spannable = new SpannableString(message);
		Matcher matcher = FACE_PATTERN.matcher(message);
		while (matcher.find()) {
			// "[f003]" yields index 2 and the third face. Codes outside the table, such as [f000],
			// or [f009] with eight faces, stay as plain text.
			int index = Integer.parseInt(matcher.group(1)) - 1;
			if (index < 0 || index >= FaceViewPage.FACES.length) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable((Integer) FaceViewPage.FACES[index]);
			if (scale) {
				drawable.setBounds(0, 0, size, size);
			} else {
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			}
			// The span covers exactly the matched code characters, so the underlying text still
			// holds the code and can be sent or stored as is.
			spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return spannable;
	}

	/**
	 * 压缩图片（最长边不超过800）并按拍摄方向旋转，存为新的jpg
	 * @return 新图片的路径
	 */
	public static String getSmallImageFromFileAndRotaing(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// The sample size doubles until the longest side fits: a 3000x2000 photo goes 1, 2, 4 and
		// decodes at about 750x500. If the bounds pass could not read the file, both sizes are -1,
		// the loop is skipped, and the null decode below raises the IOException.
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			throw new IOException("无法读取图片：" + path);
		}
		int degree = 0;
		// The EXIF orientation is read from the original file, because the decoded bitmap carries
		// no orientation. Other values, such as mirrored ones, leave the picture unrotated.
		switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			degree = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degree = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degree = 270;
			break;
		}
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		File dir = new File(Constant.SD_DATA_PIC);
		dir.mkdirs();
		// A millisecond timestamp gives each output a new name, so the source file is never
		// overwritten.
		File file = new File(dir, "small-" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} finally {
			out.close();
		}
		return file.getPath();
	}

	/**
	 * 相册返回的Uri转为文件路径
	 */
	public static String getPicturePath(Intent data, Activity activity) {
		Uri uri = data.getData();
		// file URIs already hold a path. Content URIs are looked up in the media store's DATA
		// column, and an empty result returns null.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null,
				null, null);
		if (cursor == null) {
			return uri.getPath();
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
					: null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 通知媒体库扫描新图片，使其出现在相册中
	 */
	public static void scanImages(Context context, String path) {
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
