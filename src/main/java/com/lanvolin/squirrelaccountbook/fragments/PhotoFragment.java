/*
 * Shows one album's photos in a grid, lets the user toggle a selection flag on each, and reports
 * the whole list to the host after every tap. The album arrives as an AccountItemList under the
 * "list" argument and is copied into photos, whose isChoose flags the adapter draws. selectedCount
 * is always one more than the number of picks, which caps the picks at nine.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.PhotoAdapter;
import com.lanvolin.squirrelaccountbook.model.AccountItem;
import com.lanvolin.squirrelaccountbook.model.AccountItemList;

import java.util.ArrayList;
import java.util.List;

public class PhotoFragment extends Fragment {
    private PhotoAdapter photoAdapter;
    private List<AccountItem> photos;
    private GridView gridView;
    private PhotoCallback listener;
    /**
     * Starts at 1, so a value of 10 means nine photos are chosen.
     */
    private int selectedCount = 1;
    /**
     * Added to selectedCount once in onActivityCreated; defaults to 0.
     */
    private int preselectedCount;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (listener == null) {
            // The host activity must implement PhotoCallback.
            listener = (PhotoCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photoselect, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        gridView = (GridView) getView().findViewById(R.id.gridview);
        // Needs the "list" argument; a null bundle or value throws here.
        AccountItemList itemList = (AccountItemList) getArguments()
                .getSerializable("list");
        photos = new ArrayList<>();
        photos.addAll(itemList.getList());
        selectedCount += preselectedCount;
        photoAdapter = new PhotoAdapter(getActivity(), photos, gridView);
        gridView.setAdapter(photoAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A chosen item is unselected only while selectedCount is above 1; otherwise a tap
                // selects it if fewer than nine are picked. Example: with nine picked (count 10),
                // tapping a chosen photo drops to eight (count 9), while tapping an unchosen one
                // shows the limit toast.
                if (photos.get(position).isChoose() && selectedCount > 1) {
                    photos.get(position).setChoose(false);
                    selectedCount--;
                } else if (selectedCount < 10) {
                    photos.get(position).setChoose(true);
                    selectedCount++;
                } else {
                    Toast.makeText(getActivity(), "最多选择9张图片！", Toast.LENGTH_SHORT).show();
                }

                // Only the tapped cell is redrawn, and the listener gets the full list so it can
                // read every isChoose flag.
                photoAdapter.updateItemAt(position);
                listener.onSelectionChanged(photos);
            }
        });
    }

    /**
     * Implemented by the host activity to receive the photo list after each tap.
     */
    public interface PhotoCallback {
        public void onSelectionChanged(List<AccountItem> items);
    }

}
