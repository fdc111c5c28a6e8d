/*
 * Builds the question-posting tab, where a user picks a company, position, language and interview
 * date, types a question and may attach a photo, then uploads it all as a form. Label buttons open
 * ChooseLabelActivity, and their results come back through onActivityResult by request code.
 * Photos arrive the same way, as request code 0 from the camera or 1 from the gallery. The photo
 * path and the button labels act as the form state that clear() resets and the upload handler
 * validates. A successful upload also writes the question to the local database through MySQLite.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 第二个Tab，提问界面
 */
public class Tab2Activity extends Activity{
	/**
	 * Kept after the picker is shown so a camera result can read the photo path from it;
	 * onSaveInstanceState copies that path into the bundle.
	 */
	private PopupImageOption imageOption; // 弹出图片选择方式的按钮组
	/**
	 * The camera photo path that was saved with the state, read when the activity was recreated
	 * while the camera was in front and imageOption is gone.
	 */
	private String mCameraPhotoPath;
	/**
	 * Their labels double as state: the placeholder text written by clear() means nothing has been
	 * chosen yet, and upload checks for that exact text.
	 */
	private Button photo_btn, company_btn, post_btn, lan_btn, time_btn ; // 图片按钮（已上传/没上传时功能变化）
	private ImageView img; // 图片
	private EditText etInput; // 问题内容的输入框
	/**
	 * A null value means no photo is attached; upload validation, compression and the photo
	 * button's toggle all test it.
	 */
	private String mCurrentPhotoPath; // 图片的路径
	
	// for selectDate（选择面试时间）
	// 日期选择对话框的ID
	private static final int DATE_DIALOG_ID = 1;
	//写入当前的年月日
	private int mYear;
	/**
	 * Zero-based like Calendar.MONTH and DatePicker, so it must have 1 added whenever it is
	 * displayed.
	 */
	private int mMonth;
	private int mDay;
	//某个View变化时，通知它重新显示日期 
	private void updateDateDisplay()
	{
		// Builds a zero-padded yyyy-MM-dd label, for example mMonth 2 and mDay 5 give "…-03-05",
		// which upload later compares as a string against today.
		time_btn.setText(
		new StringBuilder().append(mYear).append("-")
		//这里为什么要“+1”呢？
		//因为月份的顺序是从0开始的，所以要加1，否则你选了某月，在显示时都会自动减少一个月
		//不足两位时前面补0
		.append((mMonth + 1) < 10 ? "0" + (mMonth + 1) : (mMonth + 1)).append("-")
		//日也一样补0
		.append(mDay < 10 ? "0" + mDay : mDay)
		);
	}
	//监听日期View的变化，重新显示 
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener(){
		// Storing the picked values lets onPrepareDialog reopen the dialog at the last chosen
		// date.
		public void onDateSet(DatePicker view,int year,
		int monthOfYear,int dayOfMonth){
		//在日期View变化时将得到的年、月、日赋给mYear、mMonth、mDay
			mYear = year;
			mMonth = monthOfYear;
			mDay = dayOfMonth;
			//更新显示
			updateDateDisplay();
		}
	};
	//通过Handler弹出日期选择对话框，并用对话框的ID作为标识 
	Handler dateandtimeHandler = new Handler(){
		// msg.what is not checked, so every message posted here opens the date dialog.
		public void handleMessage(Message msg){
			showDialog(DATE_DIALOG_ID);
		}
	};
	//请求弹出日期选择对话框的消息类型
	private static final int SHOW_DATAPICK = 0;
	
