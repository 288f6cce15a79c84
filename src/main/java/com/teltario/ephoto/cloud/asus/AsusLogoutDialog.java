// Asks to confirm the ASUS WebStorage logout, then logs out through the companion service.
package com.teltario.ephoto.cloud.asus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.teltario.ephoto.R;
import com.teltario.ephoto.cloud.WebServiceStub;
import com.teltario.ephoto.util.AsusThemeUtility;

public class AsusLogoutDialog extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this, AsusThemeUtility.AlertDialogTheme)
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_confirm)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WebServiceStub.logout(0, AsusLogoutDialog.this);
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
