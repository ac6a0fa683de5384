/*
 * Lays out book categories as a grid of square icon cells, padded with invisible cells to full
 * pages of 12 when not editing. A tap selects a category through the static selected id in
 * AccountTypeFragment, or opens EditCategoryActivity for user type 2 entries. A long press enters
 * edit mode, where rows can be moved through the ItemTouchListener callbacks and deleted behind an
 * undo Snackbar. Leaving edit mode writes the order to BOOKCATEGORY on a background thread and
 * reports back on the main thread; a deletion is written as a soft delete only once its Snackbar
 * closes without undo.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import rx.Subscriber;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.EditCategoryActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.database.AccountDao2;
import com.lanvolin.squirrelaccountbook.fragments.AccountTypeFragment;
import com.lanvolin.squirrelaccountbook.interfaces.AccountEditCallbacks;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchListener;
import com.lanvolin.squirrelaccountbook.interfaces.TouchStateHolder;
import com.lanvolin.squirrelaccountbook.model.Category;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtils;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountTypeAdapter extends RecyclerView.Adapter implements ItemTouchListener {
	private List<Category> categories;
	private Context context;
	private View anchorView;
	private AccountEditCallbacks.CategorySelectListener itemClickListener;
	private EditModeListener editModeListener;
    /**
     * 0 is normal mode and 1 is edit mode; setEditMode ignores any other value.
     */
    private int editMode = 0;
	private EditBookAdapter.SortResultListener sortListener;
	/**
	 * Rows per page; with 6 columns, a page holds rowCount*6 cells.
	 */
	private int rowCount = 2;

	private Snackbar undoSnackbar = null;
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		bindItemHolder((CategoryViewHolder)holder,position);
	}
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createItemHolder(parent,viewType);
	}

	public interface EditModeListener {
		void onEditModeChanged(boolean isEdit);
	}

	public AccountTypeAdapter(Context context, List<Category> categories, View anchorView, EditModeListener listener, EditBookAdapter.SortResultListener sortListener) {
		this.categories = categories;
		this.anchorView = anchorView;
		this.context = context;
		this.editModeListener = listener;
		this.sortListener = sortListener;
	}
	public void setItemClickListener(AccountEditCallbacks.CategorySelectListener listener) {
		this.itemClickListener = listener;
	}
	/**
	 * When a mode listener is set, a call with 0 reports false and saves the order, even if the
	 * mode was already 0, and a call with 1 reports true. Without a listener, only the field
	 * changes.
	 */
	public void setEditMode(int mode) {
		if (mode == 0 || mode == 1) {
			this.editMode = mode;
			if (editModeListener != null) {
				if (editMode == 0) {
					editModeListener.onEditModeChanged(false);
					saveCategoryOrder();
				} else {
					editModeListener.onEditModeChanged(true);
				}
			}
		}
	}
	public boolean isEditMode() {
		return editMode == 1;
	}

	public CategoryViewHolder createItemHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(R.layout.item_gv_type, parent, false);
		// Each cell is a square one sixth of the screen width; a screen 1080 px wide gives 180 px
		// cells.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(CommonUtils.getScreenWidth(context)/6,CommonUtils.getScreenWidth(context)/6);
		layoutParams.gravity= Gravity.CENTER;
		view.setLayoutParams(layoutParams);
		return new CategoryViewHolder(view);
	}
	public void bindItemHolder(final CategoryViewHolder holder, final int position) {
		// Positions beyond the data are the padding cells added by getItemCount.
		if (position >= categories.size()) {
			holder.itemView.setVisibility(View.INVISIBLE);
		} else {
			holder.itemView.setVisibility(View.VISIBLE);
			holder.nameText.setText(categories.get(position).getName());
			holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_63));
			int densityLevel = CommonUtils.getDensityLevel(context);
			holder.iconImage.setImageBitmap(BitmapUtils.loadAssetBitmap(densityLevel, categories.get(position).getImageRes()));
			// A matching selected id swaps in the selected icon and colors the name by type:
			// color_55 for type 0 and color_60 otherwise.
			if (AccountTypeFragment.selectedCategoryId != -1) {
				if (categories.get(position).getId() == AccountTypeFragment.selectedCategoryId) {
					holder.iconImage.setImageBitmap(BitmapUtils.loadAssetBitmap(densityLevel, categories.get(position).getImageSelRes()));
					if (categories.get(position).getType() == 0) {
						holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_55));
					} else {
						holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.color_60));
					}
				}
			}
			// The delete badge shows only in edit mode and never for user type 2 entries.
			if (editMode == 0 || categories.get(position).getUsertype() == 2) {
				holder.deleteImage.setVisibility(View.INVISIBLE);

			} else {
				holder.deleteImage.setVisibility(View.VISIBLE);
			}
		}

	holder.deleteImage.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Reads the live position because items shift after moves and deletes. NO_POSITION
			// (-1) passes null, which deleteCategory rejects.
			int adapterPosition = holder.getAdapterPosition();
			deleteCategory(adapterPosition < 0 ? null : categories.get(adapterPosition), adapterPosition);
		}
	});
		holder.itemView.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// In edit mode, any tap leaves edit mode, which saves the order, and redraws the grid
			// to hide the badges.
			if (editMode == 1) {
				setEditMode(0);
				notifyDataSetChanged();
			} else {
				// Uses the position captured at bind time. The selection is stored and redrawn
				// only when a select listener is set.
				if (categories.get(position).getUsertype() != 2) {
					if (itemClickListener != null) {
						itemClickListener.onCategorySelected(categories.get(position));
						AccountTypeFragment.selectedCategoryId = categories.get(position).getId();
						notifyItemChanged(position);
						notifyDataSetChanged();
					}
				} else {
					context.startActivity(new Intent(context, EditCategoryActivity.class).putExtra("bookinfo", MeApplication.currentBook).putExtra("type", 1).putExtra("openfrom", 1));
				}
			}

		}
	});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// Returning false leaves the long press unconsumed.
			if (editMode == 0) {
				setEditMode(1);
				notifyDataSetChanged();
			}
			return false;
		}
	});
	}
	class CategoryViewHolder extends RecyclerView.ViewHolder implements TouchStateHolder {
		TextView nameText;
		ImageView iconImage;
		ImageView deleteImage;
		public CategoryViewHolder(View itemView) {
			super(itemView);
			nameText = (TextView) itemView.findViewById(R.id.mytype_tv_name);
			iconImage = (ImageView) itemView.findViewById(R.id.mytype_iv_iamge);
			deleteImage = (ImageView) itemView.findViewById(R.id.mytype_iv_del);
		}
		@Override
		public void onSelected() {
		}
		@Override
		public void onClear() {
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public int getItemCount() {
		// Outside edit mode, the count is padded to whole pages. For example, 14 categories give i
		// = 12 - 2 = 10 and 24 items, 12 categories give i = 12 and stay at 12, and 0 categories
		// give 0.
		int i;
		if (editMode == 0) {
			i = rowCount * 6 - categories.size() % (rowCount * 6);
			if (i == rowCount * 6) {
				return categories.size();
			} else {
				return i + categories.size();
			}
		} else {
			return categories.size();
		}

	}

	@Override
	public boolean onMove(int fromPosition, int toPosition) {

		// Moves only when both positions are below size-1, so the last category stays where it is;
		// it returns true either way.
		if (fromPosition < categories.size() - 1 && toPosition < categories.size() - 1) {

			moveCategory(fromPosition, toPosition);
			notifyItemMoved(fromPosition, toPosition);
		}
		return true;

	}
	private void moveCategory(int fromPosition, int toPosition) {
		// Removing and then adding at toPosition leaves the item exactly at toPosition, with the
		// items in between shifted by one.
		Category category = categories.get(fromPosition);
		categories.remove(fromPosition);
		categories.add(toPosition, category);


	}

	@Override
	public void onSwiped(int position) {
        // 不处理滑动

	}
	private void deleteCategory(final Category category, final int position) {
		// position below 0 covers the NO_POSITION case from a holder no longer in the adapter.
		if (categories == null || categories.size() == 0 || position < 0) {
			ToastUtils.show("请稍后操作。");
			return;
		}
		// Only one deletion can be pending at a time, since undo restores a single captured
		// category and index.
		if (undoSnackbar != null && undoSnackbar.isShown()) {
			ToastUtils.show("请稍等");
			return;
		}

		// The item is removed from the list at once; the database is written only after the
		// Snackbar closes.
		categories.remove(position);
		notifyItemRemoved(position);
		if (anchorView != null && anchorView.getContext() != null) {
			undoSnackbar = Snackbar.make(anchorView, "类别 “" + category.getName() + "” 将被删除", Snackbar.LENGTH_LONG)
					.setAction("撤销", new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Puts the same object back at its old index, so the dismiss check below finds
					// it and writes nothing.
					categories.add(position, category);
					notifyItemInserted(position);
				}
			}).setActionTextColor(ContextCompat.getColor(context, R.color.color_60));
			setSnackbarTextColor(undoSnackbar, ContextCompat.getColor(context, R.color.write));
			undoSnackbar.show();
			undoSnackbar.setCallback(new Snackbar.Callback() {
				@Override
				public void onDismissed(Snackbar snackbar, int event) {
					super.onDismissed(snackbar, event);
					// If the category is still missing, undo was not pressed. The row is soft
					// deleted (isDel 1, updateState 2) for the current book, user and category
					// rather than removed.
					if (categories.indexOf(category) == -1) {
						AccountDao2 dao = AccountDao2.getInstance();
						ContentValues values = new ContentValues();
						values.put("isUpdate", 0);
						values.put("isDel", 1);
						values.put("updateTime", System.currentTimeMillis());
						values.put("updateState", 2);
						dao.update2("BOOKCATEGORY", values, "bookId=? and userId=? and categoryId=?",
								new String[]{MeApplication.currentBook.get_id() + "", CommonUtils.getCurrentUserId() + "", category.getId() + ""});
						notifyDataSetChanged();
						if (anchorView != null && anchorView.getContext() != null) {
							Snackbar snackbar2 = Snackbar.make(anchorView, "删除成功", Snackbar.LENGTH_LONG)
									.setAction("好", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
								}
							}).setActionTextColor(ContextCompat.getColor(context, R.color.color_60));
							setSnackbarTextColor(snackbar2, ContextCompat.getColor(context, R.color.write));
							snackbar2.show();
						} else {
							ToastUtils.show("删除成功");
						}
					}

				}
			});
		} else {
			ToastUtils.show("删除失败请稍后再试。");
		}
	}
	/**
	 * Recolors the Snackbar message through the design library's snackbar_text view; it does
	 * nothing if that view is not found.
	 */
	public static void setSnackbarTextColor(Snackbar snackbar, int color) {
		View view = snackbar.getView();
		TextView textView = (TextView) view.findViewById(R.id.snackbar_text);
		if (textView != null) {
			textView.setTextColor(color);
		}
	}

	/** 保存分类顺序到数据库 */
	private void saveCategoryOrder() {
		// The copy is taken on the main thread, so later edits to the list do not affect the
		// background loop.
		final List<Category> snapshot = new ArrayList<>(categories);
		rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
			@Override
			public void call(final Subscriber<? super String> emitter) {
				// 在后台线程中执行数据库更新
				AccountDao2 dao = AccountDao2.getInstance();
				for (int i = 0; i < snapshot.size(); i++) {
					// User type 2 entries are skipped but keep their slot, so [A, B(type 2), C]
					// stores A at 0 and C at 2.
					if (snapshot.get(i).getUsertype() != 2) {
						try {
							ContentValues values = new ContentValues();
							values.put("categoryIndex", i);
							// 根据当前账本和分类 ID 更新分类索引
							dao.update2("BOOKCATEGORY", values,
									"bookId=? and categoryId=? and isDel=0",
									new String[]{MeApplication.currentBook.get_id() + "", snapshot.get(i).getId() + ""});
						} catch (Exception e) {
							// A failed row is printed and the loop continues, so onError is
							// reached only by failures outside this try.
							e.printStackTrace();
						}
					}
				}
				emitter.onNext("排序成功");
				emitter.onCompleted();
			}
		})
                .subscribeOn(rx.schedulers.Schedulers.newThread())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()) // 主线程接收数据
				.subscribe(new Subscriber<String>() {
					@Override
					public void onNext(String value) {}

					@Override
					public void onError(Throwable e) {
						if (sortListener != null) {
							sortListener.onSortResult("排序失败");
						}
					}

					@Override
					public void onCompleted() {
						if (sortListener != null) {
							sortListener.onSortResult("排序成功");
						}
					}
				});
	}

}
