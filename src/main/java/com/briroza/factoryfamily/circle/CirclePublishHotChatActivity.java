/*
 * Lets the user publish either a new hot chat topic or, when started with isShowVideo true, a
 * reply carrying text, a required mood from a grid, and optionally a photo or recorded video.
 * Photos from the camera or gallery are uploaded as soon as they are picked, and the upload
 * listener keeps the server file name in imgsrc. A recorded video arrives through a "VIDEO_UPLOAD"
 * broadcast: its thumbnail is uploaded first, then the listener chains the video upload, whose
 * name lands in video_unmae. The top-right button checks these fields and posts to one of two REST
 * endpoints, and on success broadcasts completion and finishes. Upload callbacks drive the
 * progress dialog through handler message codes.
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
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.briroza.factoryfamily.adapter.ExpressionAdapter;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：发布热聊或评论
 * **/

public class CirclePublishHotChatActivity extends Activity implements
		View.OnClickListener {
	private Context mContext;
	List<Object> datas;
	ExpressionAdapter expressionAdapter;
	private GridView feeling_view;
	private TextView topTitle,tv_right,tv_video;
	private String hotId;
	private boolean isShowVideo;
	private RelativeLayout layout_back;
	String title;
	InputMethodManager imm;
	private FrameLayout layout_video;
	private EditText desc;
	private String titleStr;
	String oname="";
	/** 0没完成  1图片，2视频**/
	private int mUpolodType;
	/**是否已上传成功**/
	private boolean mHasUpolad;
	private ImageView iv_photo,video_thumbnail;
	private VideoView videoview;
	private MediaController mediaco;
	private View view_title;
	private PopupWindow window;
	Uri imageUri;
	private String takePicturePath;
	private String feelstr;
	SelectPicPopupWindow popWindow;
	private String imgsrc = "";
	private String video_unmae = "";
	/**
	 * Camera photos are copied into this directory under a timestamped name before they are shrunk
	 * and uploaded.
	 */
	private String IMAGE_FILE_PATH = Constant.SD_DATA_PIC;
	/**
	 * Upload listeners report progress through these codes instead of touching the dialog
	 * directly: 0 closes the progress dialog, 2 closes it and shows an upload failure toast, and 3
	 * opens it.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				FactoryProgressDialog.dismissProgressDialog();
				break;
			case 2:
				FactoryProgressDialog.dismissProgressDialog();
				LogUtil.showTost("上传失败，请重试");
				break;
			
			case 3:
				FactoryProgressDialog.showProgressDialog(CirclePublishHotChatActivity.this);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_hot_chat);
		// If the app's running flag is off, the app is restarted before this screen builds its
		// state.
		if (!Constant.IS_RUNNING) {
			FactoryApplication.restartApp();
		}
		mContext = this;
		initData();
		getAllView();
		init();
		// An empty feelstr means no mood has been chosen yet, and the publish button refuses to
		// post until one is tapped.
		feelstr = "";
		IntentFilter filter = new IntentFilter();
		filter.addAction("VIDEO_UPLOAD");
		// The receiver waits for the recording screen's "VIDEO_UPLOAD" broadcast and is
		// unregistered in onDestroy.
		registerReceiver(receiver, filter);
	}

	private void initData() {
		mUpolodType = 0;
		mHasUpolad = false;
		// The camera writes its photo to this URI, and case 1 of onActivityResult reads it back
		// from Constant.SD_CARD + "/temp.jpg".
		imageUri = Uri.parse("file:///sdcard/temp.jpg");
		Intent intent = getIntent();
		isShowVideo = intent.getBooleanExtra("isShowVideo", false);
		hotId = intent.getStringExtra("hotId");
		 titleStr = intent.getStringExtra("titleStr");
		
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
		desc = (EditText) findViewById(R.id.desc);
		
		// A new topic gets a fixed title, while a reply shows the title passed in by the caller.
		if (!isShowVideo) {
			topTitle.setText("发布热聊");
		} else {
			topTitle.setText(titleStr + "");
		}
		videoview = (VideoView) findViewById(R.id.video);
		iv_photo.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		tv_video.setOnClickListener(this);
		video_thumbnail.setOnClickListener(this);
	};

	public void init() {
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		expressionAdapter = new ExpressionAdapter(this);
		datas = Arrays.asList(Constant.FEELING);
		expressionAdapter.setFdata(datas);
		feeling_view = (GridView) findViewById(R.id.feeling_list);
		feeling_view.setAdapter(expressionAdapter);
		final TextView chCounterText = (TextView) findViewById(R.id.status_ch_counter);
		// New topics are capped at 12 characters and replies at 140, and the counter label uses
		// the same limit.
		if (!isShowVideo) {
			chCounterText.setText("0/12");
			desc.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		} else {
			chCounterText.setText("0/140");
			desc.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					140) });
		}
		desc.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter uses the length of the whole field, not the change, so typing "abc"
				// in reply mode shows "3/140".
				String content = desc.getText().toString();
				if (!isShowVideo) {
					chCounterText.setText(content.length() + "/12");
				} else {
					chCounterText.setText(content.length() + "/140");
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		feeling_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (getCurrentFocus() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
				// The list is rebuilt from the plain icons on every tap, so only one icon shows as
				// selected. Tapping position 2 after position 0 returns icon 0 to normal.
				// Arrays.asList gives a fixed-size list, which is why it is copied into an
				// ArrayList before remove and add.
				List<Object> newdatas = Arrays.asList(Constant.FEELING);
				List<Object> tempdatas = new ArrayList<Object>();
				tempdatas.addAll(newdatas);
				tempdatas.remove(position);
				// The mood text sent to the server comes from the parallel FEELING_STR array at
				// the same index as the tapped icon.
				feelstr = Constant.FEELING_STR[position].toString();
				tempdatas.add(position, Constant.FEELING_SELECT[position]);
				expressionAdapter.setFdata(tempdatas);
				expressionAdapter.notifyDataSetChanged();
			}
		});
	}
/**
 * 添加分享回复
 * **/
	private void addShareReply(String uId, String hotId, String content, String imgSrc,
			String location, String lng, String lat, String type, String mood, String video) {
		// Empty text is rejected before the network check, so the user sees the empty-topic
		// message even when offline.
		if (content == null || "".equals(content)) {
			LogUtil.showTost("主题不能为空");
			return;
		}
		if(!HttpUtil.haveInternet(mContext)) {
			LogUtil.showTost(R.string.no_internet);
			return;
		}
		
		try {
			FactoryProgressDialog.showProgressDialog(mContext);
			// The reply endpoint also receives the upload type (mUpolodType as "0", "1" or "2")
			// and the uploaded video name, which addShareHotChat does not send.
			String url = Constant.REST_URL + "HotChatReplyController/addHotChat";
			RequestParams params=new RequestParams();
			params.put("uId",uId);
			params.put("hotId", hotId);
			params.put("content", content);
			params.put("imgSrc", imgSrc+"");
			params.put("location",location);
			params.put("lng", lng+"");
			params.put("lat", lat);
			params.put("type",type);
			params.put("mood", mood);//心情
			params.put("video",video);
			// The server reply is JSON with a boolean "ok". On false, "objValue" holds a message
			// to show, and if it is empty a generic failure toast is shown.
			FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					FactoryProgressDialog.dismissProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(result);
						boolean isSuccess = jsonObject.getBoolean("ok");
						if(isSuccess){
							LogUtil.showTost("上传成功");
							// The new-topic broadcast branch is reached when onClick sends a video
							// post from the new-topic screen, because video posts always go
							// through this method.
							if (!isShowVideo) {
								Intent intent = new Intent();
								intent.setAction(ExtraNames.BROADCAST_HOT_CHAT_PUBLISH_DONE);
								sendBroadcast(intent);
							} else {
								Intent intent = new Intent();
								intent.setAction(ExtraNames.BROADCAST_HOT_CHAT_REPLY_PUBLISH_DONE);
								sendBroadcast(intent);
							}
							finish();
						}
						else{
							String erroreason=jsonObject.getString("objValue");
							if(erroreason!=null&&!"".equals(erroreason)){
								LogUtil.showTost(erroreason);
							}
							else{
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
			// Clearing the stored names makes onClick ask for a fresh upload before the next
			// attempt.
			imgsrc = "";
			video_unmae = "";
		}
		
	}
	/**
	 * 添加分享热聊
	 * **/
	private void addShareHotChat(String uId,  String title, String imgSrc, String location,
			String lng, String lat, String mood) {
		// Same checks and response handling as addShareReply, but posting to the topic endpoint
		// with no hotId, type or video.
		if (title == null || "".equals(title)) {
			LogUtil.showTost("主题不能为空");
			return;
		}
	    if(!HttpUtil.haveInternet(mContext)) {
	        LogUtil.showTost(R.string.no_internet);
	        return;
	    }
		try {
			FactoryProgressDialog.showProgressDialog(mContext);
			String url = Constant.REST_URL + "HotChatController/addHotChat";
	        RequestParams params=new RequestParams();
			params.put("uId",uId);
			params.put("title", title);
			params.put("imgSrc", imgSrc+"");
			params.put("location",location);
			params.put("lng", lng+"");
			params.put("lat", lat);
			params.put("mood", mood);//心情
			FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					FactoryProgressDialog.dismissProgressDialog();
					try {
						JSONObject jsonObject = new JSONObject(result);
						boolean isSuccess = jsonObject.getBoolean("ok");
                        if(isSuccess){
                            LogUtil.showTost("上传成功");
                            Intent intent = new Intent();
                            intent.setAction(ExtraNames.BROADCAST_HOT_CHAT_PUBLISH_DONE);
                            sendBroadcast(intent);
                            finish();
                        }
                        else{
                            String erroreason=jsonObject.getString("objValue");
                            if(erroreason!=null&&!"".equals(erroreason)){
                                LogUtil.showTost(erroreason);
                            }
                            else{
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
			imgsrc = "";
			video_unmae = "";
		}
	}

	/**
	 * Builds a 60x60 thumbnail of the recorded video, saves it under a name from the current time,
	 * and uploads it. Because mUpolodType is 2 after choosing video, the upload listener then
	 * uploads the video itself.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action != null && !"".equals(action)) {
				if ("VIDEO_UPLOAD".equals(action)) {
					// mIsUpload is set to true below and never cleared, so only the first recorded
					// video is handled while this screen is alive.
					if (mIsUpload) {
						return;
					}
					// The recording screen leaves its output file in the static
					// MovieRecorderView.mVecordFile, which is where the path is read from.
					videoPath = MovieRecorderView.mVecordFile.getPath();
					String fileName = MovieRecorderView.mVecordFile.getName();
					bitmap_video = getVideoThumbnail(videoPath, 60, 60, MediaStore.Video.Thumbnails.MICRO_KIND);
					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyyMMddHHmmss");
					Date curDate = new Date(System.currentTimeMillis());
					String bitName = sdf.format(curDate);
					File file = FileUtils.getInstance().saveMyBitmap(bitName, bitmap_video);
					// If the thumbnail cannot be saved, the flow stops before mIsUpload is set, so
					// a later broadcast can try again.
					if (file == null) {
						FactoryProgressDialog.dismissProgressDialog();
						LogUtil.showTost("录制失败，请重新录制");
						return;
					}
					// 文件上传
					handler.sendEmptyMessage(3);
					// The video preview replaces the photo button, so once a video is attached the
					// photo picker cannot be reached.
					layout_video.setVisibility(View.VISIBLE);
					videoview.setVisibility(View.GONE);
					tv_video.setVisibility(View.GONE);
					iv_photo.setVisibility(View.GONE);
					tv_video.setText(fileName);
					mIsUpload = true;
					video_thumbnail.setImageBitmap(bitmap_video);
					if (file != null) {
						String imagepath = file.getPath();
						UploadUtil videouploadUtil = UploadUtil.getInstance();
						videouploadUtil.setOnUploadProcessListener(listener); // 设置监听器监听上传状态
						videouploadUtil.uploadFile(imagepath, Constant.fileKey, Constant.UPLOAD_URL, null);
					}
				}
			}
		}
	};
	private Bitmap bitmap_video;
	private String videoPath = "";
	private boolean mIsUpload = false;
	UploadUtil.OnUploadProcessListener listener = new UploadUtil.OnUploadProcessListener() {

		// 上传完成 响应代码返回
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
								imgsrc = jo.getString("uname");
								// After this is set, tapping the photo opens the uploaded image
								// instead of the picker, and mHasUpolad is never cleared.
								mHasUpolad = true;
								// For a video post this first upload was only the thumbnail, so
								// the dialog stays open while the video file is uploaded with
								// videolistener.
								if (mUpolodType == 2) {
									UploadUtil videouploadUtil = UploadUtil
											.getInstance();
									videouploadUtil
											.setOnUploadProcessListener(videolistener); // 设置监听器监听上传状态
									videouploadUtil.uploadFile(videoPath,
											Constant.fileKey, Constant.UPLOAD_URL,
											null);
								} else {
									handler.sendEmptyMessage(0);
								}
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

		@Override
		public void onUploadProcess(int fileSize, int uploadSize) {

		}

		@Override
		public void initUpload(int fileSize) {
			// The image upload opens the dialog when UploadUtil reports the start. The video
			// upload's listener does not, because the dialog is already showing from the thumbnail
			// step.
			handler.sendEmptyMessage(3);
		}
	};
	UploadUtil.OnUploadProcessListener videolistener = new UploadUtil.OnUploadProcessListener() {

		// 上传完成 响应代码返回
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
								handler.sendEmptyMessage(0);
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

		@Override
		public void onUploadProcess(int fileSize, int uploadSize) {

		}

		@Override
		public void initUpload(int fileSize) {

		}
	};
    /** 获取视频缩略图 **/
    private Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        // Returns null when no frame can be read. Otherwise the frame is scaled to width x height,
        // and OPTIONS_RECYCLE_INPUT frees the full-size frame.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
         if(bitmap!=null){
             System.out.println("w" + bitmap.getWidth());
             System.out.println("h" + bitmap.getHeight());
             bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                     ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
         }
      return bitmap;
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera flag set by the picker is cleared on every result, including a cancelled one.
		Constant.isGOToCamera = false;
		if (resultCode != RESULT_OK) {
			// 返回码错误
			return;
		}
		switch (requestCode) {
		// 通过照相获取bitmap
		case 1:
			try {
                iv_photo.setVisibility(View.VISIBLE);
                tv_video.setVisibility(View.GONE);
                videoview.setVisibility(View.GONE);
                layout_video.setVisibility(View.GONE);
				if (imageUri != null) {
					// Example: a path ending "img-" followed by the current milliseconds and
					// ".jpg" inside IMAGE_FILE_PATH.
					takePicturePath = IMAGE_FILE_PATH +"img-"+ System.currentTimeMillis() + ".jpg";
					File rootfile = new File(IMAGE_FILE_PATH);
					if (!rootfile.exists()) {
						rootfile.mkdirs();
					}
					File file = new File(takePicturePath);
					if (!file.exists()) {
						file.createNewFile();
					}
					
					boolean ok = FileUtils.copyFile(Constant.SD_CARD + "/temp.jpg", takePicturePath);
					
					// If copying the camera output fails, nothing is uploaded and the temporary
					// file is left in place.
					if (!ok) {
						return;
					}
					new File(Constant.SD_CARD + "/temp.jpg").delete();
					try {
						// If shrinking or rotating throws, the full-size copy is uploaded instead.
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
		case 2:
			// 通过相册获取bitmap
			try {
                iv_photo.setVisibility(View.VISIBLE);
                tv_video.setVisibility(View.GONE);
                videoview.setVisibility(View.GONE);
                layout_video.setVisibility(View.GONE);
				// A null path throws at endsWith and is caught by the outer handler, so nothing is
				// uploaded.
				String picPath = CommonUtils.getPicturePath(data, this);
				Log.v("picPath", "===" + picPath);
				takePicturePath = picPath;

				// Only names ending in lowercase "jpeg" are refused, so ".jpg" and ".JPEG" pass.
				if (takePicturePath.endsWith("jpeg")) {
					LogUtil.showTost("不支持该格式的图片");
					return;
				}
				try {
					takePicturePath = CommonUtils.getSmallImageFromFileAndRotaing(takePicturePath);
				} catch (Exception e) {
					e.printStackTrace(); 
				}
				uploadFile(takePicturePath);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Shows the local file in the photo view (200 is the target width passed to the image loader),
	 * then uploads it with the shared listener and asks the media scanner to index it.
	 */
	private void uploadFile(String takePicturePath) {
		File file = new File(takePicturePath);
		FactoryApplication.aquery.id(iv_photo).image(file, 200);
		UploadUtil uploadUtil = UploadUtil.getInstance();
		uploadUtil.setOnUploadProcessListener(listener); // 设置监听器监听上传状态
		uploadUtil.uploadFile(takePicturePath, Constant.fileKey, Constant.UPLOAD_URL, null);
		CommonUtils.scanImages(this, takePicturePath);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the dialog here keeps it from outliving the screen if an upload or post is still
		// running.
		FactoryProgressDialog.dismissProgressDialog();
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.layout_back:
			showBackDialog();
			break;
		case R.id.top_button_right:
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			// Order of checks: a mood is required first. Photo or no-media posts on the new-topic
			// screen go to addShareHotChat and need an uploaded photo. Video posts need a video
			// name. Everything else becomes a reply with missing names sent as empty strings.
			title = desc.getText().toString();
			if (feelstr != null && !"".equals(feelstr)) {
				if (mUpolodType != 2) {
					if (!isShowVideo) {
						if (imgsrc != null && !"".equalsIgnoreCase(imgsrc)) {
							addShareHotChat(FactoryApplication.USERINFO.getId(), title,
									imgsrc, Constant.CURRENT_CITY_CODE, "0", "0", feelstr);
						} else {
							LogUtil.showTost("请先上传照片");
						}
						return;
					}
				} else if (video_unmae == null || "".equalsIgnoreCase(video_unmae)) {
					// Code 2 shows the upload failure toast, because a video post without a video
					// name means the chained upload did not finish.
					handler.sendEmptyMessage(2);
					return;
				}
				if (imgsrc == null) {
				    imgsrc = "";
                }
				if (video_unmae == null) {
				    video_unmae = "";
				}
				addShareReply(FactoryApplication.USERINFO.getId(), hotId, title, imgsrc,
						Constant.CURRENT_CITY_CODE, "0", "0", mUpolodType + "",feelstr, video_unmae);
			} else {
				LogUtil.showTost("请选择心情");
			}
			break;
		case R.id.image_icon:
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
			
			// After a successful upload, tapping the photo opens the remote image full screen
			// instead of offering a new pick.
			if (mHasUpolad) {
				if (imgsrc != null && !"".equals(imgsrc)) {
                    Intent intent = new Intent(mContext, ShowImageActivity.class);
                    intent.putExtra("filePath",
							Constant.FILE_URL + imgsrc);
					// The array is never filled, so both position extras are sent as 0.
					int[] location = new int[2];
					intent.putExtra("locationX", location[0]);
					intent.putExtra("locationY", location[1]);
					intent.putExtra("width", 300);
					intent.putExtra("height", 300);
					startActivity(intent);
				}
				return;
			}
			popWindow = new SelectPicPopupWindow(CirclePublishHotChatActivity.this, itemsOnClick, isShowVideo);
			// 显示窗口
			popWindow.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置布局显示的位置
			break;
		case R.id.video_thumbnail:
			// Plays the file the recorder left in MovieRecorderView.mVecordFile, which is the same
			// file that was uploaded.
			String filePath = MovieRecorderView.mVecordFile.getPath();
			File playfile = new File(filePath);
			if (playfile.exists()) {
		          Intent intent = new Intent(this, OpenVideoActivity.class);
               intent.putExtra("fileName",filePath);  
               startActivity(intent);    
			} else {
				Toast.makeText(this, "文件不存在", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// mUpolodType is set before each launch so the upload listener and the publish button
			// know whether a video follows.
			popWindow.dismiss();
			Constant.isGOToCamera = true;
			switch (v.getId()) {
			// 拍视频
			case R.id.layout_video:
				mUpolodType = 2;
				// The recorder is started without a result code, because its output comes back
				// through the "VIDEO_UPLOAD" broadcast.
				Intent Videointent = new Intent(CirclePublishHotChatActivity.this,CircleVideoActivity.class);
				startActivity(Videointent);
                break;
                // 拍照
			case R.id.btn_take_photo:
				mUpolodType = 1;
				String state = Environment.getExternalStorageState();
				// The camera needs mounted external storage because its output goes to imageUri on
				// the SD card. The result returns as request code 1.
				if (state.equals(Environment.MEDIA_MOUNTED)) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					intent.putExtra("orientation", 0);
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, 1);
				} else {
					Toast.makeText(CirclePublishHotChatActivity.this, "找不到sd卡", 2000).show();
				}
                break;
                // 从相册中去获取
			case R.id.btn_pick_photo:
				mUpolodType = 1;
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The gallery result returns as request code 2 and is read by onActivityResult.
				startActivityForResult(intent, 2);
                break;
                default:
                    break;
			}

		}
	};

	/**
	 * Asks the user to confirm before leaving. Yes closes the popup and goes back, dropping any
	 * uploaded media. No only closes the popup.
	 */
	private void showBackDialog() {
		window = null;
		window = new PopupWindowBuilder(mContext)
				.setContentView(R.layout.popupwindow_update)
				.setTitleOne("确定退出？")
				.setTitleTwo(" ")
				.setButtonYes(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CirclePublishHotChatActivity.this.window.dismiss();
						CirclePublishHotChatActivity.this.window = null;
						CirclePublishHotChatActivity.this.onBackPressed();
					}
				}).setButtonNo(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CirclePublishHotChatActivity.this.window.dismiss();
						CirclePublishHotChatActivity.this.window = null;
					}
				}).create();
		window.showAsDropDown(view_title);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		InputMethodManager imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This only sees touches that no child view handled, so taps on empty space hide the
		// keyboard while taps on the input field do not.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null) {
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏软键盘
				}
			}
		}

		return super.onTouchEvent(event);
	}

}
