/*
 * Plays one video, named by intent extras, on a SurfaceView sized to the screen width, and tints
 * the bars and background from a thumbnail image. onCreate reads the extras, wires the MediaPlayer
 * listeners, loads ads and shows a default background until the thumbnail arrives. When the
 * surface exists, surfaceCreated sets the data source and prepares asynchronously, and onPrepared
 * sizes the surface, attaches the MediaController and starts playback, after which the controller
 * drives playback through the control methods. Completion, back, home and errors all lead to
 * finishPlaying, which releases the player and clears the field; completion, back and home first
 * try an interstitial and stay open if one is shown.
 */
package com.dm.singkaraokesmule.dmactivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.graphics.Palette;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dm.singkaraokesmule.R;
import com.dm.singkaraokesmule.dmutils.GlobalAdsMobile;
import com.dm.singkaraokesmule.dmutils.GlobalDataUtils;
import com.dm.singkaraokesmule.dmutils.SmartDataBitmap;

import java.io.IOException;

public class MovPlayer extends AppCompatActivity implements
        SurfaceHolder.Callback,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaController.MediaPlayerControl
{
    /**
     * Last buffering percentage (0 to 100) reported by onBufferingUpdate; the controller reads it
     * through getBufferPercentage.
     */
    private int bufferupdate = 0;

    private Context context;
    private Resources res;
    private SurfaceHolder vidHolder;
    private SurfaceView vidSurface;
    private MediaPlayer mediaPlayer;
    private MediaController controller;
    /**
     * When true the URL is parsed as a Uri and opened through this context; otherwise it is passed
     * to the player as a plain path or URL string.
     */
    private String videoUrl;
    private boolean isUri;
    /**
     * Set only in onPrepared; finishPlaying and showAds check it before asking whether the player
     * is playing.
     */
    private boolean isPrepared = false;
    /**
     * Set once the data source is given, so a surface recreated later only gets the new display
     * instead of setting the source a second time.
     */
    private boolean hasSource = false;

    private GlobalAdsMobile globalAds;
    private ImageView backgroundImage;
    /**
     * Layout anchor for the MediaController, not the controller itself.
     */
    private LinearLayout mediaController;
    private ProgressBar progressBar;
    /**
     * Width the surface is stretched to in onPrepared; its height follows from the video's aspect
     * ratio.
     */
    private int screenWidth;
    private ActionBar actionBar;
    private Window window;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.movie_player);

        context = this;
        res = getResources();
        window = getWindow();

        GlobalDataUtils globalUtils = new GlobalDataUtils(this);
        screenWidth = globalUtils.getScreenWidth();

        vidSurface = findViewById(R.id.surfView);
        if (vidSurface != null) {
            vidHolder = vidSurface.getHolder();
        }
        vidHolder.addCallback(this);

        // keep screen from sleep while playing video
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // action bar --------
        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }

        backgroundImage = findViewById(R.id.backgroundImage);
        progressBar = findViewById(R.id.progressBar);
        LinearLayout adView = findViewById(R.id.adView);
        mediaController = findViewById(R.id.mediaController);
        // Listeners are attached here, before surfaceCreated can call prepareAsync, so onPrepared
        // and onError are in place when they fire.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        controller = new MediaController(this);


        // ads
        globalAds = new GlobalAdsMobile(this);
        globalAds.loadInterstitial();
        globalAds.banner50(adView);

        // take intent
        Intent intent = getIntent();
        videoUrl = intent.getStringExtra("videoUrl");
        // Without a URL the activity shows an error and finishes before the title and thumbnail
        // are set.
        if (videoUrl == null || videoUrl.isEmpty()) {
            playerError(res.getString(R.string.general_error, "videoUrl null"));
            return;
        }

        String videoThumb = intent.getStringExtra("videoThumb");
        String videoTitle = intent.getStringExtra("videoTitle");
        // Extras read here: videoUrl (required), videoThumb and videoTitle (optional), and isUri
        // (false when absent).
        isUri = intent.getBooleanExtra("isUri", false);

        setInfo(videoTitle);
        setThumb(videoThumb);
    }



    // set thumb and custom background color widget based on thumb
    private void setThumb(String thumbUrl) {
        // The default background is applied at once so the screen is styled even when no thumbnail
        // is given or it fails to load.
        Bitmap thumbLogo = getBitmapLogo();
        setUI(thumbLogo);

        if (thumbUrl == null || thumbUrl.isEmpty()) {
            return;
        }

        SmartDataBitmap smartBitmap = new SmartDataBitmap(context, thumbUrl, new SmartDataBitmap.onBitmapResponse() {
            @Override
            public void onBitmapComplete(Bitmap bitmap, String s) {
                // A null bitmap keeps the default background; a loaded one replaces it with the
                // same blur, fade and colours.
                if (bitmap != null) {
                    setUI(bitmap);
                }
            }
        });
        smartBitmap.execute();
    }



    // set video info
    private void setInfo(String videoTitle) {
        if (videoTitle != null && !videoTitle.isEmpty()) {
            actionBar.setTitle(videoTitle);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // show(0) keeps the controller visible until it is hidden, and returning false leaves the
        // touch to other handlers.
        if (!controller.isShowing() && !isFinishing()) {
            controller.show(0);
        }
        return false;
    }


    private void mediaPlayer() {
        if (videoUrl != null) {
            try {
                // The display is set before the source so video frames go to the surface whose
                // callback started this.
                mediaPlayer.setDisplay(vidHolder);
                if (isUri) {
                    mediaPlayer.setDataSource(this, Uri.parse(videoUrl));
                } else {
                    mediaPlayer.setDataSource(videoUrl);
                }
                // Marked before prepareAsync, so a later surfaceCreated passes only the new holder
                // to the player.
                hasSource = true;
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                playerError(res.getString(R.string.media_error_io));
            }
        } else {
            // Here the activity ends with a toast and the player field cleared.
            Toast.makeText(this, res.getString(R.string.general_error, "Invalid video source"), Toast.LENGTH_LONG).show();
            mediaPlayer = null;
            finish();
        }
    }

    public void surfaceCreated(SurfaceHolder holder) {
        // Preparation waits for the surface because setDisplay needs a live holder. onPrepared
        // then carries out the rest of the startup. A surface made again on a return to the screen
        // is only handed to the player, whose source is already set.
        if (hasSource) {
            mediaPlayer.setDisplay(holder);
        } else {
            mediaPlayer();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}

    @Override
    public void start() {
        mediaPlayer.start();
    }
    @Override
    public void pause() {
        mediaPlayer.pause();
    }
    @Override
    public int getDuration() {
        int dur = 0;
        try {
            // Wrapped because the player throws IllegalStateException in states where the query is
            // not allowed, such as before preparation; the controller then reads 0.
            dur = mediaPlayer.getDuration();
        }
        catch (IllegalStateException ignored) {}
        return dur;
    }
    @Override
    public int getCurrentPosition() {
        int pos = 0;
        try {
            pos = mediaPlayer.getCurrentPosition();
        }
        catch (IllegalStateException ignored) {}
        return pos;
    }
    @Override
    public void seekTo(int i) {
        mediaPlayer.seekTo(i);
    }
    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }
    @Override
    public int getBufferPercentage() {
        return bufferupdate;
    }
    @Override
    public boolean canPause() {
        // Returning true for pause and both seek directions makes the controller show all those
        // controls.
        return true;
    }
    @Override
    public boolean canSeekBackward() {
        return true;
    }
    @Override
    public boolean canSeekForward() {
        return true;
    }
    @Override
    public int getAudioSessionId() {
        return mediaPlayer.getAudioSessionId();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int i) {
        bufferupdate = i;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // When an interstitial is shown the activity stays open; otherwise playback is torn down
        // and the activity finishes.
        if (!globalAds.showInterstitial()) {
            finishPlaying();
            finish();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, final int extra) {
        String error = null;
        // The switch runs on extra first, since it often holds the detailed cause.
        switch (extra) {
            case MediaPlayer.MEDIA_ERROR_IO:
                error = res.getString(R.string.media_error_io);
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                error = res.getString(R.string.media_error_malformed);
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                error = res.getString(R.string.media_error_not_valid_for_progressive_playback);
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                error = res.getString(R.string.media_error_server_died);
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                error = res.getString(R.string.media_error_timed_out);
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                error = res.getString(R.string.media_error_unsupported);
                break;
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                error = res.getString(R.string.media_error_unknown);
                break;
            case Integer.MIN_VALUE:
                error = res.getString(R.string.media_error_2147483648);
                break;
        }

        // An extra code that names no error falls back to the what code.
        if (error == null && what != extra) {
            return onError(mp, what, what);
        }
        // show error
        if (error != null) {
            // A code that matches in neither call shows no toast and leaves the activity open.
            playerError(error);
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // hide progress bar
        progressBar.setVisibility(View.GONE);

        int videoWidth = mp.getVideoWidth();
        int videoHeight = mp.getVideoHeight();

        // fit container to screen width, keeping the video aspect ratio
        ViewGroup.LayoutParams videoLayout = vidSurface.getLayoutParams();
        videoLayout.width = screenWidth;
        // Example: screen 1080 wide, video 1280x720 gives 720 / 1280 * 1080 = 607.5, cast down to
        // 607. With a reported size of 0x0, 0/0 gives NaN, which casts to 0.
        videoLayout.height = (int) ((float) videoHeight / videoWidth * screenWidth);
        vidSurface.setLayoutParams(videoLayout);

        // The controller is attached only after preparation, when duration and position are valid.
        controller.setMediaPlayer(this);
        controller.setAnchorView(mediaController);
        controller.setEnabled(true);
        mp.start();

        // set as already being prepared
        isPrepared = true;

        if (!isFinishing()) {
            controller.show(0);
        }
    }

    @Override
    public void onBackPressed() {
        // An interstitial shown while playing pauses the video and keeps the activity; otherwise
        // the back press ends it.
        if (!showAds()) {
            finishPlaying();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's up button follows the same path as the back button.
                if (!showAds()) {
                    finishPlaying();
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /* media error */
    private void playerError(String error) {
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
        // Playback is released before finish so the player does not outlive the error.
        finishPlaying();
        finish();
    }

    /* set of design image */
    private void setUI(Bitmap thumbBitmap) {
        // blur image
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 25 is the largest radius ScriptIntrinsicBlur accepts, giving the strongest blur.
            Bitmap blurred = blurImage(thumbBitmap, 25f);
            backgroundImage.setImageBitmap(blurred);
        } else {
            backgroundImage.setImageBitmap(thumbBitmap);
        }
        // fade from opaque to half transparent
        AlphaAnimation adjust = new AlphaAnimation(1f, 0.5f);
        adjust.setDuration(1000);
        // Fill-after keeps the image at half opacity once the one-second fade ends, instead of
        // snapping back.
        adjust.setFillAfter(true);
        backgroundImage.startAnimation(adjust);

        // generate color/swatch
        Palette.from(thumbBitmap).generate(new Palette.PaletteAsyncListener() {
            public void onGenerated(Palette palette) {
                int defaultColor = ContextCompat.getColor(context, android.R.color.black);
                // Falls back to black when the palette finds no muted swatch.
                int newColor = palette.getMutedColor(defaultColor);
                // Example: an opaque colour has alpha 255, so 255 * 0.9 = 229.5 rounds to 230 for
                // the status and navigation bars.
                int alphaStatusBar = Math.round(Color.alpha(newColor) * 0.9f);
                int statusBarColor = Color.argb(alphaStatusBar, Color.red(newColor), Color.green(newColor), Color.blue(newColor));

                // apply background color to the action bar
                actionBar.setBackgroundDrawable(new ColorDrawable(newColor));

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.setStatusBarColor(statusBarColor);
                    window.setNavigationBarColor(statusBarColor);
                }
            }
        });
    }

    // default background bitmap
    private Bitmap getBitmapLogo() {
        return BitmapFactory.decodeResource(res, R.drawable.default_background);
    }

    /* blur with RenderScript */
    private Bitmap blurImage(Bitmap input, float radius) {
        //Let's create an empty bitmap with the same size of the bitmap we want to blur
        Bitmap outputBitmap = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        //Instantiate a new Renderscript
        RenderScript rs = RenderScript.create(this);
        //Create an Intrinsic Blur Script using the Renderscript
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        //Create the Allocations (in/out) with the Renderscript and the in/out bitmaps
        Allocation allIn = Allocation.createFromBitmap(rs, input);
        Allocation allOut = Allocation.createFromBitmap(rs, outputBitmap);
        //Set the radius of the blur
        theIntrinsic.setRadius(radius);
        //Perform the Renderscript
        theIntrinsic.setInput(allIn);
        // Runs the blur from the input allocation into the output allocation; the result reaches
        // the bitmap only after copyTo.
        theIntrinsic.forEach(allOut);
        //Copy the final bitmap created by the out Allocation to the outBitmap
        allOut.copyTo(outputBitmap);
        //After finishing everything, we destroy the Renderscript.
        rs.destroy();
        return outputBitmap;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player if no earlier exit path already did; the null check inside makes a
        // repeated call skip it.
        finishPlaying();
        // Ad resources are released together with the player when the activity is destroyed.
        globalAds.fbDestroy();
        finish();
    }


    private void finishPlaying() {
        if (controller != null && controller.isShowing()) {
            controller.hide();
        }
        if (mediaPlayer != null) {
            // Stop and reset run only on a player that is prepared and playing; release runs for
            // any state.
            if (isPrepared && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.reset();
            }
            mediaPlayer.release();
            // Clearing the field lets later calls here, and in showAds, see that the player is
            // gone.
            mediaPlayer = null;
        }
    }

    private boolean showAds() {
        boolean showAds = false;
        // Short-circuiting means the interstitial is requested only while a prepared player is
        // actually playing; a finished or paused video leaves the back press to close the
        // activity.
        if (mediaPlayer != null && isPrepared && mediaPlayer.isPlaying() && globalAds.showInterstitial()) {
            showAds = true;
            mediaPlayer.pause();
        }
        return showAds;
    }
}
