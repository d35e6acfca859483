/*
 * Shows a course description, passed in the fragment arguments under the key "descripe", in a
 * single text view.
 */
package com.dravetro.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.widget.NoScrollListView;

public class VideaDetailFragment extends Fragment {
	private View v;
	private NoScrollListView listview;
	private TextView coTextView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.videadetail_fragment, container,false);
		initUI();
		return v;
	}
	
	private void initUI(){
		coTextView=(TextView)v.findViewById(R.id.content);
		//接收课程说明
		Bundle bundle=getArguments();
		// Expects the arguments to be set before the view is created; a missing key makes
		// getString return null.
		coTextView.setText(bundle.getString("descripe"));
	}
}