	private List<Map<String, Object>> mData; 
	/**
	 * These codes sit above 0 and 1, which onActivityResult treats as the camera and gallery
	 * results.
	 */
	private static final int COMPANY = 2;
	private static final int POST = 3;
	private static final int LAN = 4;
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tab2);
        if(savedInstanceState != null)
        	mCameraPhotoPath = savedInstanceState.getString("cameraPhotoPath");
        
        // 获得布局控件
        Button clear_btn = (Button) findViewById(R.id.clear_btn);
        Button upload_btn = (Button) findViewById(R.id.upload_btn);
        etInput = (EditText)findViewById(R.id.etInput);
        final LinearLayout tab2 = (LinearLayout)findViewById(R.id.tab2);
        photo_btn = (Button)findViewById(R.id.photo_btn);
        img = (ImageView)findViewById(R.id.img);
		company_btn = (Button)findViewById(R.id.company_btn);
		post_btn = (Button)findViewById(R.id.post_btn);
		lan_btn = (Button)findViewById(R.id.lan_btn);
		time_btn = (Button)findViewById(R.id.time_btn);
        
        // 清空按钮
        clear_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clear();
			}
		});
        
        // 上传按钮
        upload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Disabled before validation runs, so each failing branch below and onPostExecute
				// must turn it back on, or the button stays dead.
				upload_btn.setClickable(false); // 上传期间不可点击，可防用户多次重复点击上传按钮
				String corpo = company_btn.getText().toString();
				String position = post_btn.getText().toString();
				String language = lan_btn.getText().toString();
				if(language.equals("请选择 >"))
					language = "不限"; // 默认编程语言为不限
				String problem_time = time_btn.getText().toString();
				// The interview time is optional and is sent as an empty string when it was never
				// picked.
				if(problem_time.equals("请选择 >"))
					problem_time = "";
				String problem_text = etInput.getText().toString();
				// 信息完整性验证
				if(corpo.equals("请选择 >")){
					CommonUtil.dialog(Tab2Activity.this, "请填写公司，再上传");
					upload_btn.setClickable(true);
				}
				else if(position.equals("请选择 >")){
					CommonUtil.dialog(Tab2Activity.this, "请填写岗位，再上传");
					upload_btn.setClickable(true);
				}
				else{
					// 面试时间的日期需小于等于答案上传日期
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String currentTime = sdf.format(new Date());

					// Both strings are fixed-width, zero-padded yyyy-MM-dd, so string order
					// matches date order and a positive compareTo means the chosen day is after
					// today.
					if(!problem_time.equals("") && problem_time.compareTo(currentTime) > 0){
						CommonUtil.dialog(Tab2Activity.this, "面试时间有误，请修改后上传");
						upload_btn.setClickable(true);
					}
					else if(problem_text.equals("") && mCurrentPhotoPath == null){
						CommonUtil.dialog(Tab2Activity.this, "请填写题目内容，再上传");
						upload_btn.setClickable(true);
					}
					else{
						// 弹出正在上传对话框
						final PopupDialog popupDialog = new PopupDialog(Tab2Activity.this, tab2);
						//post传递参数以及压缩图片
						final Map<String, String> textMap = new HashMap<String, String>();
						textMap.put("corpo", corpo);
						textMap.put("position", position);
						textMap.put("language", language);
						textMap.put("problem_text", problem_text);
						textMap.put("problem_time", problem_time);
						Map<String, String> fileMap = null;
						// 图片不为null才压缩
						if(mCurrentPhotoPath != null){
							// 压缩照片
							String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
							String imgName = "IMG_" + timeStamp + ".jpg";
							String smallImgName = "IMG_" + timeStamp + "_small.jpg";
							Bitmap originalBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
							String imgPath = CommonUtil.compressBitmap(originalBitmap, imgName);
							// The full-size bitmap is freed as soon as its compressed copy has
							// been saved.
							originalBitmap.recycle();
							// 获取缩略图
							Bitmap bm = GetSizedBitmapByPath.get(mCurrentPhotoPath, 150, 150);
							String smallImgPath = CommonUtil.saveBitmapToLocal(bm, smallImgName);
							bm.recycle();
							// 放入map
							fileMap = new HashMap<String, String>();
							fileMap.put("problem_image", imgPath);
							fileMap.put("problem_image_small", smallImgPath);
						}
						// The anonymous AsyncTask can only capture final locals, and language and
						// problem_time are reassigned above, hence these copies.
						final String final_corpo = corpo;
						final String final_position = position;
						final String final_language = language;
						final String final_problemText = problem_text;
						final String final_problemTime = problem_time;
						final Map<String, String> final_fileMap = fileMap;
						AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {   
						    /** 
						     * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
						     */
			                @Override      
			                protected String doInBackground(Void... params) {
								// Runs off the UI thread and returns the server's response body,
								// which onPostExecute parses.
								return HttpGetToServer.formUpload("http://www.interview-share.example/hunter/uploadproblem", textMap, final_fileMap);
			                }
			                @Override   
			                protected void onPostExecute(String result) {
								// 关闭正在上传对话框
								popupDialog.dismiss();
								// 重新可以点击
								upload_btn.setClickable(true);
								try {
									// A response that is not JSON, or that lacks errMsg, lands in
									// the catch and is reported as a network problem.
									JSONObject jsonObject = new JSONObject(result);
									String errMsg = jsonObject.getString("errMsg");
									if(errMsg.equals("")){
										CommonUtil.dialog(Tab2Activity.this, "上传成功，谢谢分享！");
										clear();
										// 本地数据库添加相应条目
										JSONArray data = jsonObject.getJSONArray("data");
										MySQLite mDBHelper = new MySQLite(Tab2Activity.this);
										mDBHelper.open();
										String questionID = data.getString(0);
										String imageURL = data.getString(1);
										mDBHelper.createQuestion(questionID, final_corpo, final_position, final_language, final_problemText, imageURL, final_problemTime, 0, 0, 0, 1);
										mDBHelper.close();
									}
									else
										CommonUtil.dialog(Tab2Activity.this, "图片过大，上传失败！");
								} catch (JSONException e) {
									e.printStackTrace();
									Toast.makeText(Tab2Activity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
								}
						    }
						};
			            task.execute();
					}
				}
			}
		});
        
        // 图片按钮
        photo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未上传图片
				if(photo_btn.getText().toString().equals("选择图片")){
					// 隐藏软键盘
			        InputMethodManager imm = (InputMethodManager) Tab2Activity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			        if(imm != null)  
			            imm.hideSoftInputFromWindow(Tab2Activity.this.getWindow().getDecorView().getWindowToken(), 0); 
			        // 弹出选择图片对话框
					imageOption = new PopupImageOption(Tab2Activity.this, tab2);
				}
				else{
					// Removing the photo resets the image, the label and the path together, so all
					// three stay in step.
					img.setImageResource(R.drawable.add_attachment);
					photo_btn.setText("选择图片");
					mCurrentPhotoPath = null;
				}
			}
		});
        
        // 图片
        img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 未上传图片
				if(photo_btn.getText().toString().equals("选择图片")){
					// 隐藏软键盘
			        InputMethodManager imm = (InputMethodManager) Tab2Activity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			        if(imm != null)  
			            imm.hideSoftInputFromWindow(Tab2Activity.this.getWindow().getDecorView().getWindowToken(), 0); 
			        // 弹出选择图片对话框
					imageOption = new PopupImageOption(Tab2Activity.this, tab2);
				}
				// 已上传图片，点击可查看大图
				else{
					// With a photo attached, tapping the image shows it full size from its local
					// path.
					new PopupFullPhotoWithPath(Tab2Activity.this, tab2, mCurrentPhotoPath);
				}
			}
		});
        
        company_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// label_type tells the chooser which list to offer; the chosen text comes back as
				// label_value under this request code.
				Intent intent = new Intent(Tab2Activity.this, ChooseLabelActivity.class);
				intent.putExtra("label_type", "company");
				startActivityForResult(intent, COMPANY);
			}
        });
        
        post_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Tab2Activity.this, ChooseLabelActivity.class);
				intent.putExtra("label_type", "position");
				startActivityForResult(intent, POST);
			}
        });
        
        lan_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Tab2Activity.this, ChooseLabelActivity.class);
				intent.putExtra("label_type", "lan");
				startActivityForResult(intent, LAN);
			}
        });
        
        // for selectDate（选择面试时间）
		time_btn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//将SHOW_DATAPICK送入消息机制，系统就会自动调用Handler的handleMessage方法
				Message msg=new Message();
				msg.what=SHOW_DATAPICK;
				// Posting through the handler opens the dialog on a later pass of the main
				// thread's message loop instead of inside this click.
				dateandtimeHandler.sendMessage(msg);
			}
		});
		//取得当前的年、月、日
		Calendar c = Calendar.getInstance();
		// Seeds the date fields with today, so the first dialog opens on the current day.
		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
	}
        // 清空操作
        private void clear(){
			// The mYear, mMonth and mDay fields are not reset here, so the next date dialog opens
			// on the last picked day even though the label returns to the placeholder.
			mCurrentPhotoPath = null;
			etInput.setText("");
			img.setImageResource(R.drawable.add_attachment);
        	photo_btn.setText("选择图片");
        	company_btn.setText("请选择 >");
    		post_btn.setText("请选择 >");
    		lan_btn.setText("请选择 >");
    		time_btn.setText("请选择 >");
        }
    
    @Override
	protected Dialog onCreateDialog(int id)
	{
		// The id is not checked, so every managed dialog this activity creates is the date picker.
		return new DatePickerDialog(this,mDateSetListener,mYear,mMonth,mDay);
	}
    @Override
	protected void onPrepareDialog(int id,Dialog dialog)
	{
	//将最新日期显示到Dialog中
		((DatePickerDialog)dialog).updateDate(mYear, mMonth, mDay);
	}
    
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending camera path so a camera result can still find it if the activity is
		// recreated.
		if(imageOption != null)
			outState.putString("cameraPhotoPath", imageOption.getImgPath());
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 通过拍照添加图片
		if(resultCode == Activity.RESULT_OK){
			// 0 is the camera result: the path comes from imageOption (or the saved state), and the
			// photo is added to the gallery before being shown.
			if(requestCode == 0){
				// After a recreation imageOption is null, so the path restored in onCreate is used
				// instead.
				String imgPath = imageOption != null ? imageOption.getImgPath() : mCameraPhotoPath;
				mCurrentPhotoPath = imgPath;
				// The photo is added to the gallery and then shown, and the label switch marks a
				// photo as attached.
				CommonUtil.galleryAddPic(this, imgPath);
				CommonUtil.setImageViewWithPath(img, imgPath);
				photo_btn.setText("删除图片");
			}
			// 从相册添加图片
			else if(requestCode == 1){
				Uri selectedImageUri = data.getData();
			    String[] projection = { MediaColumns.DATA };
			    // Resolves the gallery content URI to a file path through the MediaColumns.DATA
			    // column, because upload decodes the photo from a file path.
			    Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
			    int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			    cursor.moveToFirst();
			    String imgPath = cursor.getString(column_index);
			    mCurrentPhotoPath = imgPath;
			    CommonUtil.setImageViewWithPath(img, imgPath);
			    photo_btn.setText("删除图片");
			}
			else if(requestCode == COMPANY)
				company_btn.setText(data.getStringExtra("label_value"));
			else if(requestCode == POST)
				post_btn.setText(data.getStringExtra("label_value"));
			else if(requestCode == LAN)
				lan_btn.setText(data.getStringExtra("label_value"));
		}
	}
}
