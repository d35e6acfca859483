package com.dravetro.app.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import net.tsz.afinal.FinalBitmap;

/**
 * 课件页轮播图adapter: one page per drawable id in pics. The banner shows drawables only, so
 * its caller passes no FinalBitmap (null).
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private int[] pics;

	public ImageAdapter(Context context, FinalBitmap finalBitmap, int[] pics) {
		this.context = context;
		this.pics = pics;
	}

	@Override
	public int getCount() {
		return pics.length;
	}

	@Override
	public Object getItem(int position) {
		return pics[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new ImageView(context);
			((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
		}
		((ImageView) convertView).setImageResource(pics[position]);
		return convertView;
	}
}
