/*
 * Keeps a clear icon and a button label in step with whether the search field is empty, and lets
 * the button's label decide what a tap does. A tap with the search label opens
 * QuestionListActivity with the typed text as its "keyword" extra; either way the activity then
 * finishes.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

/**
 * The home tab's search box: a typed keyword opens QuestionListActivity with it; an empty field
 * cancels.
 */
public class SearchActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		final EditText etSearch = (EditText) findViewById(R.id.etSearch);
		final ImageView ivDeleteText = (ImageView) findViewById(R.id.ivDeleteText);
		final Button btnSearch = (Button) findViewById(R.id.btnSearch);

		ivDeleteText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting empty text runs afterTextChanged, which hides this icon and relabels the
				// button.
				etSearch.setText("");
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {
				// As in ChooseLabelActivity, the button's text tells what a tap does.
				if (s.length() == 0) {
					ivDeleteText.setVisibility(View.GONE);
					btnSearch.setText("取消");
				} else {
					ivDeleteText.setVisibility(View.VISIBLE);
					btnSearch.setText("搜索");
				}
			}
		});

		btnSearch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The choice is made by comparing the label with this literal, so it must match
				// the text set in afterTextChanged; before any typing the label is the layout's
				// own, and HomeTest expects an untouched field to cancel.
				if (!btnSearch.getText().toString().equals("取消")) {
					Intent intent = new Intent(SearchActivity.this, QuestionListActivity.class);
					intent.putExtra("keyword", etSearch.getText().toString());
					startActivity(intent);
				}
				// Finishes even after starting the list, so back from the list skips this box.
				SearchActivity.this.finish();
			}
		});
	}
}
