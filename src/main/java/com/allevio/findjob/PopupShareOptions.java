/*
 * Shows a bottom popup with a grid of six share targets and sends a question's text, image or a
 * link card to WeChat, QQ, Qzone, SMS/MMS or email. The constructor shows the popup and fills the
 * grid at once. Tap handling is attached only after an AsyncTask has downloaded the question
 * image, if there is one, and saved a local copy in imgLocalPath. The `type` flag chooses between
 * sharing the content itself (true) and sharing a link card (false). When both text and image
 * exist for WeChat or QQ, shareImgOrTxtDialog asks which to send, and text bound for QQ is first
 * drawn into a bitmap by convertTextToBitmap.
 */
package com.allevio.findjob;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Popup window showing the sharing options.
 */

@SuppressWarnings("deprecation")
public class PopupShareOptions extends PopupWindow {

	/**
	 * App IDs used in the constructor by WXAPIFactory.createWXAPI, registerApp and
	 * Tencent.createInstance.
	 */
	private static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	/**
	 * Edge length in pixels of the square thumbnails attached to WX messages; images are scaled to
	 * 150x150 whatever their aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	private Context context;
	private IWXAPI api;
	private Tencent mTencent;

	/**
	 * Number of grid cells that getData builds; it must not exceed the length of LOGOS or
	 * LOGO_NOTES.
	 */
	private final int LOGO_NUM = 6;
	/**
	 * Grid position i shows LOGOS[i] and LOGO_NOTES[i], and the same i picks the case in the click
	 * switches, so the order must match cases 0 to 5.
	 */
	private final int[] LOGOS = { R.drawable.logo_wechat,
			R.drawable.logo_wechatmoments, R.drawable.logo_qq,
			R.drawable.logo_qzone, R.drawable.logo_shortmessage,
			R.drawable.logo_email };
	private final String[] LOGO_NOTES = { "微信好友", "朋友圈", "QQ好友", "QQ空间",
			"短信", "邮件" };
	private List<Map<String, Object>> mData;
	private GridView gridView;
	/**
	 * Local file path of the downloaded question image. It stays null until onPostExecute runs,
	 * and also when there is no image or the download returns null. The image sends, MMS and email
	 * read it.
	 */
	private String imgLocalPath = null;
	/**
	 * Row width handed to TextProperty when text is wrapped for convertTextToBitmap.
	 */
	private final int WORDNUM = 35;
	/**
	 * Base width in pixels of the text bitmap; 16 is added for the left margin.
	 */
	private final int WIDTH = 450;

