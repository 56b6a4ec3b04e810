/*
 * Builds the category tab: it inflates the layout, then fetches the category list, draws one title
 * per category type and loads the first type's details. Tapping a title calls danyifenlei, which
 * fetches new games, hot games, topics and banner images for that category and rebuilds the
 * matching containers. categeryId is shared between that request and its callback so only the
 * latest selection gets drawn, and the hot-details button passes it on to the next screen.
 * initView must run before initData, because the network callbacks write into the views and
 * inflater that initView sets up.
 */
package com.solrotro.pager;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.solrotro.bean.Fenlei;
import com.solrotro.bean.Fenleileixing;
import com.solrotro.bean.TopicInfos;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.utils.GridViewRe;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.view.ImageCycleView;
import com.solrotro.yuliang.HotYouxiActivity;
import com.solrotro.yuliang.R;
import com.solrotro.yuliang.SearchGameActivity;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类页面
 */
public class FenLeiPager extends BasePager implements View.OnClickListener {
    /**
     * 专题布局
     */
    private static GridViewRe zhutigrid;
    private TextView zhutitext;
    /**
     * 类型布局
     */
    private static GridViewRe leixinggrid;
    private static GridViewRe quanbuyouxi;
    private TextView leixingtext;
    private TextView quanbuyouxitext;
    private LinearLayout chakanqb;
    /**
     * 分类框的游戏
     */
    private RelativeLayout flyx;
    private static int first;
    private static int last;
    private TextView guanzhudeyouxi;
    /**
     * Set back to true after the list request in wodeyouxi completes.
     */
    private static boolean isxianshi = true;
    private static ScrollView qbfl;
    private static FenleiAdapter fenleiAdapter;
    private static ZhutiLeixingAdapter zhutiLeixingAdapter;
    static ZhutiLeixingtwoAdapter zhutiLeixingAdapter1;
    /**
     * These static lists are shared by every instance of this pager. The loaders replace them
     * wholesale with new Gson results instead of filling them in place.
     */
    private static ArrayList<Tuijianyouxi> list = new ArrayList<Tuijianyouxi>();
    private static ArrayList<Fenlei> listfenlei = new ArrayList<Fenlei>();
    private static ArrayList<Fenleileixing> listleixing = new ArrayList<Fenleileixing>();
    private String path;
    private TextView tv_xiala;
    /**
     * Horizontal row of category-type titles, filled by setViewDate.
     */
    private LinearLayout ll_hs_container;
    /**
     * Dropdown panel shown and hidden by tapping tv_xiala.
     */
    private View visable_container;
    /**
     * Grid inside the dropdown, bound to a ZhutiLeixingtwoAdapter over listleixing.
     */
    private GridViewRe gv_title_label;
    private  LayoutInflater inflater;
    private LinearLayout hs_newinfo_container;
    private LinearLayout ll_hotinfo_container;
    private ImageCycleView youxia_banner;
    /**
     * Reused buffer of banner image URLs, cleared before each fill in setBanner.
     */
    private ArrayList<String> mImageUrl;
    private TextView tv_hot_ditails;
    private ImageView iv_advertisement_1;
    private ImageView iv_advertisement_2;
    /**
     * Title views in the same order as listleixing; setOnclick relies on the index of a view here
     * matching the index of its category there.
     */
    private List<View> viewContaner;
    private TextView tv_search;

    /**
     * Only passes the context on to BasePager; the views are built later, in initView.
     */
    public FenLeiPager(Context context) {
        super(context);
    }

