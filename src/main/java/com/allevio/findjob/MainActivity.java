/*
 * Builds the app's main screen as a tab host with three activity tabs, driven by custom bottom-bar
 * layouts instead of the stock tab strip. Each bar's click handler recolours all three icons and
 * labels, then switches to its tab by index. onCreate first records the screen size in static
 * fields that the photo popups read later, and last installs a disk cache for HTTP responses. The
 * tab host is also kept in a static field so other code can reach it through getmTabHost.
 */
package com.allevio.findjob;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.http.HttpResponseCache;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

/* MainActivity is the entrance activity of findjob
 * It uses TabHost to switch between three tabs: home page, upload and myself */
public class MainActivity extends TabActivity {
	
	/**
	 * Assigned in onCreate and null before then; getmTabHost simply returns it.
	 */
	public static TabHost mTabHost;
	private LinearLayout homepage_ll, upload_ll, myself_ll;
	private ImageView tab_homepage_img, tab_upload, tab_myself_img;
	private TextView tab_homepage_tv, tab_myself_tv;
	
	/**
	 * Screen size in pixels, filled by getPhoneResolution at the start of onCreate and zero until
	 * then. The popups that show full photos pass these values as their target bitmap size.
	 */
	public static int phoneResolutionWidth;
	public static int phoneResolutionHeight;

	/* getmTabHost() function, used to get TabHost object */
	public static TabHost getmTabHost() {
		return mTabHost;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);  
				
		getPhoneResolution();

		/* add three tabs to the mTabHost object */
		mTabHost = getTabHost();   
		
		TabWidget mWidget =  mTabHost.getTabWidget();
		// The stock strip and its indicators are not used; the custom layouts below select the
		// tabs.
		mWidget.setStripEnabled(false);
        
       	/* first build the three tabs */
        mTabHost.addTab(mTabHost.newTabSpec("TAG1").setIndicator("0").setContent(new Intent(MainActivity.this, Tab1Activity.class)));  
        // Insertion order fixes the tab indices: Tab1Activity is 0, Tab2Activity 1 and
        // Tab3Activity 2. The setCurrentTab calls in the click handlers rely on these indices.
        mTabHost.addTab(mTabHost.newTabSpec("TAG2").setIndicator("1").setContent(new Intent(MainActivity.this, Tab2Activity.class)));   
        mTabHost.addTab(mTabHost.newTabSpec("TAG3").setIndicator("2").setContent(new Intent(MainActivity.this, Tab3Activity.class))); 
        
        homepage_ll = (LinearLayout)findViewById(R.id.homepage_ll);
        upload_ll = (LinearLayout)findViewById(R.id.upload_ll);
        myself_ll = (LinearLayout)findViewById(R.id.myself_ll);
        
        tab_homepage_img = (ImageView)findViewById(R.id.tab_homepage_img);  
        tab_homepage_tv = (TextView)findViewById(R.id.tab_homepage_tv); 
        tab_upload = (ImageView)findViewById(R.id.tab_upload);  
        
        tab_myself_img = (ImageView)findViewById(R.id.tab_myself_img);
        tab_myself_tv = (TextView)findViewById(R.id.tab_myself_tv);
        
        // The colours are resolved once and captured as finals by the three listeners.
        final int orange = this.getResources().getColor(R.color.orange);
        final int gray = this.getResources().getColor(R.color.gray);
        
        /* set onClickListener of the three tabs */
        homepage_ll.setOnClickListener(new View.OnClickListener() {  
        	/* adjust the icon and text of three buttons according to which one is chosen by the user */
        	public void onClick(View v) {    
        		// Each handler sets the state of all three buttons, because the previous selection
        		// is not tracked. The upload button has only an image, so only its icon changes.
        		tab_homepage_tv.setTextColor(orange);  
		        tab_homepage_img.setImageResource(R.drawable.homepage_selected);	//show big icon
		        tab_upload.setImageResource(R.drawable.upload);
		        tab_myself_tv.setTextColor(gray);
		        tab_myself_img.setImageResource(R.drawable.myself);
		        mTabHost.setCurrentTab(0);  
			}		        	
        });
        
        upload_ll.setOnClickListener(new View.OnClickListener() {  
		        	
        	public void onClick(View v) {      
		        tab_homepage_tv.setTextColor(gray);  
		        tab_homepage_img.setImageResource(R.drawable.homepage);
		        tab_upload.setImageResource(R.drawable.upload_selected);	//show big icon
		        tab_myself_tv.setTextColor(gray);
		        tab_myself_img.setImageResource(R.drawable.myself);
		        // Index 1 is the Tab2Activity tab added above.
		        mTabHost.setCurrentTab(1);  
			}		        	
        });
        
        myself_ll.setOnClickListener(new View.OnClickListener() {
        	
        	public void onClick(View v) {      
		        tab_homepage_tv.setTextColor(gray);  
		        tab_homepage_img.setImageResource(R.drawable.homepage);
		        tab_upload.setImageResource(R.drawable.upload);
        		tab_myself_tv.setTextColor(orange);
        		tab_myself_img.setImageResource(R.drawable.myself_selected);	//show big icon
		        mTabHost.setCurrentTab(2);  
			}
        });
        
        /* set default tab to tab_0 */
        mTabHost.setCurrentTab(0);  
        
        /* ### HTTP response cache installation ### */
        try {
            // The cache lives under the app's cache directory; its size limit is 10 * 1024 * 1024
            // = 10485760 bytes.
            File httpCacheDir = new File(getCacheDir(), "http");
            long httpCacheSize = 10 * 1024 * 1024; 			// 10 MiB
            HttpResponseCache.install(httpCacheDir, httpCacheSize);
        } catch (IOException e) {
            // A failed install is only logged, and the app then runs without a response cache.
            Log.i("TAG", "HTTP response cache installation failed:" + e);
        }
        
	}

	/**
	 * Reads the default display's size into the two static fields; it must run before any popup
	 * asks for a sized bitmap.
	 */
	public void getPhoneResolution() {
		
		/* different devices with different resolution in screen */
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		phoneResolutionWidth = size.x;
		phoneResolutionHeight = size.y;
	}
	
}
