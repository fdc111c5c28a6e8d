package com.allevio.findjob;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists the questions the user collected or uploaded, read from the local database. The "type"
 * extra picks which list is shown.
 */
public class CollectedOrUploadedActivity extends Activity {
	
	/**
	 * Request codes passed to startActivityForResult. onActivityResult maps them back to a type
	 * string to know which list to reload.
	 */
	private final static int COLLECTED = 0;
	private final static int UPLOADED = 1;
	
	/**
	 * Shared by the background loader and the adapter. getData reads the rows off the UI thread, and
	 * onPostExecute adds them here.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	
	private TextView noAnswerTV;
	private ListView listView;
	
	private RelativeLayout loadingTip;
	
	QuestionItemAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collected_or_uploaded);
		
		/* get data from parent activity */
		Intent intent = getIntent();
		final String type = intent.getStringExtra("type");
		
		/* hide sort button */
		Button btnSort = (Button)findViewById(R.id.sort);
		btnSort.setVisibility(View.GONE);
		
		/* get button and textview view object from layout */
		Button btnBack = (Button)findViewById(R.id.back);
        TextView title = (TextView)findViewById(R.id.title);
        listView = (ListView)findViewById(R.id.listView);
        noAnswerTV = (TextView)findViewById(R.id.no_answer_tv);
        
        
        btnBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
        });
        
        // Any type other than "collected_question" gets the upload title and empty-list text.
        if(type.equals("collected_question")){
        	title.setText("收藏题目");
        	noAnswerTV.setText("您暂时还没有收藏题目哦");
        }else{
        	title.setText("我的上传");
        	noAnswerTV.setText("您暂时还没有上传题目哦");
        }
        
        loadingTip = (RelativeLayout)findViewById(R.id.loadingTip);
        
        /* asynchronously gather data and build view */
		new AsyncTask<Void, Void, Void>(){
			private List<Map<String, Object>> rows;

			@Override
			protected Void doInBackground(Void... params) {
				rows = getData(type);
				return null;
			}
		
			protected void onPostExecute(Void result){
				loadingTip.setVisibility(View.GONE);	
				list.addAll(rows);
				/* add list to the list view */
				adapter = new QuestionItemAdapter(CollectedOrUploadedActivity.this, list);
				listView.setAdapter(adapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
						// The position indexes list directly, which holds because the adapter was
						// built over this same list.
						Map<String, ?> map = list.get(position);
						Intent intent = new Intent(CollectedOrUploadedActivity.this, QuestionMainActivity.class);
						intent.putExtra("question", (String)map.get("problemID"));
						intent.putExtra("type", type);
						
						/* the request code tells which list to reload when the question activity returns */
						if(type.equals("collected_question")){
							startActivityForResult(intent, COLLECTED);
						}else{
							startActivityForResult(intent, UPLOADED);
						}
					}
				});

				/* notify user when user don't have selected question */
				if(list.size() == 0) {
					noAnswerTV.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}
			}
		}.execute();
        
	}
	
	/**
	 * Returns the rows, for the caller to add to list on the UI thread. Each row becomes a map
	 * keyed problemID, corpo, position, language, date, title and img for the adapter and the item
	 * click.
	 */
	private List<Map<String, Object>> getData(String type){
		
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		MySQLite mDBHelper = new MySQLite(this);

		mDBHelper.open();
		
		Cursor cursor;
		
		if(type.equals("collected_question"))
			cursor = mDBHelper.getCollectedQuestions();
		else
			cursor = mDBHelper.getUploadedQuestions();
		
		while(cursor.moveToNext()){
			Map<String, Object> map = new HashMap<String, Object>();
			String problemID = cursor.getString(cursor.getColumnIndex(MySQLite.KEY_QUESTION_ID));
			String corpo = cursor.getString(cursor.getColumnIndex(MySQLite.KEY_CORPORATION));
			String position = cursor.getString(cursor.getColumnIndex(MySQLite.KEY_POSITION));
			String language = cursor.getString(cursor.getColumnIndex(MySQLite.KEY_PROGRAM_LANGUAGE));
			String date = cursor.getString(cursor.getColumnIndex(MySQLite.KEY_INTERVIEW_TIME_STRING));
			String title = cursor.getString(cursor.getColumnIndex(MySQLite.KEY_QUESTION_TEXT));
			String imgURL = cursor.getString(cursor.getColumnIndex(MySQLite.KEY_IMAGE_URL));
			
			map.put("problemID", problemID);
			map.put("corpo", corpo);
			map.put("position", position);
			map.put("language", language);
			map.put("date", date);
			map.put("title", title);
			map.put("img", imgURL);
			
			rows.add(map);
		}
		cursor.close();
		mDBHelper.close();
		return rows;
	}
	
	
	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only RESULT_OK with refreshFlag set triggers a reload. Any other result keeps the
		// current rows.
		switch(resultCode){
		case RESULT_OK:
		
			boolean flag = data.getBooleanExtra("refreshFlag", false);
			
			/* get the data of list again if needed */
			if(flag){
				
				/* clean the old data first */
				list.clear();
				// Clearing and notifying before the background reload keeps the list view from
				// showing rows that are no longer in list.
				adapter.notifyDataSetChanged();
				
				/* asynchronously regather data */
				new AsyncTask<Void, Void, Void>(){
					private List<Map<String, Object>> rows;

					@Override
					protected Void doInBackground(Void... params) {
		
						/* get the updated list */
						String type;
						// Any request code other than COLLECTED reloads the uploaded questions.
						if(requestCode == COLLECTED)
							type = "collected_question";
						else
							type = "uploaded_question";
						rows = getData(type);
						
						return null;
					}
			
					protected void onPostExecute(Void result){
						list.addAll(rows);
						adapter.notifyDataSetChanged();
						if(list.size() == 0) {
							noAnswerTV.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
						}
					}
				}.execute();
			}
		}
	}

}
