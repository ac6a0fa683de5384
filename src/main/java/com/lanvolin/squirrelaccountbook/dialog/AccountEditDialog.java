/*
 * Shows a title-less popup with an edit button and a delete button for one account record. The
 * caller supplies the record and the two optional listeners through setters. A click dismisses the
 * dialog first and then calls the matching listener. The edit listener receives whatever record
 * was set last, which is null if setRecord was never called.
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
import com.lanvolin.squirrelaccountbook.model.AccountListInfo;

public class AccountEditDialog  extends Dialog implements View.OnClickListener{

    private Button editButton;
    private Button deleteButton;
    private View contentView;

    public interface EditListener{
        void onEditClicked(AccountListInfo record);
    }

    public interface DeleteListener{
        void onDeleteClicked();
    }

    public void setRecord(AccountListInfo record) {
        this.record = record;
    }

    private AccountListInfo record;


    private EditListener editListener;
    private DeleteListener deleteListener;

    public AccountEditDialog(Context context) {
        // Applies the R.style.Dialog theme to this window.
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before any content is added, because Android only accepts window feature requests
        // before content exists.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout's root size attributes are not applied. The
        // WRAP_CONTENT params on the next call size it instead.
        contentView = inflater.inflate(R.layout.dialog_accountedit,null);
        addContentView(contentView,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));

        // bindViews looks up its buttons in contentView, so it must run after the inflation above.
        bindViews();
    }

    private void bindViews(){
        editButton = (Button) contentView.findViewById(R.id.accountedit_edit);
        deleteButton = (Button) contentView.findViewById(R.id.accountedit_del);

        editButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches close the dialog before calling back, so a listener that opens another
        // screen or dialog does so after this one is closing. Without a listener, a click only
        // closes the dialog.
        switch (v.getId()){
            case R.id.accountedit_edit:
                this.dismiss();
                if (editListener!=null)
                    editListener.onEditClicked(record);
                break;
            case R.id.accountedit_del:
                this.dismiss();
                if (deleteListener!=null)
                    deleteListener.onDeleteClicked();
                break;
        }
    }

    public void setEditListener(EditListener editListener) {
        this.editListener = editListener;
    }

    public void setDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }
}
