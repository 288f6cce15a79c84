/*
 * Shows a finished micro film video, burst photo or single photo with its album, date and theme
 * text, and lets the user share it. onCreate reads the intent extras, sizes the image region from
 * the screen and orientation, loads and scales a preview through LoadImageThread, then fills share
 * icons for up to five known apps. The preview bitmap and its ImageView live in static fields that
 * a static handler reads to display the bitmap, and onDestroy releases them. The action bar offers
 * a ShareActionProvider and a finish item.
 */
package com.teltario.ephoto.app;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.teltario.ephoto.R;
import com.teltario.ephoto.GoogleAnalytics.AsusTracker;
import com.teltario.ephoto.cloud.CloudUtils;
import com.teltario.ephoto.common.BitmapUtils;
import com.teltario.ephoto.filtershow.cache.ImageLoader;
import com.teltario.ephoto.ui.MenuExecutor;
import com.teltario.ephoto.util.EPhotoUtils;

import java.io.File;
import java.util.List;

public class CompleteAndShareActivity extends Activity {

    /**
     * Static, so one bitmap is shared by every instance of this activity; the load step writes it,
     * the UI handler reads it, and onDestroy of the instance showing it recycles it and clears it.
     */
    private static Bitmap mImageBitmap;
    /**
     * Largest size in pixels the preview may take, computed in onCreate before the image load;
     * scaleImage fits the bitmap within these bounds.
     */
    private int mMaxImageWidth;
    private int mMaxImageHeight;
    private Uri mSourceUri;
    /**
     * Source kind from the extra_type extra: 0 is micro film video, 1 is burst photo, anything
     * else is single photo; it selects orientation, titles, MIME types and scaling mode.
     */
    private int mSourceType;

    /**
     * Static like the bitmap so the static handler can reach the view; set in onCreate and cleared
     * in onDestroy by the instance that owns it.
     */
    private static ImageView mImageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent completeAndIntent = this.getIntent();
        String imageUriString = completeAndIntent.getStringExtra("extra_image_uri");
        // The extra_image_uri extra is required: it is parsed without a null check and is the
        // source both for loading and for every share intent.
        mSourceUri = Uri.parse(imageUriString);
        // 0: micro film video, 1: burst photo, otherwise: single photo
        mSourceType = completeAndIntent.getIntExtra("extra_type", 2);

        if (mSourceType == 0) {
            // Micro film uses landscape.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.mapquest_complete_interface);

        // The album line is shown only when extra_directory is given, with the name wrapped in
        // double quotes after the localized prefix.
        String saveTo = completeAndIntent.getStringExtra("extra_directory");
        if (saveTo != null) {
            TextView album = (TextView) this.findViewById(R.id.mapquest_complete_album);
            album.setText(this.getString(R.string.complete_album_text) + " \"" + saveTo + "\"");
        }

        RelativeLayout imageRegion;
        mImageView = (ImageView) this.findViewById(R.id.mapquest_complete_photo);
        imageRegion =(RelativeLayout) findViewById(R.id.mapquest_image_region);

        Configuration config = getResources().getConfiguration();
        // Landscape puts the share icons beside the image, so width loses the icon column and
        // start padding, and height loses the action bar and vertical padding. Example: a
        // 1920x1080 screen with a 300 icon column, 40 start padding, 112 action bar, and 20 top
        // and 20 bottom padding gives 1580x928.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            mMaxImageWidth = EPhotoUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.mapquest_micro_film_complete_share_icons_width)
                           - getResources().getDimensionPixelSize(R.dimen.mapquest_micro_film_ImageRegion_padding_start) ;
            mMaxImageHeight = EPhotoUtils.getScreenHeight() -getActionBarHeight()
                            - getResources().getDimensionPixelSize(R.dimen.mapquest_micro_film_ImageRegion_padding_top)
                            - getResources().getDimensionPixelSize(R.dimen.mapquest_micro_film_ImageRegion_padding_bottom);
            LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(mMaxImageWidth, mMaxImageHeight);
            imageRegion.setLayoutParams(paramsL);
        } else {
            // Portrait keeps the region's layout size and only bounds the bitmap: width minus two
            // horizontal margins, height minus the action bar and one vertical margin.
            mMaxImageWidth = EPhotoUtils.getScreenWidth() - getResources().getDimensionPixelSize(R.dimen.mapquest_micro_film_complete_image_margin_horizontal) * 2;
            mMaxImageHeight = EPhotoUtils.getScreenHeight() -getActionBarHeight() - getResources().getDimensionPixelSize(R.dimen.mapquest_micro_film_complete_image_margin_vertical);
        }

