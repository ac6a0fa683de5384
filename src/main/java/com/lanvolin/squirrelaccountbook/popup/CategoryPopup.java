/*
 * Shows a full-screen, bottom-anchored popup of actions for one category within one account book:
 * edit, delete or cancel. showPopup stores the book and category, inflates a fresh view and wires
 * its items to onClick, so it must run before any click is handled. Edit opens
 * EditCategoryActivity with the category. Delete first checks ACCOUNT for live entries and, only
 * when there are none, asks for confirmation and soft-deletes rows through AccountDao2. Tapping
 * the blank area or cancel dismisses the window.
 */
package com.lanvolin.squirrelaccountbook.popup;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.activity.EditBookActivity;
import com.lanvolin.squirrelaccountbook.activity.EditCategoryActivity;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

public class CategoryPopup implements OnClickListener{
	private static CategoryPopup popup;
	private AccountBookInfo book;
	private Context context;
	/**
	 * Recreated on every showPopup call; onClick dismisses whichever window was shown last.
	 */
	private PopupWindow popup_win;
	private TextView tv_del;
	private LinearLayout pop_blank;
	private TextView tv_cancel;
	private TextView tv_edit;
	/**
	 * Set by showPopup; its id and usertype drive the edit visibility and every delete query.
	 */
	private Category category;

	/**
	 * The constructor is private, so callers obtain instances through this method.
	 */
	public static CategoryPopup getInstance(Context context) {
		if (popup == null) {
			return new CategoryPopup(context);
		}
		return popup;
	}

	private CategoryPopup(Context context) {
		this.context = context;
		
	}
    /**      
    * 弹出分类popup
    */
    public PopupWindow showPopup(View parent,AccountBookInfo book,Category category){
    	this.book = book;
    	this.category = category;
    	View view = LayoutInflater.from(context).inflate(R.layout.pop_editbook, null);
    	initViews(view);
		// MATCH_PARENT in both directions makes the backdrop cover the screen, so taps on
		// pop_blank can close it; the true flag makes the window focusable.
		popup_win = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,true);

		popup_win.setTouchable(true);
		popup_win.setOutsideTouchable(true);
		// The transparent background keeps the full-screen window see-through around the action
		// panel.
		popup_win.setBackgroundDrawable(context.getResources().getDrawable(R.color.transparent));
		popup_win.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		popup_win.update();


		// 设置Animation动画
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_pop);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in));
		// A usertype of 0 hides edit and 1 shows it; any other value leaves the layout's default
		// visibility unchanged.
		if(category.getUsertype()==0){//系统分类不可编辑
			tv_edit.setVisibility(View.GONE);
		}else if(category.getUsertype()==1){
			tv_edit.setVisibility(View.VISIBLE);
		}
    	return popup_win;
    }
	private void initViews(View view) {
		// 初始化弹窗中的各个组件
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		tv_del = (TextView) view.findViewById(R.id.tv_del);
		tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
		pop_blank = (LinearLayout) view.findViewById(R.id.pop_blank);
		
		tv_edit.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		pop_blank.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.pop_blank:
			if (popup_win != null) {				
				popup_win.dismiss();
			}
			break;
		case R.id.tv_edit:
			// Edit leaves the popup open and passes the category plus a type of 0 as extras.
			Intent intent_edit = new Intent(context,EditCategoryActivity.class);
			intent_edit.putExtra("info", category);
			intent_edit.putExtra("type", 0);
			context.startActivity(intent_edit);
			
			break;
		case R.id.tv_del:
			final AccountDao2 dao = AccountDao2.getInstance();
			// Counts non-deleted ACCOUNT rows that use this category in this book; the ids are
			// turned into strings for the selection arguments.
			Cursor cursor = dao.query("ACCOUNT", "categoryId=? and accountBookId=? and isDel=0" , new String[]{category.getId()+"",book.get_id()+""});
			// Delete goes on only when the query returns no cursor or zero rows; otherwise an
			// error message is shown and nothing changes.
			if(cursor ==null||cursor .getCount()==0){
				CommonUtils.showConfirmDialog(context, "您确定要删除此账本下的此类别吗？", "删除", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//删除bookcategory表中对应的数据
						ContentValues values = new ContentValues();
						// Soft delete: rows are flagged isDel=1 with a fresh updateTime instead of
						// being removed, which is why the queries here filter on isDel=0.
						values.put("isUpdate", 0);
						values.put("isDel", 1);
						values.put("updateTime", System.currentTimeMillis());
						values.put("updateState", 2);
						dao.update2("BOOKCATEGORY", values, "bookId=? and userId=? and categoryId=?" , new String[]{ book.get_id()+"",CommonUtils.getCurrentUserId()+"",category.getId()+""});
						
						//判断账本类别表中，其他账本是否还有这个类别，如果有直接关闭弹窗，没有就将类别表中的此类别也删除
						Cursor cursor_exist = dao.query("BOOKCATEGORY", "userId=? and categoryId=? and isDel=?", new String[]{CommonUtils.getCurrentUserId()+"",category.getId()+"",0+""});
						// If another link remains, only this book's link is removed. Otherwise the
						// same values also flag the CATEGORY row itself. For example, a category
						// used by books A and B loses only A's link when deleted from A.
						if(cursor_exist!=null&&cursor_exist.getCount()>0){
							
							// Both branches set the static dataChanged flag on EditBookActivity
							// before dismissing.
							EditBookActivity.dataChanged = true;
							popup_win.dismiss();
						}else{
							//在类别表中 删除此类别
							dao.update2("CATEGORY", values, "userId=? and _id=?" , new String[]{CommonUtils.getCurrentUserId()+"",category.getId()+""});
						
							EditBookActivity.dataChanged = true;
							Toast.makeText(context, "删除类别成功！", Toast.LENGTH_LONG).show();
							popup_win.dismiss();
						}
						if (cursor_exist != null) {
							cursor_exist.close();
						}
					}
				});
			}
			
			else{
				CommonUtils.showMessageDialog(context, "删除错误，此类别下有关联的账目，请先删除此类别下的账目");
			}
			// Closed right after the dialog is shown; the confirm handler runs its own query and
			// never reads this cursor.
			if (cursor != null) {
				cursor.close();
			}
			
			
			break;
		// Cancel and any unlisted id fall through to the same dismiss.
		case R.id.tv_cancel:
		default:
			if (popup_win != null) {				
				popup_win.dismiss();
			}
			break;
		}
	}

}
