/*
 * Asks the user to confirm deleting one tag, named in the prompt, and reports that tag name to a
 * DeleteConfirmListener on confirmation. It uses the dialog_crash layout but looks up its text
 * view under the addaccount_tv_hint id. Both buttons close the dialog, but only OK calls back, and
 * only when both a listener and a tag name are present.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

public class DeleteTagDialog extends Dialog implements View.OnClickListener {
    private Button cancelButton;
    private Button okButton;
    private TextView hintText;
    private DeleteConfirmListener listener;
    private View contentView;
    private String tagName;

    public DeleteTagDialog(Context context, String tagName) {
        super(context, R.style.Dialog);
        this.tagName = tagName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.dialog_crash, null);
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindViews();
    }

    private void bindViews() {
        cancelButton = (Button) this.contentView.findViewById(R.id.crash_btn_quxiao);
        okButton = (Button) this.contentView.findViewById(R.id.crash_btn_ok);
        hintText = (TextView) this.contentView.findViewById(R.id.addaccount_tv_hint);

        // The text is cleared first, so a null tag name never leaves the layout's own text
        // showing. A null name then dismisses the dialog from within onCreate, during its first
        // show.
        hintText.setText("");
        if (tagName != null) {
            // For example, the tag "Food" produces 您确定删除“Food”标签吗？
            hintText.setText("您确定删除“" + tagName + "”标签吗？");
        } else {
            this.dismiss();
        }

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crash_btn_quxiao:
                this.dismiss();
                break;
            case R.id.crash_btn_ok:
                this.dismiss();

                // Dismissal comes before the callback, so the popup is gone by the time the
                // listener runs.
                if (listener != null && tagName != null) {
                    listener.onClick(tagName);
                }
                break;
        }
    }

    /**
     * Receives the non-null tag name that was given to the constructor.
     */
    public interface DeleteConfirmListener {
        void onClick(String tagName);
    }

    public void setListener(DeleteConfirmListener listener) {
        this.listener = listener;
    }
}
