/*
 * Full-screen viewer that downloads one image from the URL in the "url_to_load" extra and shows it
 * above a bottom bar with OK and close buttons. onCreate builds the layout in code, using a
 * ZoomableImageView from API 8 on and a plain ImageView before it. onStart reads the URL, wraps
 * whichever view exists in an ImageTarget, sets up the buttons and starts a BitmapLoadTask, which
 * fetches the image over HTTP in the background and hands the bitmap to the target on the UI
 * thread. Button and panel images come from theme folders inside the application's jar through
 * loadAsset and loadJarBitmap. OK either asks for a file name and saves the shown bitmap as a PNG
 * through SaveImageListener, or, without write permission, opens the URL in another app.
 */
package com.mad.ad;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import unnamed.DeviceUtil;
import unnamed.LegacyLocationFinder;
import unnamed.LocationFinder;
import unnamed.LocationProvider;

public final class ImageActivity extends Activity {

    private static final String logTag = "ImageActivity";

    private static final String urlExtraKey = "url_to_load";
    /**
     * Fixed view id for the button panel, needed so the image view can be placed ABOVE it in the
     * RelativeLayout.
     */
    private static final int buttonPanelId = 37453;
    /**
     * Set only on API 8 and later, otherwise left null while imageView is used instead. onStart
     * uses this to pick the load target.
     */
    ZoomableImageView zoomableImageView;
    private ImageView imageView;
    /**
     * Filled from the intent in onStart and read by OkClickListener when it falls back to opening
     * the link.
     */
    String url;
    private ImageButton closeButton;
    private ImageButton okButton;


