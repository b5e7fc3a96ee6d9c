/*
 * Adapter for the category popup: one row per entry in Constants.CLASSFICATIONS, showing its name,
 * with a marker on the row whose index equals the category given to the constructor. getItem and
 * getItemId both return the index itself, which MainActivity.onItemClick takes as the new
 * category.
 */
package com.pelsarix.pinterest;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelsarix.pinterest.util.Constants;

public class More_Adapter extends BaseAdapter {
	private Context mContext;
	private TextView textview;
	private ImageView imageview;
	/**
	 * Index of the selected category, fixed at construction, so marking another category needs a
	 * new adapter.
	 */
	private int position;

	public More_Adapter(Context c, int position) {
		mContext = c;
		this.position = position;
	}

	@Override
	public int getCount() {
		return Constants.CLASSFICATIONS.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.popwindow_list, null);
			textview = (TextView) convertView.findViewById(R.id.list_text);
			imageview = (ImageView) convertView.findViewById(R.id.is_select);
			// Only the text view is stored as the tag; the marker is looked up again on reuse.
			convertView.setTag(textview);
		} else {
			// reuse the views of the recycled row
			textview = (TextView) convertView.getTag();
			imageview = (ImageView) convertView.findViewById(R.id.is_select);
		}
		textview.setText(Constants.CLASSFICATIONS[position]);
		// Visibility is set in both branches because a recycled row may still show the marker from
		// another position.
		if(position==this.position){
			imageview.setVisibility(View.VISIBLE);
		}else{
			imageview.setVisibility(View.GONE);
		}
		return convertView;
	}
}
