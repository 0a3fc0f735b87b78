/*
 * Holds app-wide values: service addresses built from one host with fixed ports and paths,
 * SharedPreferences keys, storage folders and mood tables. It also has a few static fields that
 * other classes read and write as shared mutable state, such as the running flag that activities
 * check on start and the city that location lookup fills in.
 */
package com.briroza.factoryfamily.comm;

import android.os.Environment;

import com.briroza.factoryfamily.R;

/**
 * 全局常量
 */
public class Constant {

	/** 服务器地址：指向本机（替身服务器），各服务的地址都由它加上端口和路径组成，都走 HTTPS **/
	public static final String SERVER_HOST = "127.0.0.1";
	/** ff-rest 接口 **/
	public static final String REST_URL = "https://" + SERVER_HOST + ":8080/ff-rest/";
	/** 文件服务器 **/
	public static final String FILE_URL = "https://" + SERVER_HOST + ":19090/";
	/** 上传服务器 **/
	public static final String UPLOAD_URL = "https://" + SERVER_HOST + ":19091/file/upload";
	/** ff-admin（天翼登录的回调地址） **/
	public static final String ADMIN_URL = "https://" + SERVER_HOST + ":6060/ff-admin/";
	/** 示例图片 **/
	public static final String IMAGE_URL = "https://" + SERVER_HOST + ":6060/";
	/** 天翼开放平台（open.e.189.cn） **/
	public static final String OPEN189_URL = "https://" + SERVER_HOST + ":8189/";
	/** 天翼门户（e.189.cn） **/
	public static final String E189_URL = "https://" + SERVER_HOST + ":8189/";

	/** 已登录、程序在运行 **/
	public static boolean IS_RUNNING = false;
	/** 正在拍照 **/
	public static boolean isGOToCamera = false;
	public static String DEVICE_ID;

	/** SharedPreferences 的键 **/
	public static final String IS_CATCHED_WIFI_SSID = "iscatchedwifissid";
	public static final String IGNORE_CHECK_VERSION_CODE = "ignorecheckversioncode";

	/** 当前城市，定位后设置 **/
	public static String CURRENT_CITY;
	public static String CURRENT_CITY_CODE;

	/** 存储卡 **/
	public static final String SD_CARD = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Derived from SD_CARD, which is read once when this class loads. The trailing slash lets
	 * callers append a file name directly, as FileUtils.saveMyBitmap does.
	 */
	public static final String SD_DATA_PIC = SD_CARD + "/factoryfamily/pic/";
	/**
	 * Unlike SD_DATA_PIC, this path has no trailing slash, so a file name must be joined to it as
	 * a directory rather than appended.
	 */
	public static final String SD_DOWNLOAD = SD_CARD + "/factoryfamily/download";

	/** 上传文件的表单字段名 **/
	public static final String fileKey = "file";

	/** 心情：图标、选中图标和名称，三者对应 **/
	public static final Object[] FEELING = { R.drawable.feeling1, R.drawable.feeling2, R.drawable.feeling3,
			R.drawable.feeling4, R.drawable.feeling5, R.drawable.feeling6 };
	public static final Object[] FEELING_SELECT = { R.drawable.feeling1_select, R.drawable.feeling2_select,
			R.drawable.feeling3_select, R.drawable.feeling4_select, R.drawable.feeling5_select,
			R.drawable.feeling6_select };
	public static final String[] FEELING_STR = { "开心", "难过", "生气", "无聊", "期待", "疲惫" };
}
