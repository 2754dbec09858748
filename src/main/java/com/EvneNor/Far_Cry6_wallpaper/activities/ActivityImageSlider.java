/*
 * Shows a list of wallpapers, passed in through the launching intent, as full-screen pages that
 * the user can swipe, and adds per-page actions for favorites, details, sharing, downloading and
 * setting the wallpaper. onCreate reads the list and start index, then builds the pager. It binds
 * the buttons through loadViewed, and the page listener binds them again on every change. Each
 * action builds the image address from the current item's type: "url" items use image_url as is,
 * and other items join a fixed server base to image_upload. After a download or a wallpaper
 * change, an interstitial is chosen by Config.AD_TYPE. The shared typeInterstitial flag decides
 * whether closing the ad keeps the activity open or finishes it. A sensor listener also advances
 * pages when the device is shaken, and small background tasks report view and download counts.
 */
package com.EvneNor.Far_Cry6_wallpaper.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.EvneNor.Far_Cry6_wallpaper.R;
import com.EvneNor.Far_Cry6_wallpaper.adapters.AdapterTags;
import com.EvneNor.Far_Cry6_wallpaper.models.Wallpaper;
import com.EvneNor.Far_Cry6_wallpaper.utilities.Ads;
import com.EvneNor.Far_Cry6_wallpaper.utilities.Config;
import com.EvneNor.Far_Cry6_wallpaper.utilities.DBHelper;
import com.EvneNor.Far_Cry6_wallpaper.utilities.SharedPref;
import com.EvneNor.Far_Cry6_wallpaper.utilities.Tools;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.beloo.widget.chipslayoutmanager.ChipsLayoutManager;
import com.beloo.widget.chipslayoutmanager.SpacingItemDecoration;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.muddzdev.styleabletoast.StyleableToast;
import com.startapp.sdk.adsbase.StartAppAd;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own accelerometer listener. It is registered in onResume and unregistered in
 * onPause and onDestroy, so shakes are only processed while it is in the foreground.
 */
public class ActivityImageSlider extends AppCompatActivity implements SensorEventListener {

    /**
     * Flips on each accepted shake. When false, the next shake moves forward one page; when true,
     * the next shake only re-selects the current page, so the pager advances on every second
     * accepted shake.
     */
    private boolean checkImage = false;

    Runnable Update;
    /**
     * Index of the last item (list size minus one), set once in onCreate; for a list of 10
     * wallpapers it is 9.
     */
    int totalImage;
    Handler handler;

    ViewPager viewPager;

    SwipeRefreshLayout lytSpinner;
    LinearLayout layoutFavorite;
    ImageView closeButton,btnInfo,btnShare;
    LikeButton btnFavorite;
    ImageButton btnDownload,btnSet;

    /**
     * Starts as the index from the intent and is read by firstFav. The shake handler overwrites it
     * with the pager's current item, so after any shake it no longer names the opening page.
     */
    int position;
    DBHelper dbHelper;
    List<Wallpaper> items = new ArrayList<>();
    Wallpaper wallpaper;
    public SharedPref sharedPref;
    Tools tools;

    /**
     * Last selected index, compared with the new one in onPageSelected to tell the swipe
     * direction.
     */
    private int lastPosition = 0;
    /**
     * Direction of the last page change that actually moved. It decides which way an item without
     * an id is skipped, and it stays false until the first move to the right, so an early skip
     * goes left.
     */
    boolean isRight = false;
    /**
     * Set to true just before an ad is shown after a download, and reset to false once the message
     * has been shown. While true, the ad paths show the saved message and keep the activity open.
     * While false, a closed AdMob or AppLovin ad finishes the activity with the success message.
     */
    Boolean typeInterstitial = false;

    /**
     * Rebuilt on every page change from that page's comma-separated tags; the info dialog binds
     * whichever adapter is current when the dialog is opened.
     */
    ArrayList<String> arrayListTags;
    AdapterTags adapterTags;
    ImageView imgThumb;

    //app lovin
    private int retryAttempt;

    // START APP
    private StartAppAd startAppAd;

    // ADMOB
    private InterstitialAd adMobInterstitialAd;

    // APP LOVIN
    private MaxInterstitialAd maxInterstitialAd;

    Ads ads;

