/*
 * Lists the comments on one post identified by the TPID extra, loads them page by page from the
 * REST service, and posts new comments. The intent also supplies UID, used as the default reply
 * target, and FROM_TYPE, which decides whether a successful post broadcasts UPDATE_COMENT. The
 * static commentIndex selects which loaded comment a new comment replies to, with -1 meaning the
 * post's author; it is reset after a post, on resume and on touches the activity handles. The
 * emoji button, text field and focus listener share mIsFaceShow to swap between the emoji panel
 * and the soft keyboard.
 */
package com.briroza.factoryfamily.circle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.CircleCommentAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.comm.FaceViewPage;
import com.briroza.factoryfamily.entity.CommentInfoObj;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评论
 * 
 */
public class CircleCommentActivity extends Activity implements
		View.OnClickListener, XListView.IXListViewListener {

	/**
	 * Static, so it is held at class level and reachable from other classes; initView reassigns it
	 * each time the screen is created.
	 */
	public static EditText mEditText;

	// 记录评论的index
	public static int commentIndex = -1;
	private Button inputFace;// 表情
	private Button inputSend;// 发送
	private XListView commentListView;
	/** 输入法管理 */
	private InputMethodManager mInputMethodManager;
	private CircleCommentAdapter friendsCommentAdapter;// 适配器
	/**
	 * True while the emoji panel is shown instead of the keyboard; the input_face click toggles on
	 * it.
	 */
	private boolean mIsFaceShow = false;

	LinearLayout mBottomView;
	FaceViewPage faceViewPage;
	List<CommentInfoObj> comments = null;
	Handler handler = new Handler();
	private String tpid;
	private String uid;
	private String fromType;
	/**
	 * Current 1-based page; onLoadMore raises it and onRefresh resets it to 1.
	 */
	public int pageNumber = 1;
	private int pageSize = 10;
	/**
	 * All loaded comments in display order; comments posted here are inserted at index 0.
	 */
	List<CommentInfoObj> listCommentInfos = new ArrayList<CommentInfoObj>();
	private Handler mHandler = new Handler();
	private RelativeLayout layout_back;
	/**
	 * 初始化Activity
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle_comment);
		// When the app's running flag is off the app is restarted, but the rest of onCreate still
		// runs.
		if(!Constant.IS_RUNNING){
			FactoryApplication.restartApp();
		}
		// 初始化界面
		initView();
		// 初始化表情
		initFacePage();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		// Emptied so paging starts from a clean list.
		listCommentInfos.clear();
		Intent i = getIntent();
		tpid = i.getStringExtra("TPID");
		uid = i.getStringExtra("UID");
		fromType = i.getStringExtra("FROM_TYPE");
		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		commentListView = (XListView) findViewById(R.id.comment_list_view);
		commentListView.setDividerHeight(0);
		inputFace = (Button) findViewById(R.id.input_face);
		inputSend = (Button) findViewById(R.id.input_send);
		mEditText = (EditText) findViewById(R.id.zone_input_text);
		inputFace.setOnClickListener(this);
		inputSend.setOnClickListener(this);
		commentListView.setPullLoadEnable(true);
		commentListView.setXListViewListener(this);
		commentListView.setShowfooter(false);
		// 取输入法管理者单例对象
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// 设置输入法状态
		mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(),
				0);
		// No comments are handed over here; getPageComments passes the list in once the first page
		// arrives.
		friendsCommentAdapter = new CircleCommentAdapter(this, uid);

		mBottomView = (LinearLayout) findViewById(R.id.bottom_rootview);
		commentListView.setAdapter(friendsCommentAdapter);
		layout_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
	    // The first page arrives asynchronously, so listCommentInfos is still empty when initView
	    // returns.
	    getPageComments(tpid,pageNumber,pageSize);
		mEditText.setOnClickListener(this);
		// 设置EditText能获取到焦点，并拿到输入法
		mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// 失去焦点时不抢回焦点
				if (!hasFocus) {
					// Losing focus changes nothing; only gaining it swaps the emoji panel for the
					// keyboard.
					return;
				}
				// 设置EditText能获取到焦点
				mEditText.requestFocus();
				// 弹出输入法界面
				mInputMethodManager.showSoftInput(mEditText, 0);
				// 设置表情按钮图片
				inputFace.setBackgroundResource(R.drawable.chat_emotion_selector);
				// 设置表情布局隐藏
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				// 表情标志设为false
				mIsFaceShow = false;
			}
		});
	}

	/**
	 * 初始化表情
	 */
	private void initFacePage() {
		// 表情
		faceViewPage = new FaceViewPage(mEditText, mBottomView);
		// Needs mEditText and mBottomView from initView, so it must run after it.
		faceViewPage.initFacePage();
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// When the panel is hidden, the keyboard is hidden at once and the panel appears 80 ms
		// later; otherwise the keyboard returns and the panel hides.
		case R.id.input_face:
			// 显示或者隐藏表情
			if (!mIsFaceShow) {
				// 延迟处理
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// 设置表情按钮显示图片
						inputFace
								.setBackgroundResource(R.drawable.chat_keyboard_selector);
						// 设置表情试图显示
						faceViewPage.getmFaceRoot().setVisibility(View.VISIBLE);
						// 表情标志设为true
						mIsFaceShow = true;
					}
				}, 80);
				// 隐藏输入法
				mInputMethodManager.hideSoftInputFromWindow(
						mEditText.getWindowToken(), 0);
			} else {
				// 设置EditText能获取到焦点
				mEditText.requestFocus();
				// 显示输入法
				mInputMethodManager.showSoftInput(mEditText, 0);
				// 设置表情图片
				inputFace
						.setBackgroundResource(R.drawable.chat_emotion_selector);
				// 设置表情试图隐藏
				faceViewPage.getmFaceRoot().setVisibility(View.GONE);
				// 标记变为false
				mIsFaceShow = false;
			}
			break;
		case R.id.input_send:
			String content = mEditText.getText().toString().trim();
			// The field is cleared before posting; onFailure puts the text back.
			mEditText.setText("");
			// Blank or whitespace-only input is dropped without a request.
			if (!"".equals(content)) {
				// The reply target comes from commentIndex; at -1 it is the post author's UID.
				String toUserId = getToUserId();
                String toUserName = getToUserName();
				addCircleComment(tpid, FactoryApplication.USERINFO.getId(),toUserId,toUserName,content);
			}
			break;
		case R.id.zone_input_text:
			// 设置EditText能获取到焦点
			mEditText.requestFocus();
			// 显示输入法
			mInputMethodManager.showSoftInput(mEditText, 0);
			// 设置表情图片
			inputFace
					.setBackgroundResource(R.drawable.chat_emotion_selector);
			// 设置表情试图隐藏
			faceViewPage.getmFaceRoot().setVisibility(View.GONE);
			// 标记变为false
			mIsFaceShow = false;
			break;
		default:
			break;
		}

	}

	/**
	 * 获取被点击评论者名称
	 * 
	 * @return
	 */
	private String getToUserName() {
		String toUserName;
		try {
			// An index past the end gives an empty name, e.g. index 10 with 10 loaded comments.
			// With commentIndex at -1 this test is always false, since size is never negative, so
			// the next branch applies.
			if (listCommentInfos == null || listCommentInfos.size() <= commentIndex) {
				toUserName = "";
			} else if (commentIndex == -1) {
				// For the post author the name slot holds the UID, not a nickname.
				toUserName = uid.toString();// 默认评论发表者
			} else {
				toUserName = listCommentInfos.get(commentIndex).getUserName()
						.toString();
			}
		} catch (Exception e) {
			// Any exception here, such as a null user name, falls back to the current user's
			// nickname.
			e.printStackTrace();
			toUserName = FactoryApplication.getInstance()
					.USERINFO.getNickname();
		}
		return toUserName;
	}

	

	/**
	 * 获取被点击评论者id
	 * 
	 * @return
	 */
	private String getToUserId() {
		String toUserId;
		try {
			// Unlike getToUserName, an out-of-range index falls back to the author's UID rather
			// than an empty value.
			if (listCommentInfos == null || listCommentInfos.size() <= commentIndex) {
				toUserId = uid.toString();// 被回复的评论已不在列表里：回复发表者
			} else if (commentIndex == -1) {
				toUserId = uid.toString();// 默认评论发表者
			} else {
				toUserId = listCommentInfos.get(commentIndex).getuId()
						.toString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Failure falls back to the current user's own id.
			toUserId = FactoryApplication.getInstance()
					.USERINFO.getId();
		}
		return toUserId;
	}


	/**
	 * 添加评论
	 */
	private void addCircleComment(String tpid, String uId,String touserId,String tousername,final String content) {
		// Only tPid, uId, touserId and content are posted; tousername is used only for the local
		// entry built on success.
		String url = Constant.REST_URL + "TcommentsController/addTcomments";
		try{
			RequestParams params = new RequestParams();
			params.put("tPid", tpid + "");
			params.put("uId", uId + "");
			params.put("touserId", touserId + "");
			params.put("content",content);
			FactoryApplication.client.post(url,params,new AsyncHttpResponseHandler(){

				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					// 发送失败：放回输入的评论
					mEditText.setText(content);
					LogUtil.showFailureTost();
				}

				@Override
				public void onSuccess(String result) {
					super.onSuccess(result);
					FactoryProgressDialog.dismissProgressDialog();
					try {
						JSONObject object = new JSONObject(result);
						// The service reports success in ok; when it is false, objValue carries
						// the reason text.
						boolean isSuccess = object.getBoolean("ok");
						if (isSuccess) {
							mEditText.setHint("");
							CommentInfoObj cinfo = new CommentInfoObj();
							cinfo.setContent(content);
							// tpid, touserId and uId must be decimal strings; a
							// NumberFormatException here lands in the catch below and shows the
							// failure toast, so nothing is added locally.
							cinfo.settPId(Integer.parseInt(tpid));
							cinfo.setToUser(Integer.parseInt(touserId));
							cinfo.setuId(Integer.parseInt(uId));
							cinfo.setUserName(FactoryApplication.USERINFO.getNickname());
							cinfo.setAvatarSrc(FactoryApplication.USERINFO.getAvatarSrc());
							try{
							cinfo.setToUserName(tousername);
							}catch (Exception e) {
								e.printStackTrace();
								cinfo.setToUserName(FactoryApplication.USERINFO.getNickname());
							}
							// Inserted at the front so the new comment shows at the top without
							// reloading.
							listCommentInfos.add(0, cinfo);
							friendsCommentAdapter.setListCommentInfos(listCommentInfos);
							// Setting the adapter again makes the list view pick up the updated
							// entries.
							commentListView.setAdapter(friendsCommentAdapter);
							// 默认评论内容
							commentIndex = -1;
							//清空输入框里的内容
							mEditText.setText("");
							mInputMethodManager.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
							commentIndex = -1;
							// UPDATE_COMENT is broadcast only when the screen was opened with
							// FROM_TYPE equal to FROM_MAIN.
							if (fromType != null && !"".equals(fromType) && "FROM_MAIN".equals(fromType)) {
								// 评论列表更新广播
								Intent intent = new Intent(
										"UPDATE_COMENT");
								sendBroadcast(intent);
							}
						} else {
							String erroreason = object.getString("objValue");
							if (erroreason != null && !"".equals(erroreason)) {
								LogUtil.showTost(erroreason);
							} else {
								LogUtil.showFailureTost();
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						LogUtil.showFailureTost();
					}
				}
				
			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private void getPageComments(String tPid,int pageNumber,int pageSize) {
	     // The dialog is dismissed in both callbacks and in the outer catch.
	     FactoryProgressDialog.showProgressDialog(this);
		String url = Constant.REST_URL + "TcommentsController/getTcommentsById";
		try{
			RequestParams params = new RequestParams();
			params.put("tPid", tPid + "");
			params.put("page", pageNumber + "");
			params.put("pagesize", pageSize+"");
			FactoryApplication.client.post(url, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onFailure(Throwable arg0, String arg1) {
							super.onFailure(arg0, arg1);
							FactoryProgressDialog.dismissProgressDialog();
						}

						@Override
						public void onSuccess(String result) {
							try {
								FactoryProgressDialog.dismissProgressDialog();
								JSONObject jsonObject = new JSONObject(result);
								boolean isSuccess = jsonObject.getBoolean("ok");
								if (isSuccess) {
									JSONArray dataArray = jsonObject
											.getJSONArray("objValue");
									try{
										// Before appending, the list is cut back to the pages
										// before this one, so a page fetched again replaces its
										// earlier copy. E.g. page 3 of size 10 with 25 entries
										// loaded keeps entries 0–19 and appends the new page; with
										// 15 loaded, nothing is cut. pageNumber here is the
										// parameter, not the field.
										if(listCommentInfos.size()==0||pageNumber<=1||listCommentInfos.size()<=((pageNumber-1)*pageSize)){
											
										}else{
										listCommentInfos = listCommentInfos.subList(0, (pageNumber-1)*pageSize);}
										List<CommentInfoObj> tempListCommentInfos = new ArrayList<CommentInfoObj>();
										tempListCommentInfos = JsonAnaUtils.jsonToList(CommentInfoObj.class,dataArray);
										listCommentInfos.addAll(tempListCommentInfos);
										// A full page, e.g. 10 of 10, keeps pull-to-load on; a
										// short one, e.g. 7, means no more pages and turns it off.
										if(tempListCommentInfos.size()==pageSize)// 这一页满了才可能还有
											commentListView.setPullLoadEnable(true);
										else
										    commentListView.setPullLoadEnable(false);
										friendsCommentAdapter.setListCommentInfos(listCommentInfos);
										friendsCommentAdapter.notifyDataSetChanged();
									}catch (Exception e) {
										e.printStackTrace();
										LogUtil.showFailureTost();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
							super.onSuccess(result);
						}
					});
		} catch (Exception e1) {
			e1.printStackTrace();
			LogUtil.showFailureTost();
			FactoryProgressDialog.dismissProgressDialog();
		}
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// After a 2 s delay it resets to page 1, clears the list and refetches; onLoad stops the
		// indicators right after the request is sent, not when the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				pageNumber =1;
				listCommentInfos.clear();
			    getPageComments(tpid,pageNumber,pageSize);

				onLoad();
			}
		}, 2000);
	}

	/**
	 * 完成刷新或者加载
	 */
	private void onLoad() {
		commentListView.stopRefresh();
		commentListView.stopLoadMore();
		commentListView.setRefreshTime("刚刚");
	}

	/**
	 * 加载
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The page number goes up before the request, and getPageComments trims and
				// appends based on it.
				pageNumber ++;
				getPageComments(tpid,pageNumber,pageSize);
				commentListView.stopLoadMore();
			}
		}, 2000);
	}

	@Override
	protected void onResume() {
		// Each return to the screen resets the reply target to the post author and drops any reply
		// hint.
		commentIndex = -1;
		mEditText.setHint("");
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches reaching the activity cancel a pending reply: the target resets and the typed
		// text is discarded.
		commentIndex = -1;
		mEditText.setText("");
		return super.onTouchEvent(event);
	}
}
