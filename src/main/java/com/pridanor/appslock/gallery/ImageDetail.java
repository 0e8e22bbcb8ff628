/*
 * Shows one picture full screen with buttons to delete it, mail it or take it out of the vault,
 * plus a banner ad and an interstitial ad. The type extra picks the source: with 0, ImgUrl is a
 * full path decoded directly and the remove button is hidden. With any other value, ImgUrl is a
 * file name resolved against the Pictures or app files folder and decrypted into res. Delete and
 * remove ask first; on success they set the static deleted flag that VaultFragment checks in
 * onStart, close the screen and show the interstitial if loaded. Remove runs MyRecoveryTask, which
 * writes res as a JPEG to a recovery folder and deletes the vault file only if that write
 * succeeded.
 */
package com.pridanor.appslock.gallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridanor.appslock.Constants;
import com.pridanor.appslock.R;
import com.pridanor.appslock.encryption.Encrypt;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ImageDetail extends Activity implements View.OnClickListener {

    RelativeLayout imgDet_rel;

    /**
     * After onCreate, holds the full path of the shown file for every type, and delete, remove and
     * mail all use it.
     */
    private String imgUrl = null; // will be the intent value
    RelativeLayout rlMenu;
    /**
     * Used for types other than 0 and 1; type 1 switches it to the vault folder, and saveImage
     * overwrites it with the recovery folder.
     */
    private String newFolder = "/Snoopers/";
    /**
     * Static, so it is shared by all instances and read and cleared by VaultFragment.
     */
    public static boolean deleted = false;
    private ImageView mainImageView;
    private ImageView delButton, removevault;
    private ImageView mailButton;
    private String extStorageDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();

    /**
     * Full-size decrypted picture; it stays null for type 0 or when decryption fails, and then
     * recovery fails and vault mail fails.
     */
    Bitmap res;
    private InterstitialAd mInterstitialAd;
    private AdView adview;
    private LinearLayout adLayout;
    /**
     * 0 when the extra is absent, since getInt defaults to 0.
     */
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android throws if a window feature is requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_detail);

        imgDet_rel = (RelativeLayout) findViewById(R.id.img_det_rel);

        imgDet_rel.setBackgroundDrawable(Constants.fetchResources(getApplicationContext(), "k1"));


        rlMenu = (RelativeLayout) findViewById(R.id.menuBottom);
        rlMenu.bringToFront();
        RelativeLayout adRelativeLayout = (RelativeLayout) findViewById(R.id.AddRelativeLayout);

        // Any exception during setup is shown as a toast with its text, and the button listeners
        // below may then stay unset.
        try {
            adview = new AdView(this);
            adview.setAdSize(AdSize.BANNER);
            adview.setAdUnitId(getResources().getString(R.string.adMobId));

            adLayout = (LinearLayout) findViewById(R.id.adLayout);
            adLayout.addView(adview);

            AdRequest adRequest = new AdRequest.Builder().build();
            adview.loadAd(adRequest);

            // The ad container is shown only when online; the banner request is made either way.
            boolean flag = isOnline();
            if (flag) {
                adRelativeLayout.setVisibility(View.VISIBLE);
            } else {
                adRelativeLayout.setVisibility(View.GONE);
            }

            mInterstitialAd = new InterstitialAd(this);

            // set the ad unit ID
            mInterstitialAd.setAdUnitId(getString(R.string.interadMobId));
            // Load ads into Interstitial Ads
            requestNewInterstitial();
            // Reloading after each close keeps an interstitial ready for the next delete, recovery
            // or back press.
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                    super.onAdClosed();
                }
            });
            mainImageView = (ImageView) findViewById(R.id.mainImageView);
            delButton = (ImageView) findViewById(R.id.delButton);
            mailButton = (ImageView) findViewById(R.id.mailButton);
            removevault = (ImageView) findViewById(R.id.removeVault);

            //Getting values from the intent extras
            Bundle exBundle = getIntent().getExtras();
            if (exBundle != null) {
                    imgUrl = exBundle.getString("ImgUrl");

                    type = exBundle.getInt("type");
                // Vault files live in the folder VaultFragment reads from.
                if( type == 1){
                    newFolder = "/AppslockEncryption/";
                }
            }

            if (imgUrl != null) {

                if( type == 0 ){
                    // Decoded as-is, since only vault files are encrypted.
                    mainImageView.setImageBitmap(BitmapFactory.decodeFile(imgUrl));
                    removevault.setVisibility(View.GONE);

                }
                else {

                    // Same storage choice as VaultFragment.readImage, so the path points at the
                    // file shown in the grid.
                    if (isSdPresent()) {
                        imgUrl = extStorageDirectory + newFolder + imgUrl;
                    } else
                        imgUrl = getFilesDir() + newFolder + imgUrl;

                    File f = new File(imgUrl);

                    byte[] fileEncryptedData = Encrypt.convertFileToByteArray(f);
                    try {
                        byte[] yourKey = Encrypt.generateKey("password");

                        byte[] decryptedData = Encrypt.decodeFile(yourKey, fileEncryptedData);
                        // Decoded at full size, unlike the grid thumbnails.
                        res = BitmapFactory.decodeByteArray(decryptedData, 0, decryptedData.length);

                        mainImageView.setImageBitmap(res);

                    } catch (Exception e) {
                        // On failure res stays null.
                        Toast.makeText(getApplicationContext(), "Could'nt Load Image May be Corrupted", Toast.LENGTH_LONG).show();
                    }
                }
            }

            removevault.setOnClickListener(this);
            delButton.setOnClickListener(this);
            mailButton.setOnClickListener(this);
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same test as VaultFragment: external storage counts only when MEDIA_MOUNTED.
     */
    public static boolean isSdPresent() {
        return Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED);
    }

    @Override
    public void onClick(View v) {
        // The three buttons registered at the end of onCreate share this handler, told apart by
        // view id.
        switch (v.getId()) {
            case R.id.mailButton:
                sendemail();
                break;
            case R.id.removeVault:
                removed();
                break;
            case R.id.delButton:
                deleted();
                break;

        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Type 0 attaches the file itself. Type 1 first writes res at JPEG quality 100 into the app's
     * external cache under the vault file's name plus ".jpg", so a file x is sent as x.jpg. A null
     * res throws and ends in the error toast.
     */
    private void sendemail() {

        try {

            File photo = new File(imgUrl);
            if (type == 1) {
                // a vault file is encrypted: the mail gets the shown picture as a JPEG
                photo = new File(getExternalCacheDir(), photo.getName() + ".jpg");
                FileOutputStream fos = new FileOutputStream(photo);
                try {
                    res.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                } finally {
                    fos.close();
                }
            }
            Uri imageuri = Uri.fromFile(photo);

            String url = "";

            SpannableStringBuilder builder = new SpannableStringBuilder();

            builder.append("Photo Window Effects App Available here..Play Link");

            int start = builder.length();
            builder.append(url);
            int end = builder.length();

            builder.setSpan(new URLSpan(url), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            String aEmailList[] = { "recipient@mail.example", "" };
            emailIntent.putExtra(Intent.EXTRA_EMAIL, aEmailList);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Sample mail");
            emailIntent.putExtra(Intent.EXTRA_STREAM, imageuri);
            emailIntent.putExtra(Intent.EXTRA_TEXT, builder);
            emailIntent.setType("text/html");
            // The second setType replaces the first, so the intent's type is image/JPEG.
            emailIntent.setType("image/JPEG");

            startActivity(Intent.createChooser(emailIntent, "Send mail client :"));

        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the file at imgUrl outright; for a vault file that removes the encrypted copy with
     * no recovered picture left.
     */
    private void deleted() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Option!");
        builder.setMessage("Are You sure to want to deleted ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

                File fileDel = new File(imgUrl);
                boolean fileDeleted = fileDel.delete();
                if (fileDeleted) {
                    deleted = true;
                    // The screen is finished first; the interstitial then shows over the previous
                    // screen.
                    ImageDetail.this.finish();
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    }
                } else {
                    // On failure the screen stays open.
                    Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog al = builder.create();
        al.show();

    }

    private void removed() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Remove Option!");
        builder.setMessage("Are You sure to want to remove from vault ?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();

              // Saving and deleting happen in MyRecoveryTask so the write runs off the UI thread.
              new MyRecoveryTask().execute();




            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        Dialog al = builder.create();
        al.show();
    }

    /**
     * Opens a chooser to share a plain-text message with a subject.
     */
    private void btnShareOnClick() {
        String url = "";
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        // Add data to the intent, the receiving app will decide
        // what to do with it.

        share.putExtra(Intent.EXTRA_SUBJECT, "Photo Window Effects App");

        share.putExtra(Intent.EXTRA_TEXT, "Photo Window Effects Available here..Play Link " + url);

        startActivity(Intent.createChooser(share, "Share this app via"));

    }

    /**
     * True for any active network, even one not yet connected, unlike isOnline.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return true;
    }

    /**
     * Starts one interstitial load; called once in onCreate and again after each close.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().addTestDevice("YOUR_DEVICE_HASH").build();

        mInterstitialAd.loadAd(adRequest);
    }

    public class MyRecoveryTask extends AsyncTask<Void, Void, Void> {

        private ProgressDialog dialog;
        private boolean recovered;

        @Override
        protected void onPreExecute() {

            dialog = ProgressDialog.show(ImageDetail.this, "", "Recovering...", true);
            dialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // The short-circuit skips saveImage when there is no decrypted picture to save.
                recovered = res != null && saveImage();
            } catch (IOException e) {
                // An IOException thrown while closing the output leaves recovered false.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            File fileDel = new File(imgUrl);
            dialog.dismiss();
            // The vault file is deleted only when the recovered JPEG was saved, so a failed save
            // keeps it.
            boolean fileDeleted = recovered && fileDel.delete();
            if (fileDeleted) {
                deleted = true;
                ImageDetail.this.finish();
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "error", Toast.LENGTH_LONG).show();
            }

        }
    }
    @Override
    public void onBackPressed() {

        // The screen is finished before the interstitial is shown.
        super.onBackPressed();

        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();

        }

    }

    /**
     * Runs on MyRecoveryTask's background thread and returns whether the JPEG was fully written. A
     * missing output file gives false, while an IOException from closing is thrown to the caller.
     */
    private boolean saveImage() throws IOException {
        File folder;
        FileOutputStream fos;
        String _location;
        newFolder = "/AppsLockRecovered/";
        if (isSdPresent()) {
            folder = new File(extStorageDirectory + newFolder);

            if (!folder.exists()) {
                // mkdirs creates every missing parent; the files-folder branch below uses mkdir,
                // which creates one level under the app files folder.
                folder.mkdirs();

            }
            _location = extStorageDirectory + newFolder;
        } else {

            try {

                File myNewFolder = new File(getFilesDir() + newFolder);
                if (!myNewFolder.exists()) {
                    myNewFolder.mkdir();
                }

            } catch (Exception e) {
                Toast.makeText(this, "Desire folder in sd card not found", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

            _location = getFilesDir() + newFolder;
        }

        // the recovered file is named after the current date and time

        Calendar c = Calendar.getInstance();

        SimpleDateFormat df = new SimpleDateFormat("yyyyMMMddHmmss");
        String formattedDate = df.format(c.getTime());

        // Two recoveries in the same second get the same name, and the second overwrites the first
        // because FileOutputStream truncates.
        File file = new File(_location + "/" + formattedDate + ".9.JPEG");

        try {
            fos = new FileOutputStream(file);
            try {
                // compress returns false when the bitmap could not be written, which the caller
                // treats as not recovered.
                return res.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e) {
            return false;
        }
    }
}
