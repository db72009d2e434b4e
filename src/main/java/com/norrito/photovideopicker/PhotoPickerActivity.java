package com.norrito.photovideopicker;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrito.photovideopicker.adapter.AlbumAdapter;
import com.norrito.photovideopicker.adapter.PhotoGridAdapter;
import com.norrito.photovideopicker.base.PickerBaseActivity;
import com.norrito.photovideopicker.listener.SelectionInterceptor;
import com.norrito.photovideopicker.model.Album;
import com.norrito.photovideopicker.model.Photo;
import com.norrito.photovideopicker.model.Video;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Grid of the device's images from MediaStore, by album, with a camera tile first. Returns the
 * picked paths under PhotoPicker.EXTRA_PICKED.
 */
public class PhotoPickerActivity extends PickerBaseActivity implements View.OnClickListener {

    private static final int REQUEST_CAMERA = 1;
    private static final String STATE_CAMERA_PATH = "camera_path";

    private TextView albumView;
    private TextView doneView;
    private RecyclerView gridView;
    private ListView albumListView;

    private final List<Album> albums = new ArrayList<>();
    private PhotoGridAdapter gridAdapter;
    private AlbumAdapter albumAdapter;
    private int maxCount;
    private String cameraPath;

    @Override
    public int getLayoutId() {
        return R.layout.picker_activity_photo;
    }

    @Override
    public void initViews() {
        albumView = findView(R.id.picker_album);
        doneView = findView(R.id.picker_done);
        gridView = findView(R.id.picker_grid);
        albumListView = findView(R.id.picker_album_list);
    }

    @Override
    public void initListeners() {
        findView(R.id.picker_back).setOnClickListener(this);
        albumView.setOnClickListener(this);
        doneView.setOnClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        maxCount = getIntent().getIntExtra(PhotoPicker.EXTRA_MAX_COUNT, 9);
        loadAlbums(getIntent().getBooleanExtra(PhotoPicker.EXTRA_SHOW_GIF, true));

        gridAdapter = new PhotoGridAdapter(this, albums);
        gridAdapter.setSelectionInterceptor(new SelectionInterceptor() {
            @Override
            public boolean shouldSelect(int position, Photo photo, boolean isChecked, int checkedCount) {
                if (!isChecked && checkedCount >= maxCount) {
                    Toast.makeText(PhotoPickerActivity.this, "最多选择" + maxCount + "张", Toast.LENGTH_SHORT).show();
                    return false;
                }
                return true;
            }

            @Override
            public boolean shouldSelect(int position, Video video, boolean isChecked, int checkedCount) {
                return false;
            }
        });
        gridAdapter.setCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera();
            }
        });
        gridAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                updateDoneText();
            }
        });
        gridView.setLayoutManager(new GridLayoutManager(this, 4));
        gridView.setAdapter(gridAdapter);

        albumAdapter = new AlbumAdapter(this, albums);
        albumListView.setAdapter(albumAdapter);
        albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                albumAdapter.setSelectedPosition(position);
                albumAdapter.notifyDataSetChanged();
                gridAdapter.setAlbumIndex(position);
                gridAdapter.notifyDataSetChanged();
                albumView.setText(albums.get(position).getName());
                albumListView.setVisibility(View.GONE);
            }
        });
        if (!albums.isEmpty()) {
            albumView.setText(albums.get(0).getName());
        }
        updateDoneText();
    }

    /**
     * Album 0 holds every image, newest first; the others are the MediaStore buckets.
     */
    private void loadAlbums(boolean showGif) {
        Album all = new Album("全部图片");
        Map<String, Album> buckets = new LinkedHashMap<>();
        String[] columns = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.MIME_TYPE};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns,
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path == null || (!showGif && "image/gif".equals(cursor.getString(2)))) {
                    continue;
                }
                String bucket = cursor.getString(1);
                Album album = buckets.get(bucket);
                if (album == null) {
                    album = new Album(bucket);
                    buckets.put(bucket, album);
                }
                Photo photo = new Photo(path);
                album.getPhotos().add(photo);
                all.getPhotos().add(photo);
            }
            cursor.close();
        }
        albums.add(all);
        albums.addAll(buckets.values());
    }

    private void updateDoneText() {
        doneView.setText("完成(" + gridAdapter.getSelectedCount() + "/" + maxCount + ")");
    }

    private void openCamera() {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        cameraPath = file.getAbsolutePath();
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_PATH, cameraPath);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        cameraPath = savedInstanceState.getString(STATE_CAMERA_PATH);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            finishWith(new ArrayList<>(Collections.singletonList(cameraPath)));
        }
    }

    private void finishWith(ArrayList<String> paths) {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(PhotoPicker.EXTRA_PICKED, paths));
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.picker_back) {
            finish();
        } else if (id == R.id.picker_album) {
            albumListView.setVisibility(albumListView.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (id == R.id.picker_done) {
            if (gridAdapter.getSelectedCount() == 0) {
                Toast.makeText(this, "请选择图片", Toast.LENGTH_SHORT).show();
            } else {
                finishWith(gridAdapter.getSelectedPaths());
            }
        }
    }
}
