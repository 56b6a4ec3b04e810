/*
 * Offers five spinners that share one list of nine rating categories, plus a back icon. onCreate
 * calls init first so the spinners and icon exist, and initlist before initspinner so the shared
 * adapter wraps a filled pinglun list. All five spinners use the same ArrayAdapter, so a change to
 * pinglun or to the adapter shows up in every one of them. Only the first spinner gets selection,
 * touch and focus listeners.
 */
package com.solrotro.yuliang;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.solrotro.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class YouxituijianActivity extends BaseActivity implements View.OnClickListener{
	private Spinner tuijian_spinner1;
	private Spinner tuijian_spinner2;
	private Spinner tuijian_spinner3;
	private Spinner tuijian_spinner4;
	private Spinner tuijian_spinner5;
	private List<String> pinglun;
	private ArrayAdapter<String> sp_adapter;
	private ImageView youxituijian_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_youxituijian);
		init();
		initlist();
		initspinner();
		// 状态栏字体颜色
		Utils.setStatusBarDarkIcon(getWindow(), true);
		Utils.setStatusBarDarkMode(true, this);
	}

	private void initspinner() {
		// Spinners show the plain spinner item layout while closed.
		sp_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item,pinglun);
		sp_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); //下拉选择列表的样式
		// This call replaces the one before it, so the open dropdown rows use
		// R.layout.spinner_style.
		sp_adapter.setDropDownViewResource(R.layout.spinner_style);
		tuijian_spinner1.setAdapter(sp_adapter);
		tuijian_spinner2.setAdapter(sp_adapter);
		tuijian_spinner3.setAdapter(sp_adapter);
		tuijian_spinner4.setAdapter(sp_adapter);
		tuijian_spinner5.setAdapter(sp_adapter);
		tuijian_spinner1
		.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
			/*
			* 这个arg0贴别指的是发生单击事件的Spinner控件对象
			* arg1 就是 被按下的Item的视图,它是一个TextView对象
			* arg2 表示你点击的那个Item是哪个,索引值也是从0开始计算
			* arg3 代表了那一行的组ID, 我们只需要索引, 所以不用关心它
			*/
		public void onItemSelected(AdapterView<?> arg0, View arg1,
		                           int arg2, long arg3) {
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
         });
		tuijian_spinner1.setOnTouchListener(new Spinner.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the spinner still opens its
				// dropdown as usual.
				return false;
			}
		});

		tuijian_spinner1
			.setOnFocusChangeListener(new Spinner.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
			}
		});
	}

	private void initlist() {
		// The order of these entries sets the index that onItemSelected receives, starting at 0.
		pinglun = new ArrayList<String>();
		pinglun.add("画面");
		pinglun.add("操作");
		pinglun.add("耐玩");
		pinglun.add("趣味");
		pinglun.add("创新");
		pinglun.add("剧情");
		pinglun.add("恐怖");
		pinglun.add("音乐");
		pinglun.add("难度");
	}

	//id初始化函数
	private void init(){
		tuijian_spinner1 = (Spinner)findViewById(R.id.tuijian_spinner1);
		tuijian_spinner2 = (Spinner)findViewById(R.id.tuijian_spinner2);
		tuijian_spinner3 = (Spinner)findViewById(R.id.tuijian_spinner3);
		tuijian_spinner4 = (Spinner)findViewById(R.id.tuijian_spinner4);
		tuijian_spinner5 = (Spinner)findViewById(R.id.tuijian_spinner5);
		youxituijian_back = (ImageView)findViewById(R.id.youxituijian_back);
		// The activity is the click listener itself; onClick decides what to do by the view's id.
		youxituijian_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		//事件响应函数
		switch (v.getId()){
			case R.id.youxituijian_back:
				finish();
				break;
			default:
				break;
		}
	}
}
