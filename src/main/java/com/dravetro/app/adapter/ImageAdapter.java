/*
 * Feeds a grid of images from a list of maps. The last entry is drawn from its ready "bmp" bitmap,
 * centered inside its cell. Every earlier entry is decoded from its "uri" and "path" at 128 by
 * 128, with the orientation fixed, and cropped to fill. setImages swaps the list and rebuilds
 * imgUri from the entries whose uri text is not empty.
 */
package com.dravetro.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dravetro.app.R;
import com.dravetro.app.net.BitmapUl;
import com.dravetro.app.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageAdapter extends BaseAdapter {
	public ArrayList<HashMap<String, Object>> images;
	private LayoutInflater inflater;
	private int index = 0;
	private Context context;
	private ArrayList imgUri=new ArrayList();
	
	public ArrayList<HashMap<String, Object>> getImages() {
		return images;
	}

	public void setImages(ArrayList<HashMap<String, Object>> images) {
		this.images = images;
		// index points at the last position, and an empty list gives -1.
		index=images.size()-1;
		imgUri.clear();
		for (HashMap<String, Object> img : images) {
			// Concatenation turns a missing uri into the text "null", which the check below skips.
			// Three maps whose last has no uri leave two entries in imgUri.
			String uris=img.get("uri")+"";
			if (!StringUtil.isEmpty(uris)&&!"null".equals(uris)) {
				imgUri.add(uris);
			}
		}
	}

	public ImageAdapter(ArrayList<HashMap<String, Object>> images, int index, ArrayList imgUri,
			Context context) {
		super();
		this.images = images;
		this.context = context;
		this.index = index;
		// The caller's list is stored by reference, so a later setImages clears that same list.
		this.imgUri= imgUri;
		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parentView) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.publish_image_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			HashMap<String, Object> item = images.get(position);
			// Only the last position uses the stored bitmap; all others need both "uri" and
			// "path".
			if (position==images.size()-1) {
				holder.image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				holder.image.setImageBitmap((Bitmap) item.get("bmp"));
			}else{
				holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// A null "path" makes toString throw, so each earlier entry must carry a path.
				holder.image.setImageBitmap(BitmapUl.decodeBitmapFixOrientation(context, (Uri) item.get("uri"), item.get("path").toString(), 128, 128));
			}
		return convertView;

	}

	class ViewHolder {
		ImageView image;
	}
}
