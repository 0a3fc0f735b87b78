/*
 * Lets a user publish a post to one circle, with either a photo or a recorded video, plus a text
 * of up to a shown 40 characters. A photo is taken or picked, copied and shrunk if needed,
 * uploaded through UploadUtil, and its server name is stored in imgsrc. A video comes back as a
 * "VIDEO_UPLOAD" broadcast: its thumbnail is uploaded first and the video only after that
 * succeeds, with the two server names kept in imgsrc and video_unmae. Upload callbacks report
 * through the handler, which closes the progress dialog or resets mIsUpload after a failure. The
 * top right button posts the text and both names to the addTpost endpoint, and a successful reply
 * broadcasts BROADCAST_PUBLISH_DONE and closes the screen.
 */
package com.briroza.factoryfamily.circle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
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
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.ShowImageActivity;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.utils.CommonUtils;
import com.briroza.factoryfamily.utils.FileUtils;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.utils.UploadUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.MovieRecorderView;
import com.briroza.factoryfamily.view.PopupWindowBuilder;
import com.briroza.factoryfamily.view.SelectPicPopupWindow;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class CirclePublishTopicsActivity extends Activity implements OnClickListener{
	private ImageView iv_photo;
	private RelativeLayout layout_back;
	private TextView tv_right;
	private Context mContext;
	private EditText desc;
	private Bitmap bitmap_video;
	private ImageView video_thumbnail;
	private VideoView videoview;
	private TextView tv_video;
	private FrameLayout layout_video;
	private boolean mHasUpolad;
	/**
	 * 0 means a photo post and 1 means a video post. It is set when a popup item is chosen, and it
	 * decides whether a finished image upload also starts the video upload.
	 */
	private int mUpolodType;//上传类型，图片还是视频
	private String takePicturePath;
	SelectPicPopupWindow popWindow;//选择图片或视频的弹出窗口
	private View view_title;
	private PopupWindow window; 
	private TextView topTitle;
	private MediaController mediaco;
	private String imgsrc = "";
	private String video_unmae = "";
	Uri imageUri;
	int circleId  = 0;
	String circleTitle;
	String oname = "";
	private String IMAGE_FILE_PATH = Constant.SD_DATA_PIC;
	/**
	 * Needs desc to be found first, which initData does. The counter only shows the length and
	 * does not limit it, so typing "hello" shows "5/40".
	 */
	public void init(){
		 TextView chCounterText=(TextView) findViewById(R.id.status_ch_counter);
		desc.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String content = desc.getText().toString();
				chCounterText.setText(content.length()+"/40");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_topics);
		// The rest of onCreate still runs after the restart call, so the views below are still set
		// up.
		if(!Constant.IS_RUNNING){
    		FactoryApplication.restartApp();
    	}
		mContext = this;
		// The order matters: initData finds desc and reads the circle title, getAllView then shows
		// that title, and init adds the watcher to desc.
		initData();
		getAllView();
		init();
		//动态接收录视频完成后的广播
		IntentFilter filter = new IntentFilter();
		filter.addAction("VIDEO_UPLOAD");
		registerReceiver(receiver, filter);
	}
	
	/**
	 * Resets the upload state for a new screen. The camera intent later writes its full image to
	 * imageUri.
	 */
	private void initData() {
		mUpolodType = 0;
		mHasUpolad = false;
		imageUri  = Uri.parse("file:///sdcard/temp.jpg");
		Intent intent = getIntent();
		// Falls back to 0 when the caller gave no CIRCLE_ID.
		circleId = intent.getIntExtra("CIRCLE_ID",0);
		circleTitle =  intent.getStringExtra("CIRCLE_TITLE");
		desc = (EditText) findViewById(R.id.desc);
		
	}

	private void getAllView() {
		iv_photo = (ImageView) findViewById(R.id.image_icon);
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_video = (FrameLayout) findViewById(R.id.layout_video);
		video_thumbnail = (ImageView) findViewById(R.id.video_thumbnail);
		tv_right = (TextView) findViewById(R.id.top_button_right);
		tv_video = (TextView) findViewById(R.id.tv_video);
		topTitle = (TextView) findViewById(R.id.top_title);
		view_title = findViewById(R.id.view_title);
		// Concatenating with "" shows the text "null" when no CIRCLE_TITLE extra was given.
		topTitle.setText(circleTitle+"");
		videoview = (VideoView) findViewById(R.id.video);
		
		iv_photo.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		video_thumbnail.setOnClickListener(this);
	}
	
	/**
	 * 发布动态
	 * @param tId
	 * @param uId
	 * @param name
	 * @param description
	 * @param type
	 * @param imgsrc
	 * @param videosrc
	 */
	private void addShareTopics(int tId,String uId,String name,String description,int type,String imgsrc,String videosrc){
		// Without a connection, only a toast is shown and no request is made.
		if(HttpUtil.haveInternet(mContext)){
			try {
				FactoryProgressDialog.showProgressDialog(mContext);
				String url = Constant.REST_URL + "TpostController/addTpost";
				RequestParams params = new RequestParams();
				params.put("tId", tId + "");
				params.put("uId", uId);
				params.put("name", name);
				params.put("description", description);
				params.put("type", type + "");
				params.put("imgsrc", imgsrc);
				params.put("videosrc", videosrc);
				// The response handler runs later. The progress dialog stays open until onSuccess
				// or onFailure closes it.
				FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						super.onSuccess(result);
						FactoryProgressDialog.dismissProgressDialog();
						try {
							JSONObject jsonObject = new JSONObject(result);
							// A reply without "ok", or with text that is not JSON, throws here and
							// ends in the generic failure toast.
							boolean isSuccess = jsonObject.getBoolean("ok");
							if (isSuccess) {
								LogUtil.showTost("上传成功");
								Intent intent = new Intent();
								intent.setAction(ExtraNames.BROADCAST_PUBLISH_DONE);
								sendBroadcast(intent);
								finish();
							} else {
								// The server's objValue text is shown as the reason. If it is
								// empty, the generic failure toast is shown instead.
								String erroreason = jsonObject.getString("objValue");
								if (erroreason != null && !"".equals(erroreason)) {
									LogUtil.showTost(erroreason);
								} else {
									LogUtil.showFailureTost();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					}

					@Override
					public void onFailure(Throwable arg0, String arg1) {
						super.onFailure(arg0, arg1);
						FactoryProgressDialog.dismissProgressDialog();
						arg0.printStackTrace();
					}

				});

			} catch (Exception e1) {
				e1.printStackTrace();
				// Clearing video_unmae means a later video post fails the check in onClick until
				// the video is uploaded again.
				video_unmae="";
			}

		}else{
			LogUtil.showTost(R.string.no_internet);
		}

	}
	/**
	 * 创建视频缩略图
	 */
	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
			int kind) {
		Bitmap bitmap = null;
		// 获取视频的缩略图
		bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap != null) {
			System.out.println("w" + bitmap.getWidth());
			System.out.println("h" + bitmap.getHeight());
			// OPTIONS_RECYCLE_INPUT recycles the full-size frame, so only the scaled width x
			// height bitmap remains in use.
			bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
					ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		}
		return bitmap;
	}
	/**
	 * Activity回调拍照和选择照片
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared on every result, even a cancelled one; itemsOnClick sets it to true before
		// leaving for the camera or gallery.
		Constant.isGOToCamera = false;
		if(resultCode == RESULT_OK)
			switch (requestCode) {
			// Request 1 is the camera, which wrote to the temp file. The photo is copied under a
			// unique name img-<millis>.jpg in IMAGE_FILE_PATH, then the temp file is deleted.
			case 1:
				try {
					iv_photo.setVisibility(View.VISIBLE);
					tv_video.setVisibility(View.GONE);
					videoview.setVisibility(View.GONE);
					layout_video.setVisibility(View.GONE);
					if (imageUri != null) {
						// 把拍照的临时文件复制到图片目录
						takePicturePath = IMAGE_FILE_PATH + "img-" + System.currentTimeMillis() + ".jpg";
						File rootfile = new File(IMAGE_FILE_PATH);
						if (!rootfile.exists()) {
							rootfile.mkdirs();
						}
						File file = new File(takePicturePath);
						// Creates the empty target file and its folder before the copy writes into
						// it.
						if (!file.exists()) {
							file.createNewFile();
						}
						boolean ok = FileUtils.copyFile(Constant.SD_CARD + "/temp.jpg",takePicturePath);
						if (!ok) {
							// If the copy fails, the method returns without uploading, and the
							// temp file is left in place.
							return;
						}
						new File(Constant.SD_CARD + "/temp.jpg").delete();
						// 压缩并旋转图片
						try {
							// If shrinking fails, takePicturePath still points at the full-size
							// copy, and that copy is uploaded.
							takePicturePath = CommonUtils.getSmallImageFromFileAndRotaing(takePicturePath);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Log.v("takePicturePath", "===" + takePicturePath);
					}
					uploadFile(takePicturePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Request 2 is the gallery pick. The chosen file is shrunk in place of a copy.
			case 2:
				try {
					iv_photo.setVisibility(View.VISIBLE);
					tv_video.setVisibility(View.GONE);
					videoview.setVisibility(View.GONE);
					layout_video.setVisibility(View.GONE);
					String picPath = CommonUtils.getPicturePath(data, this);
					Log.v("picPath", "===" + picPath);
					takePicturePath = picPath;
					// The check is case-sensitive: "a.jpeg" is rejected, while "a.jpg" and
					// "a.JPEG" pass. A null path throws here and is caught below, so nothing is
					// uploaded.
					if (takePicturePath.endsWith("jpeg")) {
						LogUtil.showTost("不支持该格式的图片");
						return;
					}
					// 压缩并旋转图片
					try {
						takePicturePath = CommonUtils
								.getSmallImageFromFileAndRotaing(takePicturePath);
					} catch (Exception e) {
						e.printStackTrace();
					}
					uploadFile(takePicturePath);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
	}
	/**
	 *文件上传方法
	 */
	private void uploadFile(String takePicturePath){
		File file = new File(takePicturePath);
		// Shows the local file at once as a preview, while the upload runs.
		FactoryApplication.aquery.id(iv_photo).image(file, 200);
		FactoryProgressDialog.showProgressDialog(CirclePublishTopicsActivity.this);
		UploadUtil uploadUtil = UploadUtil.getInstance();
		// The shared UploadUtil instance is pointed at this listener before each image upload,
		// because the video step later points it at videolistener.
		uploadUtil.setOnUploadProcessListener(listener);
		uploadUtil.uploadFile(takePicturePath, Constant.fileKey,Constant.UPLOAD_URL, null);
		// Runs right after the upload is started, without waiting for it to finish.
		CommonUtils.scanImages(this, takePicturePath);
	}
	/**
	 * 接收发布视频的广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && !"".equals(action)
					&& "VIDEO_UPLOAD".equals(action)) {
				// The first VIDEO_UPLOAD broadcast sets mIsUpload and only a failed upload clears
				// it. Later broadcasts to this activity are ignored, so only one recording can be
				// sent per screen.
				if (!mIsUpload) {// 防止多次上传
					// The recording is read from MovieRecorderView's static field, not from the
					// intent. videoPath is kept for the second upload started by listener.
					videoPath = MovieRecorderView.mVecordFile.getPath();
					String fileName = MovieRecorderView.mVecordFile.getName();
					layout_video.setVisibility(View.VISIBLE);
					videoview.setVisibility(View.GONE);
					tv_video.setVisibility(View.GONE);
					iv_photo.setVisibility(View.GONE);
					tv_video.setText(fileName);
					
					// Makes a 60x60 micro thumbnail. It is saved under a 14-digit timestamp name
					// from the format below and uploaded as the post's image.
					bitmap_video = getVideoThumbnail(videoPath, 60, 60,MediaStore.Video.Thumbnails.MICRO_KIND);
					video_thumbnail.setImageBitmap(bitmap_video);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String bitName = sdf.format(curDate);
					File file = FileUtils.getInstance().saveMyBitmap(bitName,
							bitmap_video);
					String imagepath = file.getPath();
					// Set before the upload starts, so a second broadcast during the upload is
					// ignored.
					mIsUpload = true;
					FactoryProgressDialog.showProgressDialog(CirclePublishTopicsActivity.this);
					UploadUtil videouploadUtil = UploadUtil.getInstance();
					videouploadUtil.setOnUploadProcessListener(listener);
					// Only the thumbnail is sent here. listener sees mUpolodType 1 and then starts
					// the video upload.
					videouploadUtil.uploadFile(imagepath, Constant.fileKey,Constant.UPLOAD_URL, null);

				}
			}

		}

	};
	private boolean mIsUpload = false;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a dialog that may still be open from an unfinished upload or request.
		FactoryProgressDialog.dismissProgressDialog();
		if (receiver != null) {
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(receiver);
		}
	}
	// 文件上传的接口
	UploadUtil.OnUploadProcessListener listener = new UploadUtil.OnUploadProcessListener() {
		@Override
		public void initUpload(int fileSize) {
		}

		@Override
		public void onUploadProcess(int fileSize, int uploadSize) {
		}

		@Override
		public void onUploadDone(int responseCode, String message) {
			try {
				JSONObject obj = new JSONObject(message);
				// The reply must have the shape response.message[0].uname. If any of these keys is
				// missing, or the array is empty, the upload counts as failed.
				if (obj.has("response")) {
					JSONObject jobj = obj.getJSONObject("response");
					if (jobj.has("message")) {
						JSONArray jarray = jobj.getJSONArray("message");
						if (jarray.length() > 0) {
							JSONObject jo = (JSONObject) jarray.get(0);
							if (jo.has("uname")) {
								imgsrc = jo.getString("uname");
								// After this, tapping the photo opens the full image instead of
								// the chooser.
								mHasUpolad = true;
								// For a video post, the dialog stays open and the video goes up
								// next. A photo post is done and only needs the dialog closed.
								if (mUpolodType == 1) {
									UploadUtil uploadUtil = UploadUtil.getInstance();
									uploadUtil.setOnUploadProcessListener(videolistener);
									uploadUtil.uploadFile(videoPath, Constant.fileKey,Constant.UPLOAD_URL, null);
								} else {
									handler.sendEmptyMessage(0);
								}
								// Skips the failure message below.
								return;
							}
						}
					}

				}
				// 回复里没有上传后的文件名：上传失败
				handler.sendEmptyMessage(2);

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}

		}

	};
	// 视频文件上传的接口
	UploadUtil.OnUploadProcessListener videolistener = new UploadUtil.OnUploadProcessListener() {
		@Override
		public void initUpload(int fileSize) {
		}

		@Override
		public void onUploadProcess(int fileSize, int uploadSize) {
		}

		@Override
		public void onUploadDone(int responseCode, String message) {
			try {
				JSONObject obj = new JSONObject(message);
				if (obj.has("response")) {
					JSONObject jobj = obj.getJSONObject("response");
					if (jobj.has("message")) {
						JSONArray jarray = jobj.getJSONArray("message");
						if (jarray.length() > 0) {
							JSONObject jo = (JSONObject) jarray.get(0);
							if (jo.has("uname")) {
								video_unmae = jo.getString("uname");
							}
							// Without "uname" the video upload counts as failed.
							handler.sendEmptyMessage(jo.has("uname") ? 1 : 2);
							return;
						}
					}

				}
				// 回复里没有上传后的文件名：上传失败
				handler.sendEmptyMessage(2);

			} catch (Exception e) {
				e.printStackTrace();
				handler.sendEmptyMessage(2);
			}

		}

	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case 0:
				FactoryProgressDialog.dismissProgressDialog();
				break;
			case 1:
				// Closes the dialog only when both the thumbnail and video names are known.
				// Otherwise the dialog stays open.
				if (video_unmae != null && !"".equals(video_unmae)
						&& imgsrc != null && !"".equals(imgsrc)) {
					FactoryProgressDialog.dismissProgressDialog();

				}
				break;
			case 2:
				// 上传失败：关掉进度框，可重新录制
				FactoryProgressDialog.dismissProgressDialog();
				// Lets the next VIDEO_UPLOAD broadcast start a new upload.
				mIsUpload = false;
				LogUtil.showTost("上传失败，请重试");
				break;
			default:
				break;
			}
		}
	};
/**
 * Path of the last recording accepted by the receiver. It is empty until then.
 */
