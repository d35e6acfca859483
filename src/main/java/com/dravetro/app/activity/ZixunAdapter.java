/*
 * Adapts a list of NewsInfo into rows of two kinds: items without an image use the text layout,
 * and items with one use the image layout. Views are recycled per kind. Every call rebinds the
 * row's title, summary and time, and loads the image through the shared FinalBitmap.
 */
package com.dravetro.app.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.entity.NewsInfo;

import java.util.ArrayList;

/**
 * 教育资讯列表：有图片的资讯用 jiaoyuzixun_image_item，没有图片的用 jiaoyuzixun_text_item
 */
public class ZixunAdapter extends BaseAdapter {
	private ArrayList<NewsInfo> data;
	private LayoutInflater inflater;

	public ZixunAdapter(Context context, ArrayList<NewsInfo> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of values getItemViewType can return, so the list only hands back
		// a recycled view of the same kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 0 for a null or empty img and 1 otherwise; the inflate below depends on this
		// mapping.
		return TextUtils.isEmpty(data.get(position).getImg()) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Entity entity;
		NewsInfo item = data.get(position);
		if (convertView == null) {
			entity = new Entity();
			convertView = inflater.inflate(getItemViewType(position) == 0 ? R.layout.jiaoyuzixun_text_item
					: R.layout.jiaoyuzixun_image_item, null);
			entity.image = (ImageView) convertView.findViewById(R.id.image);
			entity.titleTxt = (TextView) convertView.findViewById(R.id.titleTxt);
			entity.contentTxt = (TextView) convertView.findViewById(R.id.contentTxt);
			entity.timeTxt = (TextView) convertView.findViewById(R.id.timeTxt);
			convertView.setTag(entity);
		} else {
			entity = (Entity) convertView.getTag();
		}
		entity.titleTxt.setText(item.getTitle());
		entity.contentTxt.setText(item.getDescr());
		entity.timeTxt.setText(item.getPubtime());
		// Null when the inflated layout has no R.id.image view, which lets those rows skip image
		// loading.
		if (entity.image != null) {
			AppApplication.getInstance().getFinalBitmap().display(entity.image, item.getImg());
		}
		return convertView;
	}

	class Entity {
		ImageView image;
		TextView titleTxt;
		TextView contentTxt;
		TextView timeTxt;
	}
}