        // -1 marks a still image; for micro film the frame time comes from extra_frame_time and
        // also falls back to -1 when that extra is absent.
        int videoTime = -1; // image
        if (mSourceType == 0) {
            // video
            videoTime = completeAndIntent.getIntExtra("extra_frame_time", -1);
        }

        // run is called directly, not through a Thread, so loading and scaling finish on this
        // thread before onCreate continues; the maximum width and height must already be set
        // because scaleImage reads them.
        new LoadImageThread(mSourceUri, mSourceType, videoTime /* unused when image */).run();

        // The information column gets the icon column width and the image height, so the two sit
        // side by side at equal height.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            RelativeLayout informationLayout = (RelativeLayout) this.findViewById(R.id.mapquest_complete_information);
            int widthL = getResources().getDimensionPixelSize(R.dimen.mapquest_micro_film_complete_share_icons_width);
            LinearLayout.LayoutParams paramsL = new LinearLayout.LayoutParams(widthL, mMaxImageHeight);
            informationLayout.setLayoutParams(paramsL);
        }

        ImageButton playButton;
        String pageTitle = null;

        if(mSourceType == 0) {

            pageTitle = getResources().getString(R.string.prepare_title_for_microfilm);

            playButton = (ImageButton) this.findViewById(R.id.mapquest_complete_play);
            playButton.setVisibility(View.VISIBLE);
            // Opens the video itself in MovieActivity by explicit class name, passing the
            // treat-up-as-back extra along.
            playButton.setOnClickListener(new View.OnClickListener()  {
                @Override
                public void onClick(View v) {

                    Intent playIntent = new Intent(Intent.ACTION_VIEW)
                                        .setDataAndType(mSourceUri, "video/*")
                                        .putExtra("treat-up-as-back", true)
                                        .setClassName("com.teltario.ephoto", "com.teltario.ephoto.app.MovieActivity");

                    startActivity(playIntent);
                }
            });

            // Each optional field (director, date, theme) is shown together with its divider line
            // only when its extra is present; otherwise those views are left untouched.
            String director = completeAndIntent.getStringExtra("extra_director");
            if (director != null) {
                TextView playerMaker = (TextView) this.findViewById(R.id.mapquest_complete_playerMaker);
                playerMaker.setText(director);
                playerMaker.setVisibility(View.VISIBLE);
                findViewById(R.id.mapquest_complete_line_motion).setVisibility(View.VISIBLE);
            }

            String datesTaken = completeAndIntent.getStringExtra("extra_date");
            if (datesTaken != null) {
                TextView datesTakenText = (TextView) this.findViewById(R.id.mapquest_complete_datesTaken);
                datesTakenText.setText(datesTaken);
                datesTakenText.setVisibility(View.VISIBLE);
                findViewById(R.id.mapquest_complete_line_people).setVisibility(View.VISIBLE);
            }

            String location = completeAndIntent.getStringExtra("extra_theme");
            if (location != null) {
                TextView locationText = (TextView) this.findViewById(R.id.mapquest_complete_location);
                locationText.setText(location);
                locationText.setVisibility(View.VISIBLE);
                findViewById(R.id.mapquest_complete_line_location).setVisibility(View.VISIBLE);
            }
        } else {
            // burst photo or single photo
            if(mSourceType == 1) {
                // burst photo
                pageTitle = getResources().getString(R.string.prepare_title_for_camshot);
            } else {
                // single photo
                pageTitle = getResources().getString(R.string.prepare_title_for_photo);
            }

            // Photos show date and theme the same way as micro film but have no director line.
            String datesTaken = completeAndIntent.getStringExtra("extra_date");
            if(datesTaken != null) {
                TextView datesTakenText = (TextView) this.findViewById(R.id.mapquest_complete_datesTaken);
                datesTakenText.setText(datesTaken);
                datesTakenText.setVisibility(View.VISIBLE);
                findViewById(R.id.mapquest_complete_line_people).setVisibility(View.VISIBLE);
            }

            String location = completeAndIntent.getStringExtra("extra_theme");
            if (location != null) {
                TextView locationText = (TextView) this.findViewById(R.id.mapquest_complete_location);
                locationText.setText(location);
                locationText.setVisibility(View.VISIBLE);
                findViewById(R.id.mapquest_complete_line_location).setVisibility(View.VISIBLE);
            }
        }

        ActionBar actionBar = getActionBar();
        // Every branch above assigns pageTitle, so the title is always set here.
        if(pageTitle != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(pageTitle);
        }

        // Share icons are filled after the layout is inflated, since setupShareIcons looks up the
        // slot views by id.
        setupShareIcons();
    }

    protected void onStart() {
        super.onStart();
        // Registers with the app-wide activity tracking, paired with activityStopped in onStop;
        // only micro film sends an analytics screen view.
        EPhotoAppImpl.activityStarted(this);
        if (mSourceType == 0){
            AsusTracker.sendView(EPhotoAppImpl.getAppContext(), "/MicroFilmShareActivity");
        }
    }

    protected void onStop() {
        super.onStop();
        EPhotoAppImpl.activityStopped(this);

    }

    /**
     * Scale the input bitmap so that it fits into the image region.
     * 
     * @param bitmap The input bitmap for scaling.
     * @param maxwidth The image region maximum width.
     * @param maxHeight The image region maximum height.
     * @return The scaled bitmap. 
     */
    private Bitmap scaleImage(Bitmap bitmap, int maxwidth, int maxHeight) {
         // Get the original width and height
         int width = bitmap.getWidth();
         int height = bitmap.getHeight();

         Log.i("Test","original width = " + Integer.toString(width));
         Log.i("Test","original height = " + Integer.toString(height));
         
         // Calculate the scale of maxwidth and width
        float scaleWidth  = ((float) maxwidth) / width;
        // Calculate the scale of maxHeight and height
        float scaleHeight = ((float) maxHeight) / height;
        float scale;
        // The smaller ratio wins so both sides fit. Example: a 4000x3000 photo into 1000x900 gives
        // 0.25 and 0.3, so 0.25 is used and the result is 1000x750.
        if (scaleWidth <= scaleHeight) {
            scale = scaleWidth;
        } else {
            scale = scaleHeight;
        }
         
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scale, scale);

        // The matrix scale is used only for photos; micro film fills maxwidth by maxHeight
        // exactly, so its aspect ratio can change.
        Bitmap resizedBitmap;
        if (mSourceType == 0) {
            // Stretch the micro film thumbnail to the whole image region.
            resizedBitmap = Bitmap.createScaledBitmap(bitmap, maxwidth, maxHeight, true);
        } else {
            // Don't crop the image. Use the  original ratio.
            resizedBitmap = Bitmap.createBitmap(
                        bitmap,
                        0, 0,
                        width, height,
                        matrix, true);
        }
        // Get the scaled image's width and height.
        width = resizedBitmap.getWidth();
        height = resizedBitmap.getHeight();

        // Recycle the original bitmap.
        bitmap.recycle();

        // Set the layout param of the image view. 
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mImageView.getLayoutParams();
        // The view takes the exact pixel size of the scaled bitmap, for example 1000x750 in the
        // case above.
        params.width = width;
        params.height = height;
        mImageView.setLayoutParams(params);

        // Only the returned bitmap is usable afterward, because the input was recycled;
        // LoadImageThread stores it back into mImageBitmap.
        return resizedBitmap;
    }

    /**
     * Set in onCreateOptionsMenu when the menu contains the share item.
     */
    private ShareActionProvider mShareActionProvider;

    /**
     * Queries every activity that accepts ACTION_SEND for the source's MIME type, keeps only
     * packages that getIconPosition ranks, and puts each one's icon into the matching slot view
     * with a click listener that shares straight to that activity.
     */
    private void setupShareIcons() {
        String typeShare = "image/*";
        if (mSourceType == 0) {
            typeShare = MenuExecutor.getMimeType(4);
        }

        PackageManager pm = getPackageManager();

        List<ResolveInfo> list_info = pm.queryIntentActivities (
                new Intent(Intent.ACTION_SEND).setType(typeShare),
                0);

        for (ResolveInfo info : list_info) {

            // Position is the slot index 0 to 4; -1 means the package is not in the list and gets
            // no icon.
            int position = getIconPosition(info.activityInfo.packageName);

            if ( position == -1 ) {
                continue;
            }

            Drawable icon = info.loadIcon(pm);

            ImageView _shareIcon = null;

            // Several activities from one package map to the same slot, so the last one in the
            // query result sets that slot's icon and target.
            switch(position) {
                case 0:
                    _shareIcon = (ImageView) this.findViewById(R.id.mapquest_complete_sharing1);
                    break;
                case 1:
                    _shareIcon = (ImageView) this.findViewById(R.id.mapquest_complete_sharing2);
                    break;
                case 2:
                    _shareIcon = (ImageView) this.findViewById(R.id.mapquest_complete_sharing3);
                    break;
                case 3:
                    _shareIcon = (ImageView) this.findViewById(R.id.mapquest_complete_sharing4);
                    break;
                case 4:
                    _shareIcon = (ImageView) this.findViewById(R.id.mapquest_complete_sharing5);
                    break;
            }

            if(_shareIcon != null) {
                _shareIcon.setImageDrawable(icon);
                _shareIcon.setVisibility(View.VISIBLE);

                _shareIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Each click builds an explicit intent with the same MIME type used for
                        // the query, so the target component is one that matched it.
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        if (mSourceType == 0) {
                            shareIntent.setType(MenuExecutor.getMimeType(4));
                        } else {
                            shareIntent.setType("image/*");
                        }
                        shareIntent.putExtra(Intent.EXTRA_STREAM, mSourceUri);

                        String strClassName = info.activityInfo.name;
                        String strPackageName = info.activityInfo.packageName;
                        ComponentName Cmpname = new ComponentName(strPackageName, strClassName);
                        shareIntent.setComponent(Cmpname);
                        String ShareAcount = null;

                        // Label for analytics taken from package-name substrings, first match
                        // wins, and it stays null when none match; for example
                        // jp.naver.line.android yields Line.
                        if( strPackageName.contains("plus") )
                            ShareAcount = "Google+";
                        else if( strPackageName.contains("omlet") )
                            ShareAcount = "OMlet";
                        else if( strPackageName.contains("line") )
                            ShareAcount = "Line";
                        else if( strPackageName.contains("facebook") )
                            ShareAcount = "Facebook";
                        else if( strPackageName.contains("whatsapp") )
                            ShareAcount = "Whatsapp";
                        else if( strPackageName.contains("tencent") )
                            ShareAcount = "Tencent";

                        // Share events are recorded only for micro film.
                        if (mSourceType == 0)
                            AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press","Share MicroFilm", ShareAcount, null);

                        startActivity(shareIntent);
                        // invalidateOptionsMenu makes the system call onCreateOptionsMenu again,
                        // which rebuilds the action-bar share intent.
                        invalidateOptionsMenu();
                    }
                });
            }
        }
    }

    /**
     * Maps a package name to its share slot by index in one of two fixed lists, compared
     * case-insensitively; returns -1 when the name is absent.
     */
    private int getIconPosition(String pkgName) {
        String[] apps = new String[] {
                "com.facebook.katana",
                "com.google.android.apps.plus",
                "mobisocial.omlet",
                "jp.naver.line.android",
                "com.whatsapp"
            };
        String[] appsCN = new String[] {
                "com.facebook.katana",
                "com.android.apps.plus",
                "mobisocial.omlet",
                "jp.naver.line.android",
                "com.tencent.mm"
            };

        // The CN or CTA list differs from the default in slot 1 and slot 4, so the same package
        // can get a different slot or none; com.whatsapp gives 4 normally but -1 here.
        if (CloudUtils.isCNSku() || CloudUtils.isCTA()) {
            for (int i = 0; i < appsCN.length; i++) {
                if (pkgName.equalsIgnoreCase(appsCN[i]))
                    return i;
            }
        }
        else {
            for (int i = 0; i < apps.length; i++) {
                if (pkgName.equalsIgnoreCase(apps[i]))
                    return i;
            }
        }

        return -1;
    }

    /**
     * Height in pixels of the theme's actionBarSize attribute, or 0 if the theme does not resolve
     * it; used to shrink the maximum image height.
     */
    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    /**
     * Loads the preview into mImageBitmap, scales it to the region and asks mUpdateUIHandler to
     * display it; it is a Runnable that onCreate runs directly.
     */
    class LoadImageThread implements Runnable {

        Uri mUri;
        int mType;
        int mTime;

        public LoadImageThread(Uri uri, int type, int time) {
            mUri = uri;
            mType = type;
            mTime = time;
        }

        @Override
        public void run() {
            if (mUri != null) {
                if (mType == 0) {
                    // The micro film uri is used as a file path; when that file is missing no
                    // thumbnail is made and mImageBitmap is not written.
                    File file = new File(mUri.getPath());
                    if (file.exists()) {
                        // get micro film thumbnail.
                        mImageBitmap = BitmapUtils.createMicroFilmVideoThumbnail(
                                mUri.getPath(), mTime);
                    }
                } else {
                    mImageBitmap = ImageLoader.loadBitmap(CompleteAndShareActivity.this, mUri,null);
                }

                // Nothing is scaled or posted when loading produced null, so the view keeps
                // whatever it had.
                if (mImageBitmap != null) {
                    mImageBitmap = scaleImage(mImageBitmap, mMaxImageWidth, mMaxImageHeight);
                    // what 0 is the only message the handler acts on.
                    Message message = new Message();
                    message.what = 0;
                    mUpdateUIHandler.sendMessage(message);
                }
            }
        }
    }

    /**
     * Static so it does not belong to one instance; it reads the static fields, and the null check
     * on mImageView skips the update once onDestroy has cleared the view.
     */
    static Handler mUpdateUIHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch(msg.what) {
                case 0:
                    if (mImageView != null) {
                        mImageView.setImageBitmap(mImageBitmap);
                    }
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mapquest_complete_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.mapquest_complete_menu_share);

        // Fetch and store ShareActionProvider
        if (item != null) {
            mShareActionProvider = (ShareActionProvider) item.getActionProvider();

            mShareActionProvider.setShareHistoryFileName("share_history.xml");
            // Read permission on the uri is granted to whichever app the provider launches; past
            // choices are kept in share_history.xml to order its list.
            String typeShare = mSourceType == 0 ? "video/*" : "image/*";
            Intent intent  = new Intent(Intent.ACTION_SEND).setType(typeShare)
                                .putExtra(Intent.EXTRA_STREAM, mSourceUri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mShareActionProvider.setShareIntent(intent);

        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The finish item always logs a Share MicroFilm event labeled Finish, whatever the
            // source type, then closes the activity before passing the item to super.
            case R.id.mapquest_complete_finish: {
                AsusTracker.sendEvents(EPhotoAppImpl.getAppContext(), "Button Press","Share MicroFilm", "Finish", null);

                finish();
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onDestroy() {
        // When this instance still owns the shared view, recycles the shared bitmap before super,
        // and clears both fields so no later call reuses them.
        if (mImageView != null && mImageView == findViewById(R.id.mapquest_complete_photo)) {
            if( mImageBitmap != null ) {
                mImageBitmap.recycle();
                mImageBitmap = null;
            }
            mImageView = null;
        }
        super.onDestroy();

    }

}
