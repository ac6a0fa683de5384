/*
 * Shows messages with a title, a formatted time, up to 50 characters of text, an unread dot and an
 * optional link button. Tapping the row or the go button marks the message read in the shown
 * object and in the MESSAGE table, then redraws that row. The go button also opens the message's
 * link through LinkRouter. When the text is cut, a view-all control logs an analytics event and
 * opens MessageDetailActivity with the whole message.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.Message2;
import com.lanvolin.squirrelaccountbook.activity.MessageDetailActivity;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.repository.LinkRouter;
import com.lanvolin.squirrelaccountbook.utils.AnalyticsManager;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.util.Date;
import java.util.List;

public class MessageAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Message2> messages;

    public MessageAdapter(Context context, List<Message2> messages){
        this.context = context;
        this.messages = messages;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        private Button goButton;
        private TextView allContentView;
        private TextView contentView;
        private TextView timeView;
        private ImageView pointView;
        private TextView titleView;


        public MessageViewHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        private void bindViews(View itemView) {
            goButton = (Button) itemView.findViewById(R.id.message_btn_go);
            allContentView = (TextView) itemView.findViewById(R.id.message_tv_all_content);
            contentView = (TextView) itemView.findViewById(R.id.message_tv_content);
            timeView = (TextView) itemView.findViewById(R.id.message_tv_time);
            titleView = (TextView) itemView.findViewById(R.id.message_tv_title);
            pointView = (ImageView) itemView.findViewById(R.id.message_iv_point);
        }
    }


    public MessageViewHolder createMessageViewHolder(ViewGroup parent, int viewType){
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_rv_message, parent,false);
        MessageViewHolder holder = new MessageViewHolder(itemView);
        return holder;
    }

    public void bindItem(MessageViewHolder holder, final int position){

        final Message2 message = messages.get(position);
        holder.titleView.setText(message.getTitle());
        // getLocalCreateTime is read as milliseconds since the epoch, which is what the Date
        // constructor takes.
        holder.timeView.setText(CommonUtils.chineseDateFormat.format(new Date(message.getLocalCreateTime())));

        String content = message.getContent();
        // Over 50 characters, the first 50 are shown with an ellipsis and the view-all control
        // appears; null or shorter text is shown as it is.
        if(content!=null && content.length()>50){
            holder.allContentView.setVisibility(View.VISIBLE);
            holder.goButton.setVisibility(View.INVISIBLE);
            holder.contentView.setText(content.substring(0, 50) + "...");
        }else{
            holder.allContentView.setVisibility(View.INVISIBLE);
            holder.contentView.setText(content);
        }

        // Runs after the length check, so this alone decides the go button's final visibility,
        // whatever that branch set.
        if(CommonUtils.isEmpty(message.getGoTo()))
            holder.goButton.setVisibility(View.INVISIBLE);
        else
            holder.goButton.setVisibility(View.VISIBLE);


        // An isRead of 0 means unread, which shows the dot and uses color_55; any other value
        // hides the dot and uses color_59.
        if(message.getIsRead()==0){
            holder.pointView.setVisibility(View.VISIBLE);
            holder.contentView.setTextColor(ContextCompat.getColor(context,R.color.color_55));
        }else{
            holder.pointView.setVisibility(View.INVISIBLE);
            holder.contentView.setTextColor(ContextCompat.getColor(context,R.color.color_59));
        }

        holder.goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The in-memory flag is set as well as the database row, so the redraw from
                // notifyItemChanged hides the dot without reloading the list.
                message.setIsRead(1);
                markAsRead(""+message.get_id());
                MessageAdapter.this.notifyItemChanged(position);

                LinkRouter.getInstance().openLink(context,message.getGoTo());
            }
        });

        holder.allContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(context != null){
                    AnalyticsManager.getInstance().setContext(context);
                    AnalyticsManager.getInstance().trackEvent("newsforward");
                }

                // The whole Message2 travels in the Intent under the key info.
                context.startActivity(
                        new Intent(context,MessageDetailActivity.class)
                .putExtra("info",message));
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                message.setIsRead(1);
                markAsRead(""+message.get_id());
                MessageAdapter.this.notifyItemChanged(position);
            }
        });

    }

    /**
     * Sets isRead to 1 on the row whose _id matches, on the calling thread, which for these click
     * handlers is the main thread.
     */
    private void markAsRead(String msgId) {
        ContentValues cv = new ContentValues();
        cv.put("isRead", 1);
        AccountDao2.getInstance().update2("MESSAGE", cv, "_id=?", new String[]{msgId});
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((MessageViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMessageViewHolder(parent,viewType);
    }

}