	public PopupShareOptions(final Context mContext, View parent,
			final String img, final String text, final boolean type) {
		this.context = mContext;
		View view = View.inflate(mContext, R.layout.share_options_popupwindow,
				null);
		view.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.fade_ins));
		LinearLayout share_layout = (LinearLayout) view
				.findViewById(R.id.shareOptionsRL);
		share_layout.startAnimation(AnimationUtils.loadAnimation(mContext,
				R.anim.push_bottom_in_2));
		// The popup fills the screen width and takes its content's height. Being focusable and
		// outside-touchable lets a tap outside dismiss it.
		this.setWidth(LayoutParams.FILL_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		
		// The adapter maps the "imageItem" and "textItem" keys of each getData entry onto the
		// image and text views of a grid cell.
		mData = getData();
		SimpleAdapter adapter = new SimpleAdapter(mContext, mData,
				R.layout.share_options_grid_item, new String[] {
						"imageItem", "textItem" }, new int[] {
						R.id.image_item, R.id.text_item });
		gridView = (GridView) view.findViewById(R.id.gridView);
		gridView.setAdapter(adapter);

		// The app is registered with the WX API here, before any sendReq call in the send methods.
		api = WXAPIFactory.createWXAPI(mContext, WX_APP_ID, true);
		api.registerApp(WX_APP_ID);
		mTencent = Tencent.createInstance(QQ_APP_ID, mContext);

		// The download runs off the UI thread. onPostExecute runs on the UI thread, so the file
		// save and the click listener are set up there. Until it finishes, taps on the grid do
		// nothing.
		new AsyncTask<Void, Void, Bitmap>() {

			@Override
			protected Bitmap doInBackground(Void... arg0) {
				Bitmap imgBtp = null;
				// An empty img means the question has no picture. img must not be null.
				if (!img.equals("")) {
					String imgUrl = "http://www.jobshare.example/hunter/" + img;
					imgBtp = HttpGetToServer.getBitmapFromServer(imgUrl);
				}
				return imgBtp;
			}

			@Override
			protected void onPostExecute(Bitmap imgBtp) {
				if (imgBtp != null) {
					// The bitmap is written to a local file so the WX, QQ, MMS and email paths can
					// refer to it by path.
					imgLocalPath = CommonUtil.saveBitmapToLocal(imgBtp);
				}
				// Final copy so the click listener can pass the downloaded bitmap to
				// sendWebpageToWX.
				final Bitmap imgBtpFinal = imgBtp;
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> adapterView, View view,
							int i, long l) {
						String title = "IT面经";
						String targetURL = "http://www.jobshare.example/";
						// Text plus the download link, used for WX text, SMS/MMS and email. The QQ
						// image path uses the plain text.
						String textFull = text + "\n【下载地址：" + targetURL + "】";
						String imageURL = "http://www.jobshare.example/hunter/" + img;
						ArrayList<String> imgsURL = new ArrayList<String>();
						// Qzone gets a list of image URLs; here it holds only the app icon.
						imgsURL.add("http://www.jobshare.example/hunter/"
								+ "image/appicon/icon_180.png");
						// type true shares the question's own text or image; false shares a link
						// card to targetURL.
						if (type) {
							switch (i) {
							case 0: // WeChat
								// Empty text means image only; otherwise empty img means text
								// only; with both present, the user chooses in a dialog.
								if (text.equals("")) {
									sendImgToWX(imgLocalPath, true);
								} else if (img.equals("")) {
									sendTextToWX(textFull, true);
								} else {
									shareImgOrTxtDialog(i, imageURL, textFull);
								}
								break;
							case 1: // WeChatMoments
								if (text.equals("")) {
									sendImgToWX(imgLocalPath, false);
								} else if (img.equals("")) {
									sendTextToWX(textFull, false);
								} else {
									shareImgOrTxtDialog(i, imageURL, textFull);
								}
								break;
							case 2: // QQ
								// For QQ the image check comes first, so a question with no image
								// always takes the text-to-bitmap route.
								if (img.equals("")) {
									// The text is drawn into a bitmap, saved to a file, and sent
									// to QQ as a local image.
									Bitmap b = convertTextToBitmap(text);
									String imgPath = CommonUtil
											.saveBitmapToLocal(b);
									sendImgToQQ(imgPath);
								} else if (text.equals("")) {
									sendImgToQQ(imgLocalPath);
								} else {
									shareImgOrTxtDialog(i, imageURL, text);
								}
								break;
							case 3: // QQZone
								// In this branch Qzone always gets the fixed title, summary, link
								// and icon, whatever the question holds.
								sendWebpageToQzone(
										title,
										"人人为我，我为人人！\n最新、最热的IT面试题目ta知道。",
										targetURL, imgsURL);
								break;
							case 4: // SMS/MMS
								// Without an image the message goes as SMS; with one, imgLocalPath
								// is attached as MMS.
								if (img.equals("")) {
									sendSMS(textFull);
								} else {
									sendMMS(imgLocalPath, textFull);
								}
								break;
							case 5: // Email
								sendEmail(title, textFull, imgLocalPath);
								break;
							}
						} else {
							switch (i) {
							case 0: // WeChat
								// imgBtpFinal may be null, and then no thumbnail is set.
								// sendWebpageToWX recycles the bitmap once it is used.
								sendWebpageToWX(targetURL, title, text,
										imgBtpFinal, true);
								break;
							case 1: // WeChatMoments
								sendWebpageToWX(targetURL, title, text,
										imgBtpFinal, false);
								break;
							case 2: // QQ
								sendWebpageToQQ(title, text, targetURL, imageURL);
								break;
							case 3: // QQZone
								sendWebpageToQzone(title, text, targetURL, imgsURL);
								break;
							case 4: // SMS
								sendSMS(textFull);
								break;
							case 5: // Email
								// Link-mode email carries no attachment.
								sendEmail(title, textFull, null);
								break;
							}
						}
						// The popup closes after every tap, including while a choice dialog is
						// still open.
						dismiss();
					}
				});
			}

		}.execute();
		Button cancelBtn = (Button) view.findViewById(R.id.cancelBtn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Builds one map per grid cell, pairing LOGOS[i] with LOGO_NOTES[i] under the keys the adapter
	 * reads.
	 */
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < LOGO_NUM; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("imageItem", LOGOS[i]);
			map.put("textItem", LOGO_NOTES[i]);
			list.add(map);
		}
		return list;
	}

	/**
	 * Renders the text line by line onto a white bitmap, using TextProperty
	 * to split it into rows.
	 */
	private Bitmap convertTextToBitmap(String text) {
		Bitmap b = null;
		int x = 16, y = 20; // start point
		try {
			// Height is (rows + 1) * 20 + 40 and width is 466. With 3 rows, the bitmap is 120 px
			// tall, rows are drawn at baselines 20, 40 and 60, and the signature line at 80.
			TextProperty tp = new TextProperty(WORDNUM, text); // string
																// reconstruction
			b = Bitmap.createBitmap(WIDTH + 16, (tp.getHeight() + 1) * y + 40,
					Bitmap.Config.ARGB_8888); // width and height
			Canvas canvas = new Canvas(b);
			// White background. The default Paint draws black text.
			canvas.drawColor(context.getResources().getColor(R.color.white)); // background
			Paint paint = new Paint();

			String[] ss = tp.getLines();
			for (int i = 0; i < tp.getHeight(); i++) {
				canvas.drawText(ss[i], x, y, paint);
				y = y + 20;
			}
			canvas.drawText("------IT面经", x, y, paint);

			canvas.save(Canvas.ALL_SAVE_FLAG);// save
			canvas.restore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * Sends an image by file path. flag true targets WXSceneSession and false WXSceneTimeline. If
	 * the file cannot be decoded, the exception is caught and nothing is sent.
	 */
	private void sendImgToWX(String imgPath, boolean flag) {
		WXImageObject imgObj = new WXImageObject();
		imgObj.setImagePath(imgPath);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// set thumbnail
		try {
			Bitmap bmp = BitmapFactory.decodeFile(imgPath);
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			// The full-size decoded bitmap is recycled once the thumbnail exists; only the
			// thumbnail bytes go into the message.
			bmp.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the transaction string of the request.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			if (flag)
				req.scene = SendMessageToWX.Req.WXSceneSession;
			else
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			api.sendReq(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends plain text; the same string is used as the message description. flag chooses the scene
	 * as in sendImgToWX.
	 */
	private void sendTextToWX(String text, boolean flag) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = text;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (flag)
			req.scene = SendMessageToWX.Req.WXSceneSession;
		else
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Sends a link card with a title and description. The img argument is recycled after its
	 * thumbnail is made, so callers must not use it again.
	 */
	private void sendWebpageToWX(String url, String title, String description,
			Bitmap img, boolean flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// no thumbnail when the question has no image
		if (img != null) {
			Bitmap thumbBmp = Bitmap.createScaledBitmap(img, THUMB_SIZE,
					THUMB_SIZE, true);
			img.recycle();
			msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
		}

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.message = msg;
		if (flag)
			req.scene = SendMessageToWX.Req.WXSceneSession;
		else
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	/**
	 * Listener for the Tencent share calls; it ignores completion, errors and cancellation.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {
		}

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onCancel() {
		}
	}

	/**
	 * Shares a local image file to QQ, sending req_type 5 and the path under "imageLocalUrl".
	 */
	private void sendImgToQQ(String imgPath) {
		Bundle params = new Bundle();
		params.putInt("req_type", 5);
		params.putString("imageLocalUrl", imgPath);
		mTencent.shareToQQ((Activity) context, params, new BaseUiListener());
	}

	/**
	 * Shares with req_type 6, sending title, summary and image URL, and reusing the title as
	 * "appName".
	 */
	private void sendAppToQQ(String title, String summary, String imgURL) {
		Bundle params = new Bundle();
		params.putInt("req_type", 6);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("imageUrl", imgURL);
		params.putString("appName", title);
		mTencent.shareToQQ((Activity) context, params, new BaseUiListener());
	}

	/**
	 * Shares a link to QQ with req_type 1, a title, summary, target URL and one image URL.
	 */
	private void sendWebpageToQQ(String title, String summary,
			String targetURL, String imageURL) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetURL);
		params.putString("imageUrl", imageURL);
		mTencent.shareToQQ((Activity) context, params, new BaseUiListener());
	}

	/**
	 * Like sendWebpageToQQ, but Qzone takes the image URLs as a string list and goes through
	 * shareToQzone.
	 */
	private void sendWebpageToQzone(String title, String summary,
			String targetURL, ArrayList<String> imageURL) {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", summary);
		params.putString("targetUrl", targetURL);
		params.putStringArrayList("imageUrl", imageURL);
		mTencent.shareToQzone((Activity) context, params, new BaseUiListener());
	}

	private void sendMMS(String imgPath, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra("sms_body", body);
		if (imgPath != null) {
			Uri uri = Uri.fromFile(new File(imgPath));
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		intent.setType("image/*");
		context.startActivity(intent);
	}

	private void sendSMS(String body) {
		// "smsto:" with no number leaves the recipient for the user to enter.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", body);
		context.startActivity(intent);
	}

	/**
	 * Starts a send intent with subject and body, attaching imgPath as a file stream only when it
	 * is non-null.
	 */
	private void sendEmail(String title, String body, String imgPath) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("application/octet-stream");
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		if (imgPath != null) {
			Uri uri = Uri.fromFile(new File(imgPath));
			intent.putExtra(Intent.EXTRA_STREAM, uri);
		}
		context.startActivity(intent);
	}

	/**
	 * Dialog for questions that have both text and image. The positive button sends the image and
	 * the negative sends the text. i is the grid index, and only 0 to 2 have cases.
	 */
	private void shareImgOrTxtDialog(final int i, final String imgUrl,
			final String txt) {
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity) context);
		builder.setTitle("您希望分享图片还是分享文本？");
		builder.setPositiveButton("分享图片",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (i) {
						case 0: // WeChat
							sendImgToWX(imgLocalPath, true);
							break;
						case 1: // WeChatMoments
							sendImgToWX(imgLocalPath, false);
							break;
						case 2: // QQ
							sendImgToQQ(imgLocalPath);
							break;
						}
						dialog.dismiss();
					}
				});
		builder.setNegativeButton("分享文本",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (i) {
						case 0: // WeChat
							sendTextToWX(txt, true);
							break;
						case 1: // WeChatMoments
							sendTextToWX(txt, false);
							break;
						case 2: // QQ
							// As in the QQ text branch of the constructor, the text is turned into
							// a saved bitmap before it is sent.
							Bitmap b = convertTextToBitmap(txt);
							String imgPath = CommonUtil.saveBitmapToLocal(b);
							sendImgToQQ(imgPath);
							break;
						}
						dialog.dismiss();
					}
				});
		Dialog dialog = builder.create();
		dialog.show();
	}
}
