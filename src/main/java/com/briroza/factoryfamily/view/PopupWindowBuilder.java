/*
 * Builds a full-screen PopupWindow for the registration, share and selection pop-ups through
 * chained setters that each return the builder. The constructor fixes how the window behaves and
 * setContentView inflates the layout. Every other setter looks up one view by id in that content
 * view and sets its text, visibility or click listener. setContentView must therefore come first,
 * and the layout must contain every id a called setter uses, or findViewById returns null and the
 * call throws. create hands back the window, which the caller still has to show.
 */
package com.briroza.factoryfamily.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.adapter.EnhancedAdapter;

public class PopupWindowBuilder {

	private final PopupWindow window;
	private Context mContext;
	private LayoutInflater mInflater;

	public PopupWindowBuilder(Context context) {
		// The window has no content or size until setContentView is called.
		this.window = new PopupWindow(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A background drawable lets the outside-touch and focus settings dismiss the popup on
		// outside taps and the back key on older Android versions.
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		window.setFocusable(true);
		window.setAnimationStyle(R.style.AnimationPreview);

		this.mContext = context;
	}

	@SuppressLint("InlinedApi")
	public PopupWindowBuilder setContentView(int layout) {
		// With a null root the layout's own width and height are not applied, so the window is
		// sized to MATCH_PARENT in both directions instead.
		View menuView = mInflater.inflate(layout, null, false);

		window.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		window.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);

		window.setContentView(menuView);

		return this;
	}

	/**
	 * 注册成功页面
	 * 
	 * @param type
	 * @return
	 */
	public PopupWindowBuilder setRegistShow(int type) {
		LinearLayout layout_txl = (LinearLayout) window.getContentView()
				.findViewById(R.id.layout_txl);
		LinearLayout layout_share = (LinearLayout) window.getContentView()
				.findViewById(R.id.layout_share);
		TextView tv_hongbao = (TextView) window.getContentView().findViewById(
				R.id.tv_hongbao);

		ImageView iv_show = (ImageView) window.getContentView().findViewById(
				R.id.iv_show);
		
		LinearLayout tv_hongbao_pop=(LinearLayout) window.getContentView().findViewById(
                R.id.tv_hongbao_pop);
		// Type 2 shows the contacts block, 3 the share block, and 4 the red-packet text and
		// button, each with its own image. Any other value leaves the inflated visibility and
		// image unchanged, but all five views are still looked up first and must exist.
		if (type == 2) {
			layout_txl.setVisibility(View.VISIBLE);
			layout_share.setVisibility(View.GONE);
			tv_hongbao.setVisibility(View.GONE);
			tv_hongbao_pop.setVisibility(View.GONE);
			iv_show.setImageResource(R.drawable.regist_tbtxl);
		} else if (type == 3) {
			layout_txl.setVisibility(View.GONE);
			layout_share.setVisibility(View.VISIBLE);
			tv_hongbao.setVisibility(View.GONE);
			tv_hongbao_pop.setVisibility(View.GONE);
			iv_show.setImageResource(R.drawable.regist_fxapp);
		} else if (type == 4) {
			layout_txl.setVisibility(View.GONE);
			layout_share.setVisibility(View.GONE);
			tv_hongbao.setVisibility(View.VISIBLE);
			tv_hongbao_pop.setVisibility(View.VISIBLE);
			iv_show.setImageResource(R.drawable.regist_hdhb);
		}
		return this;
	}

	/**
	 * 通讯录
	 * 
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setRegistButtonYes(View.OnClickListener listener) {
		TextView tv_yes = (TextView) window.getContentView().findViewById(
				R.id.tv_txyes);
		// Binds the contacts confirm button tv_txyes; the red-packet confirm button is the
		// separate tv_txyes_pop.
		tv_yes.setOnClickListener(listener);
		return this;
	}
	
	/**
	 * 红包
	 * 
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setHongBaoButtonYes(View.OnClickListener listener) {
	    TextView tv_yes = (TextView) window.getContentView().findViewById(
	            R.id.tv_txyes_pop);
	    tv_yes.setOnClickListener(listener);
	    return this;
	}
	/**
	 * 注册页面
	 * 稍后上传通讯录
	 * 
	 * 
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setRegistButtonNo(View.OnClickListener listener) {
		TextView tv_no = (TextView) window.getContentView().findViewById(
				R.id.tv_txno);
		tv_no.setOnClickListener(listener);
		return this;
	}
	/**
	 * 注册页面
	 * QQ
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setRegistTencent(View.OnClickListener listener) {
		LinearLayout layout_qq = (LinearLayout) window.getContentView()
				.findViewById(R.id.layout_regitshqq);
		// The registration layout uses layout_regitshqq and layout_registwx, while setTencent and
		// setWexinpengyou bind layout_tencent and layout_weixinpengyou, so each pair of setters
		// works only with a layout holding its ids.
		layout_qq.setOnClickListener(listener);
		return this;
	}

	/**
	 * 注册页面
	 * 微信
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setRegistWexinpengyou(View.OnClickListener listener) {
		LinearLayout layout_weixin = (LinearLayout) window.getContentView()
				.findViewById(R.id.layout_registwx);
		layout_weixin.setOnClickListener(listener);
		return this;
	}
	/**
	 * 注册成功
	 * @param title
	 * @return
	 */
	public PopupWindowBuilder setResigtHongbao(String title) {
		TextView tv_hongbao = (TextView) window.getContentView().findViewById(
				R.id.tv_hongbao);
		// Fills the same tv_hongbao text that setRegistShow makes visible only for type 4.
		tv_hongbao.setText(title);
		return this;
	}
	

