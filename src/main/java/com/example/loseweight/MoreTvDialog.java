/*
 * Offers three featured videos taken from PlayerActivity.mItems and, on a click, either opens the
 * chosen item in an external app or downloads that app's installer. The constructor checks whether
 * package PKG_NAME is installed and records the result in appinstall. If it is not installed,
 * startMoreTv runs appSave on a worker thread, which streams the APK to external storage and posts
 * progress, completion or failure messages to mHandler. mHandler updates the progress view,
 * launches the installer on completion, or restores the text layout on failure. mIsThreadRun stops
 * a second click from starting another download, and mIsDownload lets a back press stop the copy
 * loop.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MoreTvDialog extends Dialog implements View.OnClickListener {

	public TextView text;
	Context context;
	public PlayerActivity mActivity;
	public LinearLayout mProgressLayout;
	public LinearLayout mTextLayout;
	public CanvasMoretv mCanvasMoretv;
	/**
	 * Fixed at construction from the package lookup and never rechecked, so installing the app
	 * while the dialog is open does not change the click path.
	 */
	public boolean appinstall;
	static final String APP_URL="https://pic.moretv.com.cn/download/channel/MoreTVApp_Latest_Zhengduoyan.apk";
    static final String FILE_NAME = "moretv.apk";
    static final String PKG_NAME="com.moretv.android";
    public Thread mThread;
    /**
     * Set on the UI thread when a download starts and cleared by mHandler on completion or
     * failure; while it is true, further clicks only show a toast.
     */
    public boolean mIsThreadRun=false;
    /**
     * Set true by appSave before copying and false by onBackPressed; the copy loop checks it for
     * every chunk and skips MSG_DOWNOVER once it is false.
     */
    public boolean mIsDownload=false;
    /**
     * Content length reported by the response; mHandler divides mFileSizeNow by it to get the
     * progress fraction.
     */
    public long mFileSize;
    public int mFileSizeNow;
    /**
     * In milliseconds: 8 seconds to connect and 30 seconds between reads.
     */
    static final int URL_CONNECTION_TIMEOUT = 8000;
    static final int URL_CONNECTION_READ_TIMEOUT = 30000;
    public static final int MSG_DOWNOVER = 2083;
	public static final int MSG_PROGRESS = 2084;
    public static final int MSG_DOWNOUT = 2085;
    
	public MoreTvDialog(Context context) {
		super(context);
		this.context = context;

	}

	/**
	 * Requires mActivity.mItems to hold at least three entries, because indexes 0 to 2 supply the
	 * images, the titles and the click targets.
	 */
	public MoreTvDialog(PlayerActivity activity, int theme) {
		super(activity, theme);
		
		this.mActivity = activity;
		setContentView(R.layout.moretvdialog);
		LinearLayout movie1 = (LinearLayout)findViewById(R.id.movie1);
		LinearLayout movie2 = (LinearLayout)findViewById(R.id.movie2);
		LinearLayout movie3 = (LinearLayout)findViewById(R.id.movie3);

		ImageView i1=(ImageView)findViewById(R.id.i1);
		ImageView i2=(ImageView)findViewById(R.id.i2);
		ImageView i3=(ImageView)findViewById(R.id.i3);
		
		TextView t1=(TextView)findViewById(R.id.t1);
		TextView t2=(TextView)findViewById(R.id.t2);
		TextView t3=(TextView)findViewById(R.id.t3);
		text=(TextView)findViewById(R.id.text);
		
		mTextLayout=(LinearLayout)findViewById(R.id.textlayout);
		mProgressLayout=(LinearLayout)findViewById(R.id.progresslayout);
		mCanvasMoretv=(CanvasMoretv)findViewById(R.id.progress);
		
		movie1.setOnClickListener(this);
		movie2.setOnClickListener(this);
		movie3.setOnClickListener(this);
		
		// Every image state shows the loadingmore drawable until the picture fades in over 800 ms;
		// nothing is cached in memory or on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.displayer(new FadeInBitmapDisplayer(800))
		.showImageForEmptyUri(R.drawable.loadingmore)
		.showStubImage(R.drawable.loadingmore)
		.showImageOnFail(R.drawable.loadingmore)
		.cacheInMemory(false)
		.cacheOnDisc(false)
		.bitmapConfig(Bitmap.Config.ARGB_8888)
		.build();
		
		ImageLoader.getInstance().displayImage(mActivity.mItems.get(0).Pic,i1,options);
		ImageLoader.getInstance().displayImage(mActivity.mItems.get(1).Pic,i2,options);
		ImageLoader.getInstance().displayImage(mActivity.mItems.get(2).Pic,i3,options);
		t1.setText(mActivity.mItems.get(0).Name);
		t2.setText(mActivity.mItems.get(1).Name);
		t3.setText(mActivity.mItems.get(2).Name);
		
    	   
		
	    PackageInfo packageInfo = null;
	    
		try {
			packageInfo=mActivity.getPackageManager().getPackageInfo(PKG_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			packageInfo=null;
			e.printStackTrace();
		}
		// Only the not-installed case changes the prompt to the download message.
		if(packageInfo==null)
		{
			appinstall=false;
			text.setText(R.string.moretv_download);
		}
		else
			appinstall=true;
		movie1.requestFocus();
	}

	@Override
	public void onBackPressed() {
		// Clearing mIsDownload makes a running appSave loop stop after its current chunk and skip
		// the install step; back also finishes the hosting activity.
		mIsDownload=false;
		mActivity.finish();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.movie1:
			// Each tile passes its item's Api string, which is used only as launch data when the
			// app is installed.
			startMoreTv(mActivity.mItems.get(0).Api);
			break;
		case R.id.movie2:
			startMoreTv(mActivity.mItems.get(1).Api);
			break;
		case R.id.movie3:
			startMoreTv(mActivity.mItems.get(2).Api);
			break;
		}
	}
  
	/**
	 * There are three outcomes. If the app is not installed and no download is running, the
	 * download starts. If the app is installed, the launch intent is sent. If the app is not
	 * installed while a download runs, a toast is shown.
	 */
	private void startMoreTv(String link)
	{
		MobclickAgent.onEvent(mActivity, "moretv_click");
		if(!mIsThreadRun&&!appinstall)
		{
			mTextLayout.setVisibility(View.GONE);
			mProgressLayout.setVisibility(View.VISIBLE);
			// Set before the thread starts so a quick second click falls into the toast branch.
			mIsThreadRun=true;
			mThread = new Thread(new Runnable() {

				@Override
				public void run() {
                    
					appSave(APP_URL,FILE_NAME,mActivity);
				}
			});
			mThread.start();
			MobclickAgent.onEvent(mActivity, "moretv_start_download");
		}
		else if(appinstall)
    	{
			try {
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The target app is reached through this custom action rather than an explicit
			// component; if nothing handles it, ActivityNotFoundException is swallowed and the
			// dialog stays open.
			intent.setAction("moretv.action.applaunch");
			intent.putExtra("Data",link); 
			intent.putExtra("ReturnMode",0);
			mActivity.startActivity(intent);
			dismiss();
			MobclickAgent.onEvent(mActivity, "moretv_open");
			} catch (ActivityNotFoundException e) {}
    	}
    	else
    	{
    		Toast.makeText(mActivity.getApplicationContext(), R.string.moretv_downloading,
	    			   Toast.LENGTH_SHORT).show();
    		MobclickAgent.onEvent(mActivity, "moretv_downloading");
    	}
		
	}
	
	
    
	/**
	 * Bound to the looper of the thread that constructs the dialog, so appSave's messages are
	 * handled there and not on the download thread.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_DOWNOVER:
				mIsThreadRun=false;
				
			    // Must match the path appSave wrote: the external storage root plus FILE_NAME.
			    File file = new File(Environment.getExternalStorageDirectory(),FILE_NAME);
			    Intent intent = new Intent();
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		        mActivity.startActivity(intent);
		        MobclickAgent.onEvent(mActivity, "moretv_downloadover");
		        dismiss();
		        break;
		        
			case MSG_PROGRESS:
				// Example: 512000 bytes written of 2048000 gives 0.25.
				double progress=(double)mFileSizeNow/mFileSize;
				mCanvasMoretv.setWatchProgress(progress);
				break;

			case MSG_DOWNOUT:
				mIsThreadRun=false;
				mProgressLayout.setVisibility(View.GONE);
				mTextLayout.setVisibility(View.VISIBLE);
				Toast.makeText(mActivity.getApplicationContext(), R.string.moretv_downloadfail,
		    			   Toast.LENGTH_SHORT).show();
				break;
			
			
			
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	
	/**
	 * Runs on the worker thread. Only a status of 200 is written to disk; any other status or any
	 * exception posts MSG_DOWNOUT. Each 1024-byte chunk updates mFileSizeNow and posts one
	 * MSG_PROGRESS, so a 2048000-byte file sends 2000 progress messages.
	 */
	public void appSave( String url,String filename, Context context) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams http_params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(http_params, URL_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(http_params, URL_CONNECTION_READ_TIMEOUT);
		
		HttpGet httpget = new HttpGet(url);

		
	    try {
	        HttpResponse response = httpclient.execute(httpget);
	        
	        if(response.getStatusLine().getStatusCode()==200){
	        	
					HttpEntity entity = response.getEntity();
					mFileSize=entity.getContentLength();
					if (entity != null) {
						InputStream instream = entity.getContent();
						File file = new File(Environment.getExternalStorageDirectory(),filename);
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = 0;
						int num=0;
						mIsDownload=true;
						while ((len = instream.read(buffer)) != -1&&mIsDownload) {
							fileOutputStream.write(buffer, 0, len);
							num += len;
							mFileSizeNow=num;
							Message msg = new Message();
							msg.what = MSG_PROGRESS;
							
							mHandler.sendMessage(msg);
						}
						instream.close();
						fileOutputStream.close();
						// False here means back was pressed during the copy, so no install is
						// started.
						if(mIsDownload)
						{
						Message msg = new Message();
						msg.what = MSG_DOWNOVER;
						
						mHandler.sendMessage(msg);}
					}
				
	            
	        }
	        else
	        	mHandler.sendEmptyMessage(MSG_DOWNOUT);
	    } catch (Exception e) { mHandler.sendEmptyMessage(MSG_DOWNOUT); }
	}
    
}
