/*
 * Builds the category screen: a banner carousel and two side ad images fed by an advertisement
 * list request, a row of category tabs kept in a local SQLite table, and recommended and hot game
 * strips for the chosen tab. onViewCreated runs InitView once, which sends the category request
 * and the banner request. The category response calls setViewDate, which seeds the table on first
 * use, rebuilds the tabs from it and loads the first tab through danyifenlei; that load fills both
 * game strips and then fetches popup data that may show a delayed dialog. AddPopWindow hosts the
 * tab editor grids, and setOnLabelClick and setOnLabelLongClick write to the table and rebuild the
 * tabs, while canShow, set by onResume and onPause, gates the dialog.
 */
package com.solrotro.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.FenleiAdapter;
import com.solrotro.adapter.ZhutiLeixingAdapter;
import com.solrotro.adapter.ZhutiLeixingtwoAdapter;
import com.solrotro.bean.BannerInfo;
import com.solrotro.bean.Fenlei;
import com.solrotro.bean.Fenleileixing;
import com.solrotro.bean.PopInfoBean;
import com.solrotro.bean.TopicInfos;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.utils.GridViewRe;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.view.CustomProgress;
import com.solrotro.view.ImageCycleView;
import com.solrotro.view.Pop_AlertDialog;
import com.solrotro.view.RoundCornerImageView;
import com.solrotro.yuliang.HotYouxiActivity;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.SearchGameActivity;
import com.solrotro.yuliang.WebViewActivity;
import com.solrotro.yuliang.YouxixiangqingActivity;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the search box and the hot-games details link; the other views
 * get their own anonymous listeners.
 */
public class FeileiFragment extends BaseFragment2 implements  OnClickListener
{

