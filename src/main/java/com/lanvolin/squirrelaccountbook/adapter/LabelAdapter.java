/*
 * Builds one tag view per label for a flow layout. getView inflates a label row and reads the item
 * from the labels list by position. It shortens long content and picks the background and text
 * colour from the item's state. Selected labels (state 1) get the selected drawable and colour_6;
 * all others get the plain drawable and colour_56. Each selected label drawn also stores its full
 * content in selectedContent, so the field holds the last selected label rendered.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.LabelItem;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.FlowLayout;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.TagAdapter;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.List;

public class LabelAdapter extends TagAdapter<LabelItem> {

    private List<LabelItem> labels;
    private String selectedContent;
    private Context context;

    public LabelAdapter(Context context,List<LabelItem> labels){
        super(labels);
        this.context = context;
        this.labels = labels;
    }
    @Override
    public View getView(FlowLayout parent, int position, LabelItem label) {
        View item = LayoutInflater.from(context).inflate(R.layout.item_rv_textinfolabel, parent, false);
        TextView lable = item.findViewById(R.id.inputcenter_tv_lable);
        String content = labels.get(position).getContent();
        // Example: a 10-character content shows its first 8 characters followed by "..."; content
        // of 8 characters or fewer, or empty content, is shown unchanged.
        if (!CommonUtils.isEmpty(content) && content.length()>8){
            content = content.substring(0,8)+"...";
            lable.setText(content);
        }else
            lable.setText(content);
        if (labels.get(position).getState() == 1){
            lable.setBackgroundResource(R.drawable.textinfo_biaoqian_selected);
            lable.setTextColor(context.getResources().getColor(R.color.color_6));
            // The full, untruncated content is kept here, not the shortened text shown on screen.
            selectedContent = labels.get(position).getContent();
        }else {
            lable.setBackgroundResource(R.drawable.textinfo_biaoqian);
            lable.setTextColor(context.getResources().getColor(R.color.color_56));
        }
        return item;
    }
}
