/*
 * Shows an image, given by URL, in a cropping view and lets the user set the selected area as the
 * wallpaper, then shows a full-screen ad and leaves the screen. onCreate starts the Glide load,
 * which fills the shared bitmap field and the crop view. It also preloads an interstitial from
 * whichever network Config names. The set button opens a home/lock/both dialog on Android N and
 * later, or a single confirm dialog before that. Each choice crops, calls WallpaperManager and,
 * 2000 ms later, dispatches on Config.AD_TYPE to one of four show methods, which end in closeApp
 * or finish.
 */
package com.EvneNor.Far_Cry6_wallpaper.activities;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.EvneNor.Far_Cry6_wallpaper.R;
import com.EvneNor.Far_Cry6_wallpaper.utilities.Config;
import com.EvneNor.Far_Cry6_wallpaper.utilities.Tools;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.startapp.sdk.adsbase.StartAppAd;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ActivitySetAsWallpaper extends AppCompatActivity {
    /**
     * Null until Glide delivers the image, and the click guard relies on that. Each set action
     * overwrites it with the cropped image, so after a set it holds the last crop, not the source
     * image.
     */
    Bitmap bitmap = null;
    ProgressBar progressBar;
    Button btnSetWallpaper;
    String strImage;
    /**
     * Counts consecutive AppLovin load failures to size the backoff delay; a successful load
     * resets it to 0.
     */
    private int retryAttempt;
    /**
     * Set only by a successful AdMob load and cleared when the ad is shown or a load fails, so a
     * non-null value means an ad that can still be shown.
     */
    private InterstitialAd adMobInterstitialAd;
    private CropImageView mCropImageView;
    /**
     * Created only when AppLovin is the configured network and the set-wallpaper interstitial is
     * on; otherwise it stays null, which showInterstitialApplovinAd treats as not ready.
     */
    private MaxInterstitialAd maxInterstitialAd;
    private StartAppAd startAppAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_as_wallpaper);
        strImage = this.getIntent().getStringExtra("WALLPAPER_IMAGE_URL");
        // Looked up before loadWallpaper runs because the Glide callback writes the bitmap into
        // this view.
        mCropImageView = findViewById(R.id.CropImageView);
        loadWallpaper();
        btnSetWallpaper = findViewById(R.id.btn_set_wallpaper);
        progressBar = findViewById(R.id.lyt_progress);


        // The init callback is empty, and the ad loads below do not wait for it.
        MobileAds.initialize(this, initializationStatus -> {
        });

        // Only preloading depends on INTERSTITIAL_ON_SET_WALLPAPER. The show step after a set
        // still runs: the AdMob and AppLovin show methods fall back to closeApp when nothing was
        // preloaded, and the StartApp one just finishes.
        if (Config.INTERSTITIAL_ON_SET_WALLPAPER && Config.AD_STATUS.equals("on")) {
            if (Config.AD_TYPE.equals("admob")) {
                loadInterstitialAd();
            } else if (Config.AD_TYPE.equals("applovin")) {
                loadInterstitialAdApplovin();
            } else if (Config.AD_TYPE.equals("startapp")) {
                // StartApp gets only an instance here; no load call is made before showAd.
                startAppAd = new StartAppAd(this);
            }
        }


        btnSetWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until the image is loaded (or when its load failed) the cropper has nothing to set.
                if (bitmap == null) return;

                // The setBitmap overload that takes home or lock flags exists from API 24, so
                // older devices get the confirm dialog that sets the wallpaper as a whole.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    dialogSetWallpaperOption();
                } else {
                    dialogSetWallpaper();
                }
            }
        });
    }

    public void loadWallpaper() {
        // asBitmap makes Glide deliver a decoded Bitmap into a CustomTarget, so the result can be
        // kept in the field as well as shown in the crop view.
        Glide.with(this).asBitmap().load(strImage).into(new CustomTarget<Bitmap>() {
            @Override
            public void onLoadCleared(Drawable placeholder) {
            }

            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                // asBitmap() decodes any image, an animated one too (its first frame), to a bitmap.
                bitmap = resource;
                mCropImageView.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                // The field stays null on failure, so the set button keeps doing nothing.
                Tools.toastMessage(ActivitySetAsWallpaper.this, "error");
            }
        });
    }

    /**
     * Three-way choice used from Android N on. Each button dismisses the dialog, shows the
     * progress bar, replaces bitmap with the crop view's current selection and applies it to one
     * or both screens.
     */
    public void dialogSetWallpaperOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.setwallpaper, null);
        builder.setView(view);
        // show() builds and displays the dialog in one step; the returned instance is kept so each
        // button can dismiss it.
        final AlertDialog alert = builder.show();
        // A transparent window background means only the inflated layout is drawn, without the
        // default dialog frame.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        RelativeLayout buttonHome = view.findViewById(R.id.Home);
        RelativeLayout buttonLock = view.findViewById(R.id.Lock);
        RelativeLayout buttonBoth = view.findViewById(R.id.Both);
        RelativeLayout buttonCrop = view.findViewById(R.id.crop);
        RelativeLayout buttonOtherApp = view.findViewById(R.id.Otherapp);
        // The crop and other-app entries of this layout are hidden; cropping is already done in
        // this screen's own CropImageView.
        buttonOtherApp.setVisibility(View.GONE);
        buttonCrop.setVisibility(View.GONE);

        buttonHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                progressBar.setVisibility(View.VISIBLE);


                // getCroppedImage returns the area currently selected in the crop view, so the
                // user's framing is what gets set.
                bitmap = mCropImageView.getCroppedImage();
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                // The Handler is created on the main thread, and setBitmap below also runs on that
                // thread before onClick returns. So this runnable can only run after the wallpaper
                // call has finished, and 2000 ms after the click at the earliest. A failed call
                // cancels it.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.GONE);

                        // AD_TYPE picks the network; any value other than the three named ones
                        // goes to Unity.
                        if (Config.AD_TYPE.equals("admob")) {
                            showInterstitialAd();
                        } else if (Config.AD_TYPE.equals("applovin")) {
                            showInterstitialApplovinAd();
                        } else if (Config.AD_TYPE.equals("startapp")) {
                            showStartAppInterstitialAd();
                        } else {
                            showUnityInterstitialAd();
                        }

                    }
                }, 2000);

                try {
                    // A null crop hint uses the whole bitmap, and FLAG_SYSTEM changes only the
                    // home screen wallpaper.
                    wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_SYSTEM);

                } catch (IOException e) {
                    e.printStackTrace();
                    // With the pending runnable removed, a failed set shows no ad and never
                    // reaches closeApp and its success toast.
                    handler.removeCallbacksAndMessages(null);
                    progressBar.setVisibility(View.GONE);
                    Tools.toastMessage(ActivitySetAsWallpaper.this, getResources().getString(R.string.msg_failed));
                }
            }
        });

        buttonLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                bitmap = mCropImageView.getCroppedImage();
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());


                // Same ordering as the home button: the ad runnable is posted first, can only run
                // after the set call below, and is removed if that call throws.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.GONE);

                        if (Config.AD_TYPE.equals("admob")) {
                            showInterstitialAd();
                        } else if (Config.AD_TYPE.equals("applovin")) {
                            showInterstitialApplovinAd();
                        } else if (Config.AD_TYPE.equals("startapp")) {
                            showStartAppInterstitialAd();
                        } else {
                            showUnityInterstitialAd();
                        }

                    }
                }, 2000);

                try {
                    // FLAG_LOCK changes only the lock screen wallpaper; the rest of this handler
                    // matches the home button.
                    wallpaperManager.setBitmap(bitmap, null, true, WallpaperManager.FLAG_LOCK);

                } catch (IOException e) {
                    e.printStackTrace();
                    handler.removeCallbacksAndMessages(null);
                    progressBar.setVisibility(View.GONE);
                    Tools.toastMessage(ActivitySetAsWallpaper.this, getResources().getString(R.string.msg_failed));
                }
            }
        });


        buttonBoth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alert.dismiss();
                progressBar.setVisibility(View.VISIBLE);
                bitmap = mCropImageView.getCroppedImage();
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        progressBar.setVisibility(View.GONE);

                        if (Config.AD_TYPE.equals("admob")) {
                            showInterstitialAd();
                        } else if (Config.AD_TYPE.equals("applovin")) {
                            showInterstitialApplovinAd();
                        } else if (Config.AD_TYPE.equals("startapp")) {
                            showStartAppInterstitialAd();
                        } else {
                            showUnityInterstitialAd();
                        }

                    }
                }, 2000);

                try {
                    // The one-argument setBitmap applies the image to the home and lock screens
                    // together.
                    wallpaperManager.setBitmap(bitmap);

                } catch (IOException e) {
                    e.printStackTrace();
                    handler.removeCallbacksAndMessages(null);
                    alert.dismiss();
                    progressBar.setVisibility(View.GONE);
                    Tools.toastMessage(ActivitySetAsWallpaper.this, getResources().getString(R.string.msg_failed));
                }
            }
        });

    }


    /**
     * Pre-N path, with a single positive button. Because it is cancelable, back or an outside
     * touch dismisses it without setting anything.
     */
    public void dialogSetWallpaper() {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setMessage(R.string.msg_title_set_wallpaper)
                .setCancelable(true)
                .setPositiveButton(getResources().getString(R.string.option_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {

                        WallpaperManager wallpaperManager;
                        try {
                            bitmap = mCropImageView.getCroppedImage();
                            wallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                            // Unlike the N+ buttons, setBitmap runs before the ad runnable is
                            // posted, so an IOException skips the post and no ad or closeApp
                            // follows. No progress bar is shown on this path.
                            wallpaperManager.setBitmap(bitmap);
                            ProgressDialog progressDialog = new ProgressDialog(ActivitySetAsWallpaper.this);
                            progressDialog.setMessage(getResources().getString(R.string.msg_apply_wallpaper));

                            // Fires 2000 ms later on the main thread and dispatches to the same
                            // show methods as the N+ dialog.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {

                                    if (Config.AD_TYPE.equals("admob")) {
                                        showInterstitialAd();
                                    } else if (Config.AD_TYPE.equals("applovin")) {
                                        showInterstitialApplovinAd();
                                    } else if (Config.AD_TYPE.equals("startapp")) {
                                        showStartAppInterstitialAd();
                                    } else {
                                        showUnityInterstitialAd();
                                    }

                                }
                            }, 2000);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Tools.toastMessage(ActivitySetAsWallpaper.this, getResources().getString(R.string.msg_failed));
                        }

                    }
                });

        android.app.AlertDialog alert = builder.create();
        alert.show();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                result.getUri();
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                result.getError();
            }
        }
    }

    /**
     * Common exit after the ad step. If a MainActivity is already in the task, CLEAR_TOP finishes
     * the activities above it, this one included, and SINGLE_TOP hands the intent to that instance
     * instead of creating a new one. Otherwise a new MainActivity starts. The success toast is
     * shown on either path.
     */
    private void closeApp() {
        Intent intent = new Intent(ActivitySetAsWallpaper.this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        Tools.toastMessage(ActivitySetAsWallpaper.this, getResources().getString(R.string.msg_success));
    }

    /**
     * ADMOB INTERSTITIAL AD
     **/
    private void loadInterstitialAd() {
        // The loaded ad is kept in adMobInterstitialAd. Its full-screen callback ends in closeApp
        // whether the ad is dismissed or fails to show, so on this path the user leaves the screen
        // either way.
        InterstitialAd.load(this,
                Config.ADMOB_INTERSTITIAL_UNIT_ID,
                Tools.getAdRequest(this),
                new InterstitialAdLoadCallback() {

                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {

                        adMobInterstitialAd = interstitialAd;
                        adMobInterstitialAd.setFullScreenContentCallback(
                                new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Called when fullscreen content is dismissed.
                                        closeApp();

                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // Called when fullscreen content failed to show.
                                        Log.d("Interstitial", "The ad failed to show.");
                                        closeApp();
                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        // Cleared as soon as the ad appears because an AdMob
                                        // interstitial can be shown only once; a later
                                        // showInterstitialAd goes straight to closeApp.
                                        adMobInterstitialAd = null;
                                        // Called when fullscreen content is shown.
                                        Log.d("Interstitial", "The ad was shown.");
                                    }
                                });
                        Log.i("Interstitial", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("Interstitial", loadAdError.getMessage());
                        // Null here makes showInterstitialAd fall back to closeApp.
                        adMobInterstitialAd = null;

                        Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
                    }
                });
    }

    private void showInterstitialAd() {
        // AD_STATUS is checked again because the set flow reaches this method even when no ad was
        // ever requested.
        if (Config.AD_STATUS.equals("on")) {
            if (adMobInterstitialAd != null) {
                adMobInterstitialAd.show(this);
            } else {
                closeApp();
            }
        } else {
            closeApp();
        }
    }

    /**
     * APPLOVIN INTERSTITIAL AD
     **/
    private void loadInterstitialAdApplovin() {
        // The listener is attached before the first loadAd so that every load result reaches it.
        maxInterstitialAd = new MaxInterstitialAd(Config.APPLOVIN_INTERSTITIAL_UNIT_ID, this);
        maxInterstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                 retryAttempt = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                closeApp();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String s, MaxError maxError) {
                retryAttempt++;
                // Exponential backoff in seconds, capped at 2^6. The first failure waits 2 s, the
                // second 4 s, the third 8 s, and the sixth and later 64 s. Each retry that fails
                // comes back here and increments again until onAdLoaded resets the count.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryAttempt)));

                new Handler().postDelayed(() -> maxInterstitialAd.loadAd(), delayMillis);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
                // A display failure starts a fresh load right away, with no backoff, and the user
                // goes on as if the ad had been closed.
                maxInterstitialAd.loadAd();
                closeApp();
            }
        });

        maxInterstitialAd.loadAd();
    }

    private void showInterstitialApplovinAd() {
        // isReady stays false while a load or backoff retry is pending, so in that case the user
        // goes straight to closeApp instead of waiting for the ad.
        if (maxInterstitialAd != null && maxInterstitialAd.isReady()) {
            maxInterstitialAd.showAd();
        } else {
            closeApp();
        }

    }

    /**
     * STARTAPP INTERSTITIAL AD
     **/
    private void showStartAppInterstitialAd() {

        // The activity finishes before the ad is shown, and this path calls neither closeApp nor
        // its success toast.
        finish();
        // startAppAd exists only when the set-wallpaper interstitial is on.
        if (startAppAd != null) startAppAd.showAd();
    }

    private void showUnityInterstitialAd() {
        // When the placement is not ready, the user goes to closeApp. When it is ready, the
        // activity finishes first, and all four listener callbacks are empty, so closing the ad
        // leads nowhere in this class.
        if (UnityAds.isReady(Config.UNITY_INTERSTITIAL_PLACEMENT_ID)) {
            finish();
            UnityAds.show(this, Config.UNITY_INTERSTITIAL_PLACEMENT_ID, new IUnityAdsShowListener() {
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
        } else {
            closeApp();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fade pair replaces the default transition for leaving this screen after super has
        // handled the back press.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }
}
