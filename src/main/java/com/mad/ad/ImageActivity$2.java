package com.mad.ad;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

/**
 * With write permission, the OK button asks for a file name and saves the current image. Without
 * it, the image URL is handed to an outside app.
 */
final class ImageActivity$2 implements View.OnClickListener {
    private ImageActivity activity;
    ImageActivity$2(ImageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {

        if (this.activity.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {

            android.graphics.Bitmap bitmap = activity.zoomableImageView.getBitmap();
            // No dialog opens until the image has loaded.
            if (bitmap == null) {
                return;
            }
            android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(activity);
            android.widget.EditText editText = new android.widget.EditText(activity);
            ImageActivity.SaveImageListener listener = activity.new SaveImageListener(editText, bitmap);
            alert.setTitle("Save image")
                    .setMessage("Enter name of file")
                    .setPositiveButton("Ok", listener)
                    .setNegativeButton("Cancel", null)
                    .setView(editText)
                    .create()
                    .show();

        } else {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // Typing the URL as text/html lets a browser open it.
            intent.setDataAndType(Uri.parse(activity.url), "text/html");
            activity.startActivity(intent);
        }
    }
}
