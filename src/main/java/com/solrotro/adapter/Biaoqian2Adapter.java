/*
 * Renders Fenlei entries as checkbox rows whose checked state and text color follow each entry's
 * getIstrue flag, and turns a tap into a server request that adds or removes that entry. The click
 * listener calls quxiaoguanzhubiaoqian when the flag is "1" and guanzhubiaoqian otherwise. Both
 * post the ticket with the entry id. On a reply whose code is "0" they write the new flag into the
 * shared list and call notifyDataSetChanged so the row is drawn again. The list is kept by
 * reference, so the caller's entries are the ones changed.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Toast;

import com.solrotro.bean.Fenlei;
import com.solrotro.utils.HttpClient;
import com.solrotro.utils.HttpResponseHandler;
import com.solrotro.utils.JsonUtils;
import com.solrotro.yuliang.R;
import com.squareup.okhttp.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Biaoqian2Adapter extends BaseAdapter {
	private Context context;
	private List<Fenlei> list;
	/**
	 * Sent unchanged in the body of every add and delete request.
	 */
	private String ticket;

	public Biaoqian2Adapter(Context context, List<Fenlei> list, String ticket) {
		super();
		this.context = context;
		this.list = list;
		this.ticket = ticket;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_biaoqian, parent, false);
			holder = new ViewHolder();
			holder.textView = (CheckBox) convertView.findViewById(R.id.rb_biaoqian);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Only the exact string "1" counts as set; "0" or any other value draws the row unchecked
		// in R.color.heise.
		if (list.get(position).getIstrue().equals("1")) {
			holder.textView.setTextColor(context.getResources().getColor(R.color.lvse));
			holder.textView.setChecked(true);
		} else {
			holder.textView.setTextColor(context.getResources().getColor(R.color.heise));
			holder.textView.setChecked(false);
		}
		holder.textView.setText(list.get(position).getName());
		// Set again on every bind so a recycled view acts on its current position. The branch
		// reads the flag at tap time rather than the CheckBox, which has already toggled itself by
		// then.
		holder.textView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (list.get(position).getIstrue().equals("1")) {
					quxiaoguanzhubiaoqian(position);
				} else {
					guanzhubiaoqian(position);
				}
			}
		});

		return convertView;
	}

	class ViewHolder {
		CheckBox textView;
	}

	// 关注标签
	private void guanzhubiaoqian(final int i) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("ticket", ticket);
		maps.put("categoryId", list.get(i).getId());
		String jsons = JsonUtils.toJson(maps);
		HttpClient.postUrlencoded("http://api.example:8080/ylgames/api/account/category/add", jsons, new HttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					Log.i("GGGG", "guanzhu1====" + json);
					JSONObject jsonObject = new JSONObject(json);
					// A code of "0" means success; flipping the flag to "1" makes the next tap
					// take the delete path.
					if (jsonObject.getString("code").equals("0")) {
						list.get(i).setIstrue("1");
						notifyDataSetChanged();
					} else {
						Toast.makeText(context, "关注失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Reached when the body isn't JSON or has no code; redrawing from the
					// unchanged flag undoes the CheckBox's own toggle.
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				// The flag stays as it was, and the redraw puts the CheckBox back to match it.
				Toast.makeText(context, "关注失败,请检查网络", Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			}
		});
	}

	/**
	 * Same request shape as guanzhubiaoqian, posted to the delete endpoint; success writes "0" to
	 * the flag.
	 */
	private void quxiaoguanzhubiaoqian(final int i) {
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("ticket", ticket);
		maps.put("categoryId", list.get(i).getId());
		String jsons = JsonUtils.toJson(maps);
		HttpClient.postUrlencoded("http://api.example:8080/ylgames/api/account/category/delete", jsons, new HttpResponseHandler() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				try {
					Log.i("GGGG", "quguan====" + json);
					JSONObject jsonObject = new JSONObject(json);
					if (jsonObject.getString("code").equals("0")) {
						list.get(i).setIstrue("0");
						notifyDataSetChanged();
					} else {
						Toast.makeText(context, "取消关注失败", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					notifyDataSetChanged();
				}
			}

			@Override
			public void onFailure(Request request, IOException e) {
				super.onFailure(request, e);
				Toast.makeText(context, "取消关注失败,请检查网络", Toast.LENGTH_SHORT).show();
				notifyDataSetChanged();
			}
		});
	}

}
