/*
 * Binds hotel search results to list rows showing image, rank and score, distance from a reference
 * point, featured tags and the lowest price, and opens the hotel detail screen on tap. Callers
 * fill the public entitys list before rows are requested. Images come from an AsyncImageLoader;
 * each image view is tagged with its picture URL so the load callback can find the matching row
 * through the ListView. Rows are recycled through a Holder kept as the view's tag.
 */
package com.belrador.weekendhotel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.core.AsyncImageLoader;
import com.belrador.weekendhotel.entity.FeaturedEntity;
import com.belrador.weekendhotel.entity.HotelListResultEntity;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.Utils;
import com.belrador.weekendhotel.view.HotelDetailActivity;

import java.util.ArrayList;

public class HotelAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	public ArrayList<HotelListResultEntity> entitys;

	private Activity act;
	/**
	 * Reference point for each row's distance; the constructor unboxes its Double arguments, so
	 * passing null throws.
	 */
	private double latitude;
	private double longtitude;
	private ListView listView;
	
	private AsyncImageLoader asyncImageLoader;

	public HotelAdapter(Context c, Activity a, Double latitude,
			Double longtitude, ListView lv) {
		this.act = a;
		this.context = c;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		entitys = new ArrayList<HotelListResultEntity>();
		this.latitude = latitude;
		this.longtitude = longtitude;
		this.listView = lv;
		asyncImageLoader = new AsyncImageLoader();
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
			convertView = inflater.inflate(R.layout.hotellist_listview_item,
					null);

			holder.ll = (LinearLayout) convertView
					.findViewById(R.id.hotellist_listview_ll);
			holder.image = (ImageView) convertView
					.findViewById(R.id.hotellist_listview_item_image);
			holder.rank = (TextView) convertView
					.findViewById(R.id.hotellist_listview_item_rank);
			holder.name = (TextView) convertView
					.findViewById(R.id.hotellist_listview_item_name);
			holder.comment = (TextView) convertView
					.findViewById(R.id.hotellist_listview_item_comment);
			holder.featured = (TextView) convertView
					.findViewById(R.id.hotellist_listview_item_featured);
			holder.currency = (TextView) convertView
					.findViewById(R.id.hotellist_listview_item_currency);
			holder.minPrice = (TextView) convertView
					.findViewById(R.id.hotellist_listview_item_minPrice);
			holder.start = (TextView) convertView
					.findViewById(R.id.hotellist_listview_item_start);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		final HotelListResultEntity entity;
		// positions past the end of the list fall back to the first entry
		if ((position + 1) > entitys.size()) {
			entity = entitys.get(0);
		} else {
			entity = entitys.get(position);
		}

		ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
		// Image height keeps a 640:220 ratio to screen width; on a 1080-pixel screen it is 1080 *
		// 220 / 640 = 371.
		layoutParams.height = Utils.screenWidth * 220 / 640;
		holder.image.setLayoutParams(layoutParams);
		// A recycled row gets the new URL here, so a late load for its old picture no longer
		// matches this view in the callback's tag lookup.
		holder.image.setTag(entity.Picture);
		Drawable cachedImage = asyncImageLoader.loadDrawable(entity.Picture, new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
                if (imageViewByTag != null) {
                    imageViewByTag.setImageDrawable(imageDrawable);
                }
            }
        });
        // A non-null result is an image the loader already holds. Otherwise the row shows no image
        // until the callback sets it once loading finishes.
        if (cachedImage != null) {
        	holder.image.setImageDrawable(cachedImage);
        } else {
        	holder.image.setImageDrawable(null);
        }

		// A score starting with "0", such as "0.0", is left out, so the line shows only the review
		// count.
		holder.rank.setText(Html.fromHtml("&nbsp;<font size=6>第" + entity.Rank
				+ "名</font><br> &nbsp;<font size=3>"
				+ (entity.Score.startsWith("0") ? "" : entity.Score + "分/")
				+ entity.ReviewCount + "条评论</font>"));

		holder.name.setText(entity.Name);
		// Arguments go longitude before latitude, hotel first and then the reference point; the
		// integer result is shown in kilometres.
		int d = MyUtils.getDistence(entity.GLon, entity.GLat, longtitude,
				latitude);
		holder.comment.setText("距离景区" + d+"公里");

		ArrayList<FeaturedEntity> featureds = entity.FeaturedList;
		// Featured names are each followed by two spaces; an empty list leaves the text empty.
		StringBuffer sb = new StringBuffer();
		for (FeaturedEntity f : featureds) {
			sb.append(f.Name + "  ");
		}
		holder.featured.setText(sb.toString());
		// MinPrice must parse as a number; the cast truncates it, so "299.9" shows 299 and "0.5"
		// becomes 0 and takes the no-price branch.
		double price=Double.valueOf(entity.MinPrice);
		int pi = (int)price;
		if (pi <= 0) {
			// Both branches set visibility explicitly because a recycled row may still carry the
			// other state.
			holder.currency.setVisibility(View.GONE);
			holder.minPrice.setVisibility(View.GONE);
			holder.start.setText("暂无价格");
		} else {
			holder.currency.setVisibility(View.VISIBLE);
			holder.currency.setText(entity.Currency);
			holder.minPrice.setVisibility(View.VISIBLE);
			holder.minPrice.setText(pi + "");
			holder.start.setText("起");
		}

		// Rebound on every call so the listener captures this row's entity and passes its Id to
		// the detail screen.
		holder.ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, HotelDetailActivity.class);
				i.putExtra("id", entity.Id);
				context.startActivity(i);
				MyUtils.animEnter(act);
			}
		});

		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip the findViewById lookups.
	 */
	static class Holder {
		LinearLayout ll;
		ImageView image;
		TextView rank;
		TextView name;
		TextView comment;
		TextView featured;
		TextView currency;
		TextView minPrice;
		TextView start;
	}
}