    private SensorManager sensorManager;
    /**
     * Time of the last accepted shake in milliseconds; readings within 200 ms of it are ignored.
     */
    private long lastUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);

        // A missing extra falls back to the first page.
        position = getIntent().getIntExtra("POSITION_ID", 0);
        wallpaper = (Wallpaper) getIntent().getSerializableExtra("key.EXTRA_OBJC");
        Bundle bundle = getIntent().getBundleExtra("key.BUNDLE");
        // The bundle and its list are required: without the bundle, getSerializable runs on null
        // and onCreate throws. The list must also be non-empty and contain the requested index.
        items = (List<Wallpaper>) bundle.getSerializable("key.ARRAY_LIST");
        // wallpaper is assigned only here; later page changes do not update it, so the buttons read
        // the pager's current item instead.
        wallpaper = items.get(position);

        sharedPref = new SharedPref(this);
        tools = new Tools(this);
        lytSpinner = findViewById(R.id.lyt_progress);
        // The pull-to-refresh layout is used only as a spinner. Disabling it stops the user from
        // pulling it, while setRefreshing still shows and hides the indicator.
        lytSpinner.setEnabled(false);
        dbHelper = new DBHelper(this);
        layoutFavorite = findViewById(R.id.layout_favorite);
        closeButton = findViewById(R.id.close_button);
        btnInfo = findViewById(R.id.btn_info);
        btnFavorite = findViewById(R.id.btn_favorite);
        btnDownload = findViewById(R.id.btn_download);
        btnShare = findViewById(R.id.btn_share);
        btnSet = findViewById(R.id.btn_set);
        imgThumb = findViewById(R.id.img_thumb);

        // Must run after the buttons are found above, because it attaches listeners to them; it
        // binds them to the opening page.
        loadViewed(position);
        totalImage = items.size() - 1;
        viewPager = findViewById(R.id.image_slider);
        handler = new Handler();

        // The adapter is set before setCurrentItem, because the pager ignores a current-item
        // request while it has no adapter.
        ImagePagerAdapter adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(position);
        // the first swipe's direction is told from the opening page
        lastPosition = position;

        // The opening page is counted here, because the page listener is attached further down and
        // never sees this first selection; the ping is skipped when offline.
        if (tools.isNetworkAvailable()) {
            new MyTask().execute("https://server.example/App7/Wall//api/api.php?action=view_count&id=" + items.get(position).image_id);
        }

        // An item with empty tags splits into a one-element list holding an empty string. The info
        // dialog therefore hides the tag row by checking the raw string, not this list.
        arrayListTags = new ArrayList<>(Arrays.asList(items.get(position).tags.split(",")));
        adapterTags = new AdapterTags(this, arrayListTags);

        // Only the manager is obtained here; the accelerometer is registered in onResume.
        sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
        lastUpdate = System.currentTimeMillis();

        // set favorite
        firstFav();
        // On each page change, this listener updates the direction, refreshes the heart, binds the
        // buttons again, pings the view counter and rebuilds the tags for the new page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                int currentPosition = viewPager.getCurrentItem();
                // When the indices are equal, isRight keeps its previous value.
                if (lastPosition > currentPosition) {
                    System.out.println("Left");
                    isRight = false;
                } else if (lastPosition < currentPosition) {
                    System.out.println("Right");
                    isRight = true;
                }

                lastPosition = currentPosition;

                // Items with a null id get no favorite lookup, count ping or tags; the pager moves
                // past them instead.
                if (items.get(currentPosition).image_id!=null) {
                    if (dbHelper.isFavoritesExist(items.get(currentPosition).image_id)) {
                        btnFavorite.setLiked(true);
                    } else {
                        btnFavorite.setLiked(false);
                    }
                    // Binds the info and favorite listeners again; they capture the index passed
                    // in, so without this they would keep acting on the previous page.
                    loadViewed(currentPosition);

                    if (tools.isNetworkAvailable()) {
                        new MyTask().execute("https://server.example/App7/Wall//api/api.php?action=view_count&id=" + items.get(currentPosition).image_id);
                    }
                    // The tags adapter is replaced, not updated, so an info dialog opened after
                    // this shows the new page's tags.
                    arrayListTags = new ArrayList<>(Arrays.asList(items.get(currentPosition).tags.split(",")));
                    adapterTags = new AdapterTags(ActivityImageSlider.this, arrayListTags);
                }else{
                    // skip items without an id, continuing in the swipe direction
                    if (isRight){
                        // Each jump fires onPageSelected again, so a run of items without an id is
                        // passed one at a time until one with an id is reached.
                        viewPager.setCurrentItem(currentPosition+1);
                    }else{
                        viewPager.setCurrentItem(currentPosition-1);
                    }
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // ads
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        // Whether a banner appears on this screen depends on Config.BANNER_ON_IMAGE_SLIDER, which
        // is passed to the helper.
        ads = new Ads(this);
        ads.loadBanner(Config.BANNER_ON_IMAGE_SLIDER);
        // Loads an interstitial now, so one can be ready by the time a download or wallpaper
        // change asks to show it.
        LoadInterstitial();

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing takes the same path as the back key, including the fade animation.
                onBackPressed();
            }
        });

    }

    /**
     * Sets the heart for the opening page from the local favorites database. It reads the field
     * position, so it gives the opening page only if it runs before any shake changes that field;
     * later pages get their state from onPageSelected.
     */
    public void firstFav(){
        if (dbHelper.isFavoritesExist(items.get(position).image_id)) {
            btnFavorite.setLiked(true);
        } else {
            btnFavorite.setLiked(false);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Sensor mySensor = event.sensor;

        // Only accelerometer readings are handled, matching the single sensor registered in
        // onResume.
        if (mySensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            getAccelerometer(event);
        }
    }

    /**
     * Detects a shake from the total acceleration and moves the pager forward on every second
     * accepted shake.
     */
    private void getAccelerometer(SensorEvent event) {
        float[] values = event.values;

        // Movement
        float x = values[0];
        float y = values[1];
        float z = values[2];

        // squared acceleration relative to squared earth gravity
        float gForceSquared = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
        long actualTime = System.currentTimeMillis();

        // The threshold applies to the squared ratio, so 2 means a magnitude of about 1.41 g. At
        // rest the sum of squares is about g squared, giving roughly 1, which does not pass; a
        // reading of (0, 13.9, 0) gives 193.2 / 96.2 ≈ 2.01, which does.
        if (gForceSquared >= 2)
        {
            // One shake produces many readings. Those within 200 ms of the last accepted one are
            // dropped, and only accepted readings update lastUpdate.
            if (actualTime - lastUpdate < 200) {
                return;
            }
            lastUpdate = actualTime;
            // Example: on page 3 with checkImage false, the first shake moves to page 4 and sets
            // the flag. The second shake stays on page 4, and the third moves to page 5.
            if (checkImage) {
                position = viewPager.getCurrentItem();
                viewPager.setCurrentItem(position);
            } else {
                position = viewPager.getCurrentItem();
                position = position + 1;
                if (position == totalImage) {
                    position = totalImage;
                }
                viewPager.setCurrentItem(position);
            }
            checkImage = !checkImage;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binds the buttons again to the page showing on return, then starts accelerometer
        // delivery at the normal rate.
        loadViewed(viewPager.getCurrentItem());
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops readings while the activity is paused, so the pager does not move in the
        // background.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending Update callback and the sensor listener when the activity goes away.
        handler.removeCallbacks(Update);
        sensorManager.unregisterListener(this);
    }

    /**
     * Attaches the info and favorite listeners to the given index. Share, set and download read
     * viewPager.getCurrentItem() when tapped, so they do not depend on this argument. Each call
     * replaces the earlier listeners on the same views.
     */
    private void loadViewed(int position) {
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog view is inflated on every tap, so the spacing decoration added
                // below is attached to a fresh list each time and never builds up.
                AlertDialog.Builder builder = new AlertDialog.Builder(ActivityImageSlider.this);
                View dialogView = getLayoutInflater().inflate(R.layout.display_item_info, null);
                builder.setView(dialogView);
                // The window background is made transparent, so only the inflated layout's own
                // background is visible.
                builder.show().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                TextView txtItemId = dialogView.findViewById(R.id.itemid);
                TextView txtCategoryName = dialogView.findViewById(R.id.txt_category_name);
                TextView txtResolution = dialogView.findViewById(R.id.txt_resolution);
                TextView txtSize = dialogView.findViewById(R.id.txt_size);
                TextView txtMimeType = dialogView.findViewById(R.id.txt_mime_type);
                TextView txtViewCount = dialogView.findViewById(R.id.txt_view_count);
                TextView txtDownloadCount = dialogView.findViewById(R.id.txt_download_count);
                LinearLayout lytTags = dialogView.findViewById(R.id.lyt_tags);
                RecyclerView recyclerViewTags = dialogView.findViewById(R.id.recycler_view_tags);

                ChipsLayoutManager chipsLayoutManager = ChipsLayoutManager.newBuilder(getApplicationContext())
                        .setOrientation(ChipsLayoutManager.HORIZONTAL)
                        .build();
                // The same chip spacing is used horizontally and vertically.
                recyclerViewTags.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.chips_space), getResources().getDimensionPixelOffset(R.dimen.chips_space)));
                recyclerViewTags.setLayoutManager(chipsLayoutManager);

                // The fields come from the index captured by the latest loadViewed call, which
                // after any page change is the current page.
                txtItemId.setText(items.get(position).image_id);
                txtCategoryName.setText(items.get(position).category_name);
                txtResolution.setText(items.get(position).resolution);
                txtSize.setText(items.get(position).size);
                txtMimeType.setText(items.get(position).mime);
                txtViewCount.setText(String.valueOf(items.get(position).views));
                txtDownloadCount.setText(String.valueOf(items.get(position).downloads));
                // Uses the field as it is at tap time, which onPageSelected replaces for each
                // page.
                recyclerViewTags.setAdapter(adapterTags);

                // The raw string is checked because an empty string still splits into one empty
                // tag; for example "" hides the row, while "sea,sky" shows two chips.
                if (items.get(position).tags.equals("")) {
                    lytTags.setVisibility(View.GONE);
                } else {
                    lytTags.setVisibility(View.VISIBLE);
                }
            }
        });

        // Adds or removes the item at the captured index in the local favorites database, and
        // shows a short confirmation each time.
        btnFavorite.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                dbHelper.addOneFavorite(items.get(position));
                btnFavorite.setLiked(true);
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_added));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                dbHelper.deleteFavorites(items.get(position));
                btnFavorite.setLiked(false);
                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.favorite_removed));
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tools.isNetworkAvailable()) {
                    // Only two source types are handled: "upload" is a relative path joined to the
                    // server base, and "url" is used as is. Any other type makes the tap do
                    // nothing.
                    if (items.get(viewPager.getCurrentItem()).type.equals("upload")) {
                        shareWallpaper("https://server.example/App7/Wall//" + items.get(viewPager.getCurrentItem()).image_upload);
                    } else if (items.get(viewPager.getCurrentItem()).type.equals("url")) {
                        shareWallpaper(items.get(viewPager.getCurrentItem()).image_url);
                    }
                } else {
                    // Sharing needs a network connection; offline, only a message is shown.
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.alert_share));
                }
            }
        });

        btnSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Storage permission is checked only below Android 11 (API 30). If it is not yet
                // granted, the request starts and this tap ends without setting anything.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                    if (!verifyPermissions()) return;
                }
                if (items.get(viewPager.getCurrentItem()).type.equals("url")) {
                    // The options dialog needs API 24 (Android 7.0), where setBitmap accepts home
                    // and lock flags; older systems go straight to setWallpaper, which sets the
                    // home screen.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        dialogOptionSetWallpaper(items.get(viewPager.getCurrentItem()).image_url);
                    } else {
                        setWallpaper(items.get(viewPager.getCurrentItem()).image_url);
                    }
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        dialogOptionSetWallpaper("https://server.example/App7/Wall//" + items.get(viewPager.getCurrentItem()).image_upload);
                    } else {
                        setWallpaper("https://server.example/App7/Wall//" + items.get(viewPager.getCurrentItem()).image_upload);
                    }
                }
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the same address as the set button: the absolute image_url for "url"
                // items, and the server base plus image_upload for every other type.
                if (items.get(viewPager.getCurrentItem()).type.equals("url")) {
                    downloadWallpaper(items.get(viewPager.getCurrentItem()).image_url);
                } else {
                    downloadWallpaper("https://server.example/App7/Wall//" + items.get(viewPager.getCurrentItem()).image_upload);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Finishes through the default back handling, then replaces the exit animation with a
        // fade.
        super.onBackPressed();
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the file through Glide and passes its bytes to Tools.shareImage, with a name built
     * from the URL. Only spaces are escaped, as %20, before the request.
     */
    public void shareWallpaper(final String imgURL) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) return;
        }
        Glide.with(this)
                .download(imgURL.replace(" ", "%20"))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        // Returning false leaves the failure to Glide; the user gets no message
                        // when the download fails.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        try {
                            // The MIME type follows the current page's file names, not imgURL: PNG
                            // if either name ends in ".png", otherwise JPEG, so a GIF is labelled
                            // JPEG.
                            if (items.get(viewPager.getCurrentItem()).image_upload.endsWith(".png") || items.get(viewPager.getCurrentItem()).image_url.endsWith(".png")){
                                Tools.shareImage(ActivityImageSlider.this,Tools.getBytesFromFile(resource),Tools.createName(imgURL),"image/png");
                            }else{
                                Tools.shareImage(ActivityImageSlider.this,Tools.getBytesFromFile(resource),Tools.createName(imgURL),"image/jpeg");
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            // The failure toast is posted with runOnUiThread, not shown directly.
                            runOnUiThread(() -> Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed)));
                        }
                        // Returning true marks the file as handled; with submit() there is no
                        // target waiting for it.
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Returns true if write access is already granted. Otherwise it starts the system request with
     * code 1 and returns false, so the caller stops; a later tap goes ahead once access is
     * granted.
     */
    public Boolean verifyPermissions() {

        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1
            );

            return false;
        }
        return true;

    }

    /**
     * Starts a file download through Tools, shows the spinner, and after a fixed delay shows an
     * interstitial and pings the download counter.
     */
    public void downloadWallpaper(String imgURL) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) return;
        }

        lytSpinner.setRefreshing(true);

        // Example: for an address ending in "/upload/sea view.jpg", namaFile is "sea view.jpg",
        // nameWithOutEx is "sea view" and the extension is ".jpg". A last segment with no dot
        // makes lastIndexOf return -1, and the substring below throws.
        String namaFile = imgURL.substring(imgURL.lastIndexOf('/') + 1, imgURL.length());
        String nameWithOutEx = namaFile.substring(0, namaFile.lastIndexOf('.'));

        // download image wallpaper
        Tools.downloadImageLegacy(this, nameWithOutEx, imgURL, imgURL.substring(imgURL.lastIndexOf(".")));

        // The spinner is cleared after a fixed 5 seconds, not when the download call reports
        // completion.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            lytSpinner.setRefreshing(false);
            // Every branch sets typeInterstitial, so whichever network is used, the user sees the
            // saved message and the activity stays open.
            if (Config.AD_TYPE.equals("admob")) {
                typeInterstitial = true;
                showInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                typeInterstitial = true;
                showInterstitialApplovinAd();
            } else if (Config.AD_TYPE.equals("startapp")) {
                typeInterstitial = true;
                showStartAppInterstitialAd();
            } else {
                typeInterstitial = true;
                showUnityInterstitialAd();
            }

            // The download counter is pinged without the network check used for the view counter,
            // and for whatever page is current after the 5 seconds.
            new MyTask().execute("https://server.example/App7/Wall//api/api.php?action=download_count&id=" + items.get(viewPager.getCurrentItem()).image_id);
        }, 5000);
    }

    /**
     * Fetches the file and passes its bytes, a name, and a MIME type chosen from the address's
     * ending (gif, then png, otherwise jpeg) to Tools.setWallpaperFromOtherApp. Both outcomes
     * clear the spinner on the UI thread; a read error after the download is only printed.
     */
    public void setWallpaperFromOtherApp(String imgURL) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            if (!verifyPermissions()) return;
        }
        Glide.with(this)
                .download(imgURL.replace(" ", "%20"))
                .listener(new RequestListener<File>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lytSpinner.setRefreshing(false);
                                StyleableToast.makeText(ActivityImageSlider.this, getResources().getString(R.string.msg_failed), Toast.LENGTH_SHORT, R.style.mytoast).show();
                            }
                        });
                        // The user has already been told, but returning false still lets Glide run
                        // its normal failure handling.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lytSpinner.setRefreshing(false);
                                try {
                                    if (imgURL.endsWith(".gif")){
                                        Tools.setWallpaperFromOtherApp(ActivityImageSlider.this,Tools.getBytesFromFile(resource),Tools.createName(imgURL),"image/gif");
                                    }else if(imgURL.endsWith(".png")){
                                        Tools.setWallpaperFromOtherApp(ActivityImageSlider.this,Tools.getBytesFromFile(resource),Tools.createName(imgURL),"image/png");
                                    }else{
                                        Tools.setWallpaperFromOtherApp(ActivityImageSlider.this,Tools.getBytesFromFile(resource),Tools.createName(imgURL),"image/jpeg");
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        return true;
                    }
                })
                .submit();
    }

    /**
     * Used below API 24: decodes the image to a bitmap and sets the home wallpaper with the
     * one-argument setBitmap. There is no spinner and no full-screen crop on this path. An
     * interstitial follows 2.5 seconds after success, normally with typeInterstitial false, so a
     * closed AdMob or AppLovin ad finishes the activity.
     */
    public void setWallpaper(String imgURL) {
        Glide.with(this).asBitmap().load(imgURL.replace(" ", "%20")).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                // asBitmap() decodes an animated GIF too, to its first frame.
                try {
                    WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap);
                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                        if (Config.AD_TYPE.equals("admob")) {
                            showInterstitialAd();
                        } else if (Config.AD_TYPE.equals("applovin")) {
                            showInterstitialApplovinAd();
                        } else if (Config.AD_TYPE.equals("startapp")) {
                            showStartAppInterstitialAd();
                        } else {
                            showUnityInterstitialAd();
                        }

                    }, 2500);
                } catch (IOException e) {
                    e.printStackTrace();
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failed load shows nothing to the user.
                super.onLoadFailed(errorDrawable);
            }

            // The bitmap is only used inside onResourceReady and never stored, so there is nothing
            // to release here.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });

    }

    /**
     * Shows a chooser for home, lock, both, crop and, when enabled, another app. Every choice
     * closes the dialog first and then works from imgURL, which was fixed when the dialog opened,
     * even if the page has changed since.
     */
    public void dialogOptionSetWallpaper(String imgURL) {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogTheme);
        LayoutInflater inflaterWallpaper = getLayoutInflater();
        View dialoglayoutSetWallpaper = inflaterWallpaper.inflate(R.layout.setwallpaper, null);
        alertDialogBuilder.setView(dialoglayoutSetWallpaper);
        final AlertDialog alert = alertDialogBuilder.show();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout buttonHome = dialoglayoutSetWallpaper.findViewById(R.id.Home);
        RelativeLayout buttonLock = dialoglayoutSetWallpaper.findViewById(R.id.Lock);
        RelativeLayout buttonBoth = dialoglayoutSetWallpaper.findViewById(R.id.Both);
        RelativeLayout buttonCrop = dialoglayoutSetWallpaper.findViewById(R.id.crop);
        RelativeLayout buttonOtherApp = dialoglayoutSetWallpaper.findViewById(R.id.Otherapp);

        // The other-app choice is shown only when Config enables it.
        if (Config.ENABLE_SET_WALLPAPER_WITH_OTHER_APPS){
            buttonOtherApp.setVisibility(View.VISIBLE);
        }else{
            buttonOtherApp.setVisibility(View.GONE);
        }

        // Sets only the home screen, using FLAG_SYSTEM. When full screen is on in preferences, the
        // bitmap is first center-cropped to the display size.
        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lytSpinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).asBitmap().load(imgURL.replace(" ", "%20")).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (sharedPref.getIsFullScreen()) {
                                        // A null crop hint uses the whole bitmap, and true allows
                                        // the wallpaper to be backed up.
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_SYSTEM);
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);
                                    }
                                    // The spinner stays on for another 2.5 seconds after the
                                    // wallpaper is set, then the interstitial for Config.AD_TYPE
                                    // is shown.
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        lytSpinner.setRefreshing(false);
                                        if (Config.AD_TYPE.equals("admob")) {
                                            showInterstitialAd();
                                        } else if (Config.AD_TYPE.equals("applovin")) {
                                            showInterstitialApplovinAd();
                                        } else if (Config.AD_TYPE.equals("startapp")) {
                                            showStartAppInterstitialAd();
                                        } else {
                                            showUnityInterstitialAd();
                                        }

                                    }, 2500);
                                } catch (IOException e) {
                                    // A failed setBitmap clears the spinner and shows the failed
                                    // message, and no ad is shown.
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lytSpinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lytSpinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });

        // Same steps as the home option, but only the lock screen is changed, through FLAG_LOCK.
        buttonLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lytSpinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).asBitmap().load(imgURL.replace(" ", "%20")).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (sharedPref.getIsFullScreen()) {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(bitmap), null, true, WallpaperManager.FLAG_LOCK);
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);
                                    }
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        lytSpinner.setRefreshing(false);
                                        if (Config.AD_TYPE.equals("admob")) {
                                            showInterstitialAd();
                                        } else if (Config.AD_TYPE.equals("applovin")) {
                                            showInterstitialApplovinAd();
                                        } else if (Config.AD_TYPE.equals("startapp")) {
                                            showStartAppInterstitialAd();
                                        } else {
                                            showUnityInterstitialAd();
                                        }
                                    }, 2500);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lytSpinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                        }
                                    });
                                }
                            }
                        });

                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lytSpinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

            }
        });
        // The one-argument setBitmap changes both home and lock screens on API 24 and later, which
        // is the only case that reaches this dialog.
        buttonBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lytSpinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).asBitmap().load(imgURL.replace(" ", "%20")).into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (sharedPref.getIsFullScreen()) {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(cropBitmapFromCenterAndScreenSize(bitmap));
                                    } else {
                                        WallpaperManager.getInstance(ActivityImageSlider.this).setBitmap(bitmap);
                                    }
                                    new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                        lytSpinner.setRefreshing(false);
                                        if (Config.AD_TYPE.equals("admob")) {
                                            showInterstitialAd();
                                        } else if (Config.AD_TYPE.equals("applovin")) {
                                            showInterstitialApplovinAd();
                                        } else if (Config.AD_TYPE.equals("startapp")) {
                                            showStartAppInterstitialAd();
                                        } else {
                                            showUnityInterstitialAd();
                                        }
                                    }, 2500);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            lytSpinner.setRefreshing(false);
                                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lytSpinner.setRefreshing(false);
                                Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                            }
                        });
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });

            }
        });
        // Loads the image first only to confirm it can be fetched. On success it opens
        // ActivitySetAsWallpaper with the address rebuilt from the current page's type; on failure
        // it shows the failed message.
        buttonCrop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lytSpinner.setRefreshing(true);
                Glide.with(ActivityImageSlider.this).load(imgURL.replace(" ", "%20")).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // For types other than "upload" and "url", no screen is opened,
                                // but the spinner is still cleared.
                                if (items.get(viewPager.getCurrentItem()).type.equals("upload")) {
                                    Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                    intent.putExtra("WALLPAPER_IMAGE_URL","https://server.example/App7/Wall//" + items.get(viewPager.getCurrentItem()).image_upload);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }else if(items.get(viewPager.getCurrentItem()).type.equals("url")){
                                    Intent intent = new Intent(getApplicationContext(), ActivitySetAsWallpaper.class);
                                    intent.putExtra("WALLPAPER_IMAGE_URL",items.get(viewPager.getCurrentItem()).image_url);
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                                }
                                lytSpinner.setRefreshing(false);
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        lytSpinner.setRefreshing(false);
                        Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_failed));
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
            }
        });

        // Clears the spinner instead of showing it; setWallpaperFromOtherApp's callbacks also
        // clear it when they finish.
        buttonOtherApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alert.dismiss();
                lytSpinner.setRefreshing(false);
                setWallpaperFromOtherApp(imgURL);
            }
        });

    }

    /**
     * Scales the bitmap so it covers the full display while keeping its aspect ratio, then cuts a
     * display-sized rectangle from the centre.
     */
    private Bitmap cropBitmapFromCenterAndScreenSize(Bitmap bitmap) {
        float screenWidth, screenHeight;
        int bitmapNewWidth, bitmapNewHeight;
        float bitmap_width = bitmap.getWidth();
        float bitmap_height = bitmap.getHeight();

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        // getRealSize gives the whole physical display, including system bar areas, so the crop
        // matches the entire screen.
        display.getRealSize(size);

        screenHeight = size.y;
        screenWidth = size.x;

        Log.i("TAG", "bitmap_width " + bitmap_width);
        Log.i("TAG", "bitmap_height " + bitmap_height);

        float bitmap_ratio = bitmap_width / bitmap_height;
        float screen_ratio = screenWidth / screenHeight;

        Log.i("TAG", "bitmap_ratio " + bitmap_ratio);
        Log.i("TAG", "screen_ratio " + screen_ratio);

        // If the screen is relatively wider than the image, the width is set to the screen and the
        // height overflows; otherwise the height is set and the width overflows. Example: display
        // 1080x2400 (ratio 0.45) and bitmap 1920x1080 (ratio about 1.778) take the else branch,
        // giving height 2400 and width (int)(2400 × 1.7778) = 4266.
        if (screen_ratio > bitmap_ratio) {
            bitmapNewWidth = (int) screenWidth;
            bitmapNewHeight = (int) (bitmapNewWidth / bitmap_ratio);
        } else {
            bitmapNewHeight = (int) screenHeight;
            bitmapNewWidth = (int) (bitmapNewHeight * bitmap_ratio);
        }

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmapNewWidth, bitmapNewHeight, true);

        Log.i("TAG", "screenWidth " + screenWidth);
        Log.i("TAG", "screenHeight " + screenHeight);

        Log.i("TAG", "bitmapNewWidth " + bitmapNewWidth);
        Log.i("TAG", "bitmapNewHeight " + bitmapNewHeight);

        // Half of the overflow on each axis centres the crop. Continuing the example, gapX = (4266
        // − 1080) / 2 = 1593 and gapY = 0, so the result is the 1080x2400 region starting at x
        // 1593.
        int bitmapGapX = (int) ((bitmapNewWidth - screenWidth) / 2);
        int bitmapGapY = (int) ((bitmapNewHeight - screenHeight) / 2);

        Log.i("TAG", "bitmapGapX " + bitmapGapX);
        Log.i("TAG", "bitmapGapY " + bitmapGapY);

        return Bitmap.createBitmap(scaledBitmap, bitmapGapX, bitmapGapY, Math.round(screenWidth), Math.round(screenHeight));
    }

    /**
     * Loads an interstitial only when the slider's interstitial flag is set and ads are on. AdMob
     * and AppLovin load an ad object, and the StartApp branch only creates the StartAppAd. Any
     * other type, Unity included, loads nothing here, because showUnityInterstitialAd checks
     * readiness itself.
     */
    public void LoadInterstitial() {
        if (Config.INTERSTITIAL_ON_IMAGE_SLIDER && Config.AD_STATUS.equals("on")) {
            if (Config.AD_TYPE.equals("admob")) {
                loadInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                loadInterstitialAdApplovin();
            } else if (Config.AD_TYPE.equals("startapp")) {
                startAppAd = new StartAppAd(this);
            }
        }
    }

    // ADMOB
    private void loadInterstitialAd() {
        // The loaded ad is kept in adMobInterstitialAd; until this callback runs, show requests
        // fall back to a plain message.
        InterstitialAd.load(this, Config.ADMOB_INTERSTITIAL_UNIT_ID, Tools.getAdRequest(this), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                adMobInterstitialAd = interstitialAd;
                adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // After a download, the saved message is shown, a new ad is loaded for
                        // later actions, and the flag is reset.
                        if (typeInterstitial) {
                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                            loadInterstitialAd();
                            typeInterstitial = false;
                        } else {
                            // After a wallpaper change, closing the ad ends the slider and shows
                            // the success message.
                            finish();
                            Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                        }
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        Log.d("Interstitial", "The ad failed to show.");
                        // A failure to show is handled like a close, so the user still gets the
                        // message and, outside the download case, the activity finishes.
                        onAdDismissedFullScreenContent();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Clearing the reference once the ad shows means each loaded ad is shown
                        // at most once; only the download branch loads another.
                        adMobInterstitialAd = null;
                        Log.d("Interstitial", "The ad was shown.");
                    }
                });
                Log.i("Interstitial", "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                Log.i("Interstitial", loadAdError.getMessage());
                adMobInterstitialAd = null;
                Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
            }
        });
    }

    // APP LOVIN
    private void loadInterstitialAdApplovin() {
        // Creates the AppLovin interstitial, attaches a listener that handles close and retry, and
        // starts the first load.
        maxInterstitialAd = new MaxInterstitialAd(Config.APPLOVIN_INTERSTITIAL_UNIT_ID, this);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                // A successful load resets the retry counter, so the next failure waits only 2
                // seconds again.
                retryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (typeInterstitial) {
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.snack_bar_saved));
                    // Loads the next ad only after a download; after a wallpaper change the
                    // activity finishes instead.
                    maxInterstitialAd.loadAd();
                    typeInterstitial = false;
                } else {
                    finish();
                    Tools.toastMessage(ActivityImageSlider.this, getResources().getString(R.string.msg_success));
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                retryAttempt++;
                // Backoff doubles from 2 seconds and is capped at 64: the first retry waits 2 s,
                // the second 4 s, the third 8 s, and from the sixth failure on every retry waits
                // 2^6 = 64 s.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));
                new Handler().postDelayed(() -> {
                    maxInterstitialAd.loadAd();
                }, delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure counts as a hidden ad: the message, and after a download an
                // immediate reload with no backoff, unlike a load failure.
                onAdHidden(ad);
            }
        });
        maxInterstitialAd.loadAd();
    }

    /**
     * Shows the AdMob ad if one is loaded. Otherwise it shows the message directly, since no close
     * callback will follow; in the wallpaper case without an ad, the activity stays open.
     */
    private void showInterstitialAd() {
        if (adMobInterstitialAd != null) {
            adMobInterstitialAd.show(ActivityImageSlider.this);
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }

    private void showInterstitialApplovinAd() {
        // Checks isReady as well as null, because the ad object exists from the start of loading,
        // before any ad is available.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }

    /**
     * Shows the message at once and the ad 1.5 seconds later. With no close callback on this path,
     * the activity never finishes from it and nothing is reloaded.
     */
    private void showStartAppInterstitialAd() {
        if (typeInterstitial) {
            Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
            typeInterstitial = false;
        } else {
            Tools.toastMessage(this, getResources().getString(R.string.msg_success));
        }
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // startAppAd exists only when the slider's interstitial is on.
            if (startAppAd != null) startAppAd.showAd();
        }, 1500);
    }

    /**
     * Shows the message first and the ad 1.5 seconds later, but only if the placement reports
     * ready; the show listener ignores every outcome. Both branches give the same message and
     * reset the flag, so readiness only decides whether an ad follows.
     */
    private void showUnityInterstitialAd() {
        if (UnityAds.isReady(Config.UNITY_INTERSTITIAL_PLACEMENT_ID)) {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                UnityAds.show(ActivityImageSlider.this, Config.UNITY_INTERSTITIAL_PLACEMENT_ID, new IUnityAdsShowListener() {
                    @Override
                    public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {
                    }

                    @Override
                    public void onUnityAdsShowStart(String s) {
                    }

                    @Override
                    public void onUnityAdsShowClick(String s) {
                    }

                    @Override
                    public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {
                    }
                });
            }, 1500);
        } else {
            if (typeInterstitial) {
                Tools.toastMessage(this, getResources().getString(R.string.snack_bar_saved));
                typeInterstitial = false;
            } else {
                Tools.toastMessage(this, getResources().getString(R.string.msg_success));
            }
        }
    }

    /**
     * Fetches one counter address with Tools.getJSONString in the background and checks the reply
     * afterwards. Being static, it holds no reference to the activity.
     */
    private static class MyTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {

            // Only the first argument is used; each call to execute passes a single address.
            return Tools.getJSONString(params[0]);
        }

        @Override
        protected void onPostExecute(String json) {
            super.onPostExecute(json);
            // A null or empty reply is only logged.
            if (json != null && json.length() != 0) {
                try {
                    JSONObject jsonObj = new JSONObject(json);

                    // Getting JSON Array node
                    JSONArray jsonArray = jsonObj.getJSONArray("result");
                    // Entries are read and thrown away, so the reply only matters for logging a
                    // parse error.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        jsonArray.getJSONObject(i);
                    }
                } catch (final JSONException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d("TAG", "no data found!");
            }
        }
    }

    /**
     * Required by SensorEventListener; accuracy changes are ignored.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    /**
     * Builds one page view per item on demand from view_pager_item; the pager calls destroyItem
     * for pages it no longer keeps.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        public ImagePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            // The count includes items without an id; onPageSelected moves past those pages.
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a page matches when the view and
            // the object are equal.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View imageLayout = inflater.inflate(R.layout.view_pager_item, container, false);
            final Wallpaper o = items.get(position);

            final PhotoView fullImageView = imageLayout.findViewById(R.id.image);
            final PhotoView thumbImageView = imageLayout.findViewById(R.id.image_thumb);
            final ProgressBar progressBar = imageLayout.findViewById(R.id.progress);

            // Items with no image name get an empty page, but the layout is still added, so the
            // pager has a view for that position.
            if (o != null && o.image_name != null) {
                // "url" items load the full image with a 30% size thumbnail first, and the
                // progress bar is hidden on either success or failure.
                if (items.get(position).type.equals("url")){
                    Glide.with(ActivityImageSlider.this)
                            .load(items.get(position).image_url.replace(" ", "%20"))
                            .placeholder(R.drawable.ic_transparent)
                            .thumbnail(0.3f)
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(fullImageView);
                }else{
                    // image_upload must contain a '/' and have the file name as its second
                    // segment: "upload/sea.jpg" gives "upload/thumbs/sea.jpg". Without a '/',
                    // index 1 does not exist and this line throws.
                    String contentPath = "upload/thumbs/" + items.get(position).image_upload.split("/")[1];
                    // The thumbnail goes into its own view, which stays visible while the full
                    // image loads on top of it.
                    Glide.with(ActivityImageSlider.this)
                            .load("https://server.example/App7/Wall//" + contentPath.replace(" ", "%20"))
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_transparent)
                            .into(thumbImageView);

                    Glide.with(ActivityImageSlider.this)
                            .load("https://server.example/App7/Wall//" + items.get(position).image_upload.replace(" ", "%20"))
                            .addListener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    // The progress bar is hidden only when the full image arrives;
                                    // on failure it keeps spinning over the thumbnail.
                                    progressBar.setVisibility(View.GONE);
                                    return false;
                                }
                            })
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.ic_transparent)
                            .into(fullImageView);

                }
            }
            // Adds the page to the pager's container before returning it, because the pager
            // expects instantiateItem to attach the view itself.
            container.addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
            // Removes the same view that instantiateItem added and returned.
            container.removeView((View) object);
        }

    }

}
