/*
 * Shows a title-less dialog with three buttons, opened by DialogActivity after a correct recovery
 * code. The password and pattern buttons restart DialogActivity in mode 0 with a lock type, where
 * a new recovery code is chosen before the lock-creation screen. The hide button asks for
 * confirmation and then disables MainActivity's component. Every click dismisses this dialog,
 * whichever button was pressed.
 */
package com.pridanor.appslock.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.pridanor.appslock.Constants;
import com.pridanor.appslock.MainActivity;
import com.pridanor.appslock.R;

public class CustomDialogClass extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Host activity; it is the context for the started intents, the confirmation dialog and the
     * component name that gets disabled.
     */
    public Activity activity;
    public Dialog dialog;
    public Button passwordButton, patternButton, app_hide;
    private int type;
    public RelativeLayout rel_bg;

    public CustomDialogClass(Activity activity) {
        super(activity);
        this.activity = activity;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; requesting a window feature after content has been
        // added throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_dialog);
        passwordButton = (Button) findViewById(R.id.btn_password);
        // Backgrounds are looked up by name through Constants.fetchResources; the pattern button
        // reuses the "password" drawable and the hide button uses "pattern".
        passwordButton.setBackgroundDrawable(Constants.fetchResources(getContext(), "password"));
        patternButton = (Button) findViewById(R.id.btn_pattern);
        patternButton.setBackgroundDrawable(Constants.fetchResources(getContext(), "password"));
        rel_bg = (RelativeLayout) findViewById(R.id.main_layout);
        rel_bg.setBackgroundDrawable(Constants.fetchResources(getContext(), "dialog_background"));
        app_hide = (Button) findViewById(R.id.btn_hide);
        app_hide.setBackgroundDrawable(Constants.fetchResources(getContext(), "pattern"));
        app_hide.setOnClickListener(this);
        passwordButton.setOnClickListener(this);
        patternButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {


            case R.id.btn_password:
                Intent intent = new Intent(activity, DialogActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The extras are read by DialogActivity: type 0 selects the choose-new-code
                // branch, and locktype "pass" later leads to LockService.showCreate with 1.
                intent.putExtra("type", 0);// 0: choose a new recovery code
                intent.putExtra("locktype", "pass");
                activity.startActivity(intent);
                break;
            case R.id.btn_pattern:
                Intent intent2 = new Intent(activity, DialogActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("type", 0);// 0: choose a new recovery code
                // Any locktype other than "pass", such as "pattern" here, makes DialogActivity
                // call showCreate with 2.
                intent2.putExtra("locktype", "pattern");
                activity.startActivity(intent2);
                break;
            case R.id.btn_hide:
                HideDialogue();
                break;
            default:
                break;
        }
        // Runs after every branch, including hide, so the confirmation built on the activity stays
        // visible while this dialog closes.
        dismiss();
    }
    /**
     * Builds a cancelable confirmation in which only the positive button changes anything; Cancel
     * and back just close it.
     */
    public void HideDialogue() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("This will erase App lock from system you will not able to open it again but it will keep on locking apps.");
        builder.setCancelable(true);

        builder.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        builder.setPositiveButton(
                "Yes, Hide it",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        PackageManager pm = getContext().getApplicationContext().getPackageManager();
                        // Disabling MainActivity's component removes its launcher entry, and the
                        // setting persists until re-enabled. DONT_KILL_APP keeps the app's process
                        // running while the change is applied.
                        pm.setComponentEnabledSetting(new ComponentName(activity, MainActivity.class), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                        Toast.makeText(getContext(),"App is hidden now and can't be found in UI",Toast.LENGTH_LONG).show();
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
