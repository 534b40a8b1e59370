/*
 * Wraps whatever adapter is set in one that passes through counts, items and ids. After each row
 * is built, the wrapper shows the row's group header only when its key differs from the row above.
 * setLetter supplies the header view ids and the keys, one per row in row order, and must be
 * called before rows are drawn.
 */
package com.belrador.weekendhotel.view.letterview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A list whose rows are grouped by sort key: the first row of each group shows the key in its
 * header, the others hide it.
 */
public class LetterListView extends ListView {

	public interface OnItemClickListener extends AdapterView.OnItemClickListener {
	}

	private int headerId, headerTextId;
	private ArrayList<String> sortKeys = new ArrayList<String>();

	public LetterListView(Context context) {
		super(context);
	}

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param headerId the view in each row that heads a group
	 * @param headerTextId the text in it that shows the key
	 * @param sortKeys one key a row, in row order
	 */
	public void setLetter(int headerId, int headerTextId, ArrayList<String> sortKeys) {
		this.headerId = headerId;
		this.headerTextId = headerTextId;
		this.sortKeys = sortKeys;
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		super.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return adapter.getCount();
			}

			@Override
			public Object getItem(int position) {
				return adapter.getItem(position);
			}

			@Override
			public long getItemId(int position) {
				return adapter.getItemId(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View row = adapter.getView(position, convertView, parent);
				View header = row.findViewById(headerId);
				// Rows whose layout lacks the header view pass through unchanged.
				if (header != null) {
					String key = sortKeys.get(position);
					// Keys [A, A, B] show headers on rows 0 and 2 and hide row 1's. Visibility is
					// set both ways, so a recycled row never keeps its old header state.
					boolean first = position == 0 || !key.equals(sortKeys.get(position - 1));
					header.setVisibility(first ? View.VISIBLE : View.GONE);
					((TextView) row.findViewById(headerTextId)).setText(key);
				}
				return row;
			}
		});
	}
}
