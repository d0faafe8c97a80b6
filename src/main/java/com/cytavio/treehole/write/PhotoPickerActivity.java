/*
 * onCreate reads the picker options, loads the image paths synchronously into mImages and binds a
 * grid whose adapter reads mImages and mSelected directly. Taps go through toggle, which edits
 * mSelected, redraws the grid and relabels the done button; onClick either finishes without a
 * result or returns mSelected. mSelected keeps tap order, which sets both the numbers on the cells
 * and the order of the returned paths. loadImages asks MediaStore first and scans folders with
 * collect only when that gives nothing.
 */
package com.cytavio.treehole.write;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cytavio.treehole.R;
import com.cytavio.treehole.ui.BaseActivity;
import com.cytavio.treehole.write.entity.PickerPhotoPOJO;
import com.cytavio.treehole.write.utils.Commen;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Image picker opened by utils.MxPhotoAPI: the device's images (MediaStore, or the pictures
 * folders of external storage when it has none) in a grid, newest first; a tap picks or unpicks
 * one, up to maxSelectNum (1 unless isMultiMode). Done returns result code 1001 with the picked
 * paths in "outputList"; back returns nothing.
 */
public class PhotoPickerActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Matched against the lowercased end of a file name; used only by the folder scan.
     */
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".webp", ".bmp"};

    /**
     * Derived from the options: multi mode with maxSelectNum 9 gives 9, with 0 gives 1, and single
     * mode gives 1 whatever maxSelectNum is.
     */
    private int mMaxNum;
    private List<String> mImages = new ArrayList<>();
    /**
     * An ArrayList because putStringArrayListExtra needs one; this same list is handed back as the
     * result.
     */
    private ArrayList<String> mSelected = new ArrayList<>();
    private TextView mDoneBtn;
    private PickerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_picker);
        // Without the extra, a default-constructed options object is used instead.
        PickerPhotoPOJO pojo = getIntent().getParcelableExtra(Commen.EXTRA_POJO);
        if (pojo == null) {
            pojo = new PickerPhotoPOJO();
        }
        mMaxNum = pojo.isMultiMode ? Math.max(1, pojo.maxSelectNum) : 1;
        findViewById(R.id.photo_picker_back).setOnClickListener(this);
        mDoneBtn = findViewById(R.id.photo_picker_done);
        mDoneBtn.setOnClickListener(this);
        GridView grid = findViewById(R.id.photo_picker_grid);
        // Loaded before the adapter is set so the first layout already sees every path; grid
        // positions index this list.
        mImages = loadImages();
        mAdapter = new PickerAdapter();
        grid.setAdapter(mAdapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(mImages.get(position));
            }
        });
        findViewById(R.id.photo_picker_empty).setVisibility(mImages.isEmpty() ? View.VISIBLE : View.GONE);
        updateDone();
    }

    private void toggle(String path) {
        // Paths are compared with equals, and one is added only when absent, so the list never
        // holds duplicates.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxNum) {
            Toast.makeText(this, getString(R.string.photo_picker_max, mMaxNum), Toast.LENGTH_SHORT).show();
            return;
        } else {
            mSelected.add(path);
        }
        // The whole grid is redrawn because unpicking shifts later numbers: with A, B, C picked,
        // unpicking A makes B show 1 and C show 2.
        mAdapter.notifyDataSetChanged();
        updateDone();
    }

    private void updateDone() {
        mDoneBtn.setText(getString(R.string.photo_picker_done, mSelected.size(), mMaxNum));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_picker_back:
                // Finishing without setResult gives the caller RESULT_CANCELED and no data.
                finish();
                break;
            case R.id.photo_picker_done:
                // With nothing picked the activity stays open.
                if (mSelected.isEmpty()) {
                    Toast.makeText(this, R.string.photo_picker_none, Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra("outputList", mSelected);
                // The result code is Commen.RESULT_CODE_TAKE_PHOTO, not RESULT_OK, so the caller
                // must compare against that code.
                setResult(Commen.RESULT_CODE_TAKE_PHOTO, data);
                finish();
                break;
            default:
                break;
        }
    }

    private List<String> loadImages() {
        List<String> list = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only the DATA column, the file path, is read, newest modification first.
            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null,
                    MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    list.add(path);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (list.isEmpty()) {
            File root = Environment.getExternalStorageDirectory();
            List<File> files = new ArrayList<>();
            for (String dir : new String[]{Environment.DIRECTORY_DCIM, Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DOWNLOADS}) {
                collect(new File(root, dir), files, 0);
            }
            // Newest first by modification time, as in the MediaStore order; the sort is stable,
            // so files with equal times keep collect's path order.
            Collections.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File file : files) {
                list.add(file.getAbsolutePath());
            }
        }
        return list;
    }

    private static void collect(File dir, List<File> out, int depth) {
        File[] files = dir.listFiles();
        // Depth counts from 0 at each scanned folder, so files are collected down to four levels
        // of subfolders; a fifth-level folder is listed but returns here.
        if (files == null || depth > 4) {
            return;
        }
        // Sorted by path so the walk order does not depend on the order listFiles returns.
        Arrays.sort(files);
        for (File file : files) {
            if (file.isDirectory()) {
                collect(file, out, depth + 1);
            } else {
                String name = file.getName().toLowerCase();
                for (String suffix : IMAGE_SUFFIXES) {
                    if (name.endsWith(suffix)) {
                        out.add(file);
                        break;
                    }
                }
            }
        }
    }

    private class PickerAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mImages.size();
        }

        @Override
        public Object getItem(int position) {
            return mImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_picker, parent, false);
            }
            // Square cells: a quarter of the grid's width.
            int size = parent.getWidth() > 0 ? parent.getWidth() / 4 : AbsListView.LayoutParams.WRAP_CONTENT;
            // With a 1080 px wide grid each row is 270 px high; before the grid is laid out its
            // width is 0 and rows wrap their content.
            convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
            String path = mImages.get(position);
            ImageView image = convertView.findViewById(R.id.photo_picker_image);
            // Glide ties the load to this activity and replaces any earlier load into a recycled
            // image view.
            Glide.with(PhotoPickerActivity.this).load(new File(path)).centerCrop().into(image);
            TextView check = convertView.findViewById(R.id.photo_picker_check);
            int index = mSelected.indexOf(path);
            check.setText(index >= 0 ? String.valueOf(index + 1) : "");
            // Set to false for unpicked cells too, so a recycled view does not keep an earlier
            // cell's state.
            check.setSelected(index >= 0);
            return convertView;
        }
    }
}
