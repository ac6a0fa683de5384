/*
 * Shows one row per photo album. Each row has a cover image loaded through GlideImageLoader with
 * the StringCache key built from the folder's image id and path, the album name, and the number of
 * photos in the folder's list. Rows are recycled through a holder kept in each row view's tag.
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
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.PhotoFolder;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;
import com.lanvolin.squirrelaccountbook.utils.StringCache;

import java.util.List;

public class PhotoFolderAdapter extends BaseAdapter {

    private List<PhotoFolder> folders;
    /**
     * Last bound holder, reassigned on every getView call.
     */
    private PhotoFolderViewHolder holder;
    private LayoutInflater inflater;

    public PhotoFolderAdapter(Context context, List<PhotoFolder> folders) {
        inflater = LayoutInflater.from(context);
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row has its child views looked up once and stored in its tag; a recycled row
        // reuses them from the tag.
        if(convertView == null){
            holder = new PhotoFolderViewHolder();
            convertView = inflater.inflate(R.layout.item_lv_photofolder, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.nameText = (TextView) convertView.findViewById(R.id.info);
            holder.countText = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        }else{
            holder = (PhotoFolderViewHolder) convertView.getTag();
        }
        final PhotoFolder folder = folders.get(position);
        GlideImageLoader.loadImage(
                MeApplication.getInstance(),
                StringCache.get(folder.getImage_id(), folder.getPath_file()),
                holder.imageView);
        holder.nameText.setText(folder.getName_album());
        // The count is the size of the folder's photo list, shown in parentheses with the 张
        // suffix, e.g. "(12张)".
        holder.countText.setText("("+folders.get(position).getList().size()+"张)");
        return convertView;
    }

    public class PhotoFolderViewHolder{
        public ImageView imageView;
        public TextView nameText;
        public TextView countText;
    }
}
