/*
 * Shows attractions as cards with an image, name, optional distance and up to three hotel-type
 * counts. Each card has a normal face and a selected face; a change icon flips between them with a
 * two-step animation, and checkList keeps the IDs of flipped cards so getView draws each card on
 * the right face. Tapping the image, the type row or the selected face opens HotelListActivity
 * with the attraction's ID. setEntity swaps the data and clears the selection.
 */
package com.belrador.weekendhotel.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrador.weekendhotel.R;
import com.belrador.weekendhotel.core.AsyncImageLoader;
import com.belrador.weekendhotel.entity.AttractionEntity;
import com.belrador.weekendhotel.utils.MyUtils;
import com.belrador.weekendhotel.utils.Utils;
import com.belrador.weekendhotel.view.HotelListActivity;

import java.util.ArrayList;

public class IndexAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;

	private ArrayList<AttractionEntity> entitys;

	/**
	 * IDs of cards currently showing their selected face; the flip click handlers add and remove
	 * them.
	 */
	public ArrayList<String> checkList = new ArrayList<String>();

	/**
	 * Height of the normal face, shared by all rows so the selected face can be sized to match; 0
	 * means not yet known.
	 */
	private int h;
	private Activity act;
	private ListView listView;

	private AsyncImageLoader asyncImageLoader;

	public IndexAdapter(Context c, ArrayList<AttractionEntity> entitys,
			Activity a, ListView lv) {
		this.act = a;
		this.context = c;
		inflater = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.entitys = entitys;
		this.listView = lv;
		asyncImageLoader = new AsyncImageLoader();

	}

	/**
	 * Clears flipped IDs and starts a new image loader along with the new list; it does not call
	 * notifyDataSetChanged itself.
	 */
	public void setEntity(ArrayList<AttractionEntity> entitys2) {
		checkList.clear();
		asyncImageLoader = new AsyncImageLoader();
		this.entitys = entitys2;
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

		final Holder holder = new Holder();
		// A new row is inflated on every call and convertView is not reused, so each bind starts
		// from the layout defaults.
		convertView = inflater.inflate(R.layout.index_item, null);
		holder.normal_layout = (LinearLayout) convertView
				.findViewById(R.id.index_item_normal);
		holder.image = (ImageView) convertView
				.findViewById(R.id.index_item_image);
		holder.change = (ImageView) convertView
				.findViewById(R.id.index_item_change);
		holder.name = (TextView) convertView
				.findViewById(R.id.index_item_name);
		holder.distence = (TextView) convertView
				.findViewById(R.id.index_item_distance);
		holder.hotel_type_ll = (LinearLayout) convertView
				.findViewById(R.id.index_item_hotel_type_ll);

		holder.selected_layout = (RelativeLayout) convertView
				.findViewById(R.id.index_item_selected);
		holder.selected_name = (TextView) convertView
				.findViewById(R.id.index_item_selected_name);
		holder.selected_info = (TextView) convertView
				.findViewById(R.id.index_item_selected_info);
		holder.change_selected = (ImageView) convertView
				.findViewById(R.id.index_item_selected_change);

		convertView.setTag(holder);

		final AttractionEntity entity = entitys.get(position);

		ViewGroup.LayoutParams layoutParams = holder.image.getLayoutParams();
		// Image height keeps a 640:280 ratio to screen width, e.g. 720 * 280 / 640 = 315 pixels.
		layoutParams.height = Utils.screenWidth * 280 / 640;
		holder.image.setLayoutParams(layoutParams);
		holder.image.setTag(entity.ImageUrl);
		Drawable cachedImage = asyncImageLoader.loadDrawable(entity.ImageUrl,
				new AsyncImageLoader.ImageCallback() {

					@Override
					public void imageLoaded(Drawable imageDrawable,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) listView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				});
		// No else branch is needed: the freshly inflated image view has no drawable yet.
		if (cachedImage != null) {
			holder.image.setImageDrawable(cachedImage);
		}

		holder.name.setText(entity.Name);

		// The distance line appears only while Utils.isUpdate is set; otherwise it takes no space.
		if (Utils.isUpdate) {
			holder.distence.setVisibility(View.VISIBLE);
			
			holder.distence.setText("距您" + entity.distence + "公里");
		} else {
			holder.distence.setVisibility(View.GONE);
		}

		holder.hotel_type_ll.removeAllViews();
		setHotelUI(holder.hotel_type_ll, entity.HotelTypeCount);

		// getHeight reads 0 until the view has been laid out, so only a measured height updates h.
		if (holder.normal_layout.getHeight() > 0) {
			h = holder.normal_layout.getHeight();
		}

		if (checkList.contains(entity.ID)) {
			holder.selected_layout.setVisibility(View.VISIBLE);
			holder.normal_layout.setVisibility(View.GONE);
		} else {
			holder.normal_layout.setVisibility(View.VISIBLE);
			holder.selected_layout.setVisibility(View.GONE);
		}

		holder.selected_name.setText(entity.Name);
		holder.selected_info.setText(entity.Featured);

		// Matching heights keeps the row from changing size when it flips between faces.
		if (h != 0) {
			ViewGroup.LayoutParams lparams = holder.selected_layout.getLayoutParams();
			lparams.height = h;
			holder.selected_layout.setLayoutParams(lparams);
		}

		holder.change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// By click time the row has been laid out, so its height can be captured here if
				// getView never saw one.
				if (h == 0) {
					h = holder.normal_layout.getHeight();
				}
				holder.selected_layout.setMinimumHeight(holder.normal_layout
						.getHeight());

				flipit(holder.normal_layout, holder.selected_layout);
				// The ID is recorded as the flip starts, so a rebind during the animation already
				// draws the selected face.
				checkList.add(entity.ID);
			}
		});

		holder.change_selected.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				flipit(holder.selected_layout, holder.normal_layout);
				// remove(Object) drops the first matching ID, returning the card to its normal
				// face on the next bind.
				checkList.remove(entity.ID);
			}
		});

		holder.hotel_type_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, HotelListActivity.class);
				i.putExtra("id", entity.ID);
				context.startActivity(i);
				MyUtils.animEnter(act);
			}
		});

		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, HotelListActivity.class);
				i.putExtra("id", entity.ID);
				context.startActivity(i);
				MyUtils.animEnter(act);
			}
		});

		holder.selected_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent i = new Intent(context, HotelListActivity.class);
				i.putExtra("id", entity.ID);
				context.startActivity(i);
				MyUtils.animEnter(act);
			}
		});
		return convertView;
	}

	// Builds one row showing up to three "count:type" entries from data
	private void setHotelUI(LinearLayout type_ll, String data) {

		ArrayList<LinearLayout> featuredItem = new ArrayList<LinearLayout>();

		// data holds comma-separated count:type pairs; "2:A,5:B" yields two cells, type A with
		// count 2 and type B with count 5. A string of only commas splits to no parts, which the
		// size check skips.
		String[] hotel = data.split(",");
		int size = hotel.length;
		if (size != 0) {

			LinearLayout itemLayout = new LinearLayout(context);
			LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			itemLayout.setPadding(8, 2, 8, 2);
			itemLayout.setGravity(Gravity.LEFT);
			itemLayout.setOrientation(LinearLayout.HORIZONTAL);
			itemLayout.setLayoutParams(itemParam);
			featuredItem.add(itemLayout);

			// Only the first three entries are shown; any further ones are ignored.
			for (int j = 0; j < (hotel.length < 3 ? hotel.length : 3); j++) {
				// This local h is the entry string and shadows the height field.
				String h = hotel[j];
				View view = LayoutInflater.from(context).inflate(
						R.layout.index_item_item, null);
				TextView tv = (TextView) view
						.findViewById(R.id.index_item_item_hotel);
				String[] hh = h.split(":");
				// An entry without a colon still adds its cell, but with the layout's default
				// texts.
				if (hh.length >= 2) {
					tv.setText(hh[1]);
					TextView num = (TextView) view
							.findViewById(R.id.index_item_item_num);
					num.setText(hh[0]);
				}

				itemLayout.addView(view);
			}

			type_ll.addView(itemLayout);
		}

	}

	static class Holder {
		LinearLayout normal_layout;
		ImageView image;
		ImageView change, change_selected;
		TextView name, distence;

		LinearLayout hotel_type_ll;

		RelativeLayout selected_layout;
		TextView selected_name, selected_info;
	}

	/**
	 * Plays R.anim.back on the visible face; when it ends, that face is hidden, the other is shown
	 * and R.anim.font plays on it, so the swap happens between the two animations.
	 */
	private void flipit(final View visiable, final View inVisiable) {
		Animation aniback = AnimationUtils.loadAnimation(context, R.anim.back);
		aniback.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				visiable.setVisibility(View.GONE);
				inVisiable.setVisibility(View.VISIBLE);
				Animation aniback2 = AnimationUtils.loadAnimation(context,
						R.anim.font);

				inVisiable.startAnimation(aniback2);

			}
		});

		visiable.startAnimation(aniback);
	}
}
