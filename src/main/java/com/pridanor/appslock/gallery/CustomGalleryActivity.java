/*
 * Collects every picture file under the public Pictures and DCIM folders, walking subfolders but
 * leaving out the vault's own folder, and shows them as a grid of thumbnails whose row height is a
 * third of the grid's width. The list is filled once in onCreate and then read by position by both
 * the adapter and the tap handler, so both see the same order.
 */
package com.pridanor.appslock.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.pridanor.appslock.R;

import java.io.File;
import java.util.ArrayList;

/* The picker that answers Action.ACTION_PICK: a grid of the pictures in the public
 * Pictures and DCIM folders; a tap answers the picked file's path as "single_path". */
public class CustomGalleryActivity extends Activity {

    private ArrayList<CustomGallery> images = new ArrayList<CustomGallery>();
    /**
     * The same folder Encrypt.getOutputMediaFile writes to; readImages skips it, so files stored
     * there are not listed.
     */
    private File vaultFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "AppslockEncryption");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery);

        // Pictures is read first, so its files come before DCIM's in the grid.
        readImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        readImages(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));

        GridView gridGallery = (GridView) findViewById(R.id.gridGallery);
        gridGallery.setAdapter(new GalleryAdapter());
        gridGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent().putExtra("single_path", images.get(position).sdcardPath);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void readImages(File folder) {
        File[] files = folder.listFiles();
        // listFiles gives null for a missing or unreadable folder; returning on the vault folder
        // also drops all of its subfolders.
        if (files == null || folder.equals(vaultFolder)) {
            return;
        }
        for (File file : files) {
            // The lower-cased name makes the extension test ignore case, so IMG.JPG matches.
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                readImages(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                    || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = file.getAbsolutePath();
                images.add(item);
            }
        }
    }

    private class GalleryAdapter extends BaseAdapter {

        public int getCount() {
            return images.size();
        }

        public Object getItem(int position) {
            return images.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView = convertView != null ? (ImageView) convertView : new ImageView(CustomGalleryActivity.this);
            // Before layout the parent width is 0, which gives 0-high rows; the Math.max guard
            // below keeps the sample size division from dividing by zero then.
            int size = parent.getWidth() / 3;
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            // a thumbnail: decode at a sample size near the cell's size
            String path = images.get(position).sdcardPath;
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // This first pass reads only the size; outWidth is -1 when the file can't be decoded,
            // which the outer max turns into a sample size of 1.
            BitmapFactory.decodeFile(path, options);
            // For example a 3000-pixel-wide photo in a 360-pixel cell gives 3000 / 360 = 8, so it
            // decodes at an eighth of its size.
            options.inSampleSize = Math.max(1, options.outWidth / Math.max(1, size));
            options.inJustDecodeBounds = false;
            imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
            return imageView;
        }
    }
}
