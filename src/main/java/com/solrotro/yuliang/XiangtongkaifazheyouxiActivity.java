/*
 * Shows a grid of games by the same developer. onCreate posts the "jsons" extra unchanged as the
 * request body. The reply's data.list becomes Tuijianyouxi beans, each mapped to an AppInfo keyed
 * by download URL for the adapter. The header shows the first game's English name and the number
 * of games.
 */
package com.solrotro.yuliang;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.adapter.XiangguanyouxiAdapter;
import com.solrotro.bean.Tuijianyouxi;
import com.solrotro.downloadlibrary.AppInfo;
import com.solrotro.listener.OnButtonClickListener;
import com.solrotro.utils.GridViewRe;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.Utils;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class XiangtongkaifazheyouxiActivity extends BaseActivity {
    private GridViewRe gridView;
    private TextView textView1;
    private TextView textView2;
    private ImageView  xiangtongkaifazhefinsh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiangtongkaifazheyouxi);
        gridView=(GridViewRe)findViewById(R.id.xiangtongkaifazheyouxigrid);
        textView1=(TextView)findViewById(R.id.xiangtongsize);
        textView2=(TextView)findViewById(R.id.xiangtongenname);
        xiangtongkaifazhefinsh=(ImageView)findViewById(R.id.xiangtongkaifazhefinsh);
        xiangtongkaifazhefinsh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // The caller supplies the whole request body, so this screen adds no fields of its own.
        String jsons=getIntent().getStringExtra("jsons");
        initxiangtongkaifazhe(jsons);
        Utils.setStatusBarDarkIcon(getWindow(), true);
        Utils.setStatusBarDarkMode(true, this);
    }
    /**
     * Replaced by the parsed list on each successful reply.
     */
    ArrayList<Tuijianyouxi> xiangtongkaifazheyouxi=new ArrayList<>();
    private void initxiangtongkaifazhe(String json){
        HttpClient.postUrlencoded("http://api.games-portal.example:8080/ylgames/api/app/same/developer/list", json, new HttpResponseHandler() {
            @Override
            public void onFailure(Request request, IOException e) {
                super.onFailure(request, e);
            }

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                JSONObject jsonObject= null;
                try {
                    jsonObject = new JSONObject(content);
                    Log.i("GGGG","tuijiancontent"+content);
                    // A reply without data or list throws JSONException, which the catch logs, and
                    // the grid stays empty.
                    xiangtongkaifazheyouxi=new Gson().fromJson(jsonObject.getJSONObject("data").getJSONArray("list").toString(),new TypeToken<ArrayList<Tuijianyouxi>>(){}.getType());

                    XiangguanyouxiAdapter xiangguanyouxiAdapter=new XiangguanyouxiAdapter(XiangtongkaifazheyouxiActivity.this,xiangtongkaifazheyouxi);
                    HashMap<String, AppInfo> appInfos = new HashMap<>();
                    for (Tuijianyouxi t : xiangtongkaifazheyouxi) {
                        appInfos.put(t.getApplication().getDownloadUrl(), new AppInfo(t.getName(), t.getIcon(), t.getApplication().getDownloadUrl(), t.getPackageName()));
                    }
                    xiangguanyouxiAdapter.setAppInfo(appInfos);
                    xiangguanyouxiAdapter.setOnItemClickListener(new OnButtonClickListener() {
                        @Override
                        public void onButtonClick(View view, int position, AppInfo info) {
                            // Every button tap starts a download under the "wifi" preference, with
                            // no branching on status.
                            Utils.DownloadBaseOnCheckWifiState(info, XiangtongkaifazheyouxiActivity.this, getSharedPreferenceValue("wifi"));
                        }
                    });
                    gridView.setAdapter(xiangguanyouxiAdapter);
                    // Guards get(0) for an empty reply. The count line is still set, for example
                    // "0款游戏".
                    if (!xiangtongkaifazheyouxi.isEmpty()) {
                        textView2.setText(xiangtongkaifazheyouxi.get(0).getEnName());
                    }
                    textView1.setText(xiangtongkaifazheyouxi.size()+"款游戏");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });


    }

}
