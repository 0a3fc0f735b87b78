package com.briroza.factoryfamily.utils;

public interface UpdataBarListerner {

	/**
	 * 加载中 一般在加载中的实现,控件获取进度条，动态更新
	 * 
	 * @param progress
	 *            当前数
	 * @param max
	 *            最大的数
	 */
	public void onUpdate(int progress, int max);

	public void onError(int errorCode, int progress);
}
