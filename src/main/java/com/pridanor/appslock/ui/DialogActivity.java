/*
 * Shows the recovery code prompt as an alert built in onCreate, with behaviour chosen by the
 * integer extra "type". With type 1 the typed code is checked against the stored one; a match
 * shows CustomDialogClass, a mismatch ends the activity. Any other type prefills the current code,
 * saves the entry as the new code and calls LockService.showCreate with 1 for "pass" or 2
 * otherwise.
 */
package com.pridanor.appslock.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import com.pridanor.appslock.R;
import com.pridanor.appslock.lock.LockService;
import com.pridanor.appslock.mypreferences.PreferenceData;

public class DialogActivity extends Activity {
    /**
     * Set only outside type 1, so it stays empty in check mode, where it is never read.
     */
    private String locktype = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_alert);

        Intent intent = getIntent();
        // An intent with no extras makes getExtras() null and this line throw; a present bundle
        // missing "type" reads 0, the choose-new-code mode.
        final int type = intent.getExtras().getInt("type");
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        if (type == 1) {
            alert.setTitle("Enter Recovery Code");
        } else {
            alert.setTitle("Select a Recovery Code");
            locktype = intent.getExtras().getString("locktype");
        }
        alert.setMessage("Recovery Code");
        final EditText input = new EditText(DialogActivity.this);

        if (type == 0) {
            input.setText(PreferenceData.getRecovery(getApplicationContext()));
        }
        alert.setView(input);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Read at click time, so it reflects the latest saved code or the "1234" fallback.
                String codeString = PreferenceData.getRecovery(getApplicationContext());
                if (type == 1) {
                    String value = input.getText().toString();
                    if (value.equals(codeString)) {
                        // On a match the activity is not finished, because it hosts the dialog
                        // being shown.
                        CustomDialogClass cdd = new CustomDialogClass(DialogActivity.this);
                        cdd.show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Wrong Recevery Code", Toast.LENGTH_LONG).show();
                        stopService(getIntent());
                        dialog.cancel();
                        DialogActivity.this.finish();
                    }
                } else {
                    String value = input.getText().toString();

                    // Saved exactly as typed; an empty entry is stored as the empty string.
                    PreferenceData.setRecovery(getApplicationContext(), value);
                    if (locktype.equals("pass")) {
                        LockService.showCreate(DialogActivity.this, 1);
                    } else {
                        LockService.showCreate(DialogActivity.this, 2);
                    }
                    stopService(getIntent());
                    dialog.cancel();
                    DialogActivity.this.finish();
                }
            }
        });

        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                // Cancel ends the same way as the other finishing paths, so no state is written.
                stopService(getIntent());
                dialog.cancel();
                DialogActivity.this.finish();
            }
        });

        alert.show();
    }
}
