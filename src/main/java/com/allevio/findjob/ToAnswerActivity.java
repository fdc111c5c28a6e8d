/*
 * Lets the user answer one question, given by the problemId extra, with text and an optional
 * photo, and uploads the answer as a form. Photo selection works the same way as on the question
 * tab: a picker popup, then request code 0 for the camera or 1 for the gallery, arriving in
 * onActivityResult. Uploading compresses the photo and writes a thumbnail, posts both with the
 * text on a background task, and closes the screen with an "uploadAnswer" extra of "succeed". The
 * clear button closes the screen right away with "fail", so the caller gets RESULT_OK in both
 * cases and must read the extra.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * “去回答”界面
 */
public class ToAnswerActivity extends Activity  {
	/**
	 * Kept so a camera result can read the photo path from it, and saved into the bundle by
	 * onSaveInstanceState.
	 */
	private PopupImageOption imageOption; // 弹出图片选择方式的按钮组
	/**
	 * The camera photo path that was saved with the state, read when the activity was recreated
	 * while the camera was in front and imageOption is gone.
	 */
	private String mCameraPhotoPath;
	/**
	 * The label toggles between a "select" state and a "delete" state, and the click handlers
	 * branch on it.
	 */
	private Button photo_btn; // 图片按钮（已上传/没上传时功能变化）
	private ImageView img; // 图片
	private EditText etInput; // 答案内容的输入框
	/**
	 * A null value means no photo is attached; validation and compression both test it.
	 */
	private String mCurrentPhotoPath; // 图片的路径
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_answer);
        if(savedInstanceState != null)
        	mCameraPhotoPath = savedInstanceState.getString("cameraPhotoPath");
        
        // Sent as problem_id with every upload from this screen.
        final String problem_id = getIntent().getStringExtra("problemId");
        
        // 获得布局控件
        Button clear_btn = (Button)findViewById(R.id.clear_btn);
        final Button upload_btn = (Button)findViewById(R.id.upload_btn);
        etInput = (EditText)findViewById(R.id.etInput);
        final LinearLayout to_answer = (LinearLayout)findViewById(R.id.to_answer);
        photo_btn = (Button)findViewById(R.id.photo_btn);
        img = (ImageView)findViewById(R.id.img);
        
        // 清空按钮
        clear_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 通过intent进行返回
				Intent intent = new Intent();
				intent.putExtra("uploadAnswer", "fail");
				setResult(Activity.RESULT_OK, intent);
				ToAnswerActivity.this.finish();
			}
		});
        
        // 上传按钮
        upload_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Re-enabled by the validation failure branch and by onPostExecute.
				upload_btn.setClickable(false); // 上传期间不可点击，可防用户多次重复点击上传按钮
				String solution_text = etInput.getText().toString();
				// 信息完整性验证
				if(solution_text.equals("") && mCurrentPhotoPath == null) {
					CommonUtil.dialog(ToAnswerActivity.this, "请填写答案，再上传");
					upload_btn.setClickable(true);
				}
				else {
					// 弹出正在上传对话框
					final PopupDialog popupDialog = new PopupDialog(ToAnswerActivity.this, to_answer);
					// 图片不为null才压缩
					Map<String, String> fileMap = null;
					// The full image and its 150x150 thumbnail share one timestamp in their names
					// and are written locally on the UI thread before the task starts; fileMap
					// stays null with no photo.
					if(mCurrentPhotoPath != null){
						// 压缩照片
						String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
						String imgName = "IMG_" + timeStamp + ".jpg";
						String smallImgName = "IMG_" + timeStamp + "_small.jpg";
						Bitmap originalBitmap = BitmapFactory.decodeFile(mCurrentPhotoPath);
						String imgPath = CommonUtil.compressBitmap(originalBitmap, imgName);
						originalBitmap.recycle();
						// 获取缩略图
						Bitmap bm = GetSizedBitmapByPath.get(mCurrentPhotoPath, 150, 150);
						String smallImgPath = CommonUtil.saveBitmapToLocal(bm, smallImgName);
						bm.recycle();
						// 放入map
						fileMap = new HashMap<String, String>();
						fileMap.put("solution_image", imgPath);
						fileMap.put("solution_image_small", smallImgPath);
					}
					// A final copy is needed because the anonymous task captures it.
					final Map<String, String> final_fileMap = fileMap;
					final Map<String, String> textMap = new HashMap<String, String>();
					textMap.put("problem_id", problem_id);
					textMap.put("solution_text", solution_text);
					AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {   
					    /** 
					     * 后台运行的方法，可以运行非UI线程，可以执行耗时的方法
					     */
		                @Override      
		                protected String doInBackground(Void... params) {
		                	// Runs off the UI thread and returns the response body that
		                	// onPostExecute parses.
		                	return HttpGetToServer.formUpload("http://www.interview-share.example/hunter/uploadsolution", textMap, final_fileMap);
		                }
		                @Override   
		                protected void onPostExecute(String result) {
							// 关闭正在上传对话框
		                	popupDialog.dismiss();
		                	// 重新可以点击
		                	upload_btn.setClickable(true);
							try {
								// A non-JSON response, or one without errMsg, goes to the catch
								// and is shown as a network failure.
								JSONObject jsonObject = new JSONObject(result);
								String errMsg = jsonObject.getString("errMsg");
								if(errMsg.equals("")){
									// 通过intent进行返回
									Intent intent = new Intent();
									intent.putExtra("uploadAnswer", "succeed");
									setResult(Activity.RESULT_OK, intent);
									ToAnswerActivity.this.finish();
								}
								else
									CommonUtil.dialog(ToAnswerActivity.this, "图片太大，上传失败！");
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(ToAnswerActivity.this, "网络不给力！", Toast.LENGTH_SHORT).show();
							}
					    }
					};
		            task.execute();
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
			        InputMethodManager imm = (InputMethodManager) ToAnswerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			        if(imm != null)  
			            imm.hideSoftInputFromWindow(ToAnswerActivity.this.getWindow().getDecorView().getWindowToken(), 0); 
			        // 弹出选择图片对话框
					imageOption = new PopupImageOption(ToAnswerActivity.this, to_answer);
				}
				else{
					// Removing the photo resets the image, the label and the path together.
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
			        InputMethodManager imm = (InputMethodManager) ToAnswerActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
			        if(imm != null)  
			            imm.hideSoftInputFromWindow(ToAnswerActivity.this.getWindow().getDecorView().getWindowToken(), 0); 
			        // 弹出选择图片对话框
					imageOption = new PopupImageOption(ToAnswerActivity.this, to_answer);
				}
				// 已上传图片，点击可查看大图
				else{
					// With a photo attached, tapping it shows the full-size photo.
					new PopupFullPhotoWithPath(ToAnswerActivity.this, to_answer, mCurrentPhotoPath);
				}
			}
		});
    }
    
    // 清空操作
    private void clear(){
		mCurrentPhotoPath = null;
		etInput.setText("");
		img.setImageResource(R.drawable.add_attachment);
    	photo_btn.setText("选择图片");
    }
    
    @Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the pending camera path for the case where the activity is recreated while the
		// camera is open.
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
				// Falls back to the path restored in onCreate when imageOption was lost in a
				// recreation.
				String imgPath = imageOption != null ? imageOption.getImgPath() : mCameraPhotoPath;
				mCurrentPhotoPath = imgPath;
				CommonUtil.galleryAddPic(this, imgPath);
				CommonUtil.setImageViewWithPath(img, imgPath);
				photo_btn.setText("删除图片");
			}
			// 从相册添加图片
			else if(requestCode == 1){
				Uri selectedImageUri = data.getData();
			    String[] projection = { MediaColumns.DATA };
			    // Resolves the gallery URI to a file path via MediaColumns.DATA, because upload
			    // decodes from a path.
			    Cursor cursor = managedQuery(selectedImageUri, projection, null, null, null);
			    int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
			    cursor.moveToFirst();
			    String imgPath = cursor.getString(column_index);
			    mCurrentPhotoPath = imgPath;
			    CommonUtil.setImageViewWithPath(img, imgPath);
			    photo_btn.setText("删除图片");
			}
		}
	}
}
