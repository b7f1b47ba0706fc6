/*
 * Feeds the category popup's ListView one text row per group string, in the list's order, and uses
 * the position as the item id.
 */
package com.calrarex.arcapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calrarex.arc.R;

import java.util.List;

/** The category popup's list: a row per group name. */
public class GroupAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> groups;

	public GroupAdapter(Context context, List<String> groups) {
		this.context = context;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public Object getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is, so only its text changes; the root of group_item must be
		// a TextView for the cast to hold.
		TextView row = (TextView) (convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.group_item, parent, false));
		row.setText(groups.get(position));
		return row;
	}
}
