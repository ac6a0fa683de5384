/*
 * Fills a four-column photo grid from a list of AccountItem entries. Each cell is sized to a
 * quarter of the screen width, and its image is loaded through GlideImageLoader using the key
 * StringCache.get builds from the item's image id and file path. The GridView is kept so that
 * updateItemAt can reach the holder of a row that is currently visible.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.model.AccountItem;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.GlideImageLoader;
import com.lanvolin.squirrelaccountbook.utils.StringCache;

import java.util.List;

/**
 * 类描述：相册图片的适配器
 *
 */
public class PhotoAdapter extends BaseAdapter {

    private List<AccountItem> photos;
    /**
     * Holds the holder from the most recent getView call. It is one field shared by all rows, not
     * one per row.
     */
    private PhotoViewHolder holder;
    private LayoutInflater inflater;

    private GridView grid;
    private int itemSize;

    public PhotoAdapter(Context context, List<AccountItem> list, GridView grid) {
        inflater = LayoutInflater.from(context);
        photos = list;
        this.grid = grid;
        int width = CommonUtils.getScreenWidth(context);
        // Square cells: for example, a 1080-pixel-wide screen gives 270-pixel cells, and integer
        // division drops any remainder.
        itemSize = width / 4;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * GridView children cover only the visible rows, so the adapter position is shifted by the
     * first visible position. For example, position 10 with first visible position 8 reads child
     * 2. Only positions currently on screen map to a child.
     */
    public void updateItemAt(int position) {
        final int first = grid.getFirstVisiblePosition();
        final PhotoViewHolder holder = (PhotoViewHolder) grid.getChildAt(position - first).getTag();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            holder = new PhotoViewHolder();
            convertView = inflater.inflate(R.layout.item_gv_selectphoto, null);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
            holder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }

        // Width and height are set on every bind, for new and recycled cells alike.
        ViewGroup.LayoutParams params = holder.imageView.getLayoutParams();
        params.width = itemSize;
        params.height = itemSize;
        holder.imageView.setLayoutParams(params);
        final AccountItem item = photos.get(position);

        // Null entries skip the image load.
        if (item != null) {
            GlideImageLoader.loadImage(
                    MeApplication.getInstance(),
                    StringCache.get(item.getImage_id(), item.getPath_file()),
                    holder.imageView);
        }
        return convertView;
    }

    public class PhotoViewHolder {
        public ImageView imageView;
        public ImageView selectImage;
    }
}
