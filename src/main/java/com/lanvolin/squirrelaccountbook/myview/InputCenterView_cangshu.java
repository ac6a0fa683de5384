/*
 * Builds the entry panel of the account book, which shows the entry type and amount, a horizontal
 * strip of the user's most used labels, a free-text note, and icons that open the photo picker,
 * camera, note editor and image viewer. Each icon starts an Activity for a result (request codes 2
 * photo, 1 camera, 3 note, 5 image), so the host Activity's onActivityResult must handle those
 * codes and then call back into this view. The label strip and the note view take turns being
 * visible: setTextInfo picks one of the two, and loadLabels refills the list shared with the
 * adapter from the LABLE table. getTextInfo reads back whichever of the two is showing, and
 * getCamerPath returns the file that captureImage told the camera to write.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.model.LabelItem;
import com.lanvolin.squirrelaccountbook.activity.AccountTextInfoActivity;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;
import com.lanvolin.squirrelaccountbook.adapter.InputCenterLabelAdapter;
import com.lanvolin.squirrelaccountbook.utils.CommonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义记账view
 */
public class InputCenterView_cangshu extends RelativeLayout implements View.OnClickListener {
    /**
     * Kept from the constructor and cast to Activity and BaseActivity in clicks and queries, so
     * this view must be inflated with a BaseActivity context.
     */
    private Context context;
    private TextView typeText;//类型
    private TextView moneyText;//记账的金额
    private ImageView cameraIcon;//打开照相机
    private ImageView labelIcon;//打开备注编辑
    private ImageView photoIcon;//打开相册
    private LinearLayout labelLayout;//标签的布局
    private RelativeLayout typeLayout;//输入显示的布局
    private RecyclerView labelRecycler;//标签的视图
    private TextView textInfoView;//自定义标签的备注
    private InputCenterLabelAdapter labelAdapter;//标签的适配器
    private LinearLayoutManager layoutManager;
    /**
     * The same list object is handed to labelAdapter, and loadLabels clears and refills it in
     * place before notifying, so assigning a new list here would leave the adapter showing stale
     * data.
     */
    private List<LabelItem> labels = new ArrayList<>();//标签的数据源
    private ImageView imageInfoIcon;//打开照相机显示的图片
    private ImageView labelLeftArrow;//箭头左
    private ImageView labelRightArrow;//箭头右
    /**
     * Set by captureImage to the path of the file given to the camera as EXTRA_OUTPUT; null until
     * the first capture.
     */
    private String cameraPath;//照相机的图片地址
    /**
     * Sent as the "path" extra when the image thumbnail is clicked; starts as an empty string.
     */
    private String imagePath = "";//显示的图片地址

    /**
     * Only the XML-inflation constructor exists; child views are looked up later in
     * onFinishInflate because they are not attached yet here.
     */
    public InputCenterView_cangshu(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

    }

    /**
     * Runs once the children are inflated, so findViewById works here; it binds the widgets,
     * registers this view as click listener for four icons and sets up the label RecyclerView over
     * the shared labels list.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //类型文字的显示
        typeText = (TextView) findViewById(R.id.inputcenter_tv_type);
        moneyText = (TextView) findViewById(R.id.inputcenter_tv_money);

        cameraIcon = (ImageView) findViewById(R.id.inputcenter_iv_camer);
        labelIcon = (ImageView) findViewById(R.id.inputcenter_iv_biaoqian);
        photoIcon = (ImageView) findViewById(R.id.inputcenter_iv_photo);

        labelLayout = (LinearLayout) findViewById(R.id.inputcenter_lin_label);
        typeLayout = (RelativeLayout) findViewById(R.id.inputcenter_lin_type);

        labelRecycler = (RecyclerView) findViewById(R.id.inputcenter_rv_label);
        textInfoView = (TextView) findViewById(R.id.inputcenter_tv_textinfo);
        imageInfoIcon = (ImageView) findViewById(R.id.inputcenter_iv_imageinfo);
        labelLeftArrow = (ImageView) findViewById(R.id.inputcenter_iv_labelleft);
        labelRightArrow = (ImageView) findViewById(R.id.inputcenter_iv_labelright);

        cameraIcon.setOnClickListener(this);
        photoIcon.setOnClickListener(this);
        labelIcon.setOnClickListener(this);
        imageInfoIcon.setOnClickListener(this);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        labelRecycler.setLayoutManager(layoutManager);
        labelRecycler.setItemAnimator(new DefaultItemAnimator());
        labelRecycler.setHasFixedSize(false);
        labelAdapter = new InputCenterLabelAdapter(context, labels);
        labelRecycler.setAdapter(labelAdapter);
        //添加滚动的监听
        labelRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Both calls return -1 when no item is fully visible; with an empty list, last is
                // -1, which equals size() - 1, so the right arrow is hidden while the left arrow
                // is shown because first is not 0.
                int first = layoutManager.findFirstCompletelyVisibleItemPosition();
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                //计算是否滑动到了两边
                if (first == 0) {
                    labelLeftArrow.setVisibility(View.INVISIBLE);
                } else {
                    labelLeftArrow.setVisibility(View.VISIBLE);
                }

                if (last == labels.size() - 1) {
                    labelRightArrow.setVisibility(View.INVISIBLE);
                } else {
                    labelRightArrow.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    /**
     * The null check makes the call harmless if it comes before onFinishInflate has bound the
     * view.
     */
    public void setTypetext(String str) {
        if (typeText != null)
            typeText.setText(str);

    }

