/*
 * Lists legal-aid entries, each row showing a title, its content and a download icon that appears
 * only when the entry has a PDF source. Tapping the content opens RecruitLawDetaiActivity, passing
 * the entry as a Serializable under "obj" inside a Bundle stored as "data". Tapping the icon
 * records the row's file name and calls openAttachment. openAttachment checks for a viewer app,
 * mounted external storage and network access, then downloads on a daemon thread. Progress, errors
 * and completion come back as messages to mHandler, which shows and dismisses the progress dialog
 * and finally offers a chooser to open the saved file. fileName, fileLink, progressDialog and pb
 * are shared per adapter, so a new tap overwrites the state of the previous download.
 */
package com.briroza.factoryfamily.adapter;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.briroza.factoryfamily.R;
import com.briroza.factoryfamily.comm.Constant;
import com.briroza.factoryfamily.entity.LegalInfoObj;
import com.briroza.factoryfamily.recruit.RecruitLawDetaiActivity;
import com.briroza.factoryfamily.utils.FileUtils;
import com.briroza.factoryfamily.utils.HttpUtil;
import com.briroza.factoryfamily.utils.LogUtil;
import com.briroza.factoryfamily.utils.UpdataBarListerner;

import java.io.File;
import java.util.List;

/**
 * 法律援助
 *
 */
