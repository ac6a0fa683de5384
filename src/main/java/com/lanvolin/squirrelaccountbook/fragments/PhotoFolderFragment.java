/*
 * Lists the device's photo albums and reports the photos of the tapped album to the host activity.
 * Once storage permission is granted, LoadAlbumsTask reads MediaStore in the background. It first
 * caches thumbnail paths by image id in StringCache, then groups images, newest modified first, by
 * bucket display name into PhotoFolder entries that hold AccountItem lists. The task fills the
 * shared albums list, and onPostExecute hands that list to a PhotoFolderAdapter on the main
 * thread. A tap on a row passes that album's item list to FolderCallback.onAlbumSelected.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore.Images;
import android.provider.MediaStore.Images.ImageColumns;
import android.provider.MediaStore.Images.Thumbnails;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.PhotoFolderAdapter;
import com.lanvolin.squirrelaccountbook.model.AccountItem;
import com.lanvolin.squirrelaccountbook.model.PhotoFolder;
import com.lanvolin.squirrelaccountbook.myview.LoadingDialog2;
import com.lanvolin.squirrelaccountbook.utils.StringCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoFolderFragment extends Fragment {

    private ListView listView;
    private ContentResolver contentResolver;
    /**
     * Filled by the background task and read by the adapter and the click listener; cleared before
     * each load.
     */
    private List<PhotoFolder> albums = new ArrayList<PhotoFolder>();
    private PhotoFolderAdapter albumAdapter;
    /**
     * The host activity, which must implement FolderCallback or the cast in onAttach throws
     * ClassCastException.
     */
    private FolderCallback listener;
    private LoadingDialog2 loadingDialog;

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        if (listener == null) {
            // Set from the first attach only.
            listener = (FolderCallback) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photofolder, container,
                false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contentResolver = getActivity().getContentResolver();
        listView = (ListView) getView().findViewById(R.id.listView);
        // Only READ_EXTERNAL_STORAGE is checked, but both storage permissions are requested with
        // code 100, which onRequestPermissionsResult handles.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        } else {
            // Progress dialog shown while loading; onPostExecute dismisses it.
            loadingDialog = LoadingDialog2.show(getActivity(), "正在加载图片...", false, null);
            albums.clear();
            new LoadAlbumsTask().execute();
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes albums directly, which matches the adapter built from the same
                // list.
                listener.onAlbumSelected(albums.get(position).getList());
            }

        });

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, and a refusal finishes the host activity.
        if (requestCode == 100) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadingDialog = LoadingDialog2.show(getActivity(), "正在加载图片...", false, null);
                albums.clear();
                new LoadAlbumsTask().execute();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Implemented by the host activity to receive the photos of the tapped album.
     */
    public interface FolderCallback {
        public void onAlbumSelected(List<AccountItem> items);
    }

    private class LoadAlbumsTask extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            // The cache from image id to thumbnail path is rebuilt on every load.
            StringCache.clear();
            String[] cols = {Thumbnails._ID, Thumbnails.IMAGE_ID,
                    Thumbnails.DATA};
            Cursor thumbnailCursor = contentResolver.query(
                    Thumbnails.EXTERNAL_CONTENT_URI, cols, null, null, null);
            if (thumbnailCursor != null && thumbnailCursor.moveToFirst()) {
                int iiColumn = thumbnailCursor
                        .getColumnIndex(Thumbnails.IMAGE_ID);
                int dataColumn = thumbnailCursor.getColumnIndex(Thumbnails.DATA);
                do {
                    int imageId = thumbnailCursor.getInt(iiColumn);
                    String path = thumbnailCursor.getString(dataColumn);
                    StringCache.put(imageId, "file://" + path);
                } while (thumbnailCursor.moveToNext());
            }
            if (thumbnailCursor != null) {
                thumbnailCursor.close();
            }
            // Newest images come first, so each album's list, and its cover (the first image
            // seen), follow modification time from newest to oldest.
            String SortOrder = ImageColumns.DATE_MODIFIED + " DESC";
            Cursor imageCursor = contentResolver.query(
                    Images.Media.EXTERNAL_CONTENT_URI, null, null, null,
                    SortOrder);
            Map<String, PhotoFolder> albumMap = new HashMap<String, PhotoFolder>();
            if (imageCursor != null && imageCursor.moveToFirst()) {
                do {
                    int id = imageCursor.getInt(imageCursor
                            .getColumnIndex(ImageColumns._ID));
                    String path = imageCursor.getString(imageCursor
                            .getColumnIndex(ImageColumns.DATA));
                    String bucketName = imageCursor.getString(imageCursor
                            .getColumnIndex(ImageColumns.BUCKET_DISPLAY_NAME));
                    List<AccountItem> list = new ArrayList<AccountItem>();
                    AccountItem item = new AccountItem();
                    // For a known bucket, the item is appended to the existing PhotoFolder, and
                    // the folder is written back into albums and the map. The first image of a new
                    // bucket also becomes the album's cover id and paths. Example: images A
                    // (Camera), B (Screens), C (Camera) give albums [Camera: A, C] and [Screens:
                    // B].
                    if (albumMap.containsKey(bucketName)) {
                        PhotoFolder album = albumMap.remove(bucketName);
                        int idx = 0;
                        if (albums.contains(album)) {
                            idx = albums.indexOf(album);
                        } else
                            idx = 0;
                        item.setImage_id(id);
                        item.setPath_file("file://" + path);
                        item.setPath_absolute(path);
                        album.getList().add(item);
                        albums.set(idx, album);
                        albumMap.put(bucketName, album);
                    } else {
                        PhotoFolder album = new PhotoFolder();
                        list.clear();
                        item.setImage_id(id);
                        item.setPath_file("file://" + path);
                        item.setPath_absolute(path);
                        list.add(item);
                        album.setImage_id(id);
                        album.setPath_file("file://" + path);
                        album.setPath_absolute(path);
                        album.setName_album(bucketName);
                        album.setList(list);
                        albums.add(album);
                        albumMap.put(bucketName, album);
                    }
                } while (imageCursor.moveToNext());
            }
            if (imageCursor != null) {
                imageCursor.close();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            // The dialog is dismissed only while the activity is alive; the adapter is not built
            // if the fragment has been detached.
            if (loadingDialog != null && loadingDialog.isShowing()
                    && getActivity() != null && !getActivity().isFinishing()) {
                loadingDialog.dismiss();
            }
            if (getActivity() == null) {
                return;
            }
            albumAdapter = new PhotoFolderAdapter(getActivity(), albums);
            listView.setAdapter(albumAdapter);
        }

    }

}
