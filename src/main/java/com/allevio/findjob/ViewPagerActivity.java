/*
 * Shows a set of bundled images full screen in an endlessly swipeable pager, starting from the
 * image whose position the launching intent passes as "index". onCreate rotates the image and
 * caption tables so that entry lands in slot 0, then hands paging to the inner adapter, which maps
 * every pager position to a slot by modulo. Each page decodes its image downsampled toward the
 * screen size and overlays a caption and a back button that a photo tap hides or shows. Each page
 * also stores its bitmap in imgList so destroyItem can recycle it when the page is dropped.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allevio.findjob.imageviewer.PhotoViewAttacher;

import java.util.ArrayList;

public class ViewPagerActivity extends Activity{

	private ViewPager mViewPager;
    private PhotoViewAttacher mAttacher;
    private int sDrawables[]=new int [ConstantDefine.IMAGES_NUM];
    private String sTexts[]=new String[ConstantDefine.IMAGES_NUM];
    /**
     * Holds the bitmap last decoded for each slot; onCreate fills it with nulls first so
     * instantiateItem can set entries by slot index.
     */
    private ArrayList<Bitmap> imgList = new ArrayList<Bitmap>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_view_pager);

        mViewPager = (ViewPager) findViewById(R.id.viewPager);
        int inputIndex=getIntent().getIntExtra("index", 0);
        // Rotates the tables so slot i holds entry (index + i) mod IMAGES_NUM; with 5 images and
        // index 3, slots 0 to 4 get entries 3, 4, 0, 1, 2.
        for(int i=0;i<ConstantDefine.IMAGES_NUM;i++){
        	imgList.add(null);
        	sDrawables[i]=ConstantDefine.IMAGES[inputIndex];
        	sTexts[i]=ConstantDefine.IMAGE_NOTES[inputIndex];
        	inputIndex++;
        	if(inputIndex==ConstantDefine.IMAGES_NUM)
        		inputIndex=0;        	
        }
        mViewPager.setAdapter(new SamplePagerAdapter());
        // Starts far from position 0 so the user can also swipe backwards; the first page shown is
        // slot 2000 % IMAGES_NUM, so with 5 images that is slot 0, but with 3 images it is slot 2.
        mViewPager.setCurrentItem(2000);
    }
    
    private class SamplePagerAdapter extends PagerAdapter {
    	
    	/**
    	 * One toggle state shared by all pages: each photo tap flips it and applies the result to
    	 * the caption and button of the tapped page.
    	 */
    	private boolean flag=true;    	
    	
    	@Override
        public int getCount() {
            // Gives effectively endless paging; every position is reduced to a slot with %
            // IMAGES_NUM.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the page's root layout itself as the page key.
            return view == object;
        }

        @Override
        public View instantiateItem(ViewGroup container, final int position) {
        	RelativeLayout rootLayout=new RelativeLayout(container.getContext());
            container.addView(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            final TextView textView=new TextView(container.getContext());
            final Button button=new Button(container.getContext());
            
            int resid=sDrawables[position%ConstantDefine.IMAGES_NUM];
            BitmapFactory.Options opts=new BitmapFactory.Options();
            // This pass only reads the image size into opts, so its bmp result is discarded.
            opts.inJustDecodeBounds=true;
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), resid, opts);
            //缩放参数(2的倍数)
            int scale=1;
            // Doubles the sample size while both sides still exceed the screen: 4000x3000 on a
            // 1080x1920 screen stops at scale 2, since 1500 is not above 1920.
            while(opts.outWidth/scale>MainActivity.phoneResolutionWidth 
            		&& opts.outHeight/scale>MainActivity.phoneResolutionHeight)
            	scale*=2;
            opts.inSampleSize=scale;
            opts.inJustDecodeBounds=false;
            bmp = BitmapFactory.decodeResource(getResources(), resid, opts);
            final ImageView imageView=new ImageView(container.getContext());
            imageView.setImageBitmap(bmp);
            // Each page gets its own attacher; the field keeps only the most recently created one.
            mAttacher = new PhotoViewAttacher(imageView);
            mAttacher.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
				@Override
				public void onPhotoTap(View view, float x, float y) {
					if(flag){
						textView.setVisibility(View.GONE);
		            	button.setVisibility(View.GONE);
		            	flag=false;
					}else{
						textView.setVisibility(View.VISIBLE);
		            	button.setVisibility(View.VISIBLE);
		            	flag=true;
					}					
				}
			});
            rootLayout.addView(imageView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            // Records the bitmap under its slot so destroyItem can recycle it later.
            imgList.set(position%ConstantDefine.IMAGES_NUM, bmp);
            
            button.setText("〈返回");
            button.setTextSize(15);
            button.setTextColor(getResources().getColor(R.color.white));
            button.setBackgroundColor(getResources().getColor(R.color.transparent));
            button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ViewPagerActivity.this.finish();					
				}
			});
            // With no rules added, the button sits at the layout's top left.
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(
            		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            rootLayout.addView(button,params);
            
            textView.setText(sTexts[position%ConstantDefine.IMAGES_NUM]);
            textView.setTextSize(13);
            textView.setTextColor(getResources().getColor(R.color.white));
            RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(
            		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params2.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
            // Pins the caption bottom centre; these margins are in pixels.
            params2.setMargins(30, 0, 30, 30);
            rootLayout.addView(textView,params2);
            return rootLayout;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        	// Recycles the bitmap last stored for this position's slot, then removes the page's
        	// view.
        	imgList.get(position%ConstantDefine.IMAGES_NUM).recycle();
            container.removeView((View) object);
        }
    }    
    
}
