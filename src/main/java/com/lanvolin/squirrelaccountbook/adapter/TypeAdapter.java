/*
 * Shows a grid of entry-type icons. Each string in the list names an asset bitmap, which is loaded
 * for the screen density level CommonUtils reports. The layout has a name label, but it is hidden
 * on every bind.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

/**
 * 记账类型列表适配器。
 *
 */
public class TypeAdapter extends BaseAdapter {
	
	/**
	 * Each string is passed as the asset name to BitmapUtils.loadAssetBitmap.
	 */
	private List<String> names;
	private Context context;
	public TypeAdapter(Context context, List<String> names){
		this.names = names;
		this.context = context;
	}

	@Override
	public int getCount() {
		return names.size();
	}

	@Override
	public Object getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TypeViewHolder holder = null;
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_gv_type, null);
			holder = new TypeViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.mytype_iv_iamge);
			holder.nameText = (TextView) convertView.findViewById(R.id.mytype_tv_name);
			convertView.setTag(holder);
		}else{
			holder = (TypeViewHolder) convertView.getTag();
		}
		// Only the icon shows; the label in the layout is hidden.
		holder.nameText.setVisibility(View.GONE);
        int level = CommonUtils.getDensityLevel(context);
		// The bitmap is loaded again on every bind, for new and recycled cells alike.
		holder.imageView.setImageBitmap(BitmapUtils.loadAssetBitmap(level,names.get(position)));
		return convertView;
	}

	class TypeViewHolder{
		ImageView imageView;
		TextView nameText;
	}
}
