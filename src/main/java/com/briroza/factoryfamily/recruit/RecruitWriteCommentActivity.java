/*
 * Lets the user rate a company with stars and write a comment, then posts both to the server.
 * onCreate restarts the app when it is not marked running. initData reads the user and company ids
 * before getAllView wires the views, and the rating listener keeps mStarNumber current. A tap on
 * the submit area is checked in onClick and handed to submit. Its response handler closes the
 * shared progress dialog and, on success, sets RecruitDetailActivity.COMMENT_REFRESH as the result
 * and finishes.
 */
package com.briroza.factoryfamily.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;

import org.json.JSONObject;

/**
 * <p>
 * Title: RecruitWriteCommentActivity.java
 * </p>
 * 
 * <p>
 * Description: 评论
 * </p>
 * 
 */
public class RecruitWriteCommentActivity extends Activity implements
		View.OnClickListener {
	private Context mContext;
	private RelativeLayout layout_back, layout_right;
	private RatingBar rating_pingfen;
	private EditText et_comment;
	private int mStarNumber;// 评星
	private String mCommentcontent;// 评论内容
	private String mCompanyId;// 被公司的id
	private String mUserId;// 评论人id

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruit_writecomment);
		if (!Constant.IS_RUNNING) { // 判断程序是否在内存中

			FactoryApplication.restartApp();// 重启应用
		}

		mContext = this;
		initData();// 获取数据
		getAllView(); // 初始化页面
	}

	private void initData() {
		mCommentcontent = "";
		mCommentcontent = "";
		mUserId = FactoryApplication.getInstance().USERINFO.getId();
		mStarNumber = 0;
		// getExtras() is null when the starting intent carries no extras, so the caller must put
		// the company id under ExtraNames.POSITION_COMPANYID.
		mCompanyId= getIntent().getExtras().getString(ExtraNames.POSITION_COMPANYID);
	}

	private void getAllView() {

		layout_back = (RelativeLayout) findViewById(R.id.layout_back);
		layout_right = (RelativeLayout) findViewById(R.id.layout_right);
		et_comment = (EditText) findViewById(R.id.et_comment);// 输人的内容
		rating_pingfen = (RatingBar) findViewById(R.id.rating_pingfen);// 评星
		layout_right.setOnClickListener(this);
		layout_back.setOnClickListener(this);
		rating_pingfen
				.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						// Stores the bar's secondary progress as the star count, and onClick
						// refuses to submit while this value stays 0.
						mStarNumber = rating_pingfen.getSecondaryProgress();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_back:// 返回上一页
			finish();
			break;

		case R.id.layout_right:// 提交评论

			mCommentcontent = et_comment.getText().toString().trim();

			// The star check comes before the content check, so with no stars and an empty comment
			// only the rating prompt shows. Trimming makes a comment of only spaces count as
			// empty: "  " with 3 stars gives the content prompt.
			if (mStarNumber != 0 && mCommentcontent != null
					&& !("").equals(mCommentcontent)) {
				submit(mCommentcontent, mStarNumber);
			} else if (mStarNumber == 0) {
				LogUtil.showTost("您还未对公司评级");
			} else {
				LogUtil.showTost("您还未填写评论内容");
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Without a network connection only a toast is shown; otherwise the dialog opened here stays
	 * up until onSuccess or onFailure dismisses it.
	 */
	private void submit(String comment, int startnumber) {
		if (HttpUtil.haveInternet(mContext)) {
			try {
				FactoryProgressDialog.showProgressDialog(mContext);
				RequestParams params = new RequestParams();
				params.put("uId", mUserId); // 用户ID
				params.put("cId", mCompanyId); // 公司ID
				params.put("content", comment);
				// The star count is sent as text, so 4 goes out as "4".
				params.put("star", "" + startnumber);

				String url = Constant.REST_URL + "CcommentsController/addCcomments";

				FactoryApplication.client.post(url, params,
						new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);

								FactoryProgressDialog.dismissProgressDialog();
								try {
									JSONObject object = new JSONObject(result);
									// A missing "ok" or "objValue" key throws JSONException, which
									// the outer catch turns into the generic failure toast.
									boolean isSuccess = object.getBoolean("ok");
									if (isSuccess) {
										try {
											LogUtil.showTost("评论提交成功");
											Intent intent = new Intent(
													RecruitWriteCommentActivity.this,
													RecruitDetailActivity.class);
											// COMMENT_REFRESH is passed as the result code, so the
											// starting activity's result handler receives it once
											// finish() runs.
											setResult(RecruitDetailActivity.COMMENT_REFRESH, intent);
											finish();
										} catch (Exception e) {
											e.printStackTrace();
										}
									} else {
										String erroreason = object
												.getString("objValue");
										if (erroreason != null
												&& !("")
														.equals(erroreason)) {
											LogUtil.showTost(erroreason);
										} else {
											LogUtil.showFailureTost();
										}
									}
								} catch (Exception e) {
									e.printStackTrace();
									LogUtil.showFailureTost();
								};
							}

							@Override
							public void onFailure(Throwable arg0) {
								super.onFailure(arg0);
								FactoryProgressDialog.dismissProgressDialog();
								LogUtil.showFailureTost();
							}
						});
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			LogUtil.showTost(R.string.no_internet);
		}
	}

}
