/*
 * Fills itself in the background with the tasks the logged-in user has completed and shows each as
 * "完成任务：name" and "+score". The constructor reads userId from the "config" preferences and starts
 * the task-list request only when userId is non-empty; with no user the adapter stays empty. After
 * a successful response, chaxunWancheng checks the tasks one request at a time. Each confirmed
 * task is appended to list, the only data getCount and getView read, followed by
 * notifyDataSetChanged.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solrotro.bean.ReuwuBean;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.yuliang.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粮票明细：登录用户已完成的任务及其得到的粮票。
 * 取任务列表(app/task/selectByActivityList)，再逐个查询该用户是否完成(app/task/selectByActivity, message为"1")
 */
public class TicketDetailsAdapter extends BaseAdapter {
	private Context context;
	private String userId;
	/**
	 * Every task from the list request. It is replaced as a whole when the response arrives.
	 */
	private ArrayList<ReuwuBean> renwuList = new ArrayList<ReuwuBean>();
	/**
	 * Only confirmed tasks, in renwuList order; rows appear one by one as checks succeed.
	 */
	private ArrayList<ReuwuBean> list = new ArrayList<ReuwuBean>();

	public TicketDetailsAdapter(Context context) {
		super();
		this.context = context;
		userId = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("userId", "");
		if (!"".equals(userId)) {
			getRenwuList();
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_ticket_details, parent, false);
			holder = new ViewHolder();
			holder.tv_ticket_name = (TextView) convertView.findViewById(R.id.tv_ticket_name);
			holder.tv_ticket_score = (TextView) convertView.findViewById(R.id.tv_ticket_score);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReuwuBean bean = list.get(position);
		holder.tv_ticket_name.setText("完成任务：" + bean.name);
		holder.tv_ticket_score.setText("+" + bean.score);
		return convertView;
	}

	class ViewHolder {
		TextView tv_ticket_name;
		TextView tv_ticket_score;
	}

	private void getRenwuList() {
		Map<String, String> maps = new HashMap<String, String>();
		// Only this single page, offset 0 with limit 100, is requested.
		maps.put("offset", "0");
		maps.put("limit", "100");
		HttpClient.postUrlencoded("http://api.tasks.example:8080/ylgames/api/app/task/selectByActivityList", JsonUtils.toJson(maps), new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					JSONObject jsonObject = new JSONObject(content);
					// A code other than "0", or a JSON error, leaves both lists empty and starts
					// no checks.
					if ("0".equals(jsonObject.getString("code"))) {
						renwuList = new Gson().fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<ArrayList<ReuwuBean>>() {}.getType());
						chaxunWancheng(0);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 依次查询每个任务，保持任务列表的顺序
	private void chaxunWancheng(final int i) {
		// Ends the chain after the last task; an empty task list makes the first call return at
		// once.
		if (i >= renwuList.size()) {
			return;
		}
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("packageName", renwuList.get(i).packageName);
		maps.put("user_id", userId);
		HttpClient.postUrlencoded("http://api.tasks.example:8080/games/api/app/task/selectByActivity", JsonUtils.toJson(maps), new HttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				try {
					if ("1".equals(new JSONObject(content).getString("message"))) {
						// i is captured as final, so each callback adds the task it asked about.
						// For three tasks where only index 1 reports "1", list ends holding just
						// that task.
						list.add(renwuList.get(i));
						notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The next request goes out only from this success callback, which keeps the
				// order. A JSON error still moves on, but if onSuccess is never called for a task,
				// the tasks after it are not checked.
				chaxunWancheng(i + 1);
			}
		});
	}
}
