/*
 * Shows the vault as a three-column grid of thumbnails decrypted from the vault folder, with a
 * button that picks an image, encrypts it into the vault and deletes the original. MyGalleryAsy
 * reads and decrypts every file off the UI thread. It then installs the photo list and
 * imageFileList together, so each grid position names the file drawn there. MyTask encrypts the
 * picked file once the picker returns, then starts a fresh MyGalleryAsy. Tapping a cell opens
 * ImageDetail with the file name and type 1; when that screen deletes or recovers a file it sets
 * ImageDetail.deleted, which onStart reads to reload the grid.
 */
package com.pridanor.appslock.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridanor.appslock.Constants;
import com.pridanor.appslock.R;
import com.pridanor.appslock.encryption.Encrypt;
import com.pridanor.appslock.gallery.Action;
import com.pridanor.appslock.gallery.CustomGallery;
import com.pridanor.appslock.gallery.ImageDetail;
import com.google.android.gms.ads.AdView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class VaultFragment extends Fragment {

    RelativeLayout vaultrel;
    /**
     * Folder the grid is read from, recomputed on each readImage call; it must resolve to the same
     * place ImageDetail builds for type 1, or tapped files will not be found.
     */
    private String _location;

    private ImageView moveToVault;
    /**
     * Starts and ends with a slash so it can be appended to a base folder and then to a file name
     * with no separator.
     */
    private String newFolder = "/AppslockEncryption/";
    /**
     * Evaluated once when the fragment object is constructed.
     */
    private String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
    /**
     * Thumbnails the adapter draws; MyGalleryAsy replaces the whole list rather than adding to it.
     */
    private ArrayList<Bitmap> photo = new ArrayList<Bitmap>();
    /**
     * File names parallel to photo: imageFileList[i] is the file whose thumbnail is photo.get(i).
     */
    private String[] imageFileList;
    /**
     * Reduced copies keyed by grid position, valid only for the current photo list, which is why
     * each reload clears it.
     */
    private HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
    private GridView gridView;
    private ImageAdapter imageAdapter;
    private AdView adview;

    private LinearLayout adLayout;

    public VaultFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_vault, container, false);

        vaultrel = (RelativeLayout) v.findViewById(R.id.vaultrel);

        vaultrel.setBackgroundDrawable(Constants.fetchResources(getActivity(), "k1"));

        moveToVault = (ImageView) v.findViewById(R.id.add_to_vault);
        moveToVault.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Request code 200 is what onActivityResult checks before starting MyTask.
                Intent i = new Intent(Action.ACTION_PICK);
                startActivityForResult(i, 200);

            }
        });

        gridView = (GridView) v.findViewById(R.id.gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), ImageDetail.class);
                // Only the bare file name is passed; ImageDetail adds the folder itself because
                // type is 1.
                intent.putExtra("ImgUrl", imageFileList[position]);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        // Each new view loads the grid afresh.
        new MyGalleryAsy().execute();

        return v;

    }

    @Override
    public void onStart() {
        super.onStart();

        // The flag is static and set by ImageDetail; clearing it after starting the reload makes
        // one deletion cause exactly one reload.
        if( ImageDetail.deleted ){
            new MyGalleryAsy().execute();
            ImageDetail.deleted = false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled pick or another request code is ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            try {
                String single_path = data.getStringExtra("single_path");
                MyTask task = new MyTask(single_path);
                task.execute();

            } catch (Exception e) {
                // A null data intent throws inside the try and is only logged, so nothing is
                // moved.
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when an active network exists and is connected or connecting; false when there is
     * no active network.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /* Fills shownPhotos and shownFiles, in the grid's order; the grid takes them on the UI thread. */
    private void readImage(ArrayList<Bitmap> shownPhotos, ArrayList<String> shownFiles) {
       try{

        // Same choice as ImageDetail: public Pictures folder when external storage is mounted, app
        // files folder otherwise.
        if (isSdPresent()) {
            _location = extStorageDirectory + newFolder;
        } else
            _location = getActivity().getFilesDir() + newFolder;

        File file = new File(_location);
        // A missing folder gives an empty grid, not an error.
        if (file.isDirectory()) {
            String[] files = file.list();

            if (files != null) {
                for (int i = 0; i < files.length; i++)

                    try {
                        Bitmap b = decodeFile(new File(_location+ files[i].trim()));
                      // Files that fail to decrypt or decode are skipped in both lists at once.
                      // With files a, b, c where b fails, the grid shows a at 0 and c at 1, and
                      // the names are {a, c}.
                      if( b != null ) { shownPhotos.add(b); shownFiles.add(files[i]); }
                    } catch (Exception ex) {
                    }
            }
        }
    }
        catch (Exception e){
        }
    }

    /**
     * Mounted external storage means state MEDIA_MOUNTED; read-only or removed media count as
     * absent.
     */
    public static boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    /**
     * Returns the thumbnail reduced to one sixth of its size, so a 100x80 thumbnail becomes 16x13
     * by integer division, and caches it per position.
     */
    private Bitmap cacheImage(Integer position) {
        Bitmap captureBitmap = null;
        try {
            if (cache.containsKey(position)) {
                captureBitmap = cache.get(position);
            } else {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPurgeable = true;
                captureBitmap = photo.get(position);
                captureBitmap = Bitmap.createScaledBitmap(photo.get(position), captureBitmap.getWidth() / 6, captureBitmap.getHeight() / 6, true);
                cache.put(position, captureBitmap);
            }

        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError from the scaling, every cached copy is dropped and the unscaled
            // thumbnail already assigned from photo is returned instead.
            cache.clear();
        }

        return captureBitmap;
    }

    /**
     * Reads the whole file, decrypts it with a key made by Encrypt.generateKey from the same
     * string MyTask encrypts with, and scales it to a fixed 100x80 whatever its aspect ratio.
     */
    private Bitmap decodeFile(File f) {


        byte[] fileEncryptedData = Encrypt.convertFileToByteArray(f);
        Bitmap bitmap;

        try {

            byte[] yourKey = Encrypt.generateKey("password");

            byte[] decryptedData = Encrypt.decodeFile(yourKey,fileEncryptedData);
            // If the decrypted bytes are not an image this returns null, and createScaledBitmap
            // then throws, so the method returns null.
            Bitmap bmap = BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length);

            bitmap = Bitmap.createScaledBitmap(bmap, 100, 80, true);
            // The full-size bitmap is recycled as soon as the thumbnail exists, so only the small
            // copy is held.
            bmap.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            bitmap = null;
        }


        return bitmap;
    }

    /**
     * Reads the fragment's photo field on each call, so it always sees the list MyGalleryAsy last
     * installed.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context context;
        private int width;
        private LayoutInflater layoutInflater;


        public ImageAdapter(Context c) {

            context = c;
        }

        /**
         * width is the pixel height given to each cell and its image.
         */
        public ImageAdapter(Context c, int width) {

            context = c;
            this.width = width;

        }

        public int getCount() {
            return photo.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each call inflates a new cell. It adds an image view that fills the cell's width with
         * height width, stretches the picture with FIT_XY and shows the cached reduced copy.
         */
        public View getView(int position, View convertView, ViewGroup parent) {


            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = layoutInflater.inflate(R.layout.galleryadapter, null);
            RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.galleryLayout);

            ImageView imageView = new ImageView(context);
            layout.addView(imageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            layout.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width));
            imageView.setImageBitmap(cacheImage(position));

            return v;
        }

        /**
         * Replaces the fragment-wide photo list, which the adapter shares with the fragment, then
         * redraws.
         */
        public void updateItemList(ArrayList<Bitmap> newItemList) {

            photo = newItemList;
            notifyDataSetChanged();
        }
    }

    public class MyGalleryAsy extends AsyncTask<Void, Void, Void> {

        Bitmap mBitmap;
        private ProgressDialog dialog;
        /**
         * Filled only by this task, so the shared fields never hold a half-read list.
         */
        private ArrayList<Bitmap> loadedPhotos = new ArrayList<Bitmap>();
        private ArrayList<String> loadedFiles = new ArrayList<String>();

        @Override
        protected void onPreExecute() {
            // Indeterminate dialog shown until onPostExecute dismisses it.
            dialog = ProgressDialog.show(getActivity(), "", "Loading ...", true);
            dialog.show();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Runs on a background thread; all decryption happens here.
            readImage(loadedPhotos, loadedFiles);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            dialog.dismiss();
            // the grid's positions are those of the files it shows
            photo = loadedPhotos;
            imageFileList = loadedFiles.toArray(new String[0]);
            // Cached copies are keyed by old positions and would show the wrong pictures after a
            // reload.
            cache.clear();

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // A 1080-pixel-wide screen gives 360-pixel cells.
            int screenWidth = displayMetrics.widthPixels / 3;
            // When the last file was removed, the existing adapter is refreshed; it reads the
            // now-empty photo list, so the grid empties.
            if (photo.size() > 0) {
                imageAdapter = new ImageAdapter(getActivity(), screenWidth);
                gridView.setAdapter(imageAdapter);
            } else if (imageAdapter != null) {
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Encrypts the file at the picked path into the vault, then deletes the original.
     */
    public class MyTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        boolean myErrorCheck = false;
        File file;

        String work_path;

        public MyTask(String path_for_work) {

            work_path = path_for_work;
            myErrorCheck = false;
        }

        @Override
        protected void onPreExecute() {

            dialog = ProgressDialog.show(getActivity(), "", "Moving to Vault ...", true);
            dialog.show();

             // Built on the UI thread before doInBackground reads it.
             file = new File(work_path);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                CustomGallery item = new CustomGallery();
                item.sdcardPath = work_path;

                BufferedOutputStream bos = new BufferedOutputStream(
                        new FileOutputStream(Encrypt.getOutputMediaFile()));

                try {
                    // The key input must match decodeFile's, or the vault copy cannot be read
                    // back.
                    byte[] yourKey = Encrypt.generateKey("password");
                    byte[] filesBytes = Encrypt.encodeFile(yourKey, Encrypt.convertFileToByteArray(file));
                    bos.write(filesBytes);

                    bos.flush();
                } finally {
                    // The stream is closed even when writing fails; the exception still reaches
                    // the outer catch.
                    bos.close();
                }
            } catch (Exception e) {
                // Any failure, including opening the output file, marks an error, and the original
                // is then left in place.
                myErrorCheck = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            if (!myErrorCheck) {
                // The original is deleted only after the encrypted copy was written.
                if (file.delete()) {
                    Toast.makeText(getActivity(),
                            "file moved to vault",
                            Toast.LENGTH_LONG).show();

                } else {
                    Toast.makeText(getActivity(),
                            "file copied to vault, the original could not be deleted",
                            Toast.LENGTH_LONG).show();
                }
                // Reloads so the new vault file appears in the grid.
                new MyGalleryAsy().execute();
            } else {
                Toast.makeText(getActivity(),
                        "Could'nt Load Image May be Corrupted",
                        Toast.LENGTH_LONG).show();
            }
            dialog.dismiss();
        }
    }
}
