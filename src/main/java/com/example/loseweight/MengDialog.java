/*
 * Shows a two-button confirmation dialog that hands the choice back to MainActivity: the ok button
 * dismisses and calls onQuit, and the close button dismisses and calls onContinue.
 */
package com.example.loseweight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MengDialog  extends Dialog {

	 public MainActivity activity;
    Context context;
     /**
      * Leaves activity null and sets no layout, so the button callbacks exist only when the themed
      * constructor is used.
      */
     public MengDialog(Context context) {
         super(context);
         this.context = context;
         
     }
    
     public MengDialog(MainActivity someactivity,int theme) {
         super(someactivity,theme);
         this.activity = someactivity;
         setContentView(R.layout.mengdialog);
         Button ok=(Button)findViewById(R.id.ok);
         Button close=(Button)findViewById(R.id.close);
         
         ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			    activity.onQuit();
				
			}
		});
         
         close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				activity.onContinue();
				
			}
		});
         // Focus starts on the close button, so confirming without moving focus picks onContinue.
         close.requestFocus();
     }
     
    
     @Override
     protected void onCreate(Bundle savedInstanceState) {
      

         super.onCreate(savedInstanceState);
       
         

     }

    
 }
