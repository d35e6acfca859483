/*
 * Holds list state shared by list screens; JiaoyuzixunActivity uses listview, isRefresh and
 * pagesize from it.
 */
package com.dravetro.app.activity;

import android.app.Activity;

import com.dravetro.app.widget.RefreshableListView;

import java.util.ArrayList;
import java.util.HashMap;

public class ListActivityBase extends Activity{
	public RefreshableListView listview;   //刷新控件
	public int pagecount=0;       //总页数
	public int recordcount=0;    //记录总数
	/**
	 * Starts true, and JiaoyuzixunActivity sets it false in init before any request.
	 */
	public boolean isRefresh=true;    //是否刷新数据
	public int pagesize=10;    //每页显示的数据条数
	public ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String,Object>>();  //存放缓存的数据列表
	public ArrayList<HashMap<String, Object>> datalist = new ArrayList<HashMap<String,Object>>();  //存放网络加载的数据列表
}
