/*
 * Form screen where a user enters a name, ID card number and birthday, attaches an ID card photo
 * and an optional medical report photo, and submits them to the server. On create it reads the
 * cached user from FactoryApplication, fetches fresh user info, and updateView decides which image
 * views show from the ID card state. Photos come from a popup choosing camera or gallery;
 * onActivityResult shrinks the image and starts an UploadUtil upload, and onUploadDone stores the
 * returned file name in mSfzSrc or mReportSrc. Which of the two gets it depends on the
 * mIsuploadsfz/mIsuploadreport flags set when the upload button was clicked, so those flags must
 * stay unchanged until the upload finishes. Submitting validates the fields, posts them, and on
 * success writes them back into the shared USERINFO and photo objects, broadcasts, and finishes.
 */
package com.briroza.factoryfamily.recruit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.ShowImageActivity;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.PhotoInfoObj;
import com.briroza.factoryfamily.entity.UserInfoObj;
import com.briroza.factoryfamily.utils.CharactorUtils;
import com.briroza.factoryfamily.utils.CommonUtils;
import com.briroza.factoryfamily.utils.FileUtils;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.utils.UploadUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.SelectPicPopupWindow;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 应聘信息
 */
public class RecruitWriteActitity extends Activity implements View.OnClickListener, UploadUtil.OnUploadProcessListener {

	/**
	 * iv_shenfenzhen and iv_report show the ID card and report images and open them full screen on
	 * click; iv_upsfz and iv_upreport start an upload; iv_shenhe only shows a state drawable
	 * chosen in updateView.
	 */
	private ImageView iv_shenfenzhen, iv_shenhe, iv_upsfz, iv_report, iv_upreport;

	private Context mContext;
	private RelativeLayout layout_back, layout_right;
	private EditText et_name, et_id, et_birthday;

	/**
	 * Working copies of the form values; initData fills them from USERINFO, and onClick refills
	 * them from the EditTexts before validating or submitting.
	 */
	private String mUserId, mName, mIndentId, mBirthday;
	/** 身份证url */
	private String mSfzSrc;
	/**身份证描述  */
	private String mSfzDesc;
	/** 体检报告url */
	private String mReportSrc;
	/** 体检报告描述 */
	private String mReportDesc;

	/** 身份证状态 */
	private String sfzState;

	/**
	 * Shared by initData to turn the stored epoch-millisecond birthday into text such as
	 * "1990-03-15"; submitInfo uses its own instance for the reverse parse.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Set in pairs by onClick so that exactly one is true while a photo is picked and uploaded;
	 * onActivityResult reads them to choose the preview view and onUploadDone to choose which src
	 * field receives the server file name.
	 */
	private boolean mIsuploadsfz, mIsuploadreport;

	private SelectPicPopupWindow popWindow;
	private Uri imageUri; // 用来拍摄后存储图片的文件路径