    public void setMoneytext(String str) {
        if (moneyText != null)
            moneyText.setText(str);
    }

    /**
     * Returns the default label only when there is no adapter; otherwise the adapter's selection
     * is returned as it is.
     */
    public String getLabel() {
        String label = "其它";//默认其它
        if (labelAdapter != null) {
            label = labelAdapter.getSelectedLabel();
        }
        return label;
    }

    /**
     * The note text wins whenever the note view is visible; otherwise the selected label is
     * returned unless it is empty or the default label. Example: note hidden and "其它" selected
     * gives "".
     */
    public String getTextInfo() {
        if (textInfoView.getVisibility() == View.VISIBLE) {
            return textInfoView.getText().toString();
        } else if (labelAdapter != null && !CommonUtils.isEmpty(labelAdapter.getSelectedLabel()) && !labelAdapter.getSelectedLabel().equals("其它")) {
            return labelAdapter.getSelectedLabel();
        }
        return "";
    }

    /**
     * A non-empty string switches to note mode and also records it as the adapter's selection; an
     * empty string switches back to the label strip, reloads it with nothing selected and clears
     * the selection; null only changes visibility.
     */
    public void setTextInfo(String str) {//打开编辑备注
        if (!CommonUtils.isEmpty(str)) {
            labelLayout.setVisibility(GONE);
            textInfoView.setVisibility(VISIBLE);
            if (str != null) {
                textInfoView.setText(str);
                labelAdapter.setSelectedLabel(str);
            }
        } else {
            labelLayout.setVisibility(VISIBLE);
            textInfoView.setVisibility(GONE);
            if (str != null) {
                textInfoView.setText(str);
                loadLabels("", true);
                labelAdapter.setSelectedLabel("");
            }
        }

    }

    public String getCamerPath() {
        return cameraPath;
    }

