/*
 * Shows a paged list of questions loaded from a server, either for a search keyword or for the two
 * fixed lists "ding" (hottest) and "upload_time" (newest). onCreate starts a background load of
 * page 1, and its onPostExecute appends the rows to the shared list field and then calls
 * setListView, which builds the adapter over that list. After that, retrying, pull-up paging and
 * sorting all change the same list and call notifyDataSetChanged. The network field is shared by
 * every load: each task sets it true, getData sets it false when parsing fails, and onPostExecute
 * reads it to choose between the network tip, the empty-result text and the list.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.allevio.findjob.PullUpRefreshListView.OnRefreshListener;

public class QuestionListActivity extends Activity {

	/**
	 * Page size sent to the server; onLoadingMore also uses it to work out the next page number
	 * from the list size.
	 */
	private static final int PER_PAGE = 20;
	private PullUpRefreshListView listView;
	private QuestionItemAdapter adapter;
	/**
	 * Backing data for the adapter, the sort handlers and item clicks; every change to it is
	 * followed by notifyDataSetChanged.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	private String keyword;
	private Button tryAgain;	
	private RelativeLayout loadingTip;
	private RelativeLayout networkTip;
	/**
	 * Cleared by getData when a response cannot be parsed, and read by each onPostExecute to pick
	 * what to show.
	 */
	private boolean network;
	private TextView noAnswerTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_list);

		listView = (PullUpRefreshListView) findViewById(R.id.refreshlistview);

		// The starting Intent must carry a "keyword" extra; without it, the equals calls below
		// throw.
		keyword = getIntent().getStringExtra("keyword");

		Button btnBack = (Button)findViewById(R.id.back);
		TextView title = (TextView)findViewById(R.id.title);
		final Button btnSort = (Button)findViewById(R.id.sort);

		btnBack.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {		
				finish();
			}
		});

		// "ding" and "upload_time" ask the server for an already ordered list, so sorting is
		// hidden; any other keyword is a search term and is used as the title.
		if(keyword.equals("ding")){
			title.setText("最热");
			btnSort.setVisibility(View.GONE);
		}else if(keyword.equals("upload_time")){
			title.setText("最新");
			btnSort.setVisibility(View.GONE);
		}else{
			title.setText(keyword);
		}

		loadingTip = (RelativeLayout)findViewById(R.id.loadingTip);
		networkTip = (RelativeLayout)findViewById(R.id.networkTip);
		noAnswerTV = (TextView)findViewById(R.id.no_answer_tv);

		/*
		 * 载入问题列表
		 */
		AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>(){
			private List<Map<String,Object>> rows;
			@Override
			protected Void doInBackground(Void... params) {
				// Reset before every load so that an earlier failure does not mark this one as
				// failed.
				network = true;
				rows = getData(keyword,1);
				return null;
			}
			@Override
			protected void onPostExecute(Void aVoid){
				loadingTip.setVisibility(View.GONE);
				// Added on the UI thread, and before setListView, so the adapter is created over
				// the filled list.
				list.addAll(rows);
				setListView();

				if(!network)
					networkTip.setVisibility(View.VISIBLE);
				else{
					if(list.size() == 0){
						noAnswerTV.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
					}
				}

				// Attached here because the sort handlers call adapter, which exists only once
				// setListView has run.
				btnSort.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						//创建弹出式菜单对象  
				        PopupMenu popup = new PopupMenu(QuestionListActivity.this, btnSort);
				        MenuInflater inflater = popup.getMenuInflater();  
				        inflater.inflate(R.menu.menu_question_list, popup.getMenu());  
				        //注册菜单项点击时间监听器  
				        popup.setOnMenuItemClickListener(new OnMenuItemClickListener() {  
				              
				            @Override  
				            public boolean onMenuItemClick(MenuItem item) {  
				                switch(item.getItemId()){  
				                case R.id.menu_hottest:
				                	Comparator<Map<String,Object>> comparator1=new Comparator<Map<String,Object>>()
				        	    	{
				        	    		@Override
				        	    		public int compare(Map<String,Object> m1, Map<String,Object> m2)
				        	    		{
				        	    			// Sorts in descending order by ding, compared as
				        	    			// numbers, with ties put in newer-upload_time-first
				        	    			// order.
				        	    			String m1_ding = (String)m1.get("ding");
				        	    			String m2_ding = (String)m2.get("ding");
				        	    			String m1_upload_time = (String)m1.get("upload_time");
				        	    			String m2_upload_time = (String)m2.get("upload_time");
				        	    			//降序排列
				        	    			return m1_ding.equals(m2_ding)?m2_upload_time.compareTo(m1_upload_time):
				        	    				Integer.valueOf(m2_ding).compareTo(Integer.valueOf(m1_ding));
				        	    		}
				        	    	};
				        	    	// The numeric compare puts ding "12" ahead of "9", where a
				        	    	// string compare would put "9" first; a ding that is not an
				        	    	// integer makes Integer.valueOf throw.
				        	    	Collections.sort(list,comparator1);
				        	    	adapter.notifyDataSetChanged();
				                    
				                    break;  
				                case R.id.menu_newest:
				                	Comparator<Map<String,Object>> comparator2=new Comparator<Map<String,Object>>()
				        	    	{
				        	    		@Override
				        	    		public int compare(Map<String,Object> m1, Map<String,Object> m2)
				        	    		{
				        	    			// These are compared as strings, so newest-first
				        	    			// depends on upload_time strings ordering lexically
				        	    			// like times.
				        	    			String m1_upload_time = (String)m1.get("upload_time");
				        	    			String m2_upload_time = (String)m2.get("upload_time");
				        	    			//降序排列
				        	    			return m2_upload_time.compareTo(m1_upload_time);
				        	    		}
				        	    	};
				        	    	Collections.sort(list,comparator2);
				        	    	adapter.notifyDataSetChanged();
				                    
				                    break;  
				                }  
				                // Every menu item is reported as handled, including ids matched by
				                // neither case.
				                return true;  
				            }  
				        });  
				        //最后别忘了show一下弹出式菜单  
				        popup.show();  
					}
				});
			}
		};
		task.execute();


		tryAgain = (Button)findViewById(R.id.tryAgain);
		tryAgain.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The list and the network tip are hidden while the retry runs, so only the
				// loading tip shows.
				listView.setVisibility(View.GONE);
				networkTip.setVisibility(View.GONE);
				loadingTip.setVisibility(View.VISIBLE);

				/*
				 * 再次加载
				 */
				AsyncTask<Void,Void,Void> task = new AsyncTask<Void,Void,Void>(){
					private List<Map<String,Object>> rows;
					@Override
					protected Void doInBackground(Void... params) {
						network = true;
						rows = getData(keyword,1);
						return null;
					}
					@Override
					protected void onPostExecute(Void aVoid){
						loadingTip.setVisibility(View.GONE);	
						listView.setVisibility(View.VISIBLE);
						// Page 1 again replaces what an earlier, failed load left.
						list.clear();
						list.addAll(rows);
						// The adapter made by the first load is reused, since it holds the same
						// list object.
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
				};
				task.execute();
			}			
		});
	}


	/*
	 * 访问服务器 获取数据
	 */
	private List<Map<String,Object>> getData(String keyword, int page_num) {
		
		List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
		String allInfo;
		// The two fixed keywords go to the recommend endpoint as reco_type; any other keyword is
		// URL-encoded as a search term.
		if(keyword.equals("ding") || keyword.equals("upload_time")){
			allInfo = HttpGetToServer.sendGet(
					"http://www.api.example/hunter/downloadproblem_recommend?reco_type="+
			keyword+"&page_num="+page_num+"&per_page="+PER_PAGE);
		}else{
			try {
				allInfo = HttpGetToServer.sendGet(
						"http://www.api.example/hunter/downloadproblem?keyword="+
								URLEncoder.encode(keyword, "UTF-8")+"&page_num="+page_num+"&per_page="+PER_PAGE);
			} catch (UnsupportedEncodingException e) {
				// An empty body then fails JSON parsing below, which marks the load as a network
				// failure.
				allInfo = "";
			}
		}
		
		JSONObject jObjAll;
		try {
			jObjAll = new JSONObject(allInfo);
			JSONArray jArrayAll = jObjAll.getJSONArray("data");

			int length = jArrayAll.length();

			// Each element of "data" must be an array with at least 11 positions, read by index
			// into named string fields; a shorter row throws and ends the loop.
			for(int i=0;i!=length; ++i){
				JSONArray jArrayOne = jArrayAll.getJSONArray(i);
				Map<String,Object> item = new HashMap<String,Object>();
				
				item.put("problemID", jArrayOne.getString(0));
				item.put("corpo", jArrayOne.getString(1));
				item.put("position", jArrayOne.getString(2));
				item.put("language", jArrayOne.getString(3));
				item.put("date", jArrayOne.getString(4));
				item.put("title", jArrayOne.getString(5));
				item.put("img", jArrayOne.getString(6));
				item.put("upload_time", jArrayOne.getString(7));
				item.put("ding", jArrayOne.getString(8));
				item.put("cai", jArrayOne.getString(9));
				item.put("solution_count", jArrayOne.getString(10));

				// Rows go to a new list; the caller adds them to the shared one on the UI thread.
				rows.add(item);
			}

			
		} catch (JSONException e) {
			
			e.printStackTrace();
			// Any response that is not a JSON object with a "data" array counts as a network
			// problem. Rows parsed before the failure are still returned.
			network = false;
		}
		return rows;
	}

	/*
	 * 设置列表视图
	 */
	private void setListView() {
		
		// The adapter is given the shared list, which is how later addAll, clear and sort calls
		// reach the screen.
		adapter = new QuestionItemAdapter(QuestionListActivity.this,list);
		
		// 绑定数据源
		listView.setAdapter(adapter);

		// 设置上拉加载更多的监听器
		listView.setOnRefreshListener(new MyOnRefreshListener());

		// 设置ListView的单击事件监听器
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
					long id) {
				/*
				 *设置具体跳转 
				 **/
				Map<String,Object> map = list.get(position);
				// Opens the detail screen, passing the row's problemID as the question.
				Intent detailIntent = new Intent(QuestionListActivity.this,QuestionMainActivity.class);
				detailIntent.putExtra("question", (String)map.get("problemID"));
				detailIntent.putExtra("type", "question_from_questionlist");
				startActivity(detailIntent);
			}
		});
	}

	/**
	 * 创建一个监听器，实现OnRefreshListener接口
	 * 
	 */
	private class MyOnRefreshListener implements OnRefreshListener {

		//手动上拉，加载更多
		@Override
		public void onLoadingMore() {

			final AsyncTask<Void,Void,Boolean> task = new AsyncTask<Void,Void,Boolean>(){
				private List<Map<String,Object>> rows = new ArrayList<Map<String,Object>>();
				@Override
				protected Boolean doInBackground(Void... params) {
					network = true;
					// A new page is requested only when the list holds full pages: 40 rows asks
					// for page 3, 0 rows asks for page 1, while 35 rows means the last page was
					// short, so no request is made and rows stays empty.
					if((list.size()%PER_PAGE)==0){
						rows = getData(keyword,list.size()/PER_PAGE+1);
					}
					// True when nothing is to be appended, whether no request was made or the page
					// came back empty. The caller shows the "no more data" toast for this.
					return rows.isEmpty();
				}
				
				@Override
				protected void onPostExecute(Boolean flag){
					
					// Rows are appended on the UI thread, and the footer is hidden in every case
					// so that pull-up loading can fire again.
					list.addAll(rows);
					adapter.notifyDataSetChanged();
					listView.hideFooterView();
					
					// A network failure takes priority over the "no more data" message, because a
					// failed parse also leaves rows empty.
					if(network == false)
						Toast.makeText(QuestionListActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
					else if(flag)
						Toast.makeText(QuestionListActivity.this, "木有更多数据！", Toast.LENGTH_SHORT).show();
				}
				
			};
			task.execute();
		}
	}

}
