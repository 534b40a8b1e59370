/*
 * Binds hotel reviews to recycled rows showing channel, score, author, date, HTML-rendered text
 * and an optional link to more reviews. The score line appears only for two channels, and the link
 * opens HotelBookActivity with a title and the channel's URL.
 */
package com.belrador.weekendhotel.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.entity.ReviewResultEntity;
import com.belrador.weekendhotel.view.HotelBookActivity;

import java.util.ArrayList;

public class ReviewScoreAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<ReviewResultEntity> entitys;

	public ReviewScoreAdapter(Context c,
			ArrayList<ReviewResultEntity> entitys) {
		this.context = c;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.entitys = entitys;
	}

	@Override
	public int getCount() {
		return entitys.size();
	}

	@Override
	public Object getItem(int position) {
		return entitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.review_item, null);
			holder.from = (TextView) convertView
					.findViewById(R.id.review_item_from);
			holder.score = (TextView) convertView
					.findViewById(R.id.review_item_score);
			holder.author = (TextView) convertView
					.findViewById(R.id.review_item_author);
			holder.date = (TextView) convertView
					.findViewById(R.id.review_item_date);
			holder.content = (TextView) convertView
					.findViewById(R.id.review_item_content);			
			holder.more = (TextView) convertView
					.findViewById(R.id.review_item_more);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final ReviewResultEntity entity = entitys.get(position);
		// ChannelName must be non-null; the equals checks below would throw otherwise.
		holder.from.setText(entity.ChannelName + "住店用户");
		// only these channels provide score details
		if (entity.ChannelName.equals("携程") || entity.ChannelName.equals("驴评")) {
			holder.score.setVisibility(View.VISIBLE);
			if (entity.ScoreDetail != null) {
				// ScoreDetail needs at least four comma-separated parts, used in order as hygiene,
				// service, facilities and location; "4.5,4.6,4.7,4.8" puts those four after the
				// total, while fewer parts show only the total.
				String[] s = entity.ScoreDetail.split(",");
				if (s.length >= 4) {
					String text = "  卫生" + s[0]
					+ "  服务" + s[1]
					+ "  设施" + s[2]
					+ "  位置" + s[3];
					
					holder.score.setText("总分" + entity.Score
						+ text);
				} else {
					holder.score.setText("总分" + entity.Score);
				}
			} else {
				holder.score.setText("总分" + entity.Score);
			}
		}
		else
		{
			holder.score.setVisibility(View.GONE);
		}
		holder.author.setText(entity.Author);
		holder.date.setText(entity.Time);
		// Text is parsed as HTML, so tags in a review render rather than showing literally.
		holder.content.setText(Html.fromHtml(entity.Text));
		// A recycled row may keep an older click listener, but the view is GONE here so it cannot
		// be tapped.
		if (entity.OTAAccessUrl == null) {
			holder.more.setVisibility(View.GONE);
		} else {
			holder.more.setVisibility(View.VISIBLE);
			holder.more.setText("更多" + entity.ChannelName + "点评");
			
			// Set on every bind that has a URL, so the listener captures this row's entity.
			holder.more.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, HotelBookActivity.class);
					intent.putExtra("title", entity.ChannelName + "点评");
					intent.putExtra("url", entity.OTAAccessUrl);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	static class Holder {
		/**
		 * Cached child views of one review row, reused across recycled rows.
		 */
		TextView from, score, author, date, content,more;
	}
}