	/**
	 * Directory prefix for copied camera pictures; takePicturePath holds the file most recently
	 * picked or taken and is the path that gets uploaded.
	 */
	private String IMAGE_FILE_PATH = Constant.SD_DATA_PIC, takePicturePath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruit_write);
		// When the global running flag is false the application is restarted, but the rest of
		// onCreate still runs.
		if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}
		mContext = this;
		// Handed to the camera as EXTRA_OUTPUT so the captured picture is written to this file
		// rather than returned in the result Intent.
		imageUri = Uri.parse("file:///sdcard/temp.jpg");
		// initData must run before getSfzstate because the request sends mUserId, and before
		// updateView because that method fills the fields from mName, mIndentId and mBirthday.
		initData();
		getAllView();
		getSfzstate();
	}

	@SuppressLint("UseValueOf")
	private void initData() {
		mIsuploadsfz = false;
		mIsuploadreport = false;

		mUserId = FactoryApplication.getInstance().USERINFO.getId();
		mName = FactoryApplication.getInstance().USERINFO.getName();
		mIndentId = FactoryApplication.getInstance().USERINFO.getIdCard();
		String birthday = FactoryApplication.getInstance().USERINFO.getbDate();
		if (birthday != null && !"".equals(birthday)) {
			// The stored birthday is a string of epoch milliseconds; a non-numeric value makes the
			// Long constructor throw NumberFormatException.
			long day = new Long(birthday);
			Date birthdate = new Date(day);
			mBirthday = sdf.format(birthdate);
		}

		// Both photo sources start empty, so submitting is refused until updateView or an upload
		// sets mSfzSrc; the two descriptions are fixed texts sent unchanged with every submit.
		mSfzSrc = "";
		mSfzDesc = "身份证描述";
		mReportSrc = "";
		mReportDesc = "体检报告描述";
	}

	private void getAllView() {
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_right = (RelativeLayout) findViewById(R.id.layout_right);
		et_name = (EditText) findViewById(R.id.et_name);
		et_id = (EditText) findViewById(R.id.et_id);
		et_birthday = (EditText) findViewById(R.id.et_birthday);
		iv_upsfz = (ImageView) findViewById(R.id.iv_upshenfenzheng);
		iv_upreport = (ImageView) findViewById(R.id.iv_upreport);
		iv_shenfenzhen = (ImageView) findViewById(R.id.iv_shenfenzhen);
		iv_shenhe = (ImageView) findViewById(R.id.iv_shenhe);
		iv_report = (ImageView) findViewById(R.id.iv_report);
		layout_back.setOnClickListener(this);
		layout_right.setOnClickListener(this);
		iv_shenfenzhen.setOnClickListener(this);
		iv_report.setOnClickListener(this);
		iv_upsfz.setOnClickListener(this);
		iv_upreport.setOnClickListener(this);

		mTextWatcher = new TextWatcher() {
			CharSequence temp;
			int editStart;
			int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// onTextChanged always runs before afterTextChanged, so temp is set by the time
				// its length is checked below.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				editStart = et_id.getSelectionStart();
				editEnd = et_id.getSelectionEnd();
				// 身份证号满18位时校验并填入出生日期
				if (temp.length() == 18) {
					try {
						String result = CharactorUtils.IDCardValidate(et_id.getText().toString().trim());
						if ("".equals(result)) {
							String id = et_id.getText().toString().trim();
							// Characters 6 to 13 of an 18-character ID number hold the birth date:
							// for a number whose digits there read 19900315 the birthday field
							// becomes "1990-03-15".
							String year = id.substring(6, 10);
							String month = id.substring(10, 12);
							String day = id.substring(12, 14);
							et_birthday.setText(year + "-" + month + "-" + day);
						} else {
							LogUtil.showTost(result);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}

			}
		};
		et_id.addTextChangedListener(mTextWatcher);
	}

	private TextWatcher mTextWatcher;

	/**
	 * 获取身份证状态
	 */
	private void getSfzstate() {
		RequestParams params = new RequestParams();
		params.put("uId", mUserId);

		// A successful reply replaces the application-wide USERINFO and then refreshes the screen;
		// a "ok": false reply or a parse error only shows the failure toast.
		FactoryApplication.client.post(Constant.REST_URL + "UserInfoController/getUserInfoByUid", params,
				new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				FactoryProgressDialog.dismissProgressDialog();
				try {
					boolean isSuccess = jsonObject.getBoolean("ok");
					if (isSuccess) {
						JSONObject object = jsonObject.getJSONObject("objValue");
						FactoryApplication.getInstance().USERINFO = JsonAnaUtils.jsonToObject(UserInfoObj.class, object);
						updateView();
					} else {
						LogUtil.showFailureTost();
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showFailureTost();
				}

			};

			@Override
			public void onFailure(Throwable throwable, JSONObject jsonObject) {
				super.onFailure(throwable, jsonObject);
				FactoryProgressDialog.dismissProgressDialog();
				LogUtil.showFailureTost();
			}
		});
	}

	/**
	 * 更新界面
	 */
	private void updateView() {
		// Only the photo state comes from the refreshed USERINFO; the text fields below are filled
		// from the values initData read before the refresh.
		sfzState = FactoryApplication.getInstance().USERINFO.getSfzState();
		// State "1" shows the state image with upload allowed, "2" shows a different state image
		// with upload hidden, "3" shows the photo with neither, and any other value, null
		// included, shows the photo and the upload button.
		if ("1".equals(sfzState)) {
			iv_shenfenzhen.setVisibility(View.INVISIBLE);
			iv_shenhe.setVisibility(View.VISIBLE);
			iv_upsfz.setVisibility(View.VISIBLE);
			iv_shenhe.setBackgroundResource(R.drawable.shwtg);
		} else if ("2".equals(sfzState)) {
			iv_shenfenzhen.setVisibility(View.INVISIBLE);
			iv_shenhe.setVisibility(View.VISIBLE);
			iv_upsfz.setVisibility(View.GONE);
			iv_shenhe.setBackgroundResource(R.drawable.shz);
		} else if ("3".equals(sfzState)) {
			iv_shenfenzhen.setVisibility(View.VISIBLE);
			iv_shenhe.setVisibility(View.GONE);
			iv_upsfz.setVisibility(View.GONE);
		} else {
			iv_shenfenzhen.setVisibility(View.VISIBLE);
			iv_shenhe.setVisibility(View.GONE);
			iv_upsfz.setVisibility(View.VISIBLE);
		}

		if (mName != null && !"".equals(mName)) {
			et_name.setText(mName);
		}
		if (mIndentId != null && !"".equals(mIndentId)) {
			et_id.setText(mIndentId);
		}
		if (mBirthday != null && !"".equals(mBirthday)) {
			et_birthday.setText(mBirthday);
			// Once a birthday is known the field no longer takes focus; it can still be
			// overwritten by the ID number watcher.
			et_birthday.setFocusable(false);
		}
		if (null != FactoryApplication.getInstance().SFZPHOTOINFO
				|| null != FactoryApplication.getInstance().SFZPHOTOINFO) {
			// State "0" ignores any cached photo, so the user must upload again before submit
			// passes its check.
			if ("0".equals(sfzState)) {
				mSfzSrc = "";
			} else {
				mSfzSrc = FactoryApplication.getInstance().SFZPHOTOINFO.getDocSrc();
			}
		} else {
			mSfzSrc = "";
		}

		if (null != FactoryApplication.getInstance().REPORTPHOTOINFO) {
			mReportSrc = FactoryApplication.getInstance().REPORTPHOTOINFO.getDocSrc();
		} else {
			mReportSrc = "";
		}
		if (mSfzSrc != null && !"".equals(mSfzSrc)) {
			String sfzurl = Constant.FILE_URL + mSfzSrc;
			// Remote images are loaded only when a source is set; otherwise each view keeps its
			// layout drawable.
			FactoryApplication.aquery.id(iv_shenfenzhen).image(sfzurl, true, true);
		}

		if (mReportSrc != null && !"".equals(mReportSrc)) {
			String reporturl = Constant.FILE_URL + mReportSrc;
			FactoryApplication.aquery.id(iv_report).image(reporturl, true, true);
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:
			finish();
			break;
		case R.id.layout_right:

			mName = et_name.getText().toString().trim();
			mIndentId = et_id.getText().toString().trim();
			mBirthday = et_birthday.getText().toString().trim();
			// The report photo is not required, but the ID card photo is; mName and the other
			// trimmed texts are never null here, so the null checks always pass.
			if (mName != null && !"".equals(mName) && mIndentId != null && !"".equals(mIndentId) && mBirthday != null
					&& !"".equals(mBirthday) && mSfzSrc != null && !"".equals(mSfzSrc)) {
				try {
					String result = CharactorUtils.IDCardValidate(mIndentId);
					if ("".equals(result)) {
						// Submission needs a valid ID number, a date accepted by isDataFormat, and
						// exactly 10 characters, so "1990-3-5" (8 characters) is rejected even if
						// it parses.
						boolean isDate = CharactorUtils.isDataFormat(mBirthday);
						if (isDate) {
							if (mBirthday.length() == 10) {
								submitInfo(mUserId, mName, mIndentId, mBirthday, mSfzSrc, mSfzDesc, mReportSrc,
										mReportDesc);
							} else {
								LogUtil.showTost("日期格式不对");
							}
						} else {
							LogUtil.showTost("日期格式不对");
						}
					} else {
						LogUtil.showTost(result);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else {
				// Only the first empty field is reported, in the order name, ID number, birthday,
				// photo.
				if (mName.isEmpty()) {
					LogUtil.showTost("真实姓名不能为空");
				} else if (mIndentId.isEmpty()) {
					LogUtil.showTost("身份证不能为空");
				} else if (mBirthday.isEmpty()) {
					LogUtil.showTost("出生年日不能为空");
				} else if (mSfzSrc.isEmpty()) {
					LogUtil.showTost("身份证照片不能为空");
				}
			}
			break;

		case R.id.iv_shenfenzhen:
			String filePath;
			// Opens the uploaded ID card image when one exists, otherwise a fixed image under
			// Constant.IMAGE_URL.
			if (mSfzSrc != null && !"".equals(mSfzSrc)) {
				filePath = Constant.FILE_URL + mSfzSrc;
			} else {
				filePath = Constant.IMAGE_URL + "gdimage/sfzsl.jpg";
			}
			Intent intent = new Intent(mContext, ShowImageActivity.class);
			intent.putExtra("filePath", filePath);
			// A new int array holds zeros, so ShowImageActivity always gets locationX and
			// locationY of 0.
			int[] location = new int[2];
			intent.putExtra("locationX", location[0]);// 必须
			intent.putExtra("locationY", location[1]);// 必须
			intent.putExtra("width", 300);// 必须
			intent.putExtra("height", 300);// 必须
			mContext.startActivity(intent);
			break;
		case R.id.iv_upshenfenzheng:
			mName = et_name.getText().toString().trim();
			mIndentId = et_id.getText().toString().trim();
			mBirthday = et_birthday.getText().toString().trim();
			// The ID card upload needs name, ID number and birthday filled in first; the report
			// upload below has no such check.
			if (mName != null && !"".equals(mName) && mIndentId != null && !"".equals(mIndentId) && mBirthday != null
					&& !"".equals(mBirthday)) {
				mIsuploadsfz = true;
				mIsuploadreport = false;
				uploadsfz();
			} else {
				LogUtil.showTost("上传身份证前请将姓名、身份证、出生年月日填写完整！");
			}
			break;
		case R.id.iv_report:
			String reportPath;
			if (mReportSrc != null && !"".equals(mReportSrc)) {
				reportPath = Constant.FILE_URL + mReportSrc;
			} else {
				reportPath = Constant.IMAGE_URL + "gdimage/tjbg.jpg";
			}

			Intent intentrepost = new Intent(mContext, ShowImageActivity.class);
			intentrepost.putExtra("filePath", reportPath);
			int[] locationr = new int[2];
			intentrepost.putExtra("locationX", locationr[0]);// 必须
			intentrepost.putExtra("locationY", locationr[1]);// 必须
			intentrepost.putExtra("width", 300);// 必须
			intentrepost.putExtra("height", 300);// 必须
			mContext.startActivity(intentrepost);
			break;
		case R.id.iv_upreport:
			mIsuploadsfz = false;
			mIsuploadreport = true;
			uploadreport();
			break;
		}
	}

	/**
	 * 提交
	 */
	@SuppressLint("SimpleDateFormat")
	private void submitInfo(String userId, final String name, final String indentId, final String birthday,
			final String sfzSrc, final String sfzDesc, final String reportSrc, final String reportDesc) {
		if (HttpUtil.haveInternet(mContext)) {
			try {
				String sfzState = FactoryApplication.getInstance().USERINFO.getSfzState();
				FactoryProgressDialog.showProgressDialog(mContext);
				RequestParams params = new RequestParams();
				params.put("uId", userId);
				params.put("name", name);
				params.put("indentId", indentId);
				params.put("birthday", birthday);
				if ("2".equals(sfzState) || "3".equals(sfzState)) {
					params.put("sfzSrc", "");
				} else {
					params.put("sfzSrc", sfzSrc);
				}
				params.put("sfzDesc", sfzDesc);
				params.put("reportSrc", reportSrc);
				params.put("reportDesc", reportDesc);

				String url = Constant.REST_URL + "QualificationController/addQualification";
				// On success the submitted values are copied into the shared user and photo
				// objects, then the broadcast tells other screens to reload user info before this
				// screen closes.
				FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String resut) {
						super.onSuccess(resut);
						FactoryProgressDialog.dismissProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(resut);
							boolean isSuccess = jsonObject.getBoolean("ok");
							if (isSuccess) {
								try {
									LogUtil.showTost("提交成功");
									// Reverses the initData conversion, storing the birthday back
									// as epoch milliseconds so initData can read it next time.
									SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
									if (birthday != null && !"".equals(birthday)) {
										Date date = sdf.parse(birthday);
										long birthdate = date.getTime();
										FactoryApplication.getInstance().USERINFO.setbDate(String.valueOf(birthdate));
									}
									FactoryApplication.getInstance().USERINFO.setName(name);
									FactoryApplication.getInstance().USERINFO.setIdCard(indentId);

									/** 身份证照片 */
									FactoryApplication.getInstance().SFZPHOTOINFO = new PhotoInfoObj();
									FactoryApplication.getInstance().SFZPHOTOINFO.setDocSrc(sfzSrc);
									/** 体检证照片 */
									FactoryApplication.getInstance().REPORTPHOTOINFO = new PhotoInfoObj();
									FactoryApplication.getInstance().REPORTPHOTOINFO.setDocSrc(reportSrc);

									Intent intent = new Intent(ExtraNames.BROADCAST_USERINFO);
									sendBroadcast(intent);
									finish();
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.showFailureTost();
								}
							} else {
								LogUtil.showFailureTost();
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					}

					@Override
					public void onFailure(Throwable arg0) {
						super.onFailure(arg0);
						FactoryProgressDialog.dismissProgressDialog();
						LogUtil.showFailureTost();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			LogUtil.showTost(R.string.no_internet);
		}
	}

	/**
	 * The popup's buttons are handled by itemsOnClick, which starts the camera with request code 1
	 * or the gallery with request code 2.
	 */
	private void uploadsfz() {
		// 实例化SelectPicPopupWindow
		popWindow = new SelectPicPopupWindow(RecruitWriteActitity.this, itemsOnClick, false);
		// 显示窗口
		popWindow.showAtLocation(iv_upsfz, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	private void uploadreport() {
		// 实例化SelectPicPopupWindow
		popWindow = new SelectPicPopupWindow(RecruitWriteActitity.this, itemsOnClick, false);
		// 显示窗口
		popWindow.showAtLocation(iv_upreport, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			popWindow.dismiss();
			// Set before leaving for the camera or gallery and cleared again at the start of
			// onActivityResult.
			Constant.isGOToCamera = true;
			switch (v.getId()) {
			// 拍照
			case R.id.btn_take_photo:
				// The camera is launched only when external storage is mounted, since its output
				// goes to imageUri on the SD card.
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					cameraIntent.putExtra("orientation", 0);
					cameraIntent.putExtra("_size", 0);
					startActivityForResult(cameraIntent, 1);
				} else {
					LogUtil.showTost("找不到sd卡");
				}
				break;
			// 从相册中选择
			case R.id.btn_pick_photo:
				Intent albumIntent = new Intent(Intent.ACTION_PICK, null);
				albumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(albumIntent, 2);
				break;
			default:
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The flag is cleared even when the picker was cancelled; with any result other than
		// RESULT_OK nothing else happens.
		Constant.isGOToCamera = false;
		boolean ok;
		try {
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				/** 启动照相机 */
				case 1:
					if (imageUri != null) {
						// The camera picture is copied from temp.jpg under Constant.SD_CARD to a
						// timestamped name such as img-<millis>.jpg; if the copy fails the method
						// returns before any upload starts.
						takePicturePath = IMAGE_FILE_PATH + "img-" + System.currentTimeMillis() + ".jpg";
						ok = FileUtils.copyFile(Constant.SD_CARD + "/temp.jpg", takePicturePath);
						if (ok) {
							File temp = new File(Constant.SD_CARD + "/temp.jpg");
							temp.delete();
						} else {
							return;
						}
						try {
							// On failure the error is only logged and the full-size copy is
							// uploaded instead.
							takePicturePath = CommonUtils.getSmallImageFromFileAndRotaing(takePicturePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("takePicturePath", "===" + takePicturePath);
					}
					break;
				case 2:
					String picPath = CommonUtils.getPicturePath(data, RecruitWriteActitity.this);
					Log.v("picPath", "===" + picPath);
					takePicturePath = picPath;
					// Gallery paths ending in "jpeg" are rejected with a toast before any upload;
					// ".jpg" files pass.
					if (takePicturePath.endsWith("jpeg")) {
						LogUtil.showTost("不支持该格式的图片");
						return;
					}
					try {
						takePicturePath = CommonUtils.getSmallImageFromFileAndRotaing(takePicturePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				}
				// The preview appears only if the file exists, but the progress dialog and upload
				// start either way; onUploadDone dismisses the dialog.
				iv_shenhe.setVisibility(View.GONE);
				File file = new File(takePicturePath);
				if (file.exists()) {
					if (mIsuploadsfz) {
						FactoryApplication.aquery.id(iv_shenfenzhen).image(file, 200);
					} else if (mIsuploadreport) {
						FactoryApplication.aquery.id(iv_report).image(file, 200);
					}
				}
				FactoryProgressDialog.showProgressDialog(RecruitWriteActitity.this);
				UploadUtil uploadUtil = UploadUtil.getInstance();
				// The listener is set on the shared UploadUtil instance, so the upload result
				// comes back to onUploadDone of this activity.
				uploadUtil.setOnUploadProcessListener(this);
				uploadUtil.uploadFile(takePicturePath, Constant.fileKey, Constant.UPLOAD_URL, null);
				CommonUtils.scanImages(RecruitWriteActitity.this, takePicturePath);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onUploadDone(int responseCode, String message) {
		FactoryProgressDialog.dismissProgressDialog();
		JSONObject obj;
		try {
			obj = new JSONObject(message);
			JSONObject response = obj.getJSONObject("response");
			int state = response.getInt("state");
			// With state 200 each entry's "uname" overwrites the previous one, so the last entry
			// in the message array becomes the stored source.
			JSONArray array = response.getJSONArray("message");
			if (state == 200) {
				if (mIsuploadsfz) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						mSfzSrc = object.getString("uname");
					}
					// The flag is reset after its source is stored so a later result cannot land
					// in the wrong field; a new upload click sets it again.
					mIsuploadsfz = false;
				}
				if (mIsuploadreport) {
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						mReportSrc = object.getString("uname");
					}
					mIsuploadreport = false;
				}
			} else {
				if (mIsuploadsfz) {
					mIsuploadsfz = false;
				}
				if (mIsuploadreport) {
					mIsuploadreport = false;
				}
				// The toast goes through handler, which was created on the main thread with the
				// activity, so it is shown there.
				handler.sendEmptyMessage(1);// 服务器没收下：提示重试
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Malformed JSON or a missing key also gives the retry toast, but unlike the non-200
			// path it leaves both flags as they were.
			handler.sendEmptyMessage(1);
		}
	}

	/**
	 * Only message 1 is handled; it shows the upload-failed-please-retry toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				LogUtil.showTost("上传失败，请重试");
				break;
			}
		}
	};

	/**
	 * Upload progress is not shown; the only feedback is the progress dialog started in
	 * onActivityResult.
	 */
	@Override
	public void onUploadProcess(int fileSize, int uploadSize) {

	}

	@Override
	public void initUpload(int fileSize) {

	}

}
