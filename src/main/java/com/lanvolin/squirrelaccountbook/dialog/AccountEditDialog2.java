/*
 * Shows a small untitled popup with two buttons that act on one account record. onCreate inflates
 * dialog_accountedit and points both buttons at this dialog's onClick. A click closes the popup
 * and then hands the stored account to the caller's listener. Call setAccount and setListener
 * before a button is pressed; if no account was set, the listener receives null.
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

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountDetailInfo;

public class AccountEditDialog2 extends Dialog implements View.OnClickListener {
    private Button editButton;
    private Button deleteButton;
    private AccountActionListener listener;
    private View contentView;
    private AccountDetailInfo account;

    /**
     * The account is stored as is and passed unchanged to onEdit or onDelete. It can be replaced
     * while the dialog is open, and whatever is held at click time is delivered.
     */
    public void setAccount(AccountDetailInfo account) {
        this.account = account;
    }

    public AccountEditDialog2(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before addContentView, since window features cannot be requested once
        // content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = ((LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_accountedit, null);
        addContentView(contentView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bindViews();
    }

    private void bindViews() {
        editButton = (Button) this.contentView.findViewById(R.id.accountedit_edit);
        deleteButton = (Button) this.contentView.findViewById(R.id.accountedit_del);

        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss before calling back, so the popup closes even when no listener has
        // been set.
        switch (v.getId()) {
            case R.id.accountedit_edit:
                this.dismiss();
                if (listener != null) {
                    listener.onEdit(account);
                }
                break;
            case R.id.accountedit_del:
                this.dismiss();
                if (listener != null) {
                    listener.onDelete(account);
                }
                break;
        }
    }

    /**
     * There is one callback per button, and each receives the account given to setAccount, which
     * may be null.
     */
    public interface AccountActionListener {
        void onEdit(AccountDetailInfo account);

        void onDelete(AccountDetailInfo account);
    }

    public void setListener(AccountActionListener listener) {
        this.listener = listener;
    }
}
