/*
 * Presents the first entry of a caller-supplied app list and, when ok is pressed, either opens
 * that app or downloads and installs it. The click handler checks whether the entry's package is
 * installed. If it is not, and the static MainActivity.mIsThreadRun flags no download, it runs
 * appSave on a new thread. appSave writes the file to external storage as app.apk and posts
 * MSG_DOWNOVER to mHandler, which clears the flag and opens the system installer. A failed
 * download only clears the flag and gives the user no message.
 */
package com.example.loseweight;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class OtherDialog  extends Dialog {
	 public static final int MSG_DOWNOVER = 2083;
	 public Activity activity;
	 public String packageName=null;
	 /**
	  * Static, so each themed construction rebuilds it and replaces the options used by every
	  * instance.
	  */
	 public static DisplayImageOptions mOptions;
	 public Thread mThread;
	/**
	 * Only index 0 is read, so the list must be non-empty; the constructor keeps the caller's list
	 * reference.
	 */
	private ArrayList<MainActivity.AppDataItem> mAppItems = new ArrayList<MainActivity.AppDataItem>();
	 static final int URL_CONNECTION_TIMEOUT = 8000;
	 static final int URL_CONNECTION_READ_TIMEOUT = 30000;
    Context context;
    
     public OtherDialog(Context context) {
         super(context);
         this.context = context;
     }
    
     public OtherDialog(Activity someactivity,int theme,ArrayList<MainActivity.AppDataItem> appItems) {
         super(someactivity,theme);
         this.activity = someactivity;
         mAppItems=appItems;
         
         mOptions = new DisplayImageOptions.Builder()
		 .displayer(new FadeInBitmapDisplayer(800))
		 .showImageForEmptyUri(R.drawable.otherlogo)
		 .showStubImage(R.drawable.otherlogo)
		 .showImageOnFail(R.drawable.otherlogo)
		 .cacheInMemory(false)
		 .cacheOnDisc(false)
		 .bitmapConfig(Bitmap.Config.ARGB_8888)
		 .build();
         
         setContentView(R.layout.otherdialog);
         TextView name=(TextView)findViewById(R.id.other_name);
         name.setText(mAppItems.get(0).appName);
         TextView view=(TextView)findViewById(R.id.other_text);
         ImageView otherlogo=(ImageView)findViewById(R.id.other_logo);
         ImageLoader.getInstance().displayImage(mAppItems.get(0).pic,otherlogo,mOptions);
         Button ok=(Button)findViewById(R.id.ok);
         ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The install check runs on every click, so an app installed after the dialog
				// opened is detected.
				PackageInfo packageInfo = null;
			    
				try {
					packageInfo=activity.getPackageManager().getPackageInfo(mAppItems.get(0).pkg, 0);
				} catch (PackageManager.NameNotFoundException e) {
					packageInfo=null;
					e.printStackTrace();
				}
				boolean appinstall;
				
				if(packageInfo==null)
					appinstall=false;
				else
					appinstall=true;
				
				// Because the flag is a static field on MainActivity, a download started from an
				// earlier instance of this dialog that is still running leads to the downloading
				// toast.
				if(!MainActivity.mIsThreadRun&&!appinstall)
		    	{
				MobclickAgent.onEvent(activity, "down_zdy");
		    	Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.app_downloadstart),
		    			   Toast.LENGTH_SHORT).show();
				packageName=null;
				 PackageInfo info;
				 
				try {
				info = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
				packageName = info.packageName;
				} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				}
				// Set before the thread starts so repeated clicks reach the toast branch until
				// MSG_DOWNOVER or a failure clears it.
				MainActivity.mIsThreadRun=true;
				mThread = new Thread(new Runnable() {

					@Override
					public void run() {
	                    appSave(mAppItems.get(0).url,"app.apk",activity);
					}
				});
				mThread.start();
		    	}
		    	else if(appinstall)
		    	{
		    		// Any exception from resolving or starting the launch intent is swallowed, so
		    		// a failure here leaves the dialog unchanged and gives no feedback.
		    		try {
		    		MobclickAgent.onEvent(activity, "open_zdy");
		    		PackageManager packageManager = activity.getPackageManager();
		    		Intent intent = packageManager.getLaunchIntentForPackage(mAppItems.get(0).pkg);
		    		activity.startActivity(intent);
		    		} catch (Exception e) {}
		    	}
		    	else
		    	{
		    		MobclickAgent.onEvent(activity, "downing_zdy");
		    		Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.app_downloading),
		    			   Toast.LENGTH_SHORT).show();
		    	}
				
			}
		});

     }

    
	/**
	 * Handles only MSG_DOWNOVER and does not dismiss the dialog after launching the installer.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MSG_DOWNOVER:
				MainActivity.mIsThreadRun=false;
				
			    // Uses the same file name that the click handler passes to appSave.
			    File file = new File(Environment.getExternalStorageDirectory(),"app.apk");
			    Intent intent = new Intent();
		        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        intent.setAction(Intent.ACTION_VIEW);
		        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		        activity.startActivity(intent); 
		        break;
		        
			
			
			
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	/**
	 * Runs on the worker thread. A non-200 status is turned into an IOException so it shares the
	 * catch path with network and file errors, which only clear the shared flag. The body is
	 * copied in 1024-byte chunks with no progress reporting and no cancellation. A null entity
	 * skips the write and sends no message.
	 */
	public void appSave( String url,String filename, Context context) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpParams http_params = httpclient.getParams();
		HttpConnectionParams.setConnectionTimeout(http_params, URL_CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(http_params, URL_CONNECTION_READ_TIMEOUT);
		
		HttpGet httpget = new HttpGet(url);

		
	    try {
	        HttpResponse response = httpclient.execute(httpget);
	        if (response.getStatusLine().getStatusCode() != 200)
	        	throw new IOException(response.getStatusLine().toString());
					HttpEntity entity = response.getEntity();
					if (entity != null) {
						InputStream instream = entity.getContent();
						File file = new File(Environment.getExternalStorageDirectory(),filename);
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						byte[] buffer = new byte[1024];
						int len = 0;
						while ((len = instream.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, len);
						}
						instream.close();
						fileOutputStream.close();
						Message msg = new Message();
						msg.what = MSG_DOWNOVER;
						
						mHandler.sendMessage(msg);
					}
				
	    } catch (Exception e) { MainActivity.mIsThreadRun=false; }
	}
	

		
 	

	 
 	
 	protected void onCreate(Bundle savedInstanceState) {
      

         super.onCreate(savedInstanceState);
        
    
     }
     
 	public void onBackPressed(){
 		super.onBackPressed();
 		
 	}
     
 }
