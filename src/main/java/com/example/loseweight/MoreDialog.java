/*
 * Builds a dialog that lists three promoted entries, each with a logo image, a second image, a
 * name and a description. The themed constructor sets the layout and starts JsonListLoader, which
 * reads the JSON list off the UI thread and prefers the app's private file over the bundled asset.
 * When the load finishes, jsonRead fills mItems. The dialog then dismisses itself if fewer than
 * three entries were parsed, or calls setData to inflate one row per entry into mDialogLayout.
 * Images load asynchronously through ImageLoader with the shared mOptions.
 */
package com.example.loseweight;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MoreDialog extends Dialog {
	/**
	 * Filled only by jsonRead on the UI thread; setData reads indexes 0 to 2, so it needs at least
	 * three entries.
	 */
	private ArrayList<ListItem> mItems=new ArrayList<ListItem>();
	 public Activity activity;
	 private LinearLayout mDialogLayout;
     Context context;
     BitmapFactory mBitmapFactory;
	 Button mMoreButton;
	 DisplayImageOptions mOptions;
	 
     public MoreDialog(Context context) {
         super(context);
         this.context = context;
         
     }
    
     public MoreDialog(Activity someactivity,int theme) {
         super(someactivity,theme);
         this.activity = someactivity;
         
		 // A missing or failed image URL shows the neterror drawable; images are cached on disk
		 // but not in memory.
		 mOptions = new DisplayImageOptions.Builder()
		 .showImageForEmptyUri(R.drawable.neterror)
		 .showImageOnFail(R.drawable.neterror)
		 .cacheInMemory(false)
		 .cacheOnDisc(true)
		 .bitmapConfig(Bitmap.Config.ARGB_8888)
		 .build();
         setContentView(R.layout.moredialog);
         // onPostExecute runs on the UI thread after this constructor has returned, so
         // mDialogLayout is assigned before setData uses it.
         new JsonListLoader().execute("");
         mDialogLayout=(LinearLayout)findViewById(R.id.dialoglayout);
         mMoreButton=(Button)findViewById(R.id.dialogmiss);
         mMoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
     }
     
     /**
      * Appends one item per array element, and each element needs all four string keys. A missing
      * key or malformed text throws JSONException, which is only printed, so items parsed before
      * the failure stay in mItems and later ones are dropped. An empty string fails at once and
      * adds nothing.
      */
     public void jsonRead(String jsonData)
    {
		try {
			JSONArray json = new JSONArray(jsonData);
			for (int i = 0; i < json.length(); i++) {
				JSONObject j = json.getJSONObject(i);
				String name = j.getString("name");
				String logo = j.getString("logo");
				String code = j.getString("code");
				String text = j.getString("text");
				ListItem item=new ListItem();
				item.name=name;
				item.logo=logo;
				item.code=code;
				item.text=text;
				mItems.add(item);
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
    }
     
     /**
 	 * Set list item
 	 */
 	public void setData() {
 		// Always builds exactly three rows, however many items were parsed; any extra items are
 		// ignored.
 		for(int i=0;i<3;i++)
 		{
 			MoreDialogView item=new MoreDialogView();
			ImageLoader.getInstance().displayImage(mItems.get(i).logo,item.mLogo,mOptions);
			ImageLoader.getInstance().displayImage(mItems.get(i).code,item.mCode,mOptions);
			item.mName.setText(mItems.get(i).name);
			item.mText.setText(mItems.get(i).text);
			mDialogLayout.addView(item.mDialogView);
 		}
 		
 	}
 	
 	
  	private class MoreDialogView{
		public View mDialogView;
  		public ImageView mLogo;
  		public ImageView mCode;
  		public TextView mName;
  		public TextView mText;
  		public MoreDialogView() {
			// Inflated without a parent and then given weight 1, so the rows share the layout's
			// spare space equally along its orientation.
			mDialogView=LayoutInflater.from(activity).inflate(R.layout.moredialogview, null);
			mDialogView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			viewfinder();
		}
  		
  		public void viewfinder()
  		{
  			mLogo=(ImageView)mDialogView.findViewById(R.id.more_logo);
  			mCode=(ImageView)mDialogView.findViewById(R.id.more_code);
  			mName=(TextView)mDialogView.findViewById(R.id.more_name);
  			mText=(TextView)mDialogView.findViewById(R.id.more_text);
  		}
  	}
 	

 	protected void onCreate(Bundle savedInstanceState) {
      

         super.onCreate(savedInstanceState);
         
       
         
        
         
     }
 	

	
	private class ListItem
	{
		String name,logo,code,text;
	}
 	
 	
 	private class JsonListLoader extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... key) {

			// Returns the file text, else the asset text, else an empty string when both reads
			// fail.
			String jstring = "";
			boolean hasFile = true;
			try{
				// A stored copy of the list in app-private storage takes precedence over the
				// packaged asset.
				FileInputStream ins=activity.openFileInput("morelist.json");
				jstring=SimpleHttpClient.convertStreamToString(ins);
			}catch(Exception e)
			{
				hasFile=false;
			}
			if (!hasFile) {
				jstring = "";
				// get file from assets
				StringBuilder buf = new StringBuilder();
				InputStream json;
				try {
					json = activity.getAssets().open("morelist.json");
					BufferedReader in = new BufferedReader(new InputStreamReader(
							json));
					String str;

					// readLine drops line breaks, and JSON needs none between tokens, so the
					// joined text still parses.
					while ((str = in.readLine()) != null) {
						buf.append(str);
					}
					jstring = buf.toString();
					in.close();

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return jstring;
		}

		@Override
		protected void onPostExecute(String result) {
			jsonRead(result);
			// Fewer than three items, including an empty or unreadable list, closes the dialog
			// instead of leaving blank rows.
			if(mItems.size()<3)
				dismiss();
			else
				setData();
			super.onPostExecute(result);
		}

	}
 	
 	
 	
 	
 	
 	
 	
 	
 	

     
 }