	private LinearLayout ll_hs_container;
	/**
	 * Assigned on the first onViewCreated and kept in a static field, so it holds the most
	 * recently set up instance.
	 */
	public static FeileiFragment instance;
	private ImageView tv_xiala;
	private ArrayList<String> mImageUrl;
	private List<TextView> viewContaner;
	private List<View> indectList;
	private LayoutInflater inflater;
	private SQLiteDatabase sqLiteDatabase;
	private LinearLayout ll_toptitle;
	private View line_2;
	private TextView tv_search;
	private ImageCycleView youxia_banner;
	private LinearLayout hs_newinfo_container;
	private LinearLayout ll_hotinfo_container;
	private TextView tv_hot_ditails;
	private CustomProgress progress;
	private ImageView iv_feilei_label_ico;
	private ImageView iv_advertisement_1;
	private ImageView iv_advertisement_2;
	private HorizontalScrollView hs_toptitle;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
	{
		// The inflated root is cached in rootView and returned again when the view is recreated,
		// so the tabs and strips built earlier are kept.
		if (rootView == null)
		{
			rootView = inflater.inflate(R.layout.feilei_layout, null);
		}
		// A cached root can still be attached to its old container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		ViewGroup p = (ViewGroup) rootView.getParent();
		if (p != null) 
		{
			p.removeView(rootView);
		}
		return rootView;
	}

	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		// firstSign makes the setup run once per instance; on later view creations the cached root
		// already has its listeners and data, and this avoids repeating the requests or creating a
		// second popup window.
		if(firstSign)
		{
			firstSign = false;
			InitView(view);
			instance = this;
			
			MobclickAgent.onEvent(getActivity(), "feilei");	
			// The popup constructor calls InitPopwindow, which sets gv_title_label and
			// gv_add_label; setViewDate uses those grids only when addPopWindow is non-null.
			addPopWindow = new AddPopWindow(getActivity());
		}
	}
	
	public void InitView(View view)
	{
		ll_hs_container = (LinearLayout) view.findViewById(R.id.ll_hs_container);
		tv_xiala = (ImageView) view.findViewById(R.id.tv_xiala);
		hs_newinfo_container = (LinearLayout) view.findViewById(R.id.hs_newinfo_container);
		ll_hotinfo_container = (LinearLayout) view.findViewById(R.id.ll_hotinfo_container);
		tv_hot_ditails = (TextView) view.findViewById(R.id.tv_hot_ditails);
		iv_advertisement_1 = (ImageView) view.findViewById(R.id.iv_advertisement_1);
		// These fixed targets apply until setAdvertisement replaces both listeners, which happens
		// only when the ad list holds exactly two entries.
		iv_advertisement_1.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(FeileiFragment.this.getActivity(),
						YouxixiangqingActivity.class);
				intent.putExtra("packageName", "com.ilongyuan.voez.ly");
				FeileiFragment.this.startActivity(intent);
			}
		});
		iv_advertisement_2 = (ImageView) view.findViewById(R.id.iv_advertisement_2);
		iv_advertisement_2.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(FeileiFragment.this.getActivity(),
						YouxixiangqingActivity.class);
				intent.putExtra("packageName", "air.com.RustyLake.CubeEscapeTheatre");
				FeileiFragment.this.startActivity(intent);
			}
		});
		tv_search = (TextView) view.findViewById(R.id.tv_search);
		hs_toptitle = (HorizontalScrollView) view.findViewById(R.id.hs_toptitle);
		
		tv_search.setOnClickListener(this);
		tv_hot_ditails.setOnClickListener(this);
		
		// Kept in a field so that setViewDate and the game strip builders can inflate tab and item
		// views later.
		inflater = (LayoutInflater) (getActivity()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		viewContaner = new ArrayList<TextView>();
		indectList = new ArrayList<View>();
		ll_toptitle = (LinearLayout) view.findViewById(R.id.ll_toptitle);
		line_2 = view.findViewById(R.id.line_2);
		tv_xiala.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				addPopWindow.showPopupWindow(line_2);
			}
		});
		mImageUrl = new ArrayList<String>();
		youxia_banner = (ImageCycleView) view.findViewById(R.id.youxia_banner);
		
		initData();
		
		// setViewDate compares this value with "1" to decide whether the label table still has to
		// be created and seeded.
		firstFeilei = getSharedPreferenceValue("firstFeilei");
		
		getBannerDate();
	}
	
	
	public void initData()
	{
		initfenlei();//初始化分类
	}
	
	public void getBannerDate()
	{
		// The request body is the JSON form of an empty map, so the server returns its full
		// advertisement list.
		Map<String, String> maps = new HashMap<String, String>();
		String jsons = JsonUtils.toJson(maps);
		HttpClient.postUrlencoded("http://api.gamecenter.example:8080/gameapi/api/app/advertisementList", jsons, new HttpResponseHandler()
		{
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				// The response may arrive after the fragment has left its activity; getActivity()
				// is then null, and the Toast and Glide calls below need a context.
				if (getActivity() == null)
				{
					return;
				}
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					// A code of "0" marks success; any other code shows the server's message field
					// instead.
					if("0".equals(code))
					{
						bannerInfos = new ArrayList<>();
						bannerInfos_guanggao = new ArrayList<>();
						// The data array is split by advertisement_address: "1" goes to the
						// carousel, every other value to the side ads. For example, three entries
						// with addresses "1", "2" and "2" give one carousel image and two side
						// ads, which fills both ad images.
						List<BannerInfo>  banner = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<BannerInfo>>() {}.getType());
						for (int i = 0; i < banner.size(); i++)
						{
							BannerInfo bannerInfo = banner.get(i);
							if("1".equals(bannerInfo.advertisement_address))
							{
								bannerInfos.add(bannerInfo);
							}
							else
							{
								bannerInfos_guanggao.add(bannerInfo);
							}
						}
						
						setBannerAnd(bannerInfos);
						setAdvertisement(bannerInfos_guanggao);
					}
					else
					{
						Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			public void onFailure(Request request, IOException e)
			{
				super.onFailure(request, e);
			}
		});
	
	}
	public ArrayList<BannerInfo>  bannerInfos ;
	public ArrayList<BannerInfo>  bannerInfos_guanggao;
	/**
	 * Builds mImageUrl in the same order as bannerInfos, because the carousel listener maps a
	 * clicked position back to bannerInfos by index.
	 */
	public void setBannerAnd(final ArrayList<BannerInfo>  bannerInfos)
	{
		mImageUrl.clear();
		
		for (int i = 0; i < bannerInfos.size(); i++)
		{
			String bannerStr = bannerInfos.get(i).ad_img;
			mImageUrl.add(bannerStr);
		}
		youxia_banner.setImageResources(mImageUrl, mAdCycleViewListener, 0);
	}
	
	public void setAdvertisement(final ArrayList<BannerInfo>  bannerInfos_guanggao)
	{
		// Exactly two entries are needed; with one or three the two images keep their placeholder
		// content and the default click targets set in InitView.
		if(bannerInfos_guanggao != null && bannerInfos_guanggao.size() == 2)
		{
			Glide.with(getActivity()).load(bannerInfos_guanggao.get(0).ad_img).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(iv_advertisement_1);
			Glide.with(getActivity()).load(bannerInfos_guanggao.get(1).ad_img).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(iv_advertisement_2);
			
			iv_advertisement_1.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					BannerInfo info = bannerInfos_guanggao.get(0);
					// jump_mode "1" treats jump_details as a package name for the game detail
					// screen, "2" treats it as a URL for the web view; any other value makes the
					// click do nothing.
					if("1".equals(info.jump_mode))
					{
						Intent intent = new Intent(FeileiFragment.this.getActivity(), YouxixiangqingActivity.class);
						intent.putExtra("packageName", info.jump_details);
						FeileiFragment.this.getActivity().startActivity(intent);
					}
					else if("2".equals(info.jump_mode))
					{
						FeileiFragment.this.getActivity().startActivity(new Intent(FeileiFragment.this.getActivity(), WebViewActivity.class).putExtra("url", info.jump_details).putExtra("source", "1"));
					}
				}
			});
			iv_advertisement_2.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					BannerInfo info = bannerInfos_guanggao.get(1);
					if("1".equals(info.jump_mode))
					{
						Intent intent = new Intent(FeileiFragment.this.getActivity(), YouxixiangqingActivity.class);
						intent.putExtra("packageName", info.jump_details);
						FeileiFragment.this.getActivity().startActivity(intent);
					}
					else if("2".equals(info.jump_mode))
					{
						FeileiFragment.this.getActivity().startActivity(new Intent(FeileiFragment.this.getActivity(), WebViewActivity.class).putExtra("url", info.jump_details).putExtra("source", "1"));
					}
				}
			});
		}
		
	}
	
	/**
	 * Static lists shared by all instances: listfenlei and listleixing are replaced wholesale by
	 * each category response, and listleixing is the full list that tabs are chosen from.
	 */
	private static ArrayList<Fenlei> listfenlei = new ArrayList<Fenlei>();
	private static ArrayList<Fenleileixing> listleixing = new ArrayList<Fenleileixing>();
	private ArrayList<Fenlei> jia1list = new ArrayList<Fenlei>();
	private ArrayList<Fenleileixing> jia2list = new ArrayList<Fenleileixing>();
	private static GridViewRe quanbuyouxi;
	private static GridViewRe leixinggrid;
	private TextView guanzhudeyouxi;
	private TextView quanbuyouxitext;
	private TextView leixingtext;
	private View rootView;
	Button jia1;
	Button jia2;
	private static FenleiAdapter fenleiAdapter;
	private ArrayList<View> hotInfoViewList;
	static ZhutiLeixingtwoAdapter zhutiLeixingAdapter1;
	private GridViewRe gv_title_label;
	private static GridViewRe gv_add_label;
	private int sign = 2;
	boolean firstSign = true;
	private ArrayList<Fenleileixing> currorlist;
	private static ZhutiLeixingAdapter zhutiLeixingAdapter;
	private static ArrayList<Tuijianyouxi> list = new ArrayList<Tuijianyouxi>();
	private String firstFeilei;
	private RelativeLayout flyx;
	private static ScrollView qbfl;
	private LinearLayout chakanqb;
	private static boolean isxianshi = true;
	private String path;
	private Animation tranAnimation;
	/**
	 * Looks up bannerInfos by the clicked position, which matches because setBannerAnd adds URLs
	 * in list order; the same jump_mode rules as the side ads apply.
	 */
	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener()
	{
		public void onImageClick(int position, View imageView)
		{// 轮播图片的点击事件
			BannerInfo info = bannerInfos.get(position);
			Log.i("TAG", "第几" + position);
			if("1".equals(info.jump_mode))
			{
				Intent intent = new Intent(FeileiFragment.this.getActivity(), YouxixiangqingActivity.class);
				intent.putExtra("packageName", info.jump_details);
				FeileiFragment.this.getActivity().startActivity(intent);
			}
			else if("2".equals(info.jump_mode))
			{
				FeileiFragment.this.getActivity().startActivity(new Intent(FeileiFragment.this.getActivity(), WebViewActivity.class).putExtra("url", info.jump_details).putExtra("source", "1"));
			}
		}
	};
	private static int last;
	private static int first;
	private TextView zhutitext;
	private View visable_container;
	private boolean canShow = true;
	private String categeryId;
	private String categeryname;
	private ArrayList<View> newInfoViewLisr;

	@Override
	public void onClick(View view)
	{
		// Only views registered with this fragment reach here; the hot details link passes the
		// categeryId and categeryname of the currently selected tab.
		switch (view.getId())
		{
		case R.id.tv_search:
			getActivity().startActivity(new Intent(getActivity(),SearchGameActivity.class));
			break;
		case R.id.tv_hot_ditails:
			getActivity().startActivity(new Intent(getActivity(),HotYouxiActivity.class).putExtra("categeryId", categeryId).putExtra("categeryname", categeryname));
			break;
		default:
			break;
		}
		
	}

	private void initfenlei() 
	{
		Map<String, String> maps = new HashMap<String, String>();
		String jsons = JsonUtils.toJson(maps);
		HttpClient.postUrlencoded("http://api.gamecenter.example:8080/gameapi/api/app/category/list", jsons, new HttpResponseHandler() {
			public void onSuccess(String content) {
				super.onSuccess(content);
				if (getActivity() == null)
				{
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					if("0".equals(code))
					{
						// The data array carries two groups: index 0 is parsed as Fenlei and index
						// 1 as Fenleileixing, and only the second group feeds the tabs and the add
						// grid.
						listfenlei = new Gson().fromJson(jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("categoryList").toString(), new TypeToken<ArrayList<Fenlei>>() {}.getType());
						listleixing = new Gson().fromJson(jsonObject.getJSONArray("data").getJSONObject(1).getJSONArray("categoryList").toString(), new TypeToken<ArrayList<Fenleileixing>>() {}.getType());
						String sizefenlei = jsonObject.getJSONArray("data").getJSONObject(0).getString("size");
						String sizeleixing = jsonObject.getJSONArray("data").getJSONObject(1).getString("size");
						// setViewDate must run after listleixing has been replaced, because
						// first-run seeding and the add grid read from it.
						setViewDate();//标签布局
					}
					else
					{
						Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
			}
		});
	}
	

	public void setViewDate()
	{
		// currorlist is rebuilt from the table on every call, so the tabs always reflect the
		// stored rows rather than the previous list.
		currorlist = new ArrayList<>();
		currorlist.clear();
		if(sqLiteDatabase == null)
		{
			sqLiteDatabase = OpenSqlite();
		}
		// A value of "1" means the table has not been made yet: the preference is switched to "2"
		// before creating the table so that it is not created again, then the first six server
		// categories are inserted, which needs listleixing to hold at least six entries.
		if(firstFeilei.equals("1"))
		{
			putSharedPreferenceValue("firstFeilei", firstFeilei = "2");
			FirstIntoFeilei(sqLiteDatabase);
			for (int i = 0; i < 6; i++)
			{
				insertData(sqLiteDatabase, listleixing.get(i).getId(), listleixing.get(i).getName());
			}
		}
		// Rows come back in table order with the id in column 0 and the name in column 1, matching
		// the column order of the create statement.
		Cursor cursor = getDateSQL(sqLiteDatabase);
		while (cursor.moveToNext()) 
		{
		    Fenleileixing fenleileixing = new Fenleileixing();
		    fenleileixing.setId(cursor.getString(0));
		    fenleileixing.setName(cursor.getString(1));
		    currorlist.add(fenleileixing);
		}
		cursor.close();
		// The containers and the two parallel lists are cleared together so that index i points to
		// the same category in currorlist, viewContaner and indectList; setOnclick depends on that
		// alignment.
		ll_hs_container.removeAllViews();
		viewContaner.clear();
		indectList.clear();
		for (int i = 0; i < currorlist.size(); i++)
		{
			Fenleileixing fenleileixing = currorlist.get(i);
			View titleView = inflater.inflate(R.layout.fenlei_title, null);
			TextView tv_title = (TextView) titleView.findViewById(R.id.tv_title);
			View view_indect = titleView.findViewById(R.id.view_indect);
			// The first tab is highlighted by default, matching the category loaded by danyifenlei
			// below.
			if(i == 0)
			{
				view_indect.setVisibility(View.VISIBLE);
				tv_title.setTextColor(Color.parseColor("#f5d437"));
			}
			tv_title.setText(fenleileixing.getName());
			ll_hs_container.addView(titleView);
			viewContaner.add(tv_title);
			indectList.add(view_indect);
			tv_title.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					setOnclick(v);
				}
			});
		}
		// The first stored row becomes the selection, so the table must hold at least one row;
		// every rebuild, including after an add or delete, returns the selection to it.
		categeryname = currorlist.get(0).getName();
		categeryId = currorlist.get(0).getId();
		danyifenlei(categeryId);	//默认第一条数据查询
		if(addPopWindow != null)
		{
			zhutiLeixingAdapter1 = new ZhutiLeixingtwoAdapter(getActivity(), currorlist);
			gv_title_label.setAdapter(zhutiLeixingAdapter1);
			setFirstFenlieDate();
		}
	}
	
	/**
	 * Collects the server categories whose names are not among the stored tabs, for the add grid.
	 * For example, eight server categories with six of them stored leave two in the add grid.
	 */
	public void setFirstFenlieDate()
	{
		List<Fenleileixing > userNoAttenttion = new ArrayList<Fenleileixing>();
		userNoAttenttion.clear();
		for (Fenleileixing s2 : listleixing)
		{
			boolean flag = false;
			for (Fenleileixing s1 : currorlist)
			{
				if (s2.getName().equals(s1.getName())) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				userNoAttenttion.add(s2);
			}
		}
		zhutiLeixingAdapter = new ZhutiLeixingAdapter(getActivity(), userNoAttenttion);
		gv_add_label.setAdapter(zhutiLeixingAdapter);
		
	}
	
	/**
	 * Finds the clicked TextView by scanning viewContaner; the match updates the selected id and
	 * name, loads its games and is highlighted, while every other tab is reset to the plain colour
	 * and hidden indicator.
	 */
	public void setOnclick(View view)
	{
		for (int i = 0; i < viewContaner.size(); i++)
		{
			TextView tv = viewContaner.get(i);
			View indectView = indectList.get(i);
			if(tv.equals(view))
			{
				Fenleileixing fenleileixing = currorlist.get(i);
				categeryname = fenleileixing.getName();
				categeryId = (fenleileixing.getId());
				danyifenlei(fenleileixing.getId());
				
				indectView.setVisibility(View.VISIBLE);
				tv.setTextColor(Color.parseColor("#f5d437"));
			}
			else
			{
				indectView.setVisibility(View.INVISIBLE);
				tv.setTextColor(Color.parseColor("#333333"));
			}
		}
	}
	
	/**
	 * Deletion is refused while five or fewer tabs remain, so at least five are kept; with six
	 * tabs a delete leaves five, with five it only shows the toast.
	 */
	public void setOnLabelLongClick(Fenleileixing fenlei)
	{
		if(currorlist.size() <= 5)
		{
			Toast.makeText(getActivity(), "至少保留5个", Toast.LENGTH_SHORT).show();
		}
		else
		{
			deleteDate(sqLiteDatabase, fenlei.getId());
			setViewDate();
		}
	}
	
	/**
	 * Adding is refused once more than nine tabs exist, so the limit is ten; with nine tabs one
	 * more insert gives ten.
	 */
	public void setOnLabelClick(Fenleileixing fenlei)
	{
		if(currorlist.size() > 9)
		{
			Toast.makeText(getActivity(), "标签最多可添加10个", Toast.LENGTH_SHORT).show();
		}
		else
		{
			insertData(sqLiteDatabase, fenlei.getId(), fenlei.getName());
			setViewDate();
		}
	}
	
	/**
	 * The progress dialog is created on first use and reused afterwards; it is cancelled on both
	 * success and failure.
	 */
	public void danyifenlei(String Id)
	{
		if (progress == null) 
		{
			progress = CustomProgress.show(getActivity(), "正在加载数据...", true);
		} else 
		{
			progress.show();
		}
		
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("categoryId", Id);
		String jsons = JsonUtils.toJson(maps);
		HttpClient.postUrlencoded("http://api.gamecenter.example:8080/gameapi/api/app/category/extraInfo", jsons, new HttpResponseHandler() 
		{
			public void onSuccess(String content) {
				super.onSuccess(content);
				try 
				{
					// The dialog is cancelled before the null-activity check so that it is not
					// left showing when the fragment has already detached.
					if ((progress != null) && progress.isShowing())
					{
						progress.cancel();
					}
					if (getActivity() == null)
					{
						return;
					}
					JSONObject jsonObject = new JSONObject(content);
					String code = jsonObject.getString("code");
					if("0".equals(code))
					{
						// The data object must hold all four arrays; a missing one throws
						// JSONException, which is caught below and leaves the strips unchanged.
						JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("newInfos");
						JSONArray jsonHot = jsonObject.getJSONObject("data").getJSONArray("hotInfos");
						JSONArray topicInfoStr = jsonObject.getJSONObject("data").getJSONArray("topicInfos");
						JSONArray bannerInfo = jsonObject.getJSONObject("data").getJSONArray("bannerInfos");
						List<Tuijianyouxi> newInfosList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {}.getType());
						List<Tuijianyouxi> hotInfos = new Gson().fromJson(jsonHot.toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {}.getType());
						List<TopicInfos> topicInfos = new Gson().fromJson(topicInfoStr.toString(), new TypeToken<ArrayList<TopicInfos>>() {}.getType());
						Log.i("张三：", "category/extraInfo"+topicInfoStr);
						setNewInfoDate(newInfosList);//推荐游戏 
						setHotInfos(hotInfos);//热门游戏
						// The popup request follows every successful category load, so each tab
						// switch can lead to another popup check.
						getPopData();//弹窗
						
					}
					else
					{
						Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				if ((progress != null) && progress.isShowing()) 
				{
					progress.cancel();
				}
			}
		});
	}

	public void setHotInfos(final List<Tuijianyouxi> hotInfos)
	{
		hotInfoViewList = new ArrayList<>();
		hotInfoViewList.clear();
		ll_hotinfo_container.removeAllViews();
		// At most twelve hot games are shown: twenty entries give twelve views, five entries give
		// five.
		for (int i = 0; i < (hotInfos.size()<12?hotInfos.size():12) ; i++)	//热门游戏
		{
			Tuijianyouxi tuijianyouxi = hotInfos.get(i);
			View hotInfoview = inflater.inflate(R.layout.new_infos_layout, null);
			TextView tv_newinfos_title = (TextView) hotInfoview.findViewById(R.id.tv_newinfos_title);
			RoundCornerImageView iv_newinfos_ico = (RoundCornerImageView) hotInfoview.findViewById(R.id.iv_newinfos_ico);
			tv_newinfos_title.setText(tuijianyouxi.getName());
			ll_hotinfo_container.addView(hotInfoview);
			hotInfoViewList.add(hotInfoview);
			// Each view's listener passes the whole list; setOnHotInfoView recovers the index from
			// the view's place in hotInfoViewList.
			hotInfoview.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					setOnHotInfoView(v,hotInfos);
				}
			});
			Glide.with(getActivity()).load(tuijianyouxi.getIcon()).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(iv_newinfos_ico);
		}
	}
	
	/**
	 * Index i in hotInfoViewList matches index i in hotInfos because both were filled in the same
	 * loop of setHotInfos.
	 */
	public void setOnHotInfoView(View view,final List<Tuijianyouxi> hotInfos)
	{
		for (int i = 0; i < hotInfoViewList.size(); i++)
		{
			View tv = hotInfoViewList.get(i);
			if(tv.equals(view))
			{
				Tuijianyouxi tuijianyouxi = hotInfos.get(i);
				Intent intent = new Intent(getActivity(), YouxixiangqingActivity.class);
				intent.putExtra("packageName", tuijianyouxi.getPackageName());
				startActivity(intent);
			}
		}
	}
	
	/**
	 * Unlike the hot strip, recommended games are not capped; every entry gets a view in the
	 * horizontal container.
	 */
	public void setNewInfoDate(final List<Tuijianyouxi> newInfosList)
	{
		newInfoViewLisr = new ArrayList<>();
		newInfoViewLisr.clear();
		hs_newinfo_container.removeAllViews();
		for (int i = 0; i < newInfosList.size(); i++) 	//推荐游戏
		{
			final Tuijianyouxi tuijianyouxi = newInfosList.get(i);
			View newInfoView = inflater.inflate(R.layout.new_infos_layout, null);
			TextView tv_newinfos_title = (TextView) newInfoView.findViewById(R.id.tv_newinfos_title);
			RoundCornerImageView iv_newinfos_ico = (RoundCornerImageView) newInfoView.findViewById(R.id.iv_newinfos_ico);
			tv_newinfos_title.setText(tuijianyouxi.getName());
			hs_newinfo_container.addView(newInfoView);
			newInfoViewLisr.add(newInfoView);
			Glide.with(getActivity()).load(tuijianyouxi.getIcon()).placeholder(R.drawable.image_logo).error(R.drawable.image_logo).into(iv_newinfos_ico);
			newInfoView.setOnClickListener(new OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					setOncliNewInfo(v,newInfosList);
				}
			});
		}
	}
	
	public void setOncliNewInfo(View view,final List<Tuijianyouxi> newInfosList)
	{
		for (int i = 0; i < newInfoViewLisr.size(); i++)
		{
			View tv = newInfoViewLisr.get(i);
			if(tv.equals(view))
			{
				Tuijianyouxi tuijianyouxi = newInfosList.get(i);
				Intent intent = new Intent(getActivity(), YouxixiangqingActivity.class);
				intent.putExtra("packageName", tuijianyouxi.getPackageName());
				startActivity(intent);
			}
		}
	}
	
	//标签部分
	public SQLiteDatabase OpenSqlite()
	{
		// Opens the label database at a fixed path under the app's data directory, creating the
		// file if absent.
		return SQLiteDatabase.openOrCreateDatabase("data/data/com.solrotro.yuliang/label.db3", null);
	}
	//第一次进入建表
	public void FirstIntoFeilei(SQLiteDatabase db)
	{
		// The plain create statement runs only from setViewDate's first-run branch, which the
		// stored preference keeps from repeating.
		db.execSQL("create table labeltable(categeryId varchar(100) , categeryname varchar(100))");
	}
	private void insertData(SQLiteDatabase db,String categeryId , String categeryname)
	{
    	// Values are bound as parameters, so names containing quotes are stored as text.
    	db.execSQL("insert into labeltable values( ? , ?)", new String[]{categeryId,categeryname});
	}
	
	public Cursor getDateSQL(SQLiteDatabase db)
	{
		return db.rawQuery("select * from labeltable", null);
	}
	
	public void deleteDate(SQLiteDatabase db,String categeryId)
	{
		try 
		{
			// Removes every row with this id; any exception is swallowed, and setViewDate then
			// rebuilds from whatever the table holds.
			db.delete("labeltable", "categeryId=?", new String[]{categeryId});					
		}
		catch (Exception e){}
	}

	/**
	 * Full-screen popup holding the tab editor; focusable and outside-touchable with a transparent
	 * background so taps outside it close it, and its constructor hands the grids to the fragment
	 * through InitPopwindow.
	 */
	public class AddPopWindow extends PopupWindow
	{
		private View conentView;
		public AddPopWindow(final Activity context)
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conentView = inflater.inflate(R.layout.game_title_label, null);
			int h = context.getWindowManager().getDefaultDisplay().getHeight();
			int w = context.getWindowManager().getDefaultDisplay().getWidth();
			// 设置弹出窗体的View
			this.setContentView(conentView);
			// 设置弹出窗体的宽
			this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体的高
			this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// 设置弹出窗体可获取焦点
			this.setFocusable(true);
			this.setOutsideTouchable(true);
			// 刷新状态
			this.update();
			// 实例化一个透明的ColorDrawable
			ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);
			// 设置弹出窗体的背景
			this.setBackgroundDrawable(dw);
			// 设置弹出窗体动画效果
			this.setAnimationStyle(R.style.AnimationPreview);
			
			InitPopwindow(conentView);
		}
		
		//显示框
		public void showPopupWindow(View parent)
		{
			// Calling this acts as a toggle: shown below the anchor when hidden, dismissed when
			// already showing.
			if (!this.isShowing())
			{
				// 以下拉方式显示popupwindow
				this.showAsDropDown(parent);
			} else
			{
				this.dismiss();
			}
		}
	}
	/**
	 * Stores the two grids in fragment fields that setViewDate later fills with adapters; the
	 * second listener on the close icon replaces the first, so tapping it dismisses the popup.
	 */
	public void InitPopwindow(View conentView)
	{
		iv_feilei_label_ico = (ImageView) conentView.findViewById(R.id.iv_feilei_label_ico);
		iv_feilei_label_ico.setOnClickListener(this);
		gv_title_label = (GridViewRe) conentView.findViewById(R.id.gv_title_label);
		gv_add_label = (GridViewRe) conentView.findViewById(R.id.gv_add_label);
		iv_feilei_label_ico.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addPopWindow.dismiss();
			}
		});
	}
	
	/**
	 * The dialog is built at once but shown after a random delay of 0, 1000 or 2000 milliseconds,
	 * since nextInt(3) yields 0 to 2.
	 */
	private void showPopup(final String popIconUrl, final String popTime)
	{
		pop_alertDialog01 = new Pop_AlertDialog(getActivity(),R.style.dialog_guess,popIconUrl);

		Random rand = new Random();

		int second = rand.nextInt(3) * 1000;
				
		final Timer timer = new Timer();
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				// The timer is cancelled from inside its one run so that its background thread
				// ends.
				timer.cancel();
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				// Dialog work must happen on the main thread, so it is posted to the activity's UI
				// thread.
				activity.runOnUiThread(new Runnable(){
					@Override
					public void run() {				
						// Nothing is shown while the fragment is paused, and the show count is
						// saved only when the dialog is really shown.
						if (canShow){
							putSharedPreferenceValue(popIconUrl, popTime);
							pop_alertDialog01.show();
						}		
					}
					});
			}
		}, second);
	}
	private Pop_AlertDialog pop_alertDialog01;
	private AddPopWindow addPopWindow;
	/**
	 * Keeps only popups with positionId "3", picks one at random, and compares the show count
	 * stored under its icon URL with its rule value as a maximum. With rule "3": no stored value
	 * shows it and stores "1", a stored "2" shows it and stores "3", and a stored "3" shows
	 * nothing.
	 */
	private void getPopData() {
		HttpClient.postUrlencoded("http://api.gamecenter.example:8080/gameapi/api/app/getPopup/list", "", new HttpResponseHandler()
		{
			@Override
			public void onSuccess(String content)
			{
				super.onSuccess(content);
				try
				{
					JSONObject jsonObject = new JSONObject(content);
					JSONArray popInfoList = jsonObject.getJSONArray("data");
					
					ArrayList<PopInfoBean> allPopInfoBeanList = new Gson().fromJson(
							popInfoList.toString(), new TypeToken<ArrayList<PopInfoBean>>() {}.getType());

					if(null==allPopInfoBeanList || allPopInfoBeanList.size()<1){
						return;
					} else {
						ArrayList<PopInfoBean> localPopInfoBeanList = new ArrayList<PopInfoBean>();
						
						for(int i=0;i<allPopInfoBeanList.size();i++) {
							
							if ("3".equals(allPopInfoBeanList.get(i).positionId)){
								localPopInfoBeanList.add(allPopInfoBeanList.get(i));
							}
							
						}
						if(null==localPopInfoBeanList || localPopInfoBeanList.size()<1){
							return;
						} else {
							Random rnd  = new Random(); 			
							PopInfoBean popInfoBean = localPopInfoBeanList.get(rnd.nextInt(localPopInfoBeanList.size()));
							String rule = popInfoBean.rule;
							String popIconUrl = popInfoBean.icon;
							String popTime = getSharedPreferenceValue(popIconUrl);
							// An empty stored value means this icon has never been shown, so the
							// count starts at "1".
							if(popTime.equals("")||popTime.isEmpty()){
								showPopup(popIconUrl, "1");
								return;
							}
							// A non-numeric count or rule throws NumberFormatException, which the
							// catch of Exception below absorbs, so no popup is shown.
							int intPopTime = Integer.parseInt(popTime);
							int intRule = Integer.parseInt(rule);
							if(intPopTime<intRule){
								
								String newopTime = (intPopTime+1)+"";
								showPopup(popIconUrl, newopTime);
							} else {
								return;
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(Request request, IOException e)
			{
				super.onFailure(request, e);
			}
		});
		
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-enables the delayed popup once the fragment is visible again.
		canShow = true;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// A timer that fires while the fragment is paused checks this flag and skips the dialog.
		canShow = false;
	}
	
}
