/*
 * Shows a paged, pull-to-refresh list of hot chats for the signed-in user and switches between two
 * server queries through a pair of tab-like text views. Every load goes through getPageHotChats.
 * It posts the page, the page size and the user id, appends the parsed items to the shared
 * hotchats list and hands that list to the adapter, or shows an empty-state image when the list is
 * still empty. onResume, onRefresh and both tab clicks clear the list and reset pageNumber to 1
 * before loading, while onLoadMore advances pageNumber and appends. pageNumber, Type and hotchats
 * are fields read and written by these callbacks and by the asynchronous response handler.
 */
package com.briroza.factoryfamily.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.HotChatAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.entity.HotChatObj;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;
import com.briroza.factoryfamily.view.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own XListView listener for pull-to-refresh and load-more, and as the click listener
 * for the back button and both tabs.
 */
public class CircleMyHotChatActivity extends Activity implements XListView.IXListViewListener, View.OnClickListener {
    
    private XListView hot_chat_list_view;
    private HotChatAdapter hotChatAdapter;
    /**
     * Accumulates every page received since the last reset, and each successful load gives the
     * adapter this same list.
     */
    private List<HotChatObj> hotchats = new ArrayList<HotChatObj>();
    /**
     * Runs the delayed refresh and load-more tasks on the main thread, and onDestroy empties its
     * queue.
     */
    private Handler mHandler;
    
    /**
     * The 1-based page index sent as "page", with pageSize 20 sent as "pagesize".
     */
    private int pageNumber = 1;
    private int pageSize = 20;
    
    private ImageView emptyData;
    
    private TextView my_hotchat, other_hotchat;
    private RelativeLayout layout_back;
    
    /**
     * Chooses the endpoint and the empty-state image: 1 selects getMyHotChat and any other value
     * selects getMyInHotChat. The other_hotchat tab sets it to 2.
     */
    private int Type = 1;
    private String fromType;
    
    @Override
    protected void onCreate(Bundle save) {
        super.onCreate(save);
        setContentView(R.layout.activity_circle_my_hot_chat);
        // If Constant.IS_RUNNING is false, the app is restarted through FactoryApplication before
        // the views are set up.
        if (!Constant.IS_RUNNING)
            FactoryApplication.restartApp();
        initView();
    }
    
    private void initView() {
        fromType = getIntent().getStringExtra("fromType");
        emptyData = (ImageView) findViewById(R.id.empty_data);
        hot_chat_list_view = (XListView) findViewById(R.id.hot_chat_list_view);
        my_hotchat = (TextView) findViewById(R.id.my_hotchat);
        other_hotchat = (TextView) findViewById(R.id.other_hotchat);
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        
        // Load-more starts off and is turned on only by a reply that returns a full page.
        hot_chat_list_view.setPullLoadEnable(false);
        hot_chat_list_view.setPullRefreshEnable(true);
        hot_chat_list_view.setXListViewListener(this);
        my_hotchat.setOnClickListener(this);
        other_hotchat.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        
        mHandler = new Handler();
        hotChatAdapter = new HotChatAdapter(this);
        hot_chat_list_view.setAdapter(hotChatAdapter);
        hot_chat_list_view.setPullLoadEnable(false);
        
        // Every row opens CircleHotChatListActivity with no extras, so the tapped position is not
        // passed on.
        hot_chat_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(CircleMyHotChatActivity.this, CircleHotChatListActivity.class);
                startActivity(intent);
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from page one each time the screen comes to the front, so returning from another
        // screen replaces the rows rather than appending to them. Notifying here clears the
        // visible rows before the reply arrives.
        hotchats.clear();
        pageNumber = 1;
        hotChatAdapter.notifyDataSetChanged();
        getPageHotChats(pageNumber, pageSize, Type);
    }
    
