/*
 * Sets up the "myself" tab. Two rows open CollectedOrUploadedActivity with a "type" extra taken
 * from ConstantDefine, one opens the share popup anchored on the tab's root view, and a text shows
 * the version. The grid is filled from ConstantDefine's parallel image and title arrays, and a
 * tapped picture opens ViewPagerActivity at its position.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The third tab, "myself": collected and uploaded questions, recommending the app, the version and
 * the picture wall.
 */
public class Tab3Activity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab3);
		// Final so the click listener can anchor the share popup to it.
		final View tab3 = findViewById(R.id.tab3);

		findViewById(R.id.collected).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuestions(ConstantDefine.COLLECTED_QUESTION);
			}
		});
		findViewById(R.id.uploaded).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showQuestions(ConstantDefine.UPLOADED_QUESTION);
			}
		});
		findViewById(R.id.recommend).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new PopupShareOptions(Tab3Activity.this, tab3, ConstantDefine.APPICON, ConstantDefine.DESCRIPTION, false);
			}
		});
		((TextView) findViewById(R.id.version)).setText("当前版本：" + ConstantDefine.VERSION);

		// the picture wall
		List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
		// IMAGES_NUM bounds both arrays, so IMAGES and IMAGE_TITLES each need at least that many
		// entries.
		for (int i = 0; i < ConstantDefine.IMAGES_NUM; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			// SimpleAdapter pairs the from keys with the to ids by position, so "imageItem" fills
			// image_item and "textItem" fills text_item; these keys must match that array.
			map.put("imageItem", ConstantDefine.IMAGES[i]);
			map.put("textItem", ConstantDefine.IMAGE_TITLES[i]);
			pictures.add(map);
		}
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new SimpleAdapter(this, pictures, R.layout.share_options_grid_item,
				new String[] { "imageItem", "textItem" }, new int[] { R.id.image_item, R.id.text_item }));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent intent = new Intent(Tab3Activity.this, ViewPagerActivity.class);
				// The grid has no header, so position is the same index as in IMAGES.
				intent.putExtra("index", position);
				startActivity(intent);
			}
		});
	}

	/**
	 * type is the only extra CollectedOrUploadedActivity gets from here.
	 */
	private void showQuestions(String type) {
		Intent intent = new Intent(this, CollectedOrUploadedActivity.class);
		intent.putExtra("type", type);
		startActivity(intent);
	}
}