private String videoPath = "";
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.layout_back:
			showBackDialog();
			break;
		case R.id.top_button_right:
			// A photo post needs only imgsrc, and passes video_unmae as it stands. A video post
			// needs both the thumbnail name and the video name.
			if(mUpolodType == 0){
				if(imgsrc==null||"".equalsIgnoreCase(imgsrc)){
					LogUtil.showTost("请先上传照片");
				}else{
					// The name parameter is always sent as "".
					addShareTopics(circleId, FactoryApplication.USERINFO.getId(),"", desc.getText().toString(), mUpolodType,imgsrc, video_unmae);
				}
			}else{
				if(imgsrc==null||"".equalsIgnoreCase(imgsrc)||(video_unmae==null||"".equalsIgnoreCase(video_unmae))){
					LogUtil.showTost("请先上传视频");
				}else{
					addShareTopics(circleId, FactoryApplication.USERINFO.getId(),"", desc.getText().toString(), mUpolodType,imgsrc, video_unmae);
				}
			}
			break;
		case R.id.image_icon:
			// Hides the keyboard so it does not cover the popup or the viewer.
			InputMethodManager imm = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null)
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			// mHasUpolad is set only by a successful upload, and nothing here clears it. After
			// that upload, the photo cannot be replaced from this screen.
			if (!mHasUpolad) {
				popWindow = new SelectPicPopupWindow(this, itemsOnClick, true);
				popWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			} else {
				//浏览大图
				if (imgsrc != null && !"".equals(imgsrc)) {
					Intent intent = new Intent(mContext,
							ShowImageActivity.class);
					intent.putExtra("filePath",
							Constant.FILE_URL + imgsrc);
					// The array keeps its default zeros, so the viewer gets origin 0,0 and a fixed
					// size of 300x300.
					int location[] = new int[2];
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", 300);
					intent.putExtra("height", 300);
					startActivity(intent);
				}
			}
			
			break;
		case R.id.video_thumbnail:
			// Plays the recording from MovieRecorderView's static field. If that file no longer
			// exists, a toast is shown instead.
			String filePath = MovieRecorderView.mVecordFile.getPath();
			File playfile = new File(filePath);
			if (playfile.exists()) {
				Intent intent = new Intent(this,
						com.briroza.factoryfamily.circle.OpenVideoActivity.class);
				intent.putExtra("fileName", filePath);
				startActivity(intent);
			} else {
				Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * The field window is replaced on each call. The button listeners read the field, so they
	 * dismiss the popup shown last.
	 */
	private void showBackDialog() {
		window = null;
		window = new PopupWindowBuilder(mContext)
				.setContentView(R.layout.popupwindow_update)
				.setTitleOne("确定退出？").setTitleTwo(" ")
				.setButtonYes(new OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						window = null;
						// Confirming leaves through the normal back handling. Cancelling only
						// closes the popup.
						onBackPressed();
					}

				}).setButtonNo(new OnClickListener() {
					@Override
					public void onClick(View v) {
						window.dismiss();
						window = null;
					}
				}).create();
		// Anchored below the title bar.
		window.showAsDropDown(view_title);
	}
	//为弹出窗口实现监听类
	private OnClickListener itemsOnClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			popWindow.dismiss();
		
			// Set before any of the three choices. onActivityResult clears it again for the camera
			// and gallery.
			Constant.isGOToCamera = true;
			switch (v.getId()) {
		 	case R.id.layout_video:
		 		// The video screen does not return a result; its recording arrives later as the
		 		// VIDEO_UPLOAD broadcast.
		 		mUpolodType = 1;
		 		Intent Videointent = new Intent(CirclePublishTopicsActivity.this,CircleVideoActivity.class);
				startActivity(Videointent);
		 		break;
			case R.id.btn_take_photo:
				mUpolodType = 0;
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to imageUri. Request code 1 selects the
					// copy branch in onActivityResult.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(CirclePublishTopicsActivity.this, "找不到sd卡", 2000).show();
				}
				break;
			case R.id.btn_pick_photo:
				mUpolodType = 0;
				Intent intent = new Intent(Intent.ACTION_PICK,null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				// Request code 2 selects the gallery branch in onActivityResult.
				startActivityForResult(intent, 2);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Only on ACTION_DOWN, so the keyboard is hidden once per touch, not on every move.
		if (event.getAction() == MotionEvent.ACTION_DOWN && getCurrentFocus() != null
				&& getCurrentFocus().getWindowToken() != null)
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		// The touch is still passed on after the keyboard is hidden.
		return super.onTouchEvent(event);
	}
	
}
