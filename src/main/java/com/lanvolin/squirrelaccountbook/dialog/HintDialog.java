/*
 * A styled AlertDialog that shows one of two fixed hints about local-only bookkeeping, chosen by
 * hintType, with an OK and a Next button. The layout is inflated and filled in only in onCreate,
 * so setHintType must be called before the dialog is first shown. Each button dismisses the dialog
 * and then calls the matching HintListener method if a listener is set.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

public class HintDialog extends AlertDialog implements View.OnClickListener
{
    private Button hintNextButton;
    private Button okButton;
    private TextView messageView;
    private ImageView imageView;
    private HintListener listener;
    /**
     * Defaults to HintRegist; the only other value, HintLogin, selects the second set of texts.
     */
    private HintType hintType = HintType.HintRegist;

    public HintDialog(Context context)
    {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_hintlogin, null);
        setContentView(view);
        bindViews(view);
        updateContent();
    }

    private void bindViews(View view)
    {
        hintNextButton = (Button) view.findViewById(R.id.hintlogin_btn_next);
        okButton = (Button) view.findViewById(R.id.hintlogin_btn_ok);
        messageView = (TextView) view.findViewById(R.id.hintlogin_tv_message);
        imageView = (ImageView) view.findViewById(R.id.hintlogin_iv_image);
        hintNextButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    /**
     * Runs only from onCreate, so changing hintType after the dialog is created does not update
     * the text on screen.
     */
    private void updateContent()
    {
        if (hintType == HintType.HintRegist)
        {
            imageView.setImageResource(R.drawable.dialog_yansu_songshu);
            messageView.setText("在未注册状态下记账，数据仅存储本地，\n 在更新或删除APP后，\n 易造成数据丢失且无法找回");
            okButton.setText("现在注册");
            hintNextButton.setText("下次再说");
        }
        else
        {
            imageView.setImageResource(R.drawable.dialog_tishi);
            messageView.setText("您现在是在未登录状态下记账，\n 数据仅存储本地，无法同步至云端\n 确定继续匿名记账吗？");
            okButton.setText("马上登录");
            hintNextButton.setText("继续记账");
        }
    }

    public void setHintListener(HintListener listener)
    {
        this.listener = listener;
    }

    public void setHintType(HintType hintType)
    {
        this.hintType = hintType;
    }

    @Override
    public void onClick(View v)
    {
        // The buttons are told apart by view id; both paths dismiss first, so the callback runs
        // with the dialog already closing.
        switch (v.getId())
        {
            case R.id.hintlogin_btn_next:
                dismiss();
                if(listener != null)
                {
                    listener.onNext();
                }
                break;
            case R.id.hintlogin_btn_ok:
                dismiss();
                if(listener != null)
                {
                    listener.onOk();
                }
                break;
            default:
                break;
        }
    }

    public interface HintListener
    {
        void onOk();
        void onNext();
    }

    /**
     * Chooses the image, message and button labels that updateContent applies.
     */
    public enum HintType
    {
        HintLogin , HintRegist
    }
}
