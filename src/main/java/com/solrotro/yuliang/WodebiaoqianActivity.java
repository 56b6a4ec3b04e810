/*
 * Tag screen that fills two grids with category lists from the server, marks the ones the account
 * already follows, and lets a tap follow or unfollow an entry. Loading runs in rounds: initfenlei
 * opens a round and fetches both category groups, and initwodebiaoqian fetches the account's
 * followed categories. Each response belonging to the current round increments huiying and posts
 * it to handler. handler acts only on the second response, marking followed entries by name and
 * rebuilding both adapters. A successful follow or unfollow starts a new round, so the grids
 * always redraw from fresh server data.
 */
package com.solrotro.yuliang;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.Biaoqian2Adapter;
import com.solrotro.adapter.BiaoqianAdapter;
import com.solrotro.bean.Fenlei;
import com.solrotro.utils.GridViewRe;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.utils.Utils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WodebiaoqianActivity extends BaseActivity {
    /**
     * Entries from data[0] of the app category list, shown in zhutigrid, where istrue "1" marks a
     * followed entry and "0" an unfollowed one; listleixing holds data[1] for leixinggrid the same
     * way.
     */
    private List<Fenlei> listfenlei;
    private List<Fenlei> listleixing;
    private GridViewRe zhutigrid, leixinggrid;
    private TextView zhutitext, leixingtext;
    BiaoqianAdapter zhutiLeixingAdapter;
    Biaoqian2Adapter zhutiLeixingAdapter1;
    /**
     * Categories the account follows, replaced by each initwodebiaoqian response and matched
     * against both lists by name.
     */
    private List<Fenlei> wodebiaoqian;
    /**
     * Reset by initfenlei and by handler after a redraw, so it reaches 2 only once both of a
     * round's responses have arrived.
     */
    int huiying = 0;
    //每轮由 initfenlei 开始、initwodebiaoqian 随后，huiying 只数本轮的两个回应，旧一轮的回应不计
    int lun = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biaoqian);
        leixinggrid = (GridViewRe) findViewById(R.id.leixinggrid);
        zhutigrid = (GridViewRe) findViewById(R.id.zhutigrid);
        leixingtext = (TextView) findViewById(R.id.leixingtext);
        zhutitext = (TextView) findViewById(R.id.zhutitext);

        // initfenlei must run first: it increments lun while initwodebiaoqian only reads it, so
        // the reverse order would give the account request the previous round number and its
        // response would be discarded.
        initfenlei();
        initwodebiaoqian();

        leixinggrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // Positions index listleixing directly, which matches because the grid's adapter
                // is built from that same list; "0" sends a follow request and any other value an
                // unfollow.
                if (listleixing.get(position).getIstrue().equals("0")) {
                    guanzhubiaoqian2(position);
                } else {
                    quxiaoguanzhubiaoqian2(position);
                }
            }
        });
        zhutigrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same rule for the topic grid, applied to listfenlei.
                if (listfenlei.get(position).getIstrue().equals("0")) {
                    guanzhubiaoqian(position);
                } else {
                    quxiaoguanzhubiaoqian(position);
                }
            }
        });

        //设置状态栏图标为暗色
        Utils.setStatusBarDarkIcon(getWindow(),true);

        //设置状态栏的文字颜色为暗色（灰色）
        Utils.setStatusBarDarkMode(true,this);

    }

    /**
     * Posts the ticket and the chosen topic id to the add endpoint. Code "0" starts a new load
     * round, any other code shows a toast, and an unparsable body is only logged.
     */
    private void guanzhubiaoqian(int i) {


        final Map<String, String> maps = new HashMap<String, String>();
        maps.put("ticket", getSharedPreferenceValue("ticket"));
        maps.put("categoryId", listfenlei.get(i).getId());

        String jsons = JsonUtils.toJson(maps);

        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/account/category/add"
                , jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Log.i("GGGG", "guanzhu1====" + content);
                    JSONObject jsonObject2 = new JSONObject(content);
                    String code = jsonObject2.getString("code");
                    if (code.equals("0")) {
                        initfenlei();
                        initwodebiaoqian();
                    } else {
                        Toast.makeText(WodebiaoqianActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Toast.makeText(WodebiaoqianActivity.this, "关注失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Follows an entry from listleixing; otherwise identical to guanzhubiaoqian.
     */
    private void guanzhubiaoqian2(int i) {
        final Map<String, String> maps = new HashMap<String, String>();
        maps.put("ticket", getSharedPreferenceValue("ticket"));
        maps.put("categoryId", listleixing.get(i).getId());

        String jsons = JsonUtils.toJson(maps);

        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/account/category/add"
                , jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Log.i("GGGG", "guanzhu2====" + content);
                    JSONObject jsonObject2 = new JSONObject(content);
                    String code = jsonObject2.getString("code");
                    if (code.equals("0")) {
                        initfenlei();
                        initwodebiaoqian();
                    } else {
                        Toast.makeText(WodebiaoqianActivity.this, "关注失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Toast.makeText(WodebiaoqianActivity.this, "关注失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Mirrors guanzhubiaoqian against the delete endpoint; after the reload the entry no longer
     * matches wodebiaoqian and shows as unfollowed.
     */
    private void quxiaoguanzhubiaoqian(int i) {
        final Map<String, String> maps = new HashMap<String, String>();
        maps.put("ticket", getSharedPreferenceValue("ticket"));
        maps.put("categoryId", listfenlei.get(i).getId());

        String jsons = JsonUtils.toJson(maps);

        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/account/category/delete"
                , jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Log.i("GGGG", "quguan====" + content);
                    JSONObject jsonObject2 = new JSONObject(content);
                    String code = jsonObject2.getString("code");
                    if (code.equals("0")) {
                        initfenlei();
                        initwodebiaoqian();
                    } else {
                        Toast.makeText(WodebiaoqianActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Toast.makeText(WodebiaoqianActivity.this, "取消关注失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });


    }

    /**
     * Unfollows an entry from listleixing; otherwise identical to quxiaoguanzhubiaoqian.
     */
    private void quxiaoguanzhubiaoqian2(int i) {
        final Map<String, String> maps = new HashMap<String, String>();
        maps.put("ticket", getSharedPreferenceValue("ticket"));
        maps.put("categoryId", listleixing.get(i).getId());

        String jsons = JsonUtils.toJson(maps);

        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/account/category/delete"
                , jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                try {
                    Log.i("GGGG", "quguan2====" + content);
                    JSONObject jsonObject2 = new JSONObject(content);
                    String code = jsonObject2.getString("code");
                    if (code.equals("0")) {
                        initfenlei();
                        initwodebiaoqian();
                    } else {
                        Toast.makeText(WodebiaoqianActivity.this, "取消关注失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Toast.makeText(WodebiaoqianActivity.this, "取消关注失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });


    }


    private void initfenlei() {
        // Opening a round: lun moves on so older callbacks drop out, and huiying restarts so this
        // round counts from zero.
        final int benlun = ++lun;
        huiying = 0;
        final Map<String, String> maps = new HashMap<String, String>();

        String jsons = JsonUtils.toJson(maps);

        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/app/category/list"
                , jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                // A response from an older round is ignored entirely.
                if (benlun != lun) return;
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    listfenlei = new ArrayList<Fenlei>();
                    listleixing = new ArrayList<Fenlei>();
                    listfenlei.clear();
                    listleixing.clear();
                    // data must hold at least two objects. With fewer, getJSONObject(1) throws,
                    // the catch logs it, and huiying never reaches 2 for this round.
                    listfenlei = new Gson().fromJson(jsonObject.getJSONArray("data")
                            .getJSONObject(0).getJSONArray("categoryList").toString()
                            , new TypeToken<ArrayList<Fenlei>>() {
                    }.getType());
                    listleixing = new Gson().fromJson(jsonObject.getJSONArray("data")
                            .getJSONObject(1).getJSONArray("categoryList").toString()
                            , new TypeToken<ArrayList<Fenlei>>() {
                    }.getType());
                    // The label counts come from the server's size fields, not from the list
                    // lengths; a size of 12 displays as 主题(12).
                    String zhutisize = jsonObject.getJSONArray("data").getJSONObject(0).getString("size");
                    String leixingsize = jsonObject.getJSONArray("data").getJSONObject(1).getString("size");

                    // Every entry starts unfollowed; handler sets "1" once the account's list is
                    // known.
                    for (int i = 0; i < listfenlei.size(); i++) {
                        listfenlei.get(i).setIstrue("0");
                    }

                    for (int i = 0; i < listleixing.size(); i++) {
                        listleixing.get(i).setIstrue("0");
                    }

                    zhutitext.setText("主题(" + zhutisize + ")");
                    leixingtext.setText("类型(" + leixingsize + ")");
                    Message message = new Message();
                    // Shared counter: whichever of the round's two responses arrives second sends
                    // what == 2.
                    huiying++;
                    message.what = huiying;
                    handler.sendMessage(message);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                // On failure the counter is not incremented, so the grids keep their previous
                // contents.
                Toast.makeText(WodebiaoqianActivity.this, "获取标签失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void initwodebiaoqian() {
        // Reads lun without incrementing it, which joins the round opened by the preceding
        // initfenlei call.
        final int benlun = lun;
        final Map<String, String> maps = new HashMap<String, String>();
        maps.put("ticket", getSharedPreferenceValue("ticket"));
        String jsons = JsonUtils.toJson(maps);

        HttpClient.postUrlencoded("http://api.games.example:8080/ylgames/api/account/category/list"
                , jsons, new HttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if (benlun != lun) return;
                try {
                    Log.i("GGGG", "wodebiaoqian=====" + content);
                    wodebiaoqian = new ArrayList<Fenlei>();
                    wodebiaoqian.clear();
                    JSONObject jsonObject = new JSONObject(content);
                    // Here data is a flat array of the followed categories.
                    wodebiaoqian = new Gson().fromJson(jsonObject.getJSONArray("data").toString()
                            , new TypeToken<ArrayList<Fenlei>>() {
                    }.getType());


                } catch (JSONException e1) {
                    e1.printStackTrace();
                    // Returning before the increment keeps this round from triggering a redraw
                    // with a stale wodebiaoqian.
                    Toast.makeText(WodebiaoqianActivity.this, "获取标签失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Message message = new Message();
                huiying++;
                message.what = huiying;
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
                Toast.makeText(WodebiaoqianActivity.this, "获取标签失败,请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Only what == 2 does anything. Example: the category list arrives first with what 1 and is
     * ignored; the account list then sends what 2 and the grids are rebuilt.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 2:
                    for (int b = 0; b < listfenlei.size(); b++) {
                        for (int j = 0; j < wodebiaoqian.size(); j++) {
                            // Matching is by name, not id, so two categories sharing a name would
                            // both show as followed.
                            if (listfenlei.get(b).getName().equals(wodebiaoqian.get(j).getName())) {
                                listfenlei.get(b).setIstrue("1");
                            }
                        }
                    }

                    for (int i = 0; i < listleixing.size(); i++) {
                        for (int j = 0; j < wodebiaoqian.size(); j++) {
                            if (listleixing.get(i).getName().equals(wodebiaoqian.get(j).getName())) {
                                listleixing.get(i).setIstrue("1");
                            }
                        }

                    }

                    // New adapters are built every round rather than refreshed, each given the
                    // current ticket.
                    zhutiLeixingAdapter = new BiaoqianAdapter(WodebiaoqianActivity.this, listfenlei, getSharedPreferenceValue("ticket"));
                    zhutigrid.setAdapter(zhutiLeixingAdapter);

                    zhutiLeixingAdapter1 = new Biaoqian2Adapter(WodebiaoqianActivity.this, listleixing, getSharedPreferenceValue("ticket"));
                    leixinggrid.setAdapter(zhutiLeixingAdapter1);
                    // Resetting here means a stray later increment yields 1 and cannot trigger
                    // another redraw.
                    huiying = 0;
                    Log.i("GGGG", "message===========");
                    break;
            }
        }
    };


    /**
     * Takes a View so it can serve as a click handler; it only closes the activity.
     */
    public void finsh(View view) {
        finish();
    }

}
