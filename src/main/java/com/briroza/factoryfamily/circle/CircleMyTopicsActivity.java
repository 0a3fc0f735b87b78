/*
 * Shows a paged list of topic posts for one user under an avatar-and-name header, loaded from the
 * TpostController/getMyTpost endpoint. When the intent carries a TopicpostInfoObj with a non-empty
 * uId, that user's posts and profile are shown; otherwise the signed-in user's own are shown.
 * onResume and onRefresh reset the static pageNumber to 1 and clear listTopicInfos, while
 * onLoadMore advances pageNumber. Each of these calls getPageTposts, whose response handler
 * appends the results to the shared list and passes it to CircleTopicsNewsAdapter. The signed-in
 * user's id is always sent as uId, and the profile owner's id as touId.
 */
package com.briroza.factoryfamily.circle;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.callback.ImageOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.CircleTopicsNewsAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.entity.TopicpostInfoObj;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener; paging state lives in listTopicInfos and the static
 * pageNumber.
 */
public class CircleMyTopicsActivity extends Activity implements XListView.IXListViewListener {
    
    private XListView topicNewsListView;
    private CircleTopicsNewsAdapter shareNewsAdapter;
    private ImageView my_avatar;
    private TextView my_name;
    /**
     * Holds all pages loaded since the last reset, and the adapter receives this same list after
     * each reply.
     */
    List<TopicpostInfoObj> listTopicInfos = new ArrayList<TopicpostInfoObj>();
    /**
     * Being static, this single page counter is shared by every instance of the activity and is
     * also written by the response handler.
     */
    public static int pageNumber = 1;
    private RelativeLayout layout_back;
    private int pageSize = 20;
    private Handler mHandler = new Handler();
    private TopicpostInfoObj topicpostInfoObj;
    private View top_view;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_topics);
        if (!Constant.IS_RUNNING)
            FactoryApplication.restartApp();
        initView();
    }
    
    private void initView() {
        // Null when the activity is started without this extra, which selects the signed-in user's
        // own view throughout.
        topicpostInfoObj = (TopicpostInfoObj) getIntent().getSerializableExtra("TOPIC_POST_INFO");
        
        top_view = findViewById(R.id.top_view);
        
        shareNewsAdapter = new CircleTopicsNewsAdapter(this, true, top_view, "FROM_MY");
        topicNewsListView = (XListView) findViewById(R.id.topic_news_list_view);
        my_avatar = (ImageView) findViewById(R.id.my_avatar);
        my_name = (TextView) findViewById(R.id.my_name);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        
        topicNewsListView.setPullLoadEnable(true);
        topicNewsListView.setXListViewListener(CircleMyTopicsActivity.this);
        topicNewsListView.setShowfooter(false);
        topicNewsListView.setDividerHeight(0);
        
        topicNewsListView.setAdapter(shareNewsAdapter);
        
        ImageOptions options = new ImageOptions();
        // Applies a corner rounding of 150 to the loaded avatar image.
        options.round = 150;
        try {
            // With no post passed in, the header shows the signed-in user, and a null avatar path
            // falls back to the mrtx drawable.
            if (topicpostInfoObj == null) {
                if (FactoryApplication.USERINFO != null && FactoryApplication.USERINFO.getAvatarSrc() != null)
                    FactoryApplication.aquery.id(my_avatar).image(
                            Constant.FILE_URL + FactoryApplication.USERINFO.getAvatarSrc(), options);
                else {
                    FactoryApplication.aquery.id(my_avatar).image(R.drawable.mrtx);
                }
                my_name.setText(FactoryApplication.USERINFO.getNickname());
            }
            else {
                // An empty string also counts as no avatar here, whereas the branch above checks
                // only for null.
                if (topicpostInfoObj.getAvatarSrc() == null || "".equals(topicpostInfoObj.getAvatarSrc())) {
                    FactoryApplication.aquery.id(my_avatar).image(R.drawable.mrtx);
                }
                else {
                    FactoryApplication.aquery.id(my_avatar).image(
                            Constant.FILE_URL + topicpostInfoObj.getAvatarSrc(), options);
                }
                my_name.setText(topicpostInfoObj.getNickName());
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        
        layout_back.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
    }
    
    /**
     * 
     * @param uid 当前用户id
     * @param touid 帖子所有者的Id
     */
    private void getPageTposts(String uid, String touid, final int pageNumber, final int pageSize) {
        FactoryProgressDialog.showProgressDialog(CircleMyTopicsActivity.this);
        String url = Constant.REST_URL + "TpostController/getMyTpost";
        RequestParams params = new RequestParams();
        params.put("uId", uid);
        params.put("touId", touid);
        params.put("page", "" + pageNumber);
        params.put("pagesize", "" + pageSize);
        FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onFailure(Throwable arg0, String arg1) {
                super.onFailure(arg0, arg1);
                FactoryProgressDialog.dismissProgressDialog();
                // Sets the static counter to one before the failed page, so the next load-more
                // requests that page again. For example, if page 2 fails the counter becomes 1,
                // and load-more goes back to 2.
                CircleMyTopicsActivity.pageNumber = pageNumber - 1;
            }
            
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                try {
                    FactoryProgressDialog.dismissProgressDialog();
                    JSONObject jsonObject = new JSONObject(result);
                    boolean isSuccess = jsonObject.getBoolean("ok");
                    if (isSuccess) {
                        JSONArray dataArray = jsonObject.getJSONArray("objValue");
                        try {
                            
                            List<TopicpostInfoObj> tempListTopicInfos = new ArrayList<TopicpostInfoObj>();
                            tempListTopicInfos = JsonAnaUtils.jsonToList(TopicpostInfoObj.class, dataArray);
                            // Appends without removing duplicates; only onResume and onRefresh
                            // clear the list.
                            listTopicInfos.addAll(tempListTopicInfos);
                            // Tests the latest page: only a full page of twenty enables more.
                            if (tempListTopicInfos.size() == pageSize) {
                                topicNewsListView.setPullLoadEnable(true);
                            }
                            else {
                                topicNewsListView.setPullLoadEnable(false);
                            }
                            shareNewsAdapter.setListTopicInfos(listTopicInfos);
                            shareNewsAdapter.notifyDataSetChanged();
                            
                        } catch (Exception e) {
                            e.printStackTrace();
                            
                            LogUtil.showFailureTost();
                        }
                    }
                    else {
                        // getString throws when errorReason is missing; the outer catch then
                        // shows the failure toast.
                        String errorReason = jsonObject.getString("errorReason");
                        // The else governs only the next line, so an empty errorReason re-enables
                        // pull-load. The two adapter lines below run in both cases and redraw the
                        // unchanged list.
                        if (null != errorReason && !errorReason.equalsIgnoreCase(""))
                            LogUtil.showTost(errorReason);
                        else
                            topicNewsListView.setPullLoadEnable(true);
                        shareNewsAdapter.setListTopicInfos(listTopicInfos);
                        shareNewsAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.showFailureTost();
                }
            }
        });
    }
    
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The reset and the clear happen before the request, so the reply rebuilds the
                // list from page one.
                pageNumber = 1;
                listTopicInfos.clear();
                // Uses the passed post's uId as touId only when it is non-null and non-empty;
                // otherwise the user's own id fills both fields.
                if (topicpostInfoObj != null && topicpostInfoObj.getuId() != null
                        && !"".equals(topicpostInfoObj.getuId())) {
                    getPageTposts(FactoryApplication.USERINFO.getId(), "" + topicpostInfoObj.getuId(), pageNumber,
                            pageSize);
                }
                else {
                    getPageTposts(FactoryApplication.USERINFO.getId(), FactoryApplication.USERINFO.getId(), pageNumber,
                            pageSize);
                }
                // Stops the header as soon as the request is sent, not when the reply arrives.
                onLoad();
            }
        }, 2000);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen reloads from page one, dropping any rows that load-more
        // appended.
        pageNumber = 1;
        listTopicInfos.clear();
        if (topicpostInfoObj != null && topicpostInfoObj.getuId() != null && !"".equals(topicpostInfoObj.getuId())) {
            getPageTposts(FactoryApplication.USERINFO.getId(), "" + topicpostInfoObj.getuId(), pageNumber, pageSize);
        }
        else {
            getPageTposts(FactoryApplication.USERINFO.getId(), FactoryApplication.USERINFO.getId(), pageNumber,
                    pageSize);
        }
    }
    
    private void onLoad() {
        topicNewsListView.stopRefresh();
        topicNewsListView.stopLoadMore();
        topicNewsListView.setRefreshTime("刚刚");
    }
    
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances before the request; a failed request sets it back.
                pageNumber++;
                if (topicpostInfoObj != null && topicpostInfoObj.getuId() != null
                        && !"".equals(topicpostInfoObj.getuId())) {
                    getPageTposts(FactoryApplication.USERINFO.getId(), "" + topicpostInfoObj.getuId(), pageNumber,
                            pageSize);
                }
                else {
                    getPageTposts(FactoryApplication.USERINFO.getId(), FactoryApplication.USERINFO.getId(), pageNumber,
                            pageSize);
                }
                // Stops the footer spinner right after sending; the reply's page size then decides
                // whether more can be loaded.
                topicNewsListView.stopLoadMore();
            }
        }, 2000);
        
    }
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Clears AQuery's bitmap cache when the system reports low memory, so later avatar loads
        // fetch their images again.
        BitmapAjaxCallback.clearCache();
    }
}
