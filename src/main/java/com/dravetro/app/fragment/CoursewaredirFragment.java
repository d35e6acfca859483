/*
 * Shows a fixed table of contents: six chapter rows built from in-code arrays, displayed in a
 * NoScrollListView with a transparent selector.
 */
package com.dravetro.app.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravetro.app.R;
import com.dravetro.app.adapter.CoursewaredirAdapter;
import com.dravetro.app.widget.NoScrollListView;

import java.util.ArrayList;
import java.util.HashMap;

public class CoursewaredirFragment extends Fragment {

	private View v;
	/**
	 * An instance field kept when the view is re-created, so init clears it before refilling;
	 * without the clear each new view would add six more rows.
	 */
	private ArrayList<HashMap<String  ,Object>> dataList = new ArrayList<HashMap<String,Object>>();
	private NoScrollListView listview;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.coursewaredir_fragment, container, false);
		init();
		return v;
	}

	private void init() {
		listview = (NoScrollListView)v.findViewById(R.id.cw_listview);
		dataList.clear();
		getData();
		System.out.println(dataList);
		listview.setAdapter(new CoursewaredirAdapter(getActivity(), dataList));
		listview.setFocusable(false);
		listview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	* @Title: 获取数据
	 */
	private void getData() {
		// num, zhangjie and name are parallel; the loop runs num.length times, so the other two
		// need at least as many entries. Each row map uses the keys num, zhangjie and name for
		// CoursewaredirAdapter.
		String[] num = {"01" , "02" , "03" , "04" , "05" , "06"};
		String[] zhangjie = {"第一章" , "第二章" , "第三章" , "第四章" , "第五章" , "第六章"};
		String[] name = {"特色早教中心精心制作" , "特色早教中心精心制作" , "特色早教中心精心制作" , "特色早教中心精心制作" , "特色早教中心精心制作" , "特色早教中心精心制作"};
		
		for (int i = 0; i < num.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("num", num[i]);
			map.put("zhangjie", zhangjie[i]);
			map.put("name", name[i]);
			dataList.add(map);
		}
	}
	
	

}