    /**
     * The final parameters shadow the fields of the same names, and the callbacks read these
     * copies, so each reply is handled with the page and type that were current when it was sent.
     */
    private void getPageHotChats(final int pageNumber, final int pageSize, final int Type) {
        FactoryProgressDialog.showProgressDialog(CircleMyHotChatActivity.this);
        
        String url = null;
        if (Type == 1)
            url = Constant.REST_URL + "HotChatController/getMyHotChat";
        else
            url = Constant.REST_URL + "HotChatController/getMyInHotChat";
        try {
            RequestParams params = new RequestParams();
            params.put("page", "" + pageNumber);
            params.put("pagesize", "" + pageSize);
            params.put("uId", "" + FactoryApplication.USERINFO.getId());
            // The progress dialog shown above is dismissed in both callbacks and in the outer
            // catch.
            FactoryApplication.client.post(url, params, new AsyncHttpResponseHandler() {
                
                @Override
                public void onFailure(Throwable arg0, String arg1) {
                    super.onFailure(arg0, arg1);
                    FactoryProgressDialog.dismissProgressDialog();
                    // Sets the field to one before the failed page, so the next load-more asks for
                    // that page again. For example, if page 3 fails the field becomes 2, and the
                    // next load-more increments it back to 3.
                    CircleMyHotChatActivity.this.pageNumber = pageNumber - 1;
                }
                
                @Override
                public void onSuccess(String result) {
                    super.onSuccess(result);
                    try {
                        FactoryProgressDialog.dismissProgressDialog();
                        JSONObject jsonObject = new JSONObject(result);
                        // The reply must be a JSON object with a boolean "ok"; when it is true,
                        // "objValue" holds the array of items.
                        boolean isSuccess = jsonObject.getBoolean("ok");
                        if (isSuccess) {
                            JSONArray dataArray = jsonObject.getJSONArray("objValue");
                            try {
                                
                                List<HotChatObj> hotChatInfos = new ArrayList<HotChatObj>();
                                hotChatInfos = JsonAnaUtils.jsonToList(HotChatObj.class, dataArray);
                                hotchats.addAll(hotChatInfos);
                                // Enables load-more only when the page is non-empty and a multiple
                                // of pageSize. With pageSize 20, a page of 20 items enables it,
                                // while 0 or 13 items turn it off.
                                if (hotChatInfos.size() != 0 && hotChatInfos.size() % pageSize == 0) {
                                    hot_chat_list_view.setPullLoadEnable(true);
                                }
                                else {
                                    hot_chat_list_view.setPullLoadEnable(false);
                                }
                                
                                // Tests the accumulated list rather than just this page, so an
                                // empty later page keeps the earlier rows on screen.
                                if (hotchats.size() == 0) {
                                    hot_chat_list_view.setVisibility(View.GONE);
                                    emptyData.setVisibility(View.VISIBLE);
                                    // Type here is the request's own value: image myfb for 1 and
                                    // mycy otherwise.
                                    if (Type == 1) {
                                        emptyData.setImageResource(R.drawable.myfb);
                                    }
                                    else {
                                        emptyData.setImageResource(R.drawable.mycy);
                                    }
                                }
                                else {
                                    hot_chat_list_view.setVisibility(View.VISIBLE);
                                    emptyData.setVisibility(View.GONE);
                                    hotChatAdapter.setHotchats(hotchats);
                                    hotChatAdapter.notifyDataSetChanged();
                                }
                                
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogUtil.showFailureTost();
                            }
                        }
                        else {
                            // getString throws if errorReason is absent, which falls through to
                            // the outer catch and its failure toast.
                            String errorReason = jsonObject.getString("errorReason");
                            if (null != errorReason && !errorReason.equalsIgnoreCase(""))
                                LogUtil.showTost(errorReason);
                            else
                                LogUtil.showFailureTost();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.showFailureTost();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
            FactoryProgressDialog.dismissProgressDialog();
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed refresh or load-more tasks so they do not run after the activity
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }
    
    @Override
    public void onRefresh() {
        // The two-second delay keeps the pull-to-refresh header visible before the reload starts.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hotchats.clear();
                pageNumber = 1;
                hotChatAdapter.notifyDataSetChanged();
                getPageHotChats(pageNumber, pageSize, Type);
                // Runs right after the request is sent, so the header stops before the reply
                // arrives.
                onLoad();
            }
        }, 2000);
    }
    
    private void onLoad() {
        hot_chat_list_view.stopRefresh();
        hot_chat_list_view.stopLoadMore();
        // Sets a fixed label rather than a clock time.
        hot_chat_list_view.setRefreshTime("刚刚");
    }
    
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances before the request; a failed request sets it back. Only refresh,
                // resume or a tab switch resets it to 1.
                pageNumber++;
                getPageHotChats(pageNumber, pageSize, Type);
                // Notifies with the list as it stands now; the new page is appended later in
                // onSuccess, which notifies again.
                hotChatAdapter.notifyDataSetChanged();
                hot_chat_list_view.stopLoadMore();
            }
        }, 2000);
    }
    
    @Override
    public void onClick(View v) {
        // Both tab cases reset paging and switch Type before loading, then colour the chosen tab
        // black_0 and the other grey. They differ only in that the other_hotchat case also
        // notifies the adapter straight away.
        switch (v.getId()) {
            case R.id.layout_back:
                onBackPressed();
                break;
            case R.id.my_hotchat:
                hotchats.clear();
                pageNumber = 1;
                Type = 1;
                getPageHotChats(pageNumber, pageSize, Type);
                my_hotchat.setTextColor(getResources().getColor(R.color.black_0));
                other_hotchat.setTextColor(getResources().getColor(R.color.grey));
                break;
            case R.id.other_hotchat:
                hotchats.clear();
                pageNumber = 1;
                hotChatAdapter.notifyDataSetChanged();
                Type = 2;
                getPageHotChats(pageNumber, pageSize, Type);
                my_hotchat.setTextColor(getResources().getColor(R.color.grey));
                other_hotchat.setTextColor(getResources().getColor(R.color.black_0));
                break;
        }
    }
    
}