    /**
     * Called from onStart, after buildLayout has already created both buttons in onCreate, so the
     * button fields are set here.
     */
    private void setupButtons() {
        StateListDrawable closeDrawable = new StateListDrawable();
        BitmapDrawable closeBmDrawable = new BitmapDrawable(loadAsset(this, "close.png", true));
        // The only state is "not pressed", so the image is drawn only while the button is up.
        // While it is pressed no state matches and the button shows nothing.
        int[] closeStates = new int[] { - android.R.attr.state_pressed };
        closeDrawable.addState(closeStates, closeBmDrawable);
        closeButton.setImageDrawable(closeDrawable);

        StateListDrawable okDrawable = new StateListDrawable();
        BitmapDrawable okBmDrawable = new BitmapDrawable(loadAsset(this, "ok.png", true));
        int[] okStates = new int[] { - android.R.attr.state_pressed };
        okDrawable.addState(okStates, okBmDrawable);
        okButton.setImageDrawable(okDrawable);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageActivity.this.finish();
            }
        });

        okButton.setOnClickListener(new OkClickListener(this));
    }

    /**
     * OK handler. With WRITE_EXTERNAL_STORAGE granted it offers to save the displayed bitmap,
     * otherwise it hands the image URL to another app.
     */
    static final class OkClickListener implements View.OnClickListener {
        private ImageActivity activity;
        OkClickListener(ImageActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {

            if (this.activity.checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {

                Bitmap bitmap = activity.zoomableImageView.getBitmap();
                // Nothing to save yet, for example while the download is still running or after it
                // returned null, so the click is ignored.
                if (bitmap == null) {
                    return;
                }
                AlertDialog.Builder alert = new AlertDialog.Builder(activity);
                EditText editText = new EditText(activity);
                // SaveImageListener is an inner class, so it is created on the activity instance
                // to reach its context and permission checks.
                ImageActivity.SaveImageListener listener = activity.new SaveImageListener(editText, bitmap);
                alert.setTitle("Save image")
                        .setMessage("Enter name of file")
                        .setPositiveButton("Ok", listener)
                        .setNegativeButton("Cancel", null)
                        .setView(editText)
                        .create()
                        .show();

            } else {
                // Without permission to save, the URL goes to whatever app handles ACTION_VIEW for
                // that URI with type text/html.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(activity.url), "text/html");
                activity.startActivity(intent);
            }
        }
    }

    /**
     * Builds the same file-name dialog as OkClickListener, but without the permission check.
     */
    private void showSaveDialog() {
        Bitmap bitmap = zoomableImageView.getBitmap();
        if (bitmap == null) {
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        EditText editText = new EditText(this);
        SaveImageListener listener = new SaveImageListener(editText, bitmap);
        alert.setTitle("Save image")
                .setMessage("Enter name of file")
                .setPositiveButton("Ok", listener)
                .setNegativeButton("Cancel", null)
                .setView(editText)
                .create()
                .show();
    }

    /**
     * Positive-button handler of the file-name dialog. status records the outcome of saveBitmap
     * and picks the message shown afterwards.
     */
    final class SaveImageListener implements DialogInterface.OnClickListener {

        private static final int STATUS_NONE = -1;
        private static final int STATUS_OK = 0;
        private static final int STATUS_PENDING = 1;
        private static final int STATUS_FAILED = 2;

        /**
         * Starts at STATUS_NONE, and saveBitmap sets it to STATUS_OK or STATUS_FAILED.
         */
        int status = STATUS_NONE;
        private EditText editText;
        private Bitmap bitmap;
        /**
         * Target file chosen by saveBitmap. onClick reads it afterwards to tell the media scanner
         * which file to index.
         */
        private File savedFile;


        public SaveImageListener(EditText editText, Bitmap bitmap) {
            this.editText = editText;
            this.bitmap = bitmap;
        }

        @Override
        public final void onClick(DialogInterface dialogInterface, int i) {
            // Save file
            final String fileName = editText.getText().toString();
            // Runs on the UI thread, so the PNG is written before the scan broadcast below. The
            // typed text is used as-is for the file name, with ".png" appended.
            saveBitmap(fileName);

            // Asking the media scanner for the saved file lets the picture show up in galleries
            // (ACTION_MEDIA_MOUNTED may be sent by the system only).
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // saveBitmap assigns savedFile before any check, so the field is set whenever
            // saveBitmap returns normally.
            Uri contentUri = Uri.fromFile(savedFile);
            mediaScanIntent.setData(contentUri);
            sendBroadcast(mediaScanIntent);
        }

        @TargetApi(Build.VERSION_CODES.FROYO)
        private void saveBitmap(String fileName) {
            File base;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                base = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            } else {
                // pre-SDK 8 storage API
                File root = Environment.getExternalStorageDirectory();
                root.mkdir();
                new File(root, "Pictures/").mkdir();
                base = new File(root, getAppName() + "/");
                base.mkdir();
            }
            File file = new File(base, fileName + ".png");
            savedFile = file;

            try {
                // Fails early when the permission is missing or storage is not mounted. This path
                // and the createNewFile failure below return without showing the result dialog.
                if (!hasWritePermission()) {
                    this.status = SaveImageListener.STATUS_FAILED;
                    return;
                } else {
                    // Creates every missing directory on the path so that createNewFile can
                    // succeed.
                    base.mkdirs();

                    // A file that already has the name is overwritten rather than rejected,
                    // because exists() short-circuits the create.
                    if (file.exists() || file.createNewFile()) {
                        FileOutputStream fos = new FileOutputStream(file);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        } finally {
                            // Closing in finally releases the file handle even when compress
                            // throws. An IOException from either step lands in the catch below as
                            // STATUS_FAILED.
                            fos.close();
                        }
                        this.status = SaveImageListener.STATUS_OK;
                    } else {
                        this.status = SaveImageListener.STATUS_FAILED;
                        return;
                    }
                }
            } catch (IOException e) {
                this.status = SaveImageListener.STATUS_FAILED;
            }

            // Reached after a write attempt or an IOException, so the message reports success only
            // when status was set to STATUS_OK.
            final String resultMessage = this.status == SaveImageListener.STATUS_OK ? "File sucessfully stored!" : "Failed to save file...";
            AlertDialog.Builder alert = new AlertDialog.Builder(this.outerActivity());
            alert.setMessage(resultMessage)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }

        /**
         * Gives the nested code the enclosing activity to use as the dialog context.
         */
        private ImageActivity outerActivity() {
            return ImageActivity.this;
        }

        private void showResultMessage() {
            final String resultMessage = this.status == SaveImageListener.STATUS_OK ? "File sucessfully stored!" : "Failed to save file...";
            AlertDialog.Builder alert = new AlertDialog.Builder(ImageActivity.this);
            alert.setMessage(resultMessage)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).show();
        }


        /**
         * Saving needs both the write permission and a mounted external store. The "mounted"
         * literal is the value of Environment.MEDIA_MOUNTED.
         */
        private boolean hasWritePermission() {
            return (checkCallingOrSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) &&
                    ("mounted".equals(Environment.getExternalStorageState()));
        }

        /**
         * Reads the label the system shows for this package, falling back to "(unknown)" if the
         * package lookup fails. The result names the folder used before API 8.
         */
        private String getAppName() {
            PackageManager pm = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo;
            try {
                applicationInfo = pm.getApplicationInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                applicationInfo = null;
            }
            final String applicationName = (String) (applicationInfo != null ? pm.getApplicationLabel(applicationInfo) : "(unknown)");

            return applicationName;
        }
    }


    @Override
    protected final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        buildLayout();
    }

    /**
     * Builds the whole screen without XML: a RelativeLayout holding a button bar pinned to the
     * bottom and the image view stacked above it.
     */
    private void buildLayout() {
        RelativeLayout viewContainer = new RelativeLayout(this);


        LinearLayout buttonPanel = new LinearLayout(this);
        buttonPanel.setId(buttonPanelId);

        float dpiScale = DeviceUtil.getDensity(this);
        // Converts 40 density-independent pixels to physical pixels. At density 1.5 the bar is 60
        // px tall, and at 2.0 it is 80 px.
        int height = (int)(40.0f * dpiScale);

        RelativeLayout.LayoutParams buttonPanelParams
                = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);

        buttonPanelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        buttonPanelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonPanelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonPanel.setOrientation(LinearLayout.HORIZONTAL);
        buttonPanel.setLayoutParams(buttonPanelParams);
        buttonPanel.setBackgroundColor(Color.TRANSPARENT);


        LinearLayout.LayoutParams buttonParams
                = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // Both buttons share these params with weight 1, so they split the bar's width equally.
        buttonParams.weight = 1.0f;

        closeButton = new ImageButton(this);
        closeButton.setBackgroundDrawable(null);
        closeButton.setLayoutParams(buttonParams);

        okButton = new ImageButton(this);
        okButton.setBackgroundDrawable(null);
        okButton.setLayoutParams(buttonParams);


        // The order sets the layout: OK is added first and sits on the left, close on the right.
        buttonPanel.addView(okButton);
        buttonPanel.addView(closeButton);

        buttonPanel.setBackgroundDrawable(new BitmapDrawable(loadAsset(this, "bkgrnd.png", true)));

        RelativeLayout.LayoutParams imageViewParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Placement depends on the panel having id buttonPanelId. The image fills the width and
        // ends where the panel begins.
        imageViewParams.addRule(RelativeLayout.ABOVE, buttonPanelId);

        viewContainer.addView(buttonPanel);

        // The zoomable view is used from API level 8 on; older devices get a plain ImageView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            zoomableImageView = new ZoomableImageView(this);
            zoomableImageView.setLayoutParams(imageViewParams);
            viewContainer.addView(zoomableImageView);
        } else {
            imageView = new ImageView(this);
            imageView.setLayoutParams(imageViewParams);
            viewContainer.addView(imageView);
        }
        setContentView(viewContainer);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private static void executeLoad(BitmapLoadTask task, String url) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(Executors.newCachedThreadPool(), url);
        } else {
            task.execute(url);
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();

        // load image
        final Bundle extras = getIntent().getExtras();
        // The activity must be started with an intent that carries extras. A Bundle without the
        // url_to_load key leaves url null, so the download yields a null bitmap.
        this.url = extras.getString(urlExtraKey);
        BitmapLoadTask task;
        // The view that buildLayout created decides the target type, so the bitmap goes to
        // whichever view is on screen.
        if (zoomableImageView != null) {
            task = new BitmapLoadTask(new ImageTarget<ZoomableImageView>(this, zoomableImageView));
        } else {
            task = new BitmapLoadTask(new ImageTarget<ImageView>(this, imageView));
        }

        // setup buttons
        setupButtons();
        // Runs on every onStart, so returning to the activity downloads the image again and
        // re-registers the button handlers.
        executeLoad(task, this.url);
    }

    /**
     * Holds the view that receives the downloaded bitmap. T is the view type, and showBitmap picks
     * the setter by the runtime class.
     */
    public static class ImageTarget<T> {
        T target;

        /**
         * Picks a location finder by API level: GINGERBREAD (API 10) and below get
         * LegacyLocationFinder, and newer versions get LocationProvider.
         */
        public static LocationFinder createLoader(Context context) {
            LocationFinder finder;
            if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD){
                finder = LegacyLocationFinder.newInstance(context);
            }else{
                finder = LocationProvider.create(context);
            }

            return finder;
        }

        private ImageActivity activity = null;

        public  ImageTarget(ImageActivity activity, Object target) {
            // Unchecked cast, so the caller must pass an object of type T.
            this.target = (T)target;
        }

        /**
         * Any target that is not a ZoomableImageView is cast to ImageView, so any other view type
         * throws ClassCastException here.
         */
        public final void showBitmap(Bitmap bitmap) {
            if (target instanceof ZoomableImageView) {
                ((ZoomableImageView) target).setBitmap(bitmap);
            } else {
                ((ImageView) target).setImageBitmap(bitmap);
            }
        }

        private ImageTarget() {
        }
    }

    /**
     * Reads an image bundled as a class-loader resource by opening the containing jar directly. On
     * any failure, including a missing resource whose null URL throws at getFile, it logs under
     * "Util" and returns null.
     */
    private static Bitmap loadJarBitmap(String path) {
        InputStream is = null;
        JarFile jar = null;

        try {
            final URL jarBitmapUrl = ImageActivity.class.getClassLoader().getResource(path);

            // Turn the jar URL into a local file path: strip the "file:" prefix
            // and everything from the "!" entry separator on.
            final File bitmapFile;
            // A URL like jar:file:/data/app/x.apk!/res/close.png has getFile()
            // "file:/data/app/x.apk!/res/close.png". Stripping "file:" and everything from "!" on
            // leaves "/data/app/x.apk".
            String file = jarBitmapUrl.getFile();
            if (file.startsWith("file:"))
                file = file.substring("file:".length());
            int separatorIndex = file.indexOf("!");
            // If "!" is missing or sits at index 0, the string is left unchanged.
            if (separatorIndex > 0)
                file = file.substring(0, separatorIndex);
            bitmapFile = new File(file);

            jar = new JarFile(bitmapFile);

            // The same path names the jar entry, so it has to match the entry name exactly.
            final JarEntry e = jar.getJarEntry(path);

            is = jar.getInputStream(e);
           return BitmapFactory.decodeStream(is);

        } catch (Exception e) {
            Log.e("Util", "Cannot extract bitmap: " + e.getMessage());
            return null;
        } finally {
            // Both handles are closed only after decodeStream has finished reading, and errors
            // from closing them are ignored.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    // Do nothing
                }
            }
            if (jar != null) {
                try {
                    jar.close();
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
    }

    private static Bitmap loadAsset(Context context, String assetName, boolean asJar) {
        // Builds "<asset root>/<current theme>/<assetName>". A root "res", theme "dark" and name
        // "ok.png" give "res/dark/ok.png", so each theme keeps its own copy of every image.
        final StringBuilder assetPath = new StringBuilder(DeviceUtil.getAssetRoot(context));
        assetPath.append("/").append(AdStyleManager.getCurrentTheme()).append("/").append(assetName);

        return loadJarBitmap(assetPath.toString());
    }


    /**
     * Downloads the bitmap for its URL argument off the UI thread and delivers it to the
     * ImageTarget on the UI thread.
     */
    static final class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {

        private ImageActivity activity;
        private ImageActivity.ImageTarget target;

        public BitmapLoadTask(ImageTarget target) {
            this.target = target;
        }

        protected final Bitmap doInBackground(String... strings) {
            // Only the first argument is read, and executeLoad passes exactly one URL.
            return downloadBitmap(strings[0]);
        }

        protected final void onPostExecute(Bitmap bitmap) {
            // Receives null when downloadBitmap failed.
            target.showBitmap(bitmap);
        }

        /**
         * Opens a plain HttpURLConnection and decodes the response as it streams through an 8 KB
         * buffer. It returns null for a malformed URL, an I/O error, a body that cannot be decoded
         * or an OutOfMemoryError on a large image.
         */
        private static Bitmap downloadBitmap(String url) {
            HttpURLConnection connection = null;
            BufferedInputStream is = null;
            Bitmap bitmap = null;

            try {
                URL url_object = new URL(url);
                connection = (HttpURLConnection) url_object.openConnection();
                connection.setDoInput(true);
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.connect();
                is = new BufferedInputStream(connection.getInputStream(), 8192);

                bitmap = BitmapFactory.decodeStream(is);

                // Closing here on the success path and then nulling both references keeps the
                // finally block from closing them a second time.
                is.close();
                connection.disconnect();

                is = null;
                connection = null;

            } catch (MalformedURLException exception) {
            } catch (IOException e) {
            } catch (OutOfMemoryError e) {
                // An image too large for the heap is dropped instead of crashing the background
                // thread.
                bitmap = null;
            } finally {
                // Close stream and connection.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException ignored) {
                    }
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }

            return bitmap;
        }
    }
}