	/**
	 * 分享有惊喜
	 */
	public PopupWindowBuilder setTitleOne(String title) {
		TextView tv_titleone = (TextView) window.getContentView()
				.findViewById(R.id.tv_titleone);
		tv_titleone.setText(title);
		return this;
	}
	/**
	 * 分享有惊喜
	 */
	public PopupWindowBuilder setTitleTwo(String title) {
		TextView tv_titletwo = (TextView) window.getContentView()
				.findViewById(R.id.tv_titletwo);
		tv_titletwo.setText(title);
		return this;
	}
	
	/**
	 * 设置分享获得现金
	 * 
	 * @param money
	 * @return
	 */
	public PopupWindowBuilder setTitleMoney(String money) {
		TextView tv_money = (TextView) window.getContentView().findViewById(
				R.id.tv_money);
		// setTitleMoney and setTextMoney both write the tv_money view, so whichever runs last
		// decides the shown text.
		tv_money.setText(money);
		return this;
	}

	/**
	 * 设置分享获得积分
	 * 
	 * @param jifen
	 * @return
	 */
	public PopupWindowBuilder setTitleJifen(String jifen) {
		TextView tv_jf = (TextView) window.getContentView().findViewById(
				R.id.tv_jf);
		tv_jf.setText(jifen);
		return this;
	}

	/**
	 * 提交分享结果是否成功
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setButtonYes(View.OnClickListener listener) {
		// tv_yes and tv_no belong to the share-result layout; the registration layout's buttons
		// use tv_txyes and tv_txno instead.
		TextView tv_yes = (TextView) window.getContentView().findViewById(
				R.id.tv_yes);
		tv_yes.setOnClickListener(listener);
		return this;
	}

	/**
	 * 稍后分享按钮
	 * 
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setButtonNo(View.OnClickListener listener) {
		TextView tv_no = (TextView) window.getContentView().findViewById(
				R.id.tv_no);
		tv_no.setOnClickListener(listener);
		return this;
	}

	/**
	 * 分享到微信_评论_【打赏】_【支付宝转账】
	 * 
	 * @param money
	 * @return
	 */
	public PopupWindowBuilder setTextMoney(String money) {
		TextView tv_money = (TextView) window.getContentView().findViewById(
				R.id.tv_money);
		tv_money.setText(money);
		return this;
	}

	/**
	 * 点击关闭
	 * 
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setIvColse(View.OnClickListener listener) {
		ImageView iv_close = (ImageView) window.getContentView().findViewById(
				R.id.iv_close);
		iv_close.setOnClickListener(listener);
		return this;
	}

	/**
	 * 设置评论
	 * 
	 * @param adapter
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setSalaryItems(EnhancedAdapter<?> adapter,
			AdapterView.OnItemClickListener listener) {
		ListView lv_select = (ListView) window.getContentView().findViewById(
				R.id.lv_select);
		// Replaces any adapter and item listener already set on lv_select.
		lv_select.setAdapter(adapter);
		lv_select.setOnItemClickListener(listener);
		return this;
	}

	/**
	 * 点击空白部分关闭弹出页
	 * 
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setLayoutNone(View.OnClickListener listener) {
		// Setting a listener makes these plain layouts clickable, so the caller decides whether a
		// tap on the empty area or on the cancel bar dismisses the window.
		LinearLayout layout_none = (LinearLayout) window.getContentView()
				.findViewById(R.id.layout_none);
		layout_none.setOnClickListener(listener);
		return this;
	}

	/**
	 * 点击取消按钮
	 * 
	 * @param listener
	 * @return
	 */
	public PopupWindowBuilder setLayoutCancel(View.OnClickListener listener) {
		LinearLayout layout_bottom = (LinearLayout) window.getContentView()
				.findViewById(R.id.layout_bottom);
		layout_bottom.setOnClickListener(listener);
		return this;
	}

	/**
	 * 打开QQ
	 */
	public PopupWindowBuilder setTencent(View.OnClickListener listener) {
		LinearLayout layout_qq = (LinearLayout) window.getContentView()
				.findViewById(R.id.layout_tencent);
		layout_qq.setOnClickListener(listener);
		return this;
	}
	/**
	 * 微信朋友圈
	 */
	public PopupWindowBuilder setWexinpengyou(View.OnClickListener listener) {
		LinearLayout layout_weixin = (LinearLayout) window.getContentView()
				.findViewById(R.id.layout_weixinpengyou);
		layout_weixin.setOnClickListener(listener);
		return this;
	}
	/**
	 * 创建
	 * @return
	 */
	public PopupWindow create() {
		// Returns the same window on every call, so repeated calls share one popup and its
		// settings.
		return window;
	}
}
