/*
 * Shows the menu drawer's string entries in rows inflated from the given layout resource. New rows
 * get the custom font. The entry at position 0 gets the selected background and white text.
 */
package com.dorrovo.batterycharger.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.valvaro.smartcharger.R;

public class MenuDrawerListviewAdapter extends ArrayAdapter<String> {
	private Context mContext;
	private int mResource;
	private String mListMenuDrawerItems[];

	public MenuDrawerListviewAdapter(Context context, int resource, String[] objects) {
		super(context, resource, objects);
		mContext = context;
		mResource = resource;
		mListMenuDrawerItems = objects;
	}

	public Typeface getTypeFace() {
		Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(), "Eurostile-BolObl.otf");
		return typeFace;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View mConvertView, ViewGroup mParent) {
		// A fresh Holder is made on every call, but a recycled row replaces it with the holder
		// stored in its tag.
		Holder holder = new Holder();
		if (mConvertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mConvertView = layoutInflater.inflate(mResource, null);
			holder.mTextView = (TextView) mConvertView.findViewById(R.id.item);
			mConvertView.setTag(holder);
			// The font is set only when a row is inflated; recycled rows keep the font they were
			// given then.
			holder.mTextView.setTypeface(getTypeFace());
		} else {
			holder = (Holder) mConvertView.getTag();
		}
		String text;
		// A null or empty entry leaves the row's existing text and background untouched.
		if (!TextUtils.isEmpty(mListMenuDrawerItems[position])) {
			// The first entry is shown as selected
			if (position == 0) {
				mConvertView.setBackgroundResource(R.drawable.menu_drawer_selected);
				TextView item = (TextView) mConvertView.findViewById(R.id.item);
				item.setTextColor(Color.WHITE);
			}
			text = mListMenuDrawerItems[position];
			holder.mTextView.setText(text);
		}
		return mConvertView;
	}

	class Holder {
		TextView mTextView;
	}
}