    /**
     * Binds every view the callbacks later write into, wires the search and hot-details clicks to
     * onClick, and creates the inflater and title-view list used by setViewDate.
     */
    @Override
    public View initView() {
        View view = View.inflate(context, R.layout.feilei_layout, null);
        ll_hs_container = (LinearLayout) view.findViewById(R.id.ll_hs_container);
        tv_xiala = (TextView) view.findViewById(R.id.tv_xiala);

        //下拉列表容器
        visable_container = view.findViewById(R.id.visable_container);
        gv_title_label = (GridViewRe) view.findViewById(R.id.gv_title_label);
        hs_newinfo_container = (LinearLayout) view.findViewById(R.id.hs_newinfo_container);
        ll_hotinfo_container = (LinearLayout) view.findViewById(R.id.ll_hotinfo_container);
        tv_hot_ditails = (TextView) view.findViewById(R.id.tv_hot_ditails);
        iv_advertisement_1 = (ImageView) view.findViewById(R.id.iv_advertisement_1);
        iv_advertisement_2 = (ImageView) view.findViewById(R.id.iv_advertisement_2);
        tv_search = (TextView) view.findViewById(R.id.tv_search);
        tv_search.setOnClickListener(this);
        tv_hot_ditails.setOnClickListener(this);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewContaner = new ArrayList<View>();

      //隐藏下拉列表
        visable_container.setVisibility(View.GONE);

        tv_xiala.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sign 1 means open and 2 means closed, and each tap flips both the visibility and
                // sign. For example, the first tap sees 2, shows the panel and stores 1.
                if (sign==1) {
                    visable_container.setVisibility(View.GONE);
                    sign=2;
                } else {
                    visable_container.setVisibility(View.VISIBLE);
                    sign=1;
                }
            }
        });

        mImageUrl = new ArrayList<String>();
        youxia_banner = (ImageCycleView) view.findViewById(R.id.youxia_banner);

        return view;
    }

    /**
     * Finds the tapped title by a linear equals search and uses the same index into listleixing.
     * For example, a tap on the third title view loads listleixing.get(2) and passes its id to
     * danyifenlei.
     */
    public void setOnclick(View view) {
        for (int i = 0; i < viewContaner.size(); i++) {
            View tv = viewContaner.get(i);
            if (tv.equals(view)) {
                //判断是哪一个分类
                Fenleileixing fenleileixing = listleixing.get(i);
                danyifenlei(fenleileixing.getId());
            }
        }
    }
    private ArrayList<Fenlei> jia1list = new ArrayList<>();
    private ArrayList<Fenleileixing> jia2list = new ArrayList<>();
    Button jia1,jia2;
    private Animation tranAnimation;
    /**
     * Starts at 2 so that the first tap on tv_xiala opens the dropdown.
     */
    private int sign=2;


    /**
     * Only starts the category fetch; the titles, the dropdown grid and the first category's
     * details all follow from its success callback.
     */
    @Override
    public void initData() {
        initfenlei();
    }

    /**
     * 列表页面的数据
     */
    private void wodeyouxi() {
        // The request asks for the first page of 20 entries plus the ticket from shared
        // preferences. The map is serialized to JSON and posted urlencoded.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("start", 0 + "");
        maps.put("ticket", getSharedPreferenceValue("ticket"));
        maps.put("size", 20 + "");
        String jsons = JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/account/categoryApp/list", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    list.clear();

                    JSONObject jsonObject = new JSONObject(content);

                    Log.i("GGGG","categoryApp/list"+jsonObject);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                    // The list is replaced with the parsed data.list, and a fresh adapter is bound
                    // to quanbuyouxi, so the grid shows exactly this page.
                    list = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {
                    }.getType());
                    fenleiAdapter = new FenleiAdapter(context, list);
                    quanbuyouxi.setAdapter(fenleiAdapter);
                    setViewDate();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This runs after both success and a parse failure: the flag is set to true and
                // qbfl is hidden either way.
                isxianshi = true;
                qbfl.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });
    }

    /**
     * 列表页面的数据
     */
    private void inityouxi() {
        // Same first page of 20 as wodeyouxi, but without the ticket. On success it only rebinds
        // the grid; it adds no titles and changes no visibility.
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("start", 0 + "");
        maps.put("size", 20 + "");
        String jsons = JsonUtils.toJson(maps);
        Log.i("GGGG", "init/lists==json====" + jsons);
        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/app/category/init/list", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    Log.i("GGGG","init/lists"+jsonObject);
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("list");
                    list = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {
                    }.getType());
                    fenleiAdapter = new FenleiAdapter(context, list);
                    quanbuyouxi.setAdapter(fenleiAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });
    }
    /**
     * Inflates one title per listleixing entry and appends it to both ll_hs_container and
     * viewContaner in the same order, keeping the index alignment that setOnclick uses. An empty
     * list adds nothing.
     */
    public void setViewDate() {
        for (int i = 0; i < listleixing.size(); i++) {
            final Fenleileixing fenleileixing = listleixing.get(i);
            View titleView = inflater.inflate(R.layout.fenlei_title, null);
            TextView tv_title = (TextView) titleView.findViewById(R.id.tv_title);
            tv_title.setText(fenleileixing.getName());
            ll_hs_container.addView(titleView);
            viewContaner.add(titleView);
            // Each title delegates to setOnclick with the tapped view, which maps it back to its
            // category by position.
            titleView.setOnClickListener(new View.OnClickListener()

                                         {
                                             @Override
                                             public void onClick(View v) {
                                                 setOnclick(v);

                                             }
                                         }

            );
        }
    }

    /**
     * 游戏分类
     */
    private void initfenlei() {
        // The map is empty, so the request is posted with no parameters.
        Map<String, String> maps = new HashMap<String, String>();
        String jsons = JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/app/category/list", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    // The response data is an array: element 0 holds categoryList parsed as
                    // Fenlei, and element 1 holds categoryList parsed as Fenleileixing. A missing
                    // element or key raises a JSONException, which shows the load-failure toast.
                    listfenlei = new Gson().fromJson(jsonObject.getJSONArray("data").getJSONObject(0).getJSONArray("categoryList").toString(), new TypeToken<ArrayList<Fenlei>>() {
                    }.getType());
                    listleixing = new Gson().fromJson(jsonObject.getJSONArray("data").getJSONObject(1).getJSONArray("categoryList").toString(), new TypeToken<ArrayList<Fenleileixing>>() {
                    }.getType());
                    String sizefenlei = jsonObject.getJSONArray("data").getJSONObject(0).getString("size");
                    String sizeleixing = jsonObject.getJSONArray("data").getJSONObject(1).getString("size");

                    // Every entry's istrue is reset to "0" before any adapter sees the lists.
                    for (int i = 0; i < listfenlei.size(); i++) {
                        listfenlei.get(i).setIstrue("0");
                    }
                    for (int i1 = 0; i1 < listleixing.size(); i1++) {
                        listleixing.get(i1).setIstrue("0");
                    }
                    // The dropdown grid and the title row are both built from the same
                    // listleixing, so they list the same types in the same order.
                    zhutiLeixingAdapter1 = new ZhutiLeixingtwoAdapter(context, listleixing);
                    gv_title_label.setAdapter(zhutiLeixingAdapter1);
                    setViewDate();
                    // The first type's details load immediately. This requires the second data
                    // group to hold at least one category.
                    danyifenlei(listleixing.get(0).getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(context, "数据加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });

    }
    /**
     * 游戏专题
     */
    public void danyifenlei(String Id) {
        // The id is stored before posting so the callback can tell whether a newer selection has
        // replaced it.
        categeryId=Id;
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("categoryId", Id);
        String jsons = JsonUtils.toJson(maps);
        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/app/category/extraInfo", jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // Responses for anything but the latest request are dropped. For example, if
                // category A is tapped and then B, categeryId is B; when A's response arrives late
                // it fails this check and is ignored, so B's data is never overwritten.
                if (!Id.equals(categeryId)) return;
                try {
                    JSONObject jsonObject = new JSONObject(content);

                    // All four arrays under data are required. If any is missing, a JSONException
                    // is logged and nothing on screen changes, because the setters run only after
                    // every array has been read.
                    JSONArray jsonArray = jsonObject.getJSONObject("data").getJSONArray("newInfos");
                    JSONArray jsonHot = jsonObject.getJSONObject("data").getJSONArray("hotInfos");
                    JSONArray topicInfoStr =jsonObject.getJSONObject("data").getJSONArray("topicInfos");
                    JSONArray bannerInfos=jsonObject.getJSONObject("data").getJSONArray("bannerInfos");

                    List<Tuijianyouxi> newInfosList = new Gson().fromJson(jsonArray.toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {
                    }.getType());
                    List<Tuijianyouxi> hotInfos = new Gson().fromJson(jsonHot.toString(), new TypeToken<ArrayList<Tuijianyouxi>>() {
                    }.getType());
                    List<TopicInfos> topicinfos = new Gson().fromJson(topicInfoStr.toString(), new TypeToken<ArrayList<TopicInfos>>() {
                    }.getType());

                    Log.i("李明：","category/extraInfo"+topicInfoStr);
                    // Each setter rebuilds its own container from scratch, so switching categories
                    // replaces the new, hot, banner and topic content together.
                    setNewInfoDate(newInfosList);
                    setHotInfos(hotInfos);
                    setBanner(bannerInfos);
                    setAdvertisement(topicinfos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }
        });

    }

    /**
     * Uses at most the first two topics. With only one topic, only the first image is loaded and
     * the second keeps whatever it showed before; with none, neither view is touched. Glide shows
     * the logo while loading and on error.
     */
    public void setAdvertisement(List<TopicInfos> topicinfos) {
        if (topicinfos.size() > 0) Glide.with(context).load(topicinfos.get(0).imgUrl)
                .placeholder(R.drawable.image_logo)
                .error(R.drawable.image_logo)
                .into(iv_advertisement_1);
        if (topicinfos.size() > 1) Glide.with(context).load(topicinfos.get(1).imgUrl)
                .placeholder(R.drawable.image_logo)
                .error(R.drawable.image_logo)
                .into(iv_advertisement_2);

    }

    /**
     * Copies each banner entry as a string. An element that can't be read is logged and skipped,
     * so the rest are still shown.
     */
    public void setBanner(JSONArray bannerInfos) {
        mImageUrl.clear();
        for (int i = 0; i < bannerInfos.length(); i++) {
            try {
                String bannerStr = bannerInfos.getString(i);
                mImageUrl.add(bannerStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        youxia_banner.setImageResources(mImageUrl, mAdCycleViewListener, 0);

    }

    /**
     * Clears the hot container, then inflates one row per game with the same row layout as the
     * new-game list. Each row shows the game's name and loads its icon with the logo as
     * placeholder and error image.
     */
    public void setHotInfos(List<Tuijianyouxi> hotInfos) {
        Toast.makeText(context,""+hotInfos.size(),Toast.LENGTH_SHORT).show();
        ll_hotinfo_container.removeAllViews();
        for (int i = 0; i < hotInfos.size(); i++) {
            Tuijianyouxi tuijianyouxi  = hotInfos.get(i);
            View hotInfoview = inflater.inflate(R.layout.new_infos_layout, null);
            TextView tv_newinfos_title = (TextView) hotInfoview.findViewById(R.id.tv_newinfos_title);
            ImageView iv_newinfos_ico = (ImageView) hotInfoview.findViewById(R.id.iv_newinfos_ico);

            tv_newinfos_title.setText(tuijianyouxi.getName());
            ll_hotinfo_container.addView(hotInfoview);
            Glide.with(context).load(tuijianyouxi.getIcon())
                    .placeholder(R.drawable.image_logo)
                    .error(R.drawable.image_logo)
                    .into(iv_newinfos_ico);

        }
    }


    /**
     * Same rebuild pattern as setHotInfos, but into hs_newinfo_container. An empty list leaves the
     * container empty.
     */
    public void setNewInfoDate(List<Tuijianyouxi> newInfosList) {

        hs_newinfo_container.removeAllViews();
        for (int i = 0; i < newInfosList.size(); i++) {
            Tuijianyouxi tuijianyouxi  = newInfosList.get(i);
            View newInfoView = inflater.inflate(R.layout.new_infos_layout, null);
            TextView tv_newinfos_title = (TextView) newInfoView.findViewById(R.id.tv_newinfos_title);
            ImageView iv_newinfos_ico = (ImageView) newInfoView.findViewById(R.id.iv_newinfos_ico);
            tv_newinfos_title.setText(tuijianyouxi.getName());
            hs_newinfo_container.addView(newInfoView);
            Glide.with(context).load(tuijianyouxi.getIcon())
                    .placeholder(R.drawable.image_logo)
                    .error(R.drawable.image_logo)
                    .into(iv_newinfos_ico);
        }

    }


    /**
     * Clicks on banner images are accepted and ignored.
     */
    private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {
        @Override
        public void onImageClick(int position, View imageView) {
        }
    };

    /**
     * Id of the most recently requested category, written in danyifenlei and sent by onClick to
     * the hot-games screen. It is null until the first request.
     */
    private String categeryId;
    private void quanBuGridViewListeners() {
        // While the grid is flinging, the adapter's loading flag is set to true. Any other scroll
        // state clears the flag and redraws the list.
        quanbuyouxi.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_FLING) {
                    fenleiAdapter.setFenleiLoadingData(true);
                } else {
                    fenleiAdapter.setFenleiLoadingData(false);
                    fenleiAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {


            }
        });
    }

    /**
     * Routes the two clicks wired in initView. Search opens SearchGameActivity, and hot details
     * opens HotYouxiActivity with the current categeryId under the key "categeryId".
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                context.startActivity(new Intent(context, SearchGameActivity.class));
                break;
            case R.id.tv_hot_ditails:
                context.startActivity(new Intent(context, HotYouxiActivity.class).putExtra("categeryId",categeryId));
                break;
        }
    }
}
