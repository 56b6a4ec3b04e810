/*
 * Shows at most one row, built from the phone and nickname read once from the "config" preferences
 * when the adapter is constructed. getCount reports a row only when a non-empty phone was stored.
 * getView fills the row's two text views from the cached fields and reuses recycled rows through a
 * tagged ViewHolder. Values are read only in the constructor, so a later login or logout shows
 * only after a new adapter is built.
 */
package com.solrotro.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solrotro.yuliang.R;

/**
 * 账号管理：提现账号即登录用户绑定的手机号（偏好设置config里的phone/nickName），未登录时没有账号
 */
public class CountManagerAdapter extends BaseAdapter {
	private Context context;
	private String phone;
	private String nickName;

	public CountManagerAdapter(Context context) {
		super();
		this.context = context;
		// A missing key defaults to "", which getCount treats as having no account.
		SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		phone = sp.getString("phone", "");
		nickName = sp.getString("nickName", "");
	}

	@Override
	public int getCount() {
		return "".equals(phone) ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Position is ignored; the single item is always the phone string.
		return phone;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_count_manager, parent, false);
			holder = new ViewHolder();
			holder.tv_count_name = (TextView) convertView.findViewById(R.id.tv_count_name);
			holder.tv_count_phone = (TextView) convertView.findViewById(R.id.tv_count_phone);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_count_name.setText(nickName);
		holder.tv_count_phone.setText("手机号：" + phone);
		return convertView;
	}

	class ViewHolder {
		TextView tv_count_name;
		TextView tv_count_phone;
	}
}