    /**
     * Does nothing unless isOnclick is true. Otherwise it rebuilds labels from the user's top 20
     * labels, marks the one equal to label with state 1 and scrolls to it. If label was not among
     * them, it appends that label from a second query.
     */
    public void loadLabels(String label, boolean isOnclick) {
        if (isOnclick) {
            labelLayout.setVisibility(VISIBLE);
            textInfoView.setVisibility(INVISIBLE);
            labels.clear();
            boolean in = false;
            int position = -1;
            // Groups the current user's rows by Content, sums Count into sc and keeps rows whose
            // Count exceeds 1 and whose updateState is not 2, ordered by sc descending; the bound
            // values are the user id and "1".
            Cursor cursor = ((BaseActivity) context).database.rawQuery2("select sum(Count) as sc,* from LABLE where userId=? and Count>? and updateState!=2 group by Content order by sc desc limit 0,20", new String[]{"" + CommonUtils.getCurrentUserId(), "1"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    LabelItem item = new LabelItem();
                    item.setContent(cursor.getString(cursor.getColumnIndex("Content")));
                    item.setCount(cursor.getInt(cursor.getColumnIndex("sc")));
                    if (item.getContent() != null && item.getContent().equals(label)) {
                        item.setState(1);
                        in = true;
                        // Taken before the add, so it is the index the matched item is about to
                        // occupy.
                        position = labels.size();
                    } else {
                        item.setState(0);
                    }

                    // The default label is never put into the strip, even if it matched.
                    if (item.getContent() != null && !item.getContent().equals("其它")) {
                        labels.add(item);
                    }
                }
                cursor.close();
            }
            //在自己的标签中没有找到,就去系统的标签里面找
            if (!in) {
                // Content is fixed to label and rows are grouped by Content, so at most one row
                // comes back. It is drawn from userId -1 or the current user. Example: the user's
                // 25th label "taxi" is not in the first 20 rows, so this returns one row, appended
                // at index 20 with state 1 and position 20.
                cursor = ((BaseActivity) context).database.rawQuery2("select sum(Count) as sc,* from LABLE where userId in (?,?) and Count>? and Content=? and updateState!=2 and Content!='其它' group by Content order by sc desc limit 0,20", new String[]{"-1", "" + CommonUtils.getCurrentUserId(), "1", label});
                if (cursor != null && cursor.getCount() != 0 && cursor.getCount() != -1) {
                    while (cursor.moveToNext()) {
                        LabelItem item = new LabelItem();
                        item.setContent(cursor.getString(cursor.getColumnIndex("Content")));
                        item.setCount(cursor.getInt(cursor.getColumnIndex("sc")));
                        if (item.getContent() != null && item.getContent().equals(label)) {
                            item.setState(1);
                            position = labels.size();
                        } else {
                            item.setState(0);
                        }
                        if (item.getContent() != null && !item.getContent().equals("其它")) {
                            labels.add(item);
                        }
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            //刷新完成
            labelAdapter.notifyDataSetChanged();
            // position stays -1 when no row matched label.
            labelRecycler.scrollToPosition(position);
        }
    }

    @Override
    public void onClick(View v) {
        // Every branch launches with startActivityForResult and the same slide transition; the
        // request code tells the host Activity which result came back.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.inputcenter_iv_photo:
                intent = new Intent(context, SelectPhotoActivity.class);
                ((Activity) context).startActivityForResult(intent, 2);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.inputcenter_iv_camer:
                // On API 23 and later the code asks for permission only when neither storage
                // permission is granted, then returns without capturing, so the user taps the
                // camera again after granting.
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermission();
                        return;
                    }
                }
                captureImage();
                break;
            case R.id.inputcenter_iv_biaoqian:
                // The current getTextInfo result goes to the note editor as the "beizhu" extra.
                intent = new Intent(context, AccountTextInfoActivity.class).putExtra("beizhu", getTextInfo());
                ((Activity) context).startActivityForResult(intent, 3);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.inputcenter_iv_imageinfo:
                intent = new Intent(context, ImageActivity.class).putExtra("path", imagePath);
                ((Activity) context).startActivityForResult(intent, 5);
                ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
        }
    }


    /**
     * Makes sure the Songshu/Image folder exists under the external storage path and creates an
     * empty file named from the current time. It passes that file's Uri as EXTRA_OUTPUT so the
     * camera writes there, and stores its path in cameraPath before launching with request code 1.
     */
    public void captureImage() {
        // The millis and ".jpg" are joined before String.valueOf, so a time of 123 gives
        // "Temp_camera123.jpg".
        String localTempImgFileName = "Temp_camera" + String.valueOf(System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File dirs = new File(CommonUtils.getExternalStoragePath(context) + "/Songshu/Image");
        if (!dirs.exists()) {
            dirs.mkdirs();
        }
        File f = new File(CommonUtils.getExternalStoragePath(context) + "/Songshu/Image", localTempImgFileName);
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                // A failure to create the file is only printed; the camera is still launched with
                // that path.
                e.printStackTrace();
            }
        }
        Uri u = Uri.fromFile(f);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
        cameraPath = u.getPath();
        ((Activity) context).startActivityForResult(intent, 1);
        ((Activity) context).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /**
     * Activity.requestPermissions exists from API 23, and this is called only from the API 23
     * branch of onClick; the host's onRequestPermissionsResult sees request code 200.
     */
    private void requestPermission() {
        String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
        ((Activity) context).requestPermissions(permissions, 200);
    }
}
