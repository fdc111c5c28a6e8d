/*
 * Lets the user pick one label for a field from a fixed set (companies, positions or languages,
 * chosen by the label_type extra), either from a list or by typing with autocomplete. Tapping a
 * list row, picking a suggestion or confirming typed text all return the label as label_value with
 * RESULT_OK and finish. The search button's caption doubles as its state: with empty text it only
 * closes the screen, and with any text it returns that text as typed.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseLabelActivity extends Activity {
	
	/**
	 * Choices offered when label_type is "company".
	 */
	private static final String[] COMPANIES = 
	{
		"百度","阿里巴巴","腾讯","Apple","Google","Facebook","Microsoft",    
		"Yahoo!","Amazon","网易","网易游戏","有道","新浪","大众点评","美团","去哪儿",   
		"携程","百姓网","58同城","赶集网","爱奇艺","巨人网络","完美世界","DeNA","Garena",
		"思科","Intel","Oracle","IBM","eBay","PayPal-贝宝","EMC","VMware","Splunk","SAP",
		"WorksApplications-万革始","半导体公司","创业公司","金融公司","证券公司","银行","其他"
	};
	/**
	 * Choices offered when label_type is "lan".
	 */
	private static final String[] LANS =
	{
		"C","C++","Java",
		"Objective-C","Python","Perl","Ruby",  
		"JavaScript",  "PHP", 
		"SQL", "C#",  "不限",
		"其他"
	};
	/**
	 * Choices offered when label_type is "position".
	 */
	private static final String[] POSTS = 
	{
        "研发", "移动开发", "测试", "产品"
    };

	private ListView listView;
	/**
	 * Starts as an empty array, so an unmatched label_type leaves both the list and the
	 * suggestions empty rather than null.
	 */
	private String[] labels = new String[0];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_label);
		listView = (ListView) findViewById(R.id.listView);
		final ImageView ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		final AutoCompleteTextView auto_complete = (AutoCompleteTextView)findViewById(R.id.auto_complete);
		final Button btnSearch = (Button) findViewById(R.id.btnSearch);

		ivDeleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				auto_complete.setText("");
			}
		});
		
		auto_complete.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// The click handler compares against the caption set here, so the two strings have
				// to stay in step.
				if(s.length() == 0)
				{
					ivDeleteText.setVisibility(View.GONE);
					btnSearch.setText("取消");
				}
				else
				{
					ivDeleteText.setVisibility(View.VISIBLE);
					btnSearch.setText("确定");
				}
			}
		});
		
		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Typed text is returned as it stands, even if it matches none of the labels.
				if(btnSearch.getText().toString().equals("取消"))
					ChooseLabelActivity.this.finish();
				else
				{
					Intent intent = new Intent();
					intent.putExtra("label_value", auto_complete.getText().toString());
					setResult(RESULT_OK, intent);	
					ChooseLabelActivity.this.finish();	
				}
				
			}
		});
		
		// label_type has to be present, because equals is called on it.
		String type = getIntent().getStringExtra("label_type");
		if(type.equals("company")){
			labels = COMPANIES;
		}
		else if(type.equals("position")){
			labels = POSTS;
		}
		else if(type.equals("lan")){
			labels = LANS;
		}
		
		SimpleAdapter list_adapter = new SimpleAdapter(this, getData(), R.layout.choose_label_item, 
				new String[]{"label"}, new int[]{R.id.label});
		listView.setAdapter(list_adapter);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,	long id) {
				Intent intent = new Intent();
				// The label is read back from the row's TextView rather than looked up by
				// position.
				intent.putExtra("label_value", ((TextView) view.findViewById(R.id.label)).getText().toString());
				setResult(RESULT_OK, intent);
				ChooseLabelActivity.this.finish();
			}
		});
		
		ArrayAdapter<String> auto_adapter = new ArrayAdapter<String>(this, R.layout.auto_complete_item, labels);
		auto_complete.setAdapter(auto_adapter);
		
		auto_complete.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// getItemAtPosition reads from the filtered suggestions, so i indexes those and
				// not labels.
				String label = (String) adapterView.getItemAtPosition(i);		               
				Intent intent = new Intent();
				intent.putExtra("label_value", label);
				setResult(RESULT_OK, intent);
				ChooseLabelActivity.this.finish();
			}
		});
	}
	
	/**
	 * Wraps each label in a one-key map so SimpleAdapter can bind the key "label" to R.id.label.
	 */
	private List<Map<String, Object>> getData(){  
	    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();  
	    for(String label : labels) {  
	        Map<String, Object> map = new HashMap<String, Object>();  
	        map.put("label", label);    
	        list.add(map);  
	    }  
	    
	    return list;  
	}
}
