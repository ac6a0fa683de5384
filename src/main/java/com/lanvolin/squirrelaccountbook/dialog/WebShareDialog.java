/*
 * Bottom sheet with four share icons. Tapping any of them closes the sheet and reports the
 * matching ShareTarget to the listener, if one is set.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;

public class WebShareDialog extends BottomSheetDialog implements View.OnClickListener {

    private ShareListener listener;

    public enum ShareTarget{
        WeiXin,
        WeiBo,
        PengYouQuan,
        QQ
    }

    public interface ShareListener{
        void onShareSelected(ShareTarget target);
    }

    public void setListener(ShareListener listener){
        this.listener = listener;
    }

    public WebShareDialog(Context context) {
        super(context);
        setContentView(createContentView());
    }

    private View createContentView(){
        LinearLayout root = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_webshare,null);

        // View ids do not follow enum order: share1 is WeiXin, share2 PengYouQuan, share3 QQ and
        // share4 WeiBo. onClick maps them the same way.
        ImageView weiXinBtn = (ImageView) root.findViewById(R.id.share1);
        ImageView weiBoBtn = (ImageView) root.findViewById(R.id.share4);
        ImageView pengYouQuanBtn = (ImageView) root.findViewById(R.id.share2);
        ImageView qqBtn = (ImageView) root.findViewById(R.id.share3);

        weiXinBtn.setOnClickListener(this);
        weiBoBtn.setOnClickListener(this);
        pengYouQuanBtn.setOnClickListener(this);
        qqBtn.setOnClickListener(this);

        return root;
    }

    @Override
    public void onClick(View v) {
        // Closes the sheet on every click, before the switch picks the target to report.
        dismiss();
        switch (v.getId()){
            case R.id.share1:
                if (listener!=null)
                    listener.onShareSelected(ShareTarget.WeiXin);
                break;
            case R.id.share4:
                if (listener!=null)
                    listener.onShareSelected(ShareTarget.WeiBo);
                break;
            case R.id.share2:
                if (listener!=null)
                    listener.onShareSelected(ShareTarget.PengYouQuan);
                break;
            case R.id.share3:
                if (listener!=null)
                    listener.onShareSelected(ShareTarget.QQ);
                break;
        }
    }
}
