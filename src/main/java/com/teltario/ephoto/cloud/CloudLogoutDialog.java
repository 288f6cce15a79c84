// Asks to confirm a cloud service logout, then logs out of that service through the companion service.
package com.teltario.ephoto.cloud;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.teltario.ephoto.R;
import com.teltario.ephoto.util.AsusThemeUtility;

/**
 * An activity whose only content is a confirmation dialog. Choosing Logout passes the subclass's
 * web id to WebServiceStub.logout. Every way out of the dialog finishes the activity: Logout,
 * Cancel, or cancelling it.
 */
public abstract class CloudLogoutDialog extends Activity {
    /**
     * Fixed by the concrete subclass and passed unchanged to WebServiceStub.logout, with this
     * activity as the context.
     */
    private final int mWebId;

    protected CloudLogoutDialog(int webId) {
        mWebId = webId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this, AsusThemeUtility.AlertDialogTheme)
                .setTitle(R.string.logout)
                .setMessage(R.string.logout_confirm)
                .setPositiveButton(R.string.logout, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WebServiceStub.logout(mWebId, CloudLogoutDialog.this);
                        // The logout request is made before finish, while the activity is still
                        // the live context handed to the stub.
                        finish();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    // Without this listener, Back would close the dialog but leave the empty
                    // activity open behind it.
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
