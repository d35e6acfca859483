/*
 * Shows one news article by reading the NewsInfo passed under "newsInfo" and posting its sid as id
 * to the detail service. On success it fills the title and time and appends views built from the
 * body to contentLayout. parse turns the body into text and image views in the body's order, and
 * images are sized from the screen width read in init.
 */
package com.dravetro.app.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravetro.app.R;
import com.dravetro.app.entity.NewsDetail;
import com.dravetro.app.entity.NewsInfo;
import com.dravetro.app.repository.NewsDetailRepository;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 教育资讯详情
 */
public class JiaoyuzixunxiangqingActivity extends Activity implements View.OnClickListener{
	private ImageView backImg;
	private NewsInfo newsInfo;

	private FinalHttp finalHttp;
	private FinalBitmap finalBitmap;
	private TextView titleTxt;
	private TextView timeTxt;
	private int screenWidth;
	private int screenHeight;
	private LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiaoyuzixunxiangqing_activity);
		init();
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}
	
	private void init() {
		
		 // Screen width is kept for sizing article images in createImageView.
		 Display display = getWindowManager().getDefaultDisplay();
		 screenWidth = display.getWidth();
		 screenHeight = display.getHeight();
		 finalBitmap = AppApplication.getInstance().getFinalBitmap();
		 
		backImg = (ImageView) findViewById(R.id.backImg);
		backImg.setOnClickListener(this);
		
		titleTxt = (TextView) findViewById(R.id.titleTxt);
		timeTxt = (TextView) findViewById(R.id.timeTxt);
		contentLayout = (LinearLayout) findViewById(R.id.contentLayout);
		// The caller must put a NewsInfo under this key, and its sid is the id sent below.
		newsInfo = (NewsInfo) getIntent().getSerializableExtra("newsInfo");
		
		 finalHttp = AppApplication.getInstance().getFinalHttp();
		 AjaxParams params = new AjaxParams();
		 params.put("id", newsInfo.getSid()+"");
		 new NewsDetailRepository().postCommonResResult("http://api.eduapp.example/api/news/getNewsDetail.json", params, NewsDetail.class, new AjaxCallBack<NewsDetail>(){

			@Override
			public void onSuccess(NewsDetail t) {
				super.onSuccess(t);
				titleTxt.setText(t.getTitle());
				timeTxt.setText(t.getPubtime());
				String body=t.getBody();
				// Views are added in body order, so text and images appear as written.
				ArrayList<View> views = parse(body);
				for(int i=0;i<views.size();i++){
					contentLayout.addView(views.get(i));
				}
				contentLayout.invalidate();
			}
		 });

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backImg:
			finish();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Splits the article body into alternating text and image views. Images are written as
	 * img.../> with the URL captured from group 1; "/" also matches and acts as a separator,
	 * with a null group 1 and no image. A single "|" segment is dropped and a trailing
	 * "|" is trimmed from text. Text after the last match becomes a final TextView.
	 */
	public ArrayList<View> parse(String data){
		 ArrayList<View> views = new ArrayList<View>();
		 Pattern p = Pattern.compile("/|img(.*?)/>");
		 Matcher m = p.matcher(data);
		 // start is where the next text segment begins, and end is the end of the last match, used
		 // for trailing text.
		 int start = 0;
		 int end = 0;
		        // For "Hi|imgA/>Bye", the match "imgA/>" starts at 3 and ends at 9, so text "Hi|"
		        // is trimmed to "Hi" and an image view for "A" follows; since 9 is not the length
		        // 12, "Bye" becomes the last TextView.
		        while(m.find()){
		        	// Equal positions mean no text sits between this match and the previous one,
		        	// so no empty TextView is made.
		        	if(start!=m.start()){
		        		String line = data.substring(start,m.start());//以非图片形式添加到视图
		        		
		        		if(!line.equals("|")){
			        		if(line.charAt(line.length()-1) == '|'){
			        			line = line.substring(0,line.length()-1);
			        		}
			        		views.add(createTextView(line));//解析|符号时会分隔文本，先取第一段解析的文本加入视图
		        		}
		        	}
		        	// the next text segment begins after this match, also after back-to-back matches
		        	start = m.end();
		        	if(m.group(1) != null){
		        		views.add(createImageView(m.group(1)));
		        	}
		            end = m.end();
		        }
		        if(end != data.length()){
		        	views.add(createTextView(data.substring(end)));
		        }
		        return views;
	}
	
	private TextView createTextView(String text){
		TextView textView = new TextView(this);
		textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Line spacing is 1.3 times the normal height, with no extra spacing added.
		textView.setLineSpacing(0, 1.3f);
		textView.setTextColor(Color.BLACK);
		textView.setText(text);
		return  textView;
	}
	
	private ImageView createImageView(String url){
		ImageView imageView = new ImageView(this);
		// Images fill the screen width and are 0.68 of it in height: on a 720 px wide screen, 720
		// × 0.68 = 489.6, cut to 489 px.
		imageView.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, (int)(screenWidth*0.68)));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		finalBitmap.display(imageView, url);
		return imageView;
	}
}
