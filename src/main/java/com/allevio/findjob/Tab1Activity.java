/*
 * Shows a home tab listing two sections of recommended questions, ranked by "ding" and by
 * "upload_time", each a header row followed by PER_PAGE question rows. onCreate fills a fixed-size
 * shared list with nulls, then a background task stores the two headers and calls getData for each
 * section, which writes parsed rows into fixed slots of that list. The network flag carries the
 * outcome: onPostExecute shows either the retry tip or binds MyAdapter through setListView. The
 * retry button and pull-to-refresh rerun both fetches into the same slots. MyAdapter reads the
 * list directly and picks a header, image or text-only row layout.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class Tab1Activity extends Activity {
	private MyAdapter adapter;
	/**
	 * Set to true before each round of fetches on the background thread and cleared by getData
	 * when JSON parsing fails; read in onPostExecute to choose between the error tip and the list.
	 */
	private boolean network;
	/**
	 * Fixed slot layout: index 0 is the first header, 1..PER_PAGE its items, PER_PAGE+1 the second
	 * header, and the rest its items; with PER_PAGE = 5 that is 0, 1-5, 6, 7-11, size 12.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
	/**
	 * getData requests 20 entries per section but copies only the first PER_PAGE.
	 */
	private final static int PER_PAGE = 5;
	private PullDownRefreshListView listView;
	private RelativeLayout loadingTip;
	private RelativeLayout networkTip;
	private Button tryAgain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tab1);
		listView = (PullDownRefreshListView)findViewById(R.id.listView);
		loadingTip = (RelativeLayout)findViewById(R.id.loadingTip);
		networkTip = (RelativeLayout)findViewById(R.id.networkTip);
	    final EditText etSearch = (EditText) findViewById(R.id.etSearch);
	    // Gaining focus triggers a click, so focusing the field in any way opens the search screen
	    // instead of editing here.
	    etSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {
	            if (hasFocus) {
	                etSearch.performClick();
	            }
	        }
	    });
	    etSearch.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	// TYPE_NULL keeps the soft keyboard from appearing, making the field behave as a
	        	// button.
	        	etSearch.setInputType(InputType.TYPE_NULL);
	        	Intent intent = new Intent(Tab1Activity.this, SearchActivity.class);
	    		startActivity(intent);
	        }
	    });
		// One header row plus PER_PAGE items for each of the two sections
		for (int i = 0; i < 2 * PER_PAGE + 2; i++)
		    list.add(null);
		// The headers are stored before fetching, so slots 0 and PER_PAGE+1 are filled even if a
		// fetch fails; the retry and refresh tasks rely on this and do not set them again.
		new AsyncTask<Void, Void, Void>() {
			@Override
            protected Void doInBackground(Void... params) {
				network = true;
			    Map<String, Object> map = new HashMap<String, Object>();
			    map.put("img", R.drawable.hottest);
			    map.put("text", "最热");
				list.set(0, map);
				getData("ding");
			    map = new HashMap<String, Object>();
			    map.put("img", R.drawable.newest);
			    map.put("text", "最新");
				list.set(PER_PAGE + 1, map);
				getData("upload_time");
			    return null;
			}
			@Override
            protected void onPostExecute(Void result) {
				// The loading tip is hidden in both outcomes; the adapter is only attached once
				// both fetches parsed without a JSONException.
				loadingTip.setVisibility(View.GONE);
		        if (!network) {
		        	networkTip.setVisibility(View.VISIBLE);
		        } else {
		        	setListView();
		        }
            }
		}.execute();
		tryAgain = (Button)findViewById(R.id.tryAgain);
		tryAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				networkTip.setVisibility(View.GONE);
				loadingTip.setVisibility(View.VISIBLE);
				// Both sections are fetched again into the same slots; the flag is reset first so
				// a previous failure does not stick.
				new AsyncTask<Void, Void, Void>() {
					@Override
		            protected Void doInBackground(Void... params) {
			            network = true;
						getData("ding");
						getData("upload_time");
					    return null;
					}
					@Override
		            protected void onPostExecute(Void result) {
						loadingTip.setVisibility(View.GONE);
				        if (!network) {
					        networkTip.setVisibility(View.VISIBLE);
				        } else {
				        	networkTip.setVisibility(View.GONE);
				        	setListView();
				        }
		            }
                }.execute();
			}
		});
	}
	/**
	 * Fetches page 1 of the given ranking and copies the first PER_PAGE entries, each a JSON array
	 * whose eleven positional fields become named map keys. Rows go to slot 1+i for "ding" and to
	 * PER_PAGE+2+i for any other type; for "upload_time" with i = 0 that is slot 7. If fewer than
	 * PER_PAGE entries arrive, getJSONArray throws, the flag is cleared, and slots already written
	 * keep their new values.
	 */
	private void getData(String type) {
		String jsonStr = HttpGetToServer.sendGet("http://www.findjob.example/hunter/downloadproblem_recommend?reco_type=" + type + "&page_num=" + 1 + "&per_page=" + 20);
		JSONArray data;
		try {
			data = (new JSONObject(jsonStr)).getJSONArray("data");
			for (int i = 0; i < PER_PAGE; i++) {
				JSONArray item = data.getJSONArray(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("problemID", item.getString(0));
				map.put("corpo", item.getString(1));
				map.put("position", item.getString(2));
				map.put("language", item.getString(3));
				map.put("date", item.getString(4));
				map.put("title", item.getString(5));
				map.put("img", item.getString(6));
				map.put("upload_time", item.getString(7));
				map.put("ding", item.getString(8));
				map.put("cai", item.getString(9));
				map.put("solution_count", item.getString(10));
				if (type.equals("ding"))
					list.set(1 + i, map);
				else
					list.set(1 + PER_PAGE + 1 + i, map);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			this.network = false;
		}
	}
	/**
	 * Called after each successful load from onCreate or retry; it builds a fresh adapter over the
	 * shared list and installs the refresh and click listeners.
	 */
	private void setListView() {
        adapter = new MyAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnRefreshListener(new MyOnRefreshListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,	long id) {
				// Positions are shifted by one against the list because of the pull-down header
				if (position == 0)
					return;
				else if (position == 1) {
					// Position 1 maps to list index 0, the first header, which opens the full list
					// for that ranking.
					Intent intent = new Intent(Tab1Activity.this, QuestionListActivity.class);
					intent.putExtra("keyword", "ding");
					startActivity(intent);
			    } else if (position == PER_PAGE + 1 + 1) {
					Intent intent = new Intent(Tab1Activity.this, QuestionListActivity.class);
					intent.putExtra("keyword", "upload_time");
					startActivity(intent);
				} else {
					// Any other position is a question row; position 3, for example, reads list
					// index 2, the second "ding" item.
					Map<String, Object> map = list.get(position - 1);
					Intent intent = new Intent(Tab1Activity.this, QuestionMainActivity.class);
					intent.putExtra("question", (String)map.get("problemID"));
					intent.putExtra("type", "question_from_tab1");
					startActivity(intent);
				}
			}
        });
	}
	/**
	 * Pull-to-refresh rewrites both sections in place, keeping the current adapter.
	 */
	private class MyOnRefreshListener implements PullDownRefreshListView.OnRefreshListener {
		@Override
		public void onRefresh() {
			new AsyncTask<Void, Void, Void>() {
				@Override
	            protected Void doInBackground(Void... params) {
					network = true;
				    getData("ding");
					getData("upload_time");
				    return null;
				}
				@Override
	            protected void onPostExecute(Void result) {
					// The adapter reads the shared list directly, so notifying it is enough to
					// show the rewritten slots; on failure the old rows stay and a toast is shown.
					if (network)
						adapter.notifyDataSetChanged();
			        else
			        	Toast.makeText(Tab1Activity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
					// Called in both branches so the pull-down header returns to its idle state.
					listView.onRefreshComplete();
	            }
			}.execute();
		}
	}
	/**
	 * Holds the icon and caption of a section header row.
	 */
	public final class ViewHolder1 {
	    public ImageView img;
	    public TextView text;
	}
    /**
     * Holds the views of a question row that has an image.
     */
    public final class ViewHolder2 {
        public ImageView img;
        public TextView title;
        public TextView label;
        public TextView date;
    }
    /**
     * Holds the views of a question row without an image.
     */
    public final class ViewHolder3 {
        public TextView title;
        public TextView label;
        public TextView date;
    }
    /**
     * Presents the outer list without copying it; getViewTypeCount and getItemViewType must agree
     * on the three row kinds.
     */
    public class MyAdapter extends BaseAdapter {
    	final int TYPE_1 = 0;
    	final int TYPE_2 = 1;
    	final int TYPE_3 = 2;
        private LayoutInflater mInflater;

        public MyAdapter(Context context) {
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
            // The two header slots are fixed; question rows are split by whether their "img" value
            // is an empty string.
            if (position == 0 || position == PER_PAGE + 1)
            	return TYPE_1;
            else if ((list.get(position)).get("img").equals(""))
            	return TYPE_3;
            else
            	return TYPE_2;
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts: header, question with image, question without image.
            return 3;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	// Each call inflates a new row for the chosen type and does not reuse convertView, so
        	// the second switch always finds the holder created in the first.
        	int type = getItemViewType(position);
            ViewHolder1 holder1 = null;
            ViewHolder2 holder2 = null;
            ViewHolder3 holder3 = null;
            switch(type) {
                case TYPE_1:
                    holder1 = new ViewHolder1();
                    convertView = mInflater.inflate(R.layout.tab1_item1, null);
                    holder1.img = (ImageView)convertView.findViewById(R.id.img);
                    holder1.text = (TextView)convertView.findViewById(R.id.text);
                    convertView.setTag(holder1);
                    break;
                case TYPE_2:
                    holder2 = new ViewHolder2();
                    convertView = mInflater.inflate(R.layout.tab1_item2, null);
                    holder2.img = (ImageView)convertView.findViewById(R.id.img);
                    holder2.title = (TextView)convertView.findViewById(R.id.title);
                    holder2.label = (TextView)convertView.findViewById(R.id.label);
                    holder2.date = (TextView)convertView.findViewById(R.id.date);
                    convertView.setTag(holder2);
                    break;
                case TYPE_3:
                    holder3 = new ViewHolder3();
                    convertView = mInflater.inflate(R.layout.tab1_item3, null);
                    holder3.title = (TextView)convertView.findViewById(R.id.title);
                    holder3.label = (TextView)convertView.findViewById(R.id.label);
                    holder3.date = (TextView)convertView.findViewById(R.id.date);
                    convertView.setTag(holder3);
                    break;
            }
            switch(type) {
                case TYPE_1:
                    holder1.img.setImageResource((Integer)list.get(position).get("img"));
                    holder1.text.setText((String)(list.get(position)).get("text"));
                    break;
                case TYPE_2:
                	final int final_position = position;
                	final ImageView final_img = holder2.img;
                	// The image is downloaded off the UI thread, sized to the ImageView's layout
                	// width and height, and set in onPostExecute; a null result leaves the view
                	// unchanged.
                	new AsyncTask<Void, Void, Bitmap>() {
						@Override
			            protected Bitmap doInBackground(Void... params) {
                            ViewGroup.LayoutParams layoutParams = final_img.getLayoutParams();
                            int targetW = layoutParams.width;
                            int targetH = layoutParams.height;
							String img = (String)list.get(final_position).get("img");
							Bitmap bitmap = null;
							if (img != null) {
								Log.i("IMG_URL", final_position + " " + img);
						        // The stored "img" value is a relative path appended to the server
						        // base URL.
						        bitmap = HttpGetToServer.getSizedBitmapFromServer("http://www.findjob.example/hunter/" + list.get(final_position).get("img"), targetW, targetH);
							} else {
								Log.i("IMG_URL_NULL", "" + final_position);
							}
						    return bitmap;
						}
						@Override
			            protected void onPostExecute(Bitmap result) {
							if (result == null)
								Log.i("TAB1_NULL", "" + final_position);
							else {
								Log.i("TAB1", ((String)list.get(final_position).get("img")) + result.getWidth() + " " + result.getHeight());
						        final_img.setImageBitmap(result);
							}
			            }
                    }.execute();
                	String title = (String)(list.get(position).get("title"));
                	// An empty title is replaced by placeholder text drawn in gray.
                	if (title.equals("")) {
                		holder2.title.setTextColor(getResources().getColor(R.color.gray));
                		title = "有图有真相";
                	}
                    holder2.title.setText(title);
                    // The label joins company, position and language with a middle dot.
                    holder2.label.setText(list.get(position).get("corpo") + "·" + list.get(position).get("position") + "·" + list.get(position).get("language"));
                    String date = (String)list.get(position).get("date");
                    Calendar calendar = Calendar.getInstance();
                    String thisYear = "" + calendar.get(Calendar.YEAR);
                    // If the first four characters of the date equal the current year, the first
                    // five characters (year and separator) are dropped, so a year-month-day value
                    // from this year shows only month and day; empty dates and other years show
                    // unchanged.
                    if (date.equals("") || !date.substring(0, 4).equals(thisYear))
                        holder2.date.setText(date);
                    else
                    	holder2.date.setText(date.substring(5));
                    break;
                case TYPE_3:
                    // Same title, label and date rules as the image row, without the download.
                    title = (String)(list.get(position).get("title"));
                	if (title.equals("")) {
                		holder3.title.setTextColor(getResources().getColor(R.color.gray));
                		title = "有图有真相";
                	}
                    holder3.title.setText(title);
                    holder3.label.setText(list.get(position).get("corpo") + "·" + list.get(position).get("position") + "·" + list.get(position).get("language"));
                    date = (String)list.get(position).get("date");
                    calendar = Calendar.getInstance();
                    thisYear = "" + calendar.get(Calendar.YEAR);
                    if (date.equals("") || !date.substring(0, 4).equals(thisYear))
                        holder3.date.setText(date);
                    else
                    	holder3.date.setText(date.substring(5));
                    break;
            }
            return convertView;
        }
    }
}