public class LawAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Set by openAttachment, then read by the download thread and by the opening step.
	 */
	private String fileLink;
	private List<LegalInfoObj> listlaw;
	/**
	 * Created by the SHOW_DIALOG_* cases and dismissed by the END and CLOSE cases, so a show
	 * message must come before either of those.
	 */
	private ProgressDialog progressDialog;
	private String fileName = "";
	/**
	 * These message codes for mHandler take the values 0 to 6. Any what value outside that range
	 * reaches the default case and is treated as a progress value.
	 */
	private final int ATTACHMENT_DOWNLOAD_END = 0;
	private final int ADJUST_LAYOUT_FOR_ATTACHMENT = 1;
	private final int ERROR_DOWNLOAD_ATTACHMENT = 2;
	private final int SHOW_MY_PROGRESS = 3;
	private final int CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT = 4;
	private final int SHOW_DIALOG_BEFORE_DOWNLOAD = 5;
	private final int SHOW_DIALOG_BEFORE_APKLOAD = 6;
	/**
	 * Replaced on each download tap with a hidden ProgressBar that is not added to any layout. The
	 * default case of mHandler writes progress into it.
	 */
	private ProgressBar pb = null;
	
	public LawAdapter(Context context,List<LegalInfoObj> listlaw){
		this.context = context;
		this.listlaw =listlaw;
	}
	public int getCount() {
		return listlaw == null ? 0 : listlaw.size();
	}
	
	public Object getItem(int position) {
		return listlaw == null ? null : listlaw.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final LegalInfoObj lawInfoObj = listlaw.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_law, null);
			holder = new ViewHolder();
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.iv_down=(ImageView)convertView.findViewById(R.id.iv_down);
			convertView.setTag(holder);
		} else {
			// 获取convertView中的view
			holder = (ViewHolder) convertView.getTag();
		}
		String pdfName = lawInfoObj.getPdfName();// 这一行的文件名，点下载时才写进 fileName，下载中重画列表不会改掉它
		String fileSrc = lawInfoObj.getPdfSrc();
		// A pdfName that is null, empty or the text "null" falls back to the source path.
		// lastPathSegment later trims that path.
		if(pdfName == null || "".equals(pdfName) || "null".equals(pdfName)){
			pdfName = fileSrc;
		}
		final String rowFileName = pdfName;
		// The same three empty forms of pdfSrc hide the icon, so a download can only start for a
		// row that has a source.
		if(fileSrc==null ||"".equals(fileSrc)|| "null".equals(fileSrc)){
			holder.iv_down.setVisibility(View.GONE);
		}else{
			holder.iv_down.setVisibility(View.VISIBLE);
		}
		holder.tv_title.setText(lawInfoObj.getTitle()+":");
		holder.tv_content.setText(lawInfoObj.getContent());
		holder.tv_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context,RecruitLawDetaiActivity.class);
       		   Bundle bundle=new Bundle();
       		   bundle.putSerializable("obj", lawInfoObj);
       		   intent.putExtra("data", bundle);
       			context.startActivity(intent);
			}
		});
		holder.iv_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // the file name of the clicked item, not of the row drawn last
				 fileName = lastPathSegment(rowFileName);
				 // The download URL is the file base plus the raw pdfSrc, while the local name
				 // comes from rowFileName.
				 String url = Constant.FILE_URL+lawInfoObj.getPdfSrc();
				 pb = new ProgressBar(context);
				 pb.setVisibility(View.GONE);
				 openAttachment(url);
			}
		});
		return convertView;
	}
	
	/**
	 * Keeps only the part after the last '/' or '\'. For example, "docs/law/a.pdf" gives "a.pdf".
	 * With no separator both indexes are -1 and the max plus 1 is 0, so the whole name is kept.
	 * Null gives null.
	 */
	private static String lastPathSegment(String name) {
		if (name == null) {
			return null;
		}
		String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		// A name that reduces to "." or ".." becomes empty, so it never refers to the directory
		// itself or its parent.
		return (".".equals(base) || "..".equals(base)) ? "" : base;
	}
	
	/**
	 * Runs on the handler after a successful download and finds the saved file using the same
	 * fileName, Constant.SD_DOWNLOAD and fileLink given to HttpUtil.downFile.
	 */
	protected void choseThirdPartySoftwareToOpenAttachment() {
		File file = FileUtils.getInstance().getFileFromSDByFileLink(fileName,
				Constant.SD_DOWNLOAD, fileLink);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		try {
			// The MIME type comes from the URL rather than from the local name, so the extension
			// in fileLink decides which apps are offered.
			String type = FileUtils.getInstance().getMIMEType(fileLink);
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(Intent
					.createChooser(intent, "请确认已安装相关的办公软件"));
		} catch (ActivityNotFoundException e) {
			LogUtil.showTost("您好，请先下载该附件相关的办公软件");
		}

	}
	
	@SuppressLint("HandlerLeak") 
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case ATTACHMENT_DOWNLOAD_END: {
				progressDialog.dismiss();
				choseThirdPartySoftwareToOpenAttachment();
			}
				break;

			case ADJUST_LAYOUT_FOR_ATTACHMENT: {
			}
				break;
			// Shown when a listener error code of 2 arrives. Other error codes reach the default
			// case or another case with the same number.
			case ERROR_DOWNLOAD_ATTACHMENT: {

				Toast toast = Toast.makeText(context, "网络连接异常。", 2000);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
				break;

			case SHOW_MY_PROGRESS: {

			}
				break;
			case CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT: {
				progressDialog.dismiss();
			}
				break;
			// The dialog is indeterminate and can be cancelled with back. Cancelling it does not
			// stop the download thread.
			case SHOW_DIALOG_BEFORE_DOWNLOAD: {
				progressDialog = ProgressDialog
						.show(context, "", "正在加载附件...",
								true, true);

			}
				break;

			case SHOW_DIALOG_BEFORE_APKLOAD: {
				progressDialog = ProgressDialog
						.show(context, "", "正在下载安装程序...",
								true, true);

			}
				break;

			default: {
				pb.setProgress(msg.what);
			}
				break;
			}
		}
	};
	/**
	 * Forwards download callbacks from the worker thread to mHandler, turning each one into a
	 * message what value.
	 */
	public class UpdataBarListernerImpl implements UpdataBarListerner {
		/**
		 * Read by the download thread after downFile returns to choose the final message.
		 */
		boolean failed;// 下载是否出错
		public void onError(int errorCode, int progress) {
			failed = true;
			Message message = mHandler.obtainMessage();
			message.what = errorCode;
			mHandler.sendMessage(message);
		}

		/**
		 * The progress value is sent as the what field, and max is not used. For example, progress
		 * 42 sets pb to 42 through the default case.
		 */
		public void onUpdate(int progress, int max) {
			Message message = mHandler.obtainMessage();
			message.what = progress;
			mHandler.sendMessage(message);
		}
	}
	public void openAttachment(String fileLink) {
		Message message = mHandler.obtainMessage();
		// Any link containing ".apk" gets the installer text in the dialog. Every other link gets
		// the attachment text.
		if(fileLink.indexOf(".apk") != -1){
			message.what = SHOW_DIALOG_BEFORE_APKLOAD;
		} else {
			message.what = SHOW_DIALOG_BEFORE_DOWNLOAD;
		}
		// The dialog message is queued before the checks, so each failure path below sends
		// CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT to dismiss it again.
		mHandler.sendMessage(message);

		this.fileLink = fileLink;
		// The viewer check comes first, then external storage, then network access. Only when all
		// three pass does a download start.
		if (FileUtils.getInstance().existSoftwareForTheFile(context,
				fileLink)) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				message = mHandler.obtainMessage();
				message.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
				mHandler.sendMessage(message);
				LogUtil.showTost("您好，没有找到SD卡,附件无法下载，请确认SD卡是否已插好");
			} else {
				if (HttpUtil.haveInternet(context)) {
					toDownloadAttachment("", "");
				} else {
					message = mHandler.obtainMessage();
					message.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
					mHandler.sendMessage(message);
					LogUtil.showTost("当前网络不可用，请检查");
				}

			}
		} else {
			message = mHandler.obtainMessage();
			message.what = CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT;
			mHandler.sendMessage(message);
			LogUtil.showTost("您好，请先下载该附件相关的办公软件，WPS， Polaris Office 等等");
		}
	}
	
	/**
	 * The username and password are not passed on. downFile always receives empty strings.
	 */
	private void toDownloadAttachment(final String username,
			final String password) {

		Message message = mHandler.obtainMessage();
		message.what = SHOW_MY_PROGRESS;
		mHandler.sendMessage(message);
		Thread thread = new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				UpdataBarListernerImpl listener = new UpdataBarListernerImpl();
				// Writes the file under Constant.SD_DOWNLOAD using the fileName and fileLink
				// fields as they are when the thread runs.
				HttpUtil.downFile(fileName, fileLink,
						Constant.SD_DOWNLOAD, "", "", listener);
				// This final message is sent after downFile returns. When the listener has
				// reported an error, the dialog is only dismissed and the opening step is skipped.
				Message message = mHandler.obtainMessage();
				// 下载出错时只关闭进度框，不去打开文件
				message.what = listener.failed ? CLOSE_MPROGRESS_DIALOG_BEFORE_SHOW_PERCENT : ATTACHMENT_DOWNLOAD_END;
				mHandler.sendMessage(message);
			}
		};
		// As a daemon thread, it does not keep the process alive if only daemon threads remain.
		thread.setDaemon(true);
		thread.start();
	}
	
	class ViewHolder {
		TextView tv_title;
		TextView tv_content;
		ImageView iv_down;
	}
}
