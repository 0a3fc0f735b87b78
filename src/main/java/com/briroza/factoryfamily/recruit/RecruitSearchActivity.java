/*
 * Shows the hot-company list and starts a keyword search. onCreate fetches the companies once, and
 * updateView puts entries with hottype "1" ahead of the rest, padding that group to three with
 * blank entries. buildHotCompany turns the combined list into rows: the first three alone, the
 * rest in pairs. The search button hands a trimmed, non-empty keyword to RecruitResultActitity as
 * a "POSITION_SEARCH" launch with blank company and position ids.
 */
package com.briroza.factoryfamily.recruit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.briroza.factoryfamily.FactoryApplication;
import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.HotCompnayAdapter;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.constant.ExtraNames;
import com.briroza.factoryfamily.entity.CompanyinfoObj;
import com.briroza.factoryfamily.entity.HotCompanyinfoObj;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.JsonAnaUtils;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.view.FactoryProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecruitSearchActivity extends Activity implements View.OnClickListener {
  private Context mContext;
  private ListView lv_hotcompany;
  private ImageView iv_search, iv_companyone, iv_companytwo, iv_companythree;
  private EditText et_search;
  private RelativeLayout layout_back;
  /**
   * Replaced wholesale by the parsed server response, which updateView then reads.
   */
  private List<CompanyinfoObj> mListCompany;
  private HotCompnayAdapter adapter;
  /**
   * Rows for the adapter, rebuilt on each buildHotCompany call; each row holds one or two
   * companies.
   */
  private List<HotCompanyinfoObj> hotComList;

  @Override
  public void onCreate(Bundle savedInstanceState) {
   super.onCreate(savedInstanceState);
   setContentView(R.layout.activity_recruit_search);
   if(!Constant.IS_RUNNING){
    FactoryApplication.restartApp();
   }
   mContext = this;
   getAllView();
   // Views must be bound first, because the response path calls updateView, which sets the adapter
   // on lv_hotcompany.
   getHotCompany();
  }

  private void getAllView() {
   layout_back = (RelativeLayout) findViewById(R.id.layout_back);
   iv_search = (ImageView) findViewById(R.id.iv_search);
   et_search = (EditText) findViewById(R.id.et_search);
   lv_hotcompany = (ListView) findViewById(R.id.lv_hotcompany);
   // 三个图片控件
   iv_companyone = (ImageView) findViewById(R.id.iv_companyone);
   iv_companytwo = (ImageView) findViewById(R.id.iv_companytwo);
   iv_companythree = (ImageView) findViewById(R.id.iv_companythree);

   layout_back.setOnClickListener(this);
   iv_search.setOnClickListener(this);

   mListCompany = new ArrayList<CompanyinfoObj>();

  }

  // 获取热点公司
  private void getHotCompany() {
   if (HttpUtil.haveInternet(mContext)) {
    FactoryProgressDialog.showProgressDialog(mContext);
    String url = Constant.REST_URL + "HotCompanyController/getHotCompany";
    // A plain GET with no parameters, unlike the paged POST on the result screen.
    FactoryApplication.client.get(url, new AsyncHttpResponseHandler() {
     @Override
     public void onSuccess(String resut) {
      super.onSuccess(resut);
      FactoryProgressDialog.dismissProgressDialog();
      try {
       JSONObject object = new JSONObject(resut);
       boolean isSuccess = object.getBoolean("ok");
       if (isSuccess) {
        JSONArray dataArray = object.getJSONArray("objValue");
        try {
         mListCompany = JsonAnaUtils.jsonToList(
           CompanyinfoObj.class, dataArray);
         // 开始加载热点公司
         updateView();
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
   } else {
    LogUtil.showTost(R.string.no_internet);
   }
  }
  /**
   * Needs at least 3 entries or subList(3, ...) throws; the padding in updateView ensures this.
   * E.g. 3 ads and 5 companies give rows [a1] [a2] [a3] [c1,c2] [c3,c4] [c5].
   */
  private void buildHotCompany(List<CompanyinfoObj> listcompany) {
   hotComList = new ArrayList<HotCompanyinfoObj>();
   //取前3个热点公司
   for (int i = 0; i < listcompany.size(); i++) {
    // Indices 0 to 2 each become a one-company row; later indices are handled by the pairing loop
    // below.
    if(i<=2){
     CompanyinfoObj obj = listcompany.get(i);
     HotCompanyinfoObj hotCompanyinfoObj = new HotCompanyinfoObj();
     hotCompanyinfoObj.getHotCompanies().add(obj);
     hotComList.add(hotCompanyinfoObj);
    }
   }
   //2个一组
   List<CompanyinfoObj> tempListCompany=listcompany.subList(3, listcompany.size());
   HotCompanyinfoObj hotCompanyinfoObj=null;
   for (int i = 0; i < tempListCompany.size(); i++) {
    CompanyinfoObj obj = tempListCompany.get(i);   
    // An even index opens a new row, added at once only if it is the last entry; otherwise the odd
    // index that completes the pair adds it.
    if(i%2==0){
     hotCompanyinfoObj = new HotCompanyinfoObj();
     hotCompanyinfoObj.getHotCompanies().add(obj);
     if(i==tempListCompany.size()-1){
      //判断是否是最后一个
      hotComList.add(hotCompanyinfoObj);
     }
    }else{
     hotCompanyinfoObj.getHotCompanies().add(obj);
     hotComList.add(hotCompanyinfoObj);
    }
   }
 }
  // 把数据加载到列表中
  private void updateView() {
   // 1先讲图片排在最前面
   List<CompanyinfoObj> listcompany = new ArrayList<CompanyinfoObj>();
   List<CompanyinfoObj> listgg=new ArrayList<CompanyinfoObj>();
   List<CompanyinfoObj> listqy=new ArrayList<CompanyinfoObj>();
    for(int i=0;i<mListCompany.size();i++){
     String companytype=mListCompany.get(i).getHottype();
     // Only hottype "1" counts as an advertisement; null, empty and every other value go with the
     // companies, in server order.
     if(companytype==null||"".equals(companytype)){
      //为公司热点
      listqy.add(mListCompany.get(i));
     }else if("1".equals(companytype)){
      //为广告	
      listgg.add(mListCompany.get(i));
     }else{	
      listqy.add(mListCompany.get(i));
     }
    }
    //广告图片少于3个的左补充空白
    CompanyinfoObj companyobj=new CompanyinfoObj();
    companyobj.setHotlogo("");
    companyobj.setName("");
    companyobj.setId(0);
    // More than three ads are all kept, and the extras fall into the paired rows after the first
    // three.
    if(listgg.size()==0){
     listgg.add(companyobj);
     listgg.add(companyobj);
     listgg.add(companyobj);
    }else if(listgg.size()==1){
     listgg.add(companyobj);
     listgg.add(companyobj);
    }else if(listgg.size()==2){
     listgg.add(companyobj);
    }
    listcompany.addAll(listgg);
    listcompany.addAll(listqy);
    buildHotCompany(listcompany);
   // A new adapter is built on each update instead of refreshing an existing one.
   adapter = new HotCompnayAdapter(mContext, hotComList);
   adapter.notifyDataSetChanged();
   lv_hotcompany.setAdapter(adapter);

  }

  @Override
  public void onClick(View v) {
   Intent intent;
   switch (v.getId()) {
   case R.id.layout_back:
    finish();
    break;
   case R.id.iv_search:
    // Trimmed, so input of only spaces counts as empty and shows the toast.
    String keyword = et_search.getText().toString().trim();
    if (keyword != null && !"".equals(keyword)) {
     intent = new Intent(this, RecruitResultActitity.class);
     intent.putExtra(ExtraNames.POSITION_FROM, "POSITION_SEARCH");
     intent.putExtra(ExtraNames.POSITION_KEYWORD, keyword);
     // The empty company id makes RecruitResultActitity show the keyword and leave cId and pId out
     // of its request.
     intent.putExtra(ExtraNames.POSITION_COMPANYID, "");
     intent.putExtra(ExtraNames.POSITION_COMPANYNAME, "");
     intent.putExtra(ExtraNames.POSITION_ID, "");
     startActivity(intent);
    } else {
     LogUtil.showTost("搜索内容不能为空");
    }
    break;

   default:
    break;
   }
  }
 }
