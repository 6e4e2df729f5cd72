/*
 * Dialog button handler that asks again for permission to write to external storage, reusing the
 * original request code so the answer returns to the same branch of onRequestPermissionsResult.
 */
package tool.beauty.plus.beautycamplus.photoactivity;

import android.content.DialogInterface;

final class PermissionRetryListener implements DialogInterface.OnClickListener {
    private PhotoActivity activity;
	private int requestCode;

	PermissionRetryListener(final PhotoActivity activity, int requestCode) {
		this.activity = activity;
		this.requestCode = requestCode;
	}

	public final void onClick(DialogInterface dialog, int which) {
        android.support.v4.app.ActivityCompat.requestPermissions(activity.activity,
                new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
	}
}
