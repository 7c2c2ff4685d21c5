/*
 * Shows the image whose URL arrives in the "STREAM" extra inside a crop view, then lets the user
 * set the cropped area as the device wallpaper. onCreate starts the image load, and the fab stays
 * hidden until a bitmap is in the crop view. Tapping the fab runs SetWallpaperTask: a progress
 * dialog the user cannot cancel, the crop taken in doInBackground, then WallpaperManager, a toast
 * and dialog dismissal in onPostExecute. The cropView field is shared: the load listener fills it
 * and the task reads from it.
 */
package ir.quarafen.hoseinie.Wallpaper;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.edmodo.cropper.CropImageView;

import ir.quarafen.hoseinie.R;

import java.io.IOException;

public class SetAsWallpaperActivity extends AppCompatActivity {

    private CropImageView cropView;
    private String streamUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper);
        Bundle extras = getIntent().getExtras();
        TextView errorView = findViewById(R.id.errorView);
        // WallpaperAdapter puts the tapped thumbnail's URL under this same "STREAM" key.
        streamUrl = extras.getString("STREAM");
        final View fab = findViewById(R.id.fab);
        // Kept hidden until onLoadingComplete, so a crop cannot be requested while the view has no
        // image.
        fab.setVisibility(View.INVISIBLE);
        final ProgressBar progressBar = findViewById(R.id.progressBar1);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The animation only starts here; the task is launched straight after, without
                // waiting for it to finish.
                fab.startAnimation(AnimationUtils.loadAnimation(SetAsWallpaperActivity.this, R.anim.bounce));
                try {
                    setAsWallpaper(view);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        cropView = findViewById(R.id.cropView);

        ImageLoader imageLoader = ImageLoader.getInstance();
        // Both calls return the same singleton, which must be initialized before loadImage below
        // is called.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // This overload hands the Bitmap to the listener rather than into a view, so the listener
        // places it in cropView itself.
        imageLoader.loadImage(streamUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                cropView.setImageBitmap(loadedImage);
                // Only after a bitmap is shown does the fab become usable.
                fab.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the fab stays hidden, so no wallpaper can be set; the user sees a
                // toast and the error text instead.
                Toast.makeText(SetAsWallpaperActivity.this, R.string.connection_error, Toast.LENGTH_SHORT).show();
                errorView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load only hides the spinner: neither the fab nor the error text is
                // shown.
                progressBar.setVisibility(View.INVISIBLE);
            }

        });
    }

    /**
     * AsyncTask runs onPreExecute on the UI thread, then doInBackground on a worker thread, then
     * onPostExecute on the UI thread.
     */
    public class SetWallpaperTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        /**
         * Carries the cropped image from doInBackground to onPostExecute.
         */
        Bitmap bitmap = null;
        private Context context;

        public SetWallpaperTask(Context context) {
            this.context = context;

        }

        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
            progressDialog.setMessage("در حال تنظیم تصویر زمینه ...");
            progressDialog.setIndeterminate(false);
            // Not cancelable, so it stays up until dismiss runs at the end of onPostExecute.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Takes the bitmap of the area inside the crop window.
            bitmap = cropView.getCroppedImage();
            // No result value is needed, because onPostExecute works from the bitmap field.
            return null;
        }

        @Override
        protected void onPostExecute(final String success) {
            try {
                // The success toast shows only when the wallpaper was set.
                WallpaperManager.getInstance(getApplicationContext()).setBitmap(bitmap);
                Toast.makeText(SetAsWallpaperActivity.this, "تصویر زمینه تنظیم شد", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                // Reached when setBitmap throws IOException.
                Toast.makeText(SetAsWallpaperActivity.this, R.string.somethings_wrong, Toast.LENGTH_SHORT).show();
            }
            // Runs after both the success path and the IOException path.
            progressDialog.dismiss();

        }

    }

    /**
     * A new task is made on each tap, since an AsyncTask instance can execute only once;
     * doInBackground ignores the "" argument.
     */
    public void setAsWallpaper(View view) throws IOException {
        new SetWallpaperTask(SetAsWallpaperActivity.this).execute("");
    }
}
