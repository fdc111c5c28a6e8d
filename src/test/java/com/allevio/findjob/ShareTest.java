/*
 * Checks sharing through PopupShareOptions, whose six grid positions are, in order: the WX session
 * and timeline, QQ, Qzone, SMS and email. WX requests and Tencent share bundles are read from the
 * static lists those classes keep, newest last, while SMS and email appear as started intents.
 * Text shares add the download address to the question text. When a question has both text and an
 * image, a dialog asks which to send: the positive button picks the image and the negative button
 * the text.
 */
package com.allevio.findjob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class ShareTest extends WithServer {

	/**
	 * This download address is added to text shares and is the link that app recommendations
	 * carry.
	 */
	private static final String TARGET = "http://www.jobshare.example/";

	/** Opens the share popup from the view with id share and waits for its targets. */
	private static GridView share(Activity activity, int share) throws Exception {
		activity.findViewById(share).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof PopupShareOptions && popup.isShowing());
		final GridView grid = (GridView) popup.getContentView().findViewById(R.id.gridView);
		// The popup always offers six targets, in the fixed order the grid positions below use.
		assertEquals(6, grid.getCount());
		// Items are clicked only after the grid has a click listener.
		waitUntil(() -> grid.getOnItemClickListener() != null);
		return grid;
	}

	private static <T> T last(List<T> list) {
		// Reads the newest entry; the list must not be empty.
		return list.get(list.size() - 1);
	}

	private QuestionMainActivity question(String text, String image) throws Exception {
		String id = server.addQuestion("百度", "研发", "Java", "", text, image, 0, 0);
		final QuestionMainActivity page = start(QuestionMainActivity.class,
				new Intent().putExtra("question", id).putExtra("type", "question_from_tab1"));
		// Waits for the content to show rather than for the loading tip, because the share button
		// acts on the loaded question.
		waitUntil(() -> page.findViewById(R.id.content).getVisibility() == View.VISIBLE);
		return page;
	}

	@Test
	public void aTextQuestionGoesToEachTarget() throws Exception {
		QuestionMainActivity page = question("反转链表", "");
		GridView grid = share(page, R.id.share);
		// Text shares take the form: question text, a newline, then 【下载地址：URL】.
		String textFull = "反转链表\n【下载地址：" + TARGET + "】";

		shadowOf(grid).performItemClick(0);
		SendMessageToWX.Req req = last(WXAPIFactory.SENT);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(textFull, ((WXTextObject) req.message.mediaObject).text);
		shadowOf(grid).performItemClick(1);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, last(WXAPIFactory.SENT).scene);

		// QQ gets the text drawn as a picture
		shadowOf(grid).performItemClick(2);
		Bundle qq = last(Tencent.QQ_SHARES);
		assertEquals(5, qq.getInt("req_type"));
		// For a text question, QQ gets a local image file holding the drawn text, and that file
		// must not be empty.
		assertTrue(new File(qq.getString("imageLocalUrl")).length() > 0);
		shadowOf(grid).performItemClick(3);
		assertEquals(TARGET, last(Tencent.QZONE_SHARES).getString("targetUrl"));

		shadowOf(grid).performItemClick(4);
		Intent sms = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals(textFull, sms.getStringExtra("sms_body"));
		shadowOf(grid).performItemClick(5);
		Intent email = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals("IT面经", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(textFull, email.getStringExtra(Intent.EXTRA_TEXT));
		// A text-only email carries no attachment stream.
		assertNull(email.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aQuestionWithTextAndImageAsksWhichToShare() throws Exception {
		QuestionMainActivity page = question("看图", serverImage());
		GridView grid = share(page, R.id.share);
		shadowOf(grid).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您希望分享图片还是分享文本？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work posted by the dialog button before the newest
		// request is read.
		shadowOf(Looper.getMainLooper()).idle();
		SendMessageToWX.Req req = last(WXAPIFactory.SENT);
		assertTrue(new File(((WXImageObject) req.message.mediaObject).imagePath).length() > 0);
		// An image share needs both a written image file and thumbnail bytes.
		assertTrue(req.message.thumbData.length > 0);

		shadowOf(grid).performItemClick(1);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		req = last(WXAPIFactory.SENT);
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
		assertEquals("看图\n【下载地址：" + TARGET + "】", ((WXTextObject) req.message.mediaObject).text);

		shadowOf(grid).performItemClick(4);
		Intent mms = shadowOf(page).getNextStartedActivity();
		assertEquals("image/*", mms.getType());
		Uri image = mms.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(image.getPath()).length() > 0);
	}

	@Test
	public void recommendingTheAppSharesItsLink() throws Exception {
		Tab3Activity tab3 = start(Tab3Activity.class, new Intent());
		GridView grid = share(tab3, R.id.recommend);
		shadowOf(grid).performItemClick(0);
		SendMessageToWX.Req req = last(WXAPIFactory.SENT);
		// A recommendation sends a web page object with the download address and the app
		// description, not the question text.
		assertEquals(TARGET, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(ConstantDefine.DESCRIPTION, req.message.description);
		shadowOf(grid).performItemClick(2);
		assertEquals(TARGET, last(Tencent.QQ_SHARES).getString("targetUrl"));

		// The popup is reopened, then closed with its cancel button.
		share(tab3, R.id.recommend);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.cancelBtn).performClick();
		assertFalse(popup.isShowing());
	}
}
