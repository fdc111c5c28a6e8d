/*
 * Shows the answers to one problem as a paged list of numbered floors. A background task fetches
 * page 1 through getData when the screen opens, and a pull-up listener appends later pages the
 * same way; getData numbers the rows and clears the shared network flag when the reply can't be
 * parsed. The adapter chooses one of two row layouts by whether an answer has a thumbnail, and it
 * loads that thumbnail in its own task. The ding toggle changes the count locally and sends +1 or
 * -1 to the server. The try-again button refetches page 1, and the result returned to the caller
 * is "succeed" only after the answer-writing screen reports success.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerActivity extends Activity {

	/**
	 * Rows shown by the adapter, each a map with the string keys floor, solution_text,
	 * solution_img, solution_time, ding, solution_img_big and solution_id, plus a Boolean
	 * ding_flag. It is changed only in onPostExecute and click handlers, so only on the UI thread.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>> ();
	/**
	 * Page size sent to the server. Paging also depends on it: a list size that isn't a multiple
	 * of it means the last page came back short.
	 */
	private static final int PER_PAGE = 20;
	/**
	 * Characters of an image row's text placed beside the photo; anything past this goes to the
	 * bottom text view.
	 */
	private static final int rightTVwordNum = 48;
	/**
	 * Request code for ToAnswerActivity, matched again in onActivityResult.
	 */
	private static final int TO_ANSWER = 0;
	/**
	 * Last floor number handed out. getData pre-increments it for each parsed entry, so the first
	 * row is floor 1.
	 */
	private int floor = 0;
	/**
	 * Shared by every row's ding listener. It holds +1 when a ding is added and -1 when one is
	 * removed, and the upload task started right after the toggle takes a copy of it.
	 */
	private int uploadDing;
	private RelativeLayout networkTip;
	private RelativeLayout loadingTip;
	private TextView noAnswerTV;
	private String problemId;
	private MyAdapter adapter;
	private LinearLayout answer;
	/**
	 * Set true at the start of each fetch and set false by getData when parsing fails.
	 * onPostExecute reads it to choose between the network tip and the list.
	 */
	private boolean network;
	private Button tryAgain;
	private PullUpRefreshListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_answer);
		
		// Used by every fetch and passed on to ToAnswerActivity.
		problemId = getIntent().getStringExtra("problemId");
		
		answer = (LinearLayout) findViewById(R.id.answer);		
		listView = (PullUpRefreshListView) findViewById(R.id.refreshlistview);
		
		Button btnBack = (Button) findViewById(R.id.back);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnswerActivity.this, QuestionMainActivity.class);
				// This button still returns RESULT_OK, with "fail", so the caller finds an
				// uploadAnswer extra even when nothing was posted.
				intent.putExtra("uploadAnswer", "fail");
				AnswerActivity.this.setResult(RESULT_OK, intent);
				AnswerActivity.this.finish();
			}
		});
		ImageView toAnswer = (ImageView) findViewById(R.id.to_answer_img);
		toAnswer.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AnswerActivity.this, ToAnswerActivity.class);
				intent.putExtra("problemId", problemId);
				// The outcome comes back through onActivityResult under TO_ANSWER.
				startActivityForResult(intent, TO_ANSWER);
			}
		});
		
		loadingTip = (RelativeLayout) findViewById(R.id.loadingTip);
		networkTip = (RelativeLayout) findViewById(R.id.networkTip);
		noAnswerTV = (TextView) findViewById(R.id.no_answer_tv);
		
		// Initial load. The fetch runs off the UI thread and list is filled only in onPostExecute.
		// The adapter and refresh listener are created there too, so pull-up paging can only start
		// once page 1 has arrived.
		new AsyncTask<Void, Void, Void>() {
			private List<Map<String, Object>> rows;
			@Override
			protected Void doInBackground(Void... params) {
				// Reset before fetching, so only a failure in this load sets it false.
				network = true;
				rows = getData(problemId, 1);
				
				return null;
			}
			@Override
			protected void onPostExecute(Void result){
				loadingTip.setVisibility(View.GONE);
				list.addAll(rows);
				adapter = new MyAdapter(AnswerActivity.this);
				listView.setAdapter(adapter);
				listView.setOnRefreshListener(new MyOnRefreshListener());
				// A failed load shows the retry tip, even if a few rows were parsed before the
				// error. A successful but empty load hides the list and shows the no-answer text
				// instead.
				if(!network)
					networkTip.setVisibility(View.VISIBLE);
				else if(list.size() == 0){
					noAnswerTV.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				}	
			}
		}.execute();
		
		tryAgain = (Button) findViewById(R.id.tryAgain);
		tryAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listView.setVisibility(View.GONE);
				networkTip.setVisibility(View.GONE);
				loadingTip.setVisibility(View.VISIBLE);
				new AsyncTask<Void, Void, Void>() {
					private List<Map<String, Object>> rows;
					@Override
					protected Void doInBackground(Void... params) {
						network = true;
						// Page 1 again, numbered from the first floor
						floor = 0;
						rows = getData(problemId, 1);
						return null;
					}
					@Override
					protected void onPostExecute(Void result){
						loadingTip.setVisibility(View.GONE);
						listView.setVisibility(View.VISIBLE);
						// It replaces what an earlier, failed load left.
						list.clear();
						list.addAll(rows);
						adapter.notifyDataSetChanged();
						if(network){
							if(list.size() == 0){
								noAnswerTV.setVisibility(View.VISIBLE);
								listView.setVisibility(View.GONE);
							}
						}
						else
							networkTip.setVisibility(View.VISIBLE);
					}
				}.execute();					
			}
		});
	}
	
	/**
	 * Only a TO_ANSWER result carrying "succeed" is acted on: this activity finishes and passes
	 * "succeed" on to its own caller. Any other result leaves it open.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode == RESULT_OK){
			switch(requestCode){ 
	            case TO_ANSWER:
	            	if(data.getStringExtra("uploadAnswer").equals("succeed"))
	            	{
	            		Intent intent = new Intent();
						intent.putExtra("uploadAnswer", "succeed");
						setResult(RESULT_OK, intent);
						AnswerActivity.this.finish();	
	            	}
	                break;
			}
		}
	}
	
	/**
	 * Fetches one page of PER_PAGE answers and returns them, for the caller to add to list on the
	 * UI thread. Each entry of "data" is an array read by position: 1 id, 2 text, 3 thumbnail
	 * path, 4 time, 5 ding count, 6 full image path.
	 */
	private List<Map<String, Object>> getData(String problemId, int page_num){
		// Rows collect in a local list rather than in list because this runs on a background
		// thread.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// Blocking GET request; page_num counts from 1.
		String result = HttpGetToServer.getStringFromServer("http://www.answer-host.example/hunter/downloadsolution?problem_id=" + problemId + 
				"&page_num="  + page_num + "&per_page=" + PER_PAGE);
		try {
			JSONArray jsonArray = new JSONObject(result).getJSONArray("data");
			for(int i = 0; i != jsonArray.length(); ++i){
				JSONArray ja = jsonArray.getJSONArray(i);
				Map<String, Object> map = new HashMap<String, Object>();
				// floor keeps counting across pages. For example, 20 rows on page 1 make page 2
				// start at floor 21.
				map.put("floor", (++floor) + "楼");
				map.put("solution_text", ja.getString(2));

				// An empty thumbnail path becomes null, and getItemViewType uses that null to pick
				// the layout without a photo.
				if(ja.getString(3).equals(""))
					map.put("solution_img", null);
				else
					map.put("solution_img", "http://www.answer-host.example/hunter/" + ja.getString(3));
				
				map.put("solution_time", ja.getString(4));
				map.put("ding", ja.getString(5));

				// The full-size image path follows the same rule and is only opened from the
				// photo's click handler.
				if(ja.getString(6).equals(""))
					map.put("solution_img_big", null);
				else
					map.put("solution_img_big", "http://www.answer-host.example/hunter/" + ja.getString(6));
				
				map.put("solution_id", ja.getString(1));
				// Whether the user has dinged this row on this screen. It always starts false and
				// is not read from the server.
				map.put("ding_flag", false);
				
				rows.add(map);
			}
		} catch (JSONException e) {
			// Entries parsed before the failure are still returned.
			network = false;
			e.printStackTrace();
		}
		return rows;
	}
	
	/**
	 * Binds list to the list view with two row types: TYPE_1 for rows with a thumbnail and TYPE_2
	 * for rows without.
	 */
	public class MyAdapter extends BaseAdapter {
		private final int TYPE_1 = 0;
        private final int TYPE_2 = 1;
        private LayoutInflater mInflater;
        
        public MyAdapter(Context context){
            mInflater = LayoutInflater.from(context);
        }
        
		@Override
		public int getCount() {
			return list.size();
		}
		@Override
		public Object getItem(int position) {
			return list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
        public int getItemViewType(int position) {
            Object obj = list.get(position).get("solution_img");
            // For example, a row whose thumbnail path was empty holds null here and is drawn with
            // the TYPE_2 layout.
            return obj != null ? TYPE_1 : TYPE_2;
        }
		
        @Override
        public int getViewTypeCount() {
            // Has to match the number of distinct values getItemViewType returns, 0 and 1.
            return 2;
        }
        
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;
			int type = getItemViewType(position);
			
	        // Each call inflates a fresh row and holder for the chosen type, so the holder used in
	        // the binding switch below is always non-null.
	        switch (type) {
	        	case TYPE_1:
	        		holder1 = new ViewHolder1();
					convertView = mInflater.inflate(R.layout.answer_with_image_item, null);
					holder1.floor = (TextView)convertView.findViewById(R.id.floor);
					holder1.ding = (TextView)convertView.findViewById(R.id.ding);
					holder1.photo = (ImageView)convertView.findViewById(R.id.photo);
					holder1.tv_right = (TextView)convertView.findViewById(R.id.tv_right);
					holder1.tv_bottom = (TextView)convertView.findViewById(R.id.tv_bottom);
					holder1.date = (TextView)convertView.findViewById(R.id.date);
					holder1.dingImg = (ImageView)convertView.findViewById(R.id.ding_img);
					holder1.ding_ll = (RelativeLayout)convertView.findViewById(R.id.ding_ll);
					convertView.setTag(holder1);
	                break;
	            case TYPE_2:
	            	holder2 = new ViewHolder2();
					convertView = mInflater.inflate(R.layout.answer_without_image_item, null);				
					holder2.floor = (TextView)convertView.findViewById(R.id.floor);
					holder2.ding = (TextView)convertView.findViewById(R.id.ding);
					holder2.tv = (TextView)convertView.findViewById(R.id.tv);
					holder2.date = (TextView)convertView.findViewById(R.id.date);
					holder2.dingImg = (ImageView)convertView.findViewById(R.id.ding_img);
					holder2.ding_ll = (RelativeLayout)convertView.findViewById(R.id.ding_ll);
					convertView.setTag(holder2);
	                break;
	        }
	        
			switch (type) {
				case TYPE_1:				
					final ImageView final_img = holder1.photo;
					final String imgUrl = (String)list.get(position).get("solution_img");
					final String bigImgUrl = (String) list.get(position).get("solution_img_big");
					
					// The thumbnail is fetched on each bind, scaled to the width and height in the
					// ImageView's layout params. A null bitmap leaves the view as it was inflated.
					new AsyncTask<Void, Void, Bitmap>(){
						@Override
						protected Bitmap doInBackground(Void... arg0) {
							ViewGroup.LayoutParams layoutParams = final_img.getLayoutParams();
							int targetW = layoutParams.width;
							int targetH = layoutParams.height;
							return HttpGetToServer.getSizedBitmapFromServer(imgUrl, targetW, targetH);
						}
						@Override
						protected void onPostExecute(Bitmap result){
							if(result != null)
								final_img.setImageBitmap(result);
						}
					}.execute();
					
					holder1.photo.setOnClickListener(new OnClickListener() {					
						@Override
						public void onClick(View v) {
							// Opens the full-size image over the answer layout.
							new PopupFullPhotoWithURL(AnswerActivity.this, answer, bigImgUrl);						
						}
					});
					
					holder1.floor.setText((String) list.get(position).get("floor"));
					holder1.ding.setText((String) list.get(position).get("ding"));
					// Short text sits beside the photo; longer text continues below it
					String answerText = (String) list.get(position).get("solution_text");
					// For example, a 60-character answer puts characters 0 to 47 beside the photo
					// and 48 to 59 below it. An answer of 48 characters or fewer hides the bottom
					// view.
					if(answerText.length() <= rightTVwordNum){
						holder1.tv_right.setText(answerText);
						holder1.tv_bottom.setVisibility(View.GONE);
					}
					else{
						holder1.tv_right.setText(answerText.substring(0, rightTVwordNum));
						holder1.tv_bottom.setText(answerText.substring(rightTVwordNum));
					}
					// solution_time is expected to start with a four-digit year and be at least 16
					// characters long. For the current year, characters 5 to 15 are shown, which
					// drops the year and the separator after it; otherwise characters 0 to 15 are
					// shown.
					String solutionTime1 = (String) list.get(position).get("solution_time");
					final Calendar calendar1 = Calendar.getInstance();
					String thisYear1 = "" + calendar1.get(Calendar.YEAR);
					if(solutionTime1.substring(0, 4).equals(thisYear1))
						holder1.date.setText(solutionTime1.substring(5, 16));
					else 
						holder1.date.setText(solutionTime1.substring(0, 16));
					
					// The icon follows ding_flag, so redrawing the row keeps the toggle state.
					if((Boolean) list.get(position).get("ding_flag"))
						holder1.dingImg.setImageResource(R.drawable.ding_selected);
					else
						holder1.dingImg.setImageResource(R.drawable.ding);
					
					final ViewHolder1 final_holder1 = holder1;
					// The new count comes from the number on screen. Both the map and the TextView
					// are updated, so a later redraw shows the same value: for example, a shown 7
					// becomes 8 when a ding is added and goes back to 7 when it is removed.
					holder1.ding_ll.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if((Boolean) list.get(position).get("ding_flag")){
								final_holder1.dingImg.setImageResource(R.drawable.ding);
								int dingNum = Integer.parseInt(final_holder1.ding.getText().toString()) - 1;
								list.get(position).put("ding", "" + dingNum);
								final_holder1.ding.setText("" + dingNum);
								list.get(position).put("ding_flag", false);
								uploadDing = -1;
							}
							else{
								final_holder1.dingImg.setImageResource(R.drawable.ding_selected);
								int dingNum = Integer.parseInt(final_holder1.ding.getText().toString()) + 1;
								list.get(position).put("ding", "" + dingNum);
								final_holder1.ding.setText("" + dingNum);
								list.get(position).put("ding_flag", true);
								uploadDing = 1;
							}
							// The task needs a final value. For example, removing a ding sends
							// ding=-1.
							final int final_uploadDing = uploadDing;
							
							// Sends the change for this row's solution_id. A blank reply only
							// produces a toast; the local count and flag are not rolled back.
							new AsyncTask<Void, Void, String>() {
								@Override
								protected String doInBackground(Void... params) {
									return HttpGetToServer.getStringFromServer("http://www.answer-host.example/hunter/uploadsolution_hot?solution_id=" + list.get(position).get("solution_id")
											+ "&ding=" + final_uploadDing);
								}
								@Override
								protected void onPostExecute(String result){
									if(result.equals(""))
										Toast.makeText(AnswerActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
								}
							}.execute();				
						}				
					});
	                break;
	            case TYPE_2:
	            	// Same binding as TYPE_1 without the photo, and the whole text goes into a
	            	// single view.
	            	holder2.floor.setText((String) list.get(position).get("floor"));
					holder2.ding.setText((String) list.get(position).get("ding"));
					holder2.tv.setText((String) list.get(position).get("solution_text"));
					String solutionTime2 = (String) list.get(position).get("solution_time");
					final Calendar calendar2 = Calendar.getInstance();
					String thisYear2 = "" + calendar2.get(Calendar.YEAR);
					if(solutionTime2.substring(0, 4).equals(thisYear2))
						holder2.date.setText(solutionTime2.substring(5, 16));
					else 
						holder2.date.setText(solutionTime2.substring(0, 16));
					
					if((Boolean) list.get(position).get("ding_flag"))
						holder2.dingImg.setImageResource(R.drawable.ding_selected);
					else
						holder2.dingImg.setImageResource(R.drawable.ding);
					
					final ViewHolder2 final_holder2 = holder2;
					// Same toggle and upload as the TYPE_1 handler.
					holder2.ding_ll.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if((Boolean) list.get(position).get("ding_flag")){						
								int dingNum = Integer.parseInt(final_holder2.ding.getText().toString()) - 1;
								final_holder2.dingImg.setImageResource(R.drawable.ding);
								list.get(position).put("ding", "" + dingNum);
								final_holder2.ding.setText("" + dingNum);
								list.get(position).put("ding_flag", false);
								uploadDing = -1;
							}
							else{
								int dingNum = Integer.parseInt(final_holder2.ding.getText().toString()) + 1;
								final_holder2.dingImg.setImageResource(R.drawable.ding_selected);
								list.get(position).put("ding", "" + dingNum);
								final_holder2.ding.setText("" + dingNum);
								list.get(position).put("ding_flag", true);
								uploadDing = 1;
							}
							final int final_uploadDing = uploadDing;
							
							new AsyncTask<Void, Void, String>() {
								@Override
								protected String doInBackground(Void... params) {
									return HttpGetToServer.getStringFromServer("http://www.answer-host.example/hunter/uploadsolution_hot?solution_id=" + list.get(position).get("solution_id")
											+ "&ding=" + final_uploadDing);
								}
								@Override
								protected void onPostExecute(String result){
									if(result.equals(""))
										Toast.makeText(AnswerActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
								}
							}.execute();
						}				
					});
	                break;
	        }
			
			return convertView;
		}
		
	}
	
	/**
	 * Views of the row layout with an image; tv_right and tv_bottom hold the two parts of the
	 * split text.
	 */
	public final class ViewHolder1{
		public TextView floor;
		public TextView ding;
		public TextView tv_right;
		public TextView tv_bottom;
		public ImageView photo;
		public TextView date;
		public ImageView dingImg;
		public RelativeLayout ding_ll;
	}
	
	/**
	 * Views of the row layout without an image.
	 */
	public final class ViewHolder2{
		public TextView floor;
		public TextView ding;
		public TextView tv;
		public TextView date;
		public ImageView dingImg;
		public RelativeLayout ding_ll;
	}
	
	/**
	 * Appends the next page when the list is pulled up past its end.
	 */
	private class MyOnRefreshListener implements PullUpRefreshListView.OnRefreshListener {
		public void onLoadingMore() {
			new AsyncTask<Void, Void, Boolean>() {
				// Starts empty, so when no request is made the task reports nothing to add. For
				// example, with 35 rows loaded, 35 % 20 = 15, so no request is made and the user
				// is told there is no more data.
				private List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				@Override
				protected Boolean doInBackground(Void... params){
					network = true;
					// With 40 answers loaded, the page requested is 40 / 20 + 1 = 3; with none
					// loaded it is page 1.
					// Another page can only exist if every loaded page was full
					if(list.size() % PER_PAGE == 0)
						rows = getData(problemId, list.size() / PER_PAGE + 1);
					// true means nothing is to be added, which is reported as "no more data" unless
					// the fetch failed.
					if(rows.isEmpty())
						return true;
					else
						return false;
				}
				@Override
				protected void onPostExecute(Boolean result){
					// The footer is hidden in every case to end the loading state. A network
					// failure takes precedence over the no-more-data message.
					list.addAll(rows);
					adapter.notifyDataSetChanged();
					listView.hideFooterView();
					if(!network)
						Toast.makeText(AnswerActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
					else if(result)
						Toast.makeText(AnswerActivity.this, "木有更多数据！", Toast.LENGTH_SHORT).show();
				}
			}.execute();
	    }    
	}
}
