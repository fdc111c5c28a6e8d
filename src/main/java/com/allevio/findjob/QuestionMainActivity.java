/*
 * Shows a single interview question fetched by id from the server, and lets the user answer it,
 * share it, enlarge its photo, upvote ("ding"), downvote ("cai") or bookmark it. onCreate starts a
 * background fetch that fills the string fields, and its result picks one of three views: a
 * network retry tip, the content, or a deleted-question toast that closes the activity.
 * setQuestionMain then binds the content and installs the click handlers. Vote and bookmark state
 * is kept per question in the local MySQLite helper, and vote changes are also sent to the server
 * as +1/0/-1 deltas. The refreshFlag result tells list-type callers whether to reload.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestionMainActivity extends Activity {
	/**
	 * Request code shared by both answer buttons, so onActivityResult handles their results the
	 * same way.
	 */
	private static final int TO_ANSWER = 0;
	private static final String QUESTION_DELETED_TIP = "该题目由于不符合IT面经精神,已被管理员删除";
	/**
	 * Character count that fits beside the photo; longer text spills into tv_bottom.
	 */
	private static final int rightTVwordNum = 56;
	/**
	 * The fields down to cai hold the server's answer as strings; getData fills them on a
	 * background thread before setQuestionMain reads them.
	 */
	private String problemId = "";
	private String corporation = "";
	private String position = "";
	private String programLanguage = "";
	private String text = "";
	private String img = "";
	private String interviewTimeString = "";
	private String uploadTimeString = "";
	private String solution_count = "";
	private String ding = "";
	private String cai = "";
	private RelativeLayout question;
	private TextView tv_right;
	private TextView tv_bottom;
	private ImageView imageView;
	private Button answer;
	private TextView tv_ding;
	private TextView tv_cai;
	private MySQLite mDBHelper;
	private ImageView collect;
	private ImageView dingImg;
	private ImageView caiImg;
	private RelativeLayout loadingTip;
	private RelativeLayout networkTip;
	private RelativeLayout contentRL;
	private Button tryAgain;
	/**
	 * Set true at the start of each fetch and false by getData when the response is empty;
	 * onPostExecute reads it to tell a network failure from a parse failure.
	 */
	private boolean network;
	private int dingNum;
	private int caiNum;
	private int dingFlag; // 1表示顶，0表示未操作，-1表示取消顶
	private int caiFlag; // 1表示踩，0表示未操作，-1表示取消踩
	/**
	 * Caller's list type; only "collected_question" and "uploaded_question" get a refreshFlag
	 * result back.
	 */
	private String type;
	private final int WORDNUM = 35;
	private final int WIDTH = 450;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_main);

		
		// Both the "question" and "type" extras are required: problemId goes into the request, and
		// type is compared with equals in the back and delete handlers.
		Intent intent = this.getIntent();
		problemId = intent.getStringExtra("question");
		type = intent.getStringExtra("type");
		question = (RelativeLayout)this.findViewById(R.id.question);
		Button back = (Button)this.findViewById(R.id.back);
		answer = (Button)this.findViewById(R.id.answer);
		tv_right = (TextView)this.findViewById(R.id.tv_right);
		tv_bottom = (TextView)this.findViewById(R.id.tv_bottom);
		imageView = (ImageView)this.findViewById(R.id.photo);
		tv_ding = (TextView)this.findViewById(R.id.ding);
		tv_cai = (TextView)this.findViewById(R.id.cai);
		collect = (ImageView)this.findViewById(R.id.collect);
		dingImg = (ImageView)this.findViewById(R.id.ding_img);
		caiImg = (ImageView)this.findViewById(R.id.cai_img);
		loadingTip = (RelativeLayout)this.findViewById(R.id.loadingTip);
		networkTip = (RelativeLayout)this.findViewById(R.id.networkTip);
		contentRL = (RelativeLayout)this.findViewById(R.id.content);
		
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only list callers get RESULT_OK with refreshFlag, which is true once the
				// bookmark button has been tapped.
				if (type.equals("collected_question") || type.equals("uploaded_question")) {
					Intent intent = new Intent();
					intent.putExtra("refreshFlag", refreshFlag);
					QuestionMainActivity.this.setResult(Activity.RESULT_OK, intent);
				}
				QuestionMainActivity.this.finish();
			}
		});
		
		// The helper is opened once here and used by every vote and bookmark handler that
		// setQuestionMain installs.
		mDBHelper = new MySQLite(this);
		mDBHelper.open();
		
		(new AsyncTask<Void, Void, Boolean>(){
			@Override
			protected Boolean doInBackground(Void... params) {
				// network is reset before each fetch, so a failed earlier attempt does not hide a
				// later success.
				network = true;
				return getData(problemId);
			}
			
			@Override
			protected void onPostExecute(Boolean result) {
				loadingTip.setVisibility(View.GONE);
				// The network check comes first because getData returns true on an empty response,
				// so result alone cannot tell a failure.
				if (!network) {
					networkTip.setVisibility(View.VISIBLE);
				} else if (result) {
					contentRL.setVisibility(View.VISIBLE);
					setQuestionMain();
				} else {
					dealDeletedQuestion();
				}
			}
		}).execute();
		
		tryAgain = (Button)this.findViewById(R.id.tryAgain);
		// Repeats the first fetch with the same three outcomes, swapping the retry tip back to the
		// loading tip first.
		tryAgain.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				networkTip.setVisibility(View.GONE);
				loadingTip.setVisibility(View.VISIBLE);
				(new AsyncTask<Void, Void, Boolean>(){
					@Override
					protected Boolean doInBackground(Void... params) {
						network = true;
						return getData(problemId);
					}
					
					@Override
					protected void onPostExecute(Boolean result) {
						loadingTip.setVisibility(View.GONE);
						if (!network) {
							networkTip.setVisibility(View.VISIBLE);
						} else if (result) {
							contentRL.setVisibility(View.VISIBLE);
							setQuestionMain();
						} else {
							dealDeletedQuestion();
						}
					}
				}).execute();
			}
		});
	}
	
	
	// 根据id获取题目
	private boolean getData(String problemID) {
		// An empty string from sendGet is treated as a network failure.
		String problemJsonString = HttpGetToServer.sendGet("http://www.questions.example/hunter/downloadProblemWithID?problem_id=" + problemID);
		if (problemJsonString.equals("")) {
			network = false;
			// Returning true here lets onPostExecute show the retry tip instead of treating the
			// question as deleted.
			return true;
		} 
		try {
			// Expects {"data":[...]} with fields at indices 1 to 10; index 0 is not read.
			JSONArray problemJsonArray = new JSONObject(problemJsonString).getJSONArray("data");
			corporation = problemJsonArray.getString(1);
			position = problemJsonArray.getString(2);
			programLanguage = problemJsonArray.getString(3);
			interviewTimeString = problemJsonArray.getString(4);
			text = problemJsonArray.getString(5);
			img = problemJsonArray.getString(6);
			uploadTimeString = problemJsonArray.getString(7);
			ding = problemJsonArray.getString(8);
			cai = problemJsonArray.getString(9);
			solution_count = problemJsonArray.getString(10);			
			return true;
		} catch (JSONException e) {
			e.printStackTrace();
			// A missing or malformed data array returns false, which the caller treats as a
			// deleted question.
			return false;
		}
	}
	
	// 处理被删除的题目
	private void dealDeletedQuestion() {
		// For list callers the local row is removed and refreshFlag is forced true so the list
		// drops the entry; other callers just get the toast.
		if (type.equals("collected_question") || type.equals("uploaded_question")) {
			mDBHelper.deleteQuestion(problemId); 
			Intent intent = new Intent();
			intent.putExtra("refreshFlag", true);
			QuestionMainActivity.this.setResult(Activity.RESULT_OK, intent);
		}
		Toast.makeText(this, QUESTION_DELETED_TIP, Toast.LENGTH_LONG).show();
		this.finish();
	}
	
	
	/**
	 * Must run only after a successful getData, since it parses ding and cai as integers and uses
	 * img and text to choose the layout.
	 */
	private void setQuestionMain() {
		// 回答
		answer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(QuestionMainActivity.this, AnswerActivity.class);
				intent.putExtra("problemId", problemId);
				startActivityForResult(intent, TO_ANSWER);
			}
		});
		
		// 去回答
		ImageView to_answer = (ImageView)this.findViewById(R.id.to_answer);
		to_answer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(QuestionMainActivity.this, ToAnswerActivity.class);
				intent.putExtra("problemId", problemId);
				startActivityForResult(intent, TO_ANSWER);
			}
		});

		// 分享
		ImageView shareImg = (ImageView)this.findViewById(R.id.share);
		shareImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The share popup gets the root layout as its anchor, plus the image path and
				// text.
				new PopupShareOptions(QuestionMainActivity.this, question, img, text, true);
			}
		});

		// 设置回答数、顶踩人数
		answer.setText(solution_count + "回答");
		tv_ding.setText(ding + "人顶");
		tv_cai.setText(cai + "人踩");
		// ding and cai must be numeric strings; Integer.parseInt throws otherwise. These counters
		// are then changed locally by the vote handlers.
		dingNum = Integer.parseInt(ding);
		caiNum = Integer.parseInt(cai);
		// 显示题目正文
		if (!img.equals("")) {
			// With a photo, text sits beside the image in tv_right and only the overflow goes to
			// tv_bottom.
			imageView.setVisibility(View.VISIBLE);
			tv_right.setVisibility(View.VISIBLE);
			// 显示图片
			(new AsyncTask<Void, Void, Bitmap>(){
				@Override
				protected Bitmap doInBackground(Void... params) {
					// The ImageView's layout width and height are passed as the target size for
					// the downloaded bitmap.
					ViewGroup.LayoutParams para = imageView.getLayoutParams(); 
					int targetW = para.width;
					int targetH = para.height;
					return HttpGetToServer.getSizedBitmapFromServer("http://www.questions.example/hunter/"+img, targetW, targetH);
				}
				
				@Override
				protected void onPostExecute(Bitmap bmp) {
					// A null bitmap leaves the ImageView as it is.
					if (bmp != null) {
						imageView.setImageBitmap(bmp);
					}
				}
			}).execute();
			
			// 给图片添加放大功能
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {	
					new PopupFullPhotoWithURL(QuestionMainActivity.this, question, "http://www.questions.example/hunter/"+img);
				}
			});
			
			// Example: an 80-character text puts characters 0 to 55 in tv_right and the remaining
			// 24 in tv_bottom; exactly 56 stays in tv_right alone.
			if (text.length() <= rightTVwordNum) {
				if (text.equals("")) {
					tv_right.setTextColor(getResources().getColor(R.color.gray));
					tv_right.setText("有图有真相");
				} else {
					tv_right.setText(text);
				}
			} else {
				tv_bottom.setVisibility(View.VISIBLE);
				tv_right.setText(text.substring(0, rightTVwordNum));
				tv_bottom.setText(text.substring(rightTVwordNum));
			}
		} else {
			// Without a photo, tv_right stays hidden and all the text goes to tv_bottom.
			tv_bottom.setVisibility(View.VISIBLE);
			tv_bottom.setText(text);
		}
		
		// 设置顶按钮状态
		if (mDBHelper.isClicked(problemId, "isFavored")) {
			dingImg.setImageResource(R.drawable.ding_selected);
		} else {
			dingImg.setImageResource(R.drawable.ding);
		}
		
		// 设置踩按钮状态
		if (mDBHelper.isClicked(problemId, "isHated")) {
			caiImg.setImageResource(R.drawable.cai_selected);
		} else {
			caiImg.setImageResource(R.drawable.cai);
		}

		// 设置收藏按钮状态
		if (mDBHelper.isClicked(problemId, "isCollected")) {
			collect.setImageResource(R.drawable.collect_selected);
		} else {
			collect.setImageResource(R.drawable.collect);
		}

		
		// 顶
		LinearLayout ding_ll = (LinearLayout)this.findViewById(R.id.ding_ll);
		ding_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggling an upvote off sends ding=-1, cai=0 and decrements the shown count; the
				// downvote is left unchanged.
				if (mDBHelper.isClicked(problemId, "isFavored")) { // 如果顶过
					dingImg.setImageResource(R.drawable.ding);
					dingNum--;
					tv_ding.setText(dingNum + "人顶"); 
					mDBHelper.updateQuestion(problemId, "isFavored", 0);
					mDBHelper.deleteQuestionIfPossible(problemId);
					dingFlag = -1;
					caiFlag = 0;
				} else { // 如果没顶过
					dingFlag = 1;
					caiFlag = 0;
					dingImg.setImageResource(R.drawable.ding_selected);
					dingNum++;
					tv_ding.setText(dingNum + "人顶"); 
					// A new local row is created if this question has none yet; the 1 is passed in
					// the first of the four trailing flags, matching the order used by the other
					// two handlers.
					if (mDBHelper.isInDB(problemId)) {
						mDBHelper.updateQuestion(problemId, "isFavored", 1);
					} else {
						mDBHelper.createQuestion(problemId, corporation, position, programLanguage, text, img, interviewTimeString, 1, 0, 0, 0);
					}
					
					// Upvote and downvote are exclusive: upvoting clears a prior downvote, so one
					// tap can send ding=1&cai=-1 and change both counts by one.
					if (mDBHelper.isClicked(problemId, "isHated")) { // 如果踩过
						caiImg.setImageResource(R.drawable.cai);
						caiNum--;
						tv_cai.setText(caiNum + "人踩"); 
						mDBHelper.updateQuestion(problemId, "isHated", 0);
						caiFlag = -1;
					}
				}
				// The flags are copied into finals because the fields can change on the next tap
				// before this task runs.
				final int final_dingFlag = dingFlag, final_caiFlag = caiFlag;
				(new AsyncTask<Void, Void, String>(){

					@Override
					protected String doInBackground(Void... params) {
						// 相关语句是为了统计题目的顶、踩人数用
						return HttpGetToServer.getStringFromServer("http://www.questions.example/hunter/uploadproblem_hot?problem_id=" + problemId + "&ding=" + final_dingFlag + "&cai=" + final_caiFlag);
					}

					@Override
					protected void onPostExecute(String result) {
						// An empty reply only shows a toast; the local counts and database flags
						// are not rolled back.
						if (result.equals("")) {
							Toast.makeText(QuestionMainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
						}
					}			
				}).execute();
			}
		});
		
		
		// 踩
		LinearLayout cai_ll = (LinearLayout)this.findViewById(R.id.cai_ll);
		cai_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the upvote handler with the roles swapped: cancelling sends
				// ding=0&cai=-1.
				if (mDBHelper.isClicked(problemId, "isHated")) { // 如果踩过
					caiImg.setImageResource(R.drawable.cai);
					caiNum--;
					tv_cai.setText(caiNum + "人踩"); 
					mDBHelper.updateQuestion(problemId, "isHated", 0);
					mDBHelper.deleteQuestionIfPossible(problemId);
					dingFlag = 0;
					caiFlag = -1;
				} else {
					dingFlag = 0;
					caiFlag = 1;
					caiImg.setImageResource(R.drawable.cai_selected);
					caiNum++;
					tv_cai.setText(caiNum + "人踩"); 
					if (mDBHelper.isInDB(problemId)) {
						mDBHelper.updateQuestion(problemId, "isHated", 1);
					} else {
						mDBHelper.createQuestion(problemId, corporation, position, programLanguage, text, img, interviewTimeString, 0, 1, 0, 0);
					}
					
					// Downvoting clears a prior upvote, e.g. sending ding=-1&cai=1 and lowering
					// the shown upvote count by one.
					if (mDBHelper.isClicked(problemId, "isFavored")) { // 如果顶过
						dingImg.setImageResource(R.drawable.ding);
						dingNum--;
						tv_ding.setText(dingNum + "人顶"); 
						mDBHelper.updateQuestion(problemId, "isFavored", 0);
						dingFlag = -1;
					}
				}
				final int final_dingFlag = dingFlag, final_caiFlag = caiFlag;
				(new AsyncTask<Void, Void, String>(){

					@Override
					protected String doInBackground(Void... params) {
						// 相关语句是为了统计题目的顶、踩人数用
						return HttpGetToServer.getStringFromServer("http://www.questions.example/hunter/uploadproblem_hot?problem_id=" + problemId + "&ding=" + final_dingFlag + "&cai=" + final_caiFlag);
					}

					@Override
					protected void onPostExecute(String result) {
						if (result.equals("")) {
							Toast.makeText(QuestionMainActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
						}
					}			
				}).execute();
			}
		});

		
		// 收藏
		collect.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any bookmark tap, on or off, marks the caller's list for reload.
				refreshFlag = true;
				if (mDBHelper.isClicked(problemId, "isCollected")) { // 如果曾经收藏过
					collect.setImageResource(R.drawable.collect);
					mDBHelper.updateQuestion(problemId, "isCollected", 0);
					mDBHelper.deleteQuestionIfPossible(problemId); 
					Toast.makeText(QuestionMainActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
				} else {
					collect.setImageResource(R.drawable.collect_selected);
					// Bookmarks are stored only locally; nothing is sent to the server here.
					if (mDBHelper.isInDB(problemId)) {
						mDBHelper.updateQuestion(problemId, "isCollected", 1);
					} else {
						mDBHelper.createQuestion(problemId, corporation, position, programLanguage, text, img, interviewTimeString, 0, 0, 1, 0);
					}
					Toast.makeText(QuestionMainActivity.this, "已收藏", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	
	/**
	 * Read by the back button handler; starts false so an unchanged bookmark does not trigger a
	 * reload.
	 */
	private boolean refreshFlag = false;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed child activities change nothing.
		if (resultCode != Activity.RESULT_OK) return;
		switch(requestCode) {
		case TO_ANSWER:
			// When RESULT_OK is returned, the answer activity must include an "uploadAnswer"
			// extra, because equals is called on it directly.
			if (data.getStringExtra("uploadAnswer").equals("succeed")) {
				// The count string is parsed, incremented and turned back into a string, e.g. "3"
				// becomes "4", so later uploads keep counting from the new value.
				solution_count = (Integer.parseInt(solution_count) + 1) + "";
				answer.setText(solution_count + "回答");
				dialog("上传成功，谢谢分享！");
			}
			break;
		}
	}
	
	/**
	 * Shows a message as a dialog title with a single button that only closes the dialog.
	 */
	private void dialog(String tip) {
		AlertDialog.Builder builder=new AlertDialog.Builder(this); 
		builder.setTitle(tip);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() 
		{   
		   public void onClick(DialogInterface dialog, int which)
		   {
			   dialog.dismiss();
		   }
		});
		builder.create().show();
	}

}
