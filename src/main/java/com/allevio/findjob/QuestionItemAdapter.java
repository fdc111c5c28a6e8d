/*
 * Binds a list of question maps to rows of two layouts: rows with a non-empty "img" use the image
 * layout and load their picture in the background, the others are text only. Each map must hold
 * Strings under "img", "title" and "date", plus values under "corpo", "position" and "language".
 * getView inflates a new row on each call and tags it with a holder. It then fills the title (a
 * gray placeholder when empty), a label joined with "·", and a date whose year is dropped when it
 * is the current one.
 */
package com.allevio.findjob;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Adapter for the question list.
 */

public class QuestionItemAdapter extends BaseAdapter {

	private Context context; // Context
	private LayoutInflater mInflater; // LayoutInflater
	private List<Map<String, Object>> mData; // data

	public QuestionItemAdapter(Context context,
			List<Map<String, Object>> mData) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.mData = mData;
	}

	public int getCount() {
		return mData.size();
	}

	public Object getItem(int position) {
		return mData.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Overwrite the function "getItemViewType" of BaseAdapter
	 */
	public int getItemViewType(int position) {
		int type;
		// The cast needs "img" to be a non-null String. Any non-empty value selects the image
		// layout.
		if (!((String) mData.get(position).get("img")).equals("")) {
			type = TYPE_1;
		} else {
			type = TYPE_2;
		}
		return type;
	}

	/**
	 * Overwrite the function "getViewTypeCount" of BaseAdapter
	 */
	public int getViewTypeCount() {
		// getItemViewType returns only TYPE_1 (0) or TYPE_2 (1), so the count is 2 and each type
		// stays within [0, count).
		return 2;
	}

	private final int TYPE_1 = 0;
	private final int TYPE_2 = 1;

	/**
	 * Overwrite the function "getView" of BaseAdapter
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;

		int type = getItemViewType(position);
		// Each call inflates a new row for its type and tags it with a new holder; convertView is
		// replaced, not reused.
		switch (type) {
		case TYPE_1:
			holder1 = new ViewHolder1();
			convertView = mInflater.inflate(R.layout.question_with_image_item,
					null);
			holder1.img = (ImageView) convertView.findViewById(R.id.img);
			holder1.title = (TextView) convertView.findViewById(R.id.title);
			holder1.label = (TextView) convertView.findViewById(R.id.label);
			holder1.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder1);
			break;

		case TYPE_2:
			holder2 = new ViewHolder2();
			convertView = mInflater.inflate(
					R.layout.question_without_image_item, null);
			holder2.title = (TextView) convertView.findViewById(R.id.title);
			holder2.label = (TextView) convertView.findViewById(R.id.label);
			holder2.date = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder2);
			break;
		}

		switch (type) {
		case TYPE_1:
			final ImageView final_img = holder1.img;
			// The target size is read from the ImageView's layout params, so the download is sized
			// to whatever the layout declares.
			new AsyncTask<Void, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(Void... arg0) {
					ViewGroup.LayoutParams layoutParams = final_img
							.getLayoutParams();
					int targetW = layoutParams.width;
					int targetH = layoutParams.height;
					return HttpGetToServer.getSizedBitmapFromServer(
							"http://www.jobshare.example/hunter/"
									+ mData.get(position).get("img"),
							targetW, targetH);
				}

				@Override
				protected void onPostExecute(Bitmap b) {
					// Both outcomes are logged with the image name. The bitmap is set only when
					// non-null, so a failed load keeps the layout's own image.
					if (b == null) {
						Log.i("QIA_NULL",
								(String) mData.get(position).get("img"));
					} else {
						Log.i("QIA",
								(String) mData.get(position).get("img")
										+ " " + b.getWidth() + " "
										+ b.getHeight());
					}
					if (b != null) {
						final_img.setImageBitmap(b);
					}
				}
			}.execute();
			String title1 = (String) mData.get(position).get("title");
			// An empty title gets a gray placeholder instead.
			if (title1.equals("")) {
				holder1.title
						.setTextColor(context.getResources().getColor(R.color.gray));
				title1 = "有图有真相";
			}
			holder1.title.setText(title1);
			// Fields are joined by string concatenation, so a null value shows as "null".
			holder1.label.setText(mData.get(position).get("corpo") + "·"
					+ mData.get(position).get("position") + "·"
					+ mData.get(position).get("language"));
			String date1 = (String) mData.get(position).get("date");
			Calendar c1 = Calendar.getInstance(); // get today
			String thisYear1 = "" + c1.get(Calendar.YEAR);
			// When the first four characters equal the current year, text from index 5 is shown,
			// dropping the year and one separator. A non-empty date needs at least four
			// characters, and five when its year matches.
			if (!date1.equals("") && date1.substring(0, 4).equals(thisYear1)) {
				holder1.date.setText(date1.substring(5));
			} else {
				holder1.date.setText(date1);
			}
			break;

		case TYPE_2:
			String title2 = (String) mData.get(position).get("title");
			if (title2.equals("")) {
				holder2.title
						.setTextColor(context.getResources().getColor(R.color.gray));
				title2 = "有图有真相";
			}
			holder2.title.setText(title2);
			holder2.label.setText(mData.get(position).get("corpo") + "·"
					+ mData.get(position).get("position") + "·"
					+ mData.get(position).get("language"));
			String date2 = (String) mData.get(position).get("date");
			Calendar c2 = Calendar.getInstance(); // get today
			String thisYear2 = "" + c2.get(Calendar.YEAR);
			if (!date2.equals("") && date2.substring(0, 4).equals(thisYear2)) {
				holder2.date.setText(date2.substring(5));
			} else {
				holder2.date.setText(date2);
			}
			break;
		}
		return convertView;
	}

	/**
	 * View holders for the image and text-only layouts; ViewHolder2 has no image field.
	 */
	public final class ViewHolder1 {
		public ImageView img;
		public TextView title;
		public TextView label;
		public TextView date;
	}

	public final class ViewHolder2 {
		public TextView title;
		public TextView label;
		public TextView date;
	}

}
