/*
 * Shows a splash advertisement whose image, target address, duration in seconds, type and title
 * arrive as string extras on the launching intent. Glide shows the image, and a Runnable on the
 * main-thread handler fires once per second. Each run updates the skip label, and when the count
 * reaches 1 it returns RESULT_OK and finishes. Tapping the skip label or the title bar ends the ad
 * early; tapping the image opens the ad according to its type and also finishes. A second path,
 * loadAdImage, fetches a bitmap on a worker thread and posts it to imageHandler, which shows it
 * and starts the same countdown. onDestroy clears pending work on both handlers.
 */
package com.norbelia.sina.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norbelia.sina.R;
import com.norbelia.sina.util.AppState;
import com.norbelia.sina.util.PrefHelper;
import com.norbelia.sina.base.BaseActivity;
import com.norbelia.sina.update.DownloadService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class HomeAdsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "HomeAdsActivity";
    private TextView skipView;

    /**
     * Created with the field initializers on the main thread, so handleMessage runs there and can
     * touch views; it receives the Bitmap sent by loadAdImage's worker thread.
     */
    private Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bitmap bitmap = (Bitmap) msg.obj;
            adImageView.setImageBitmap(bitmap);
            // Starts the countdown one second after the fetched image is shown.
            handler.postDelayed(countdownTask, 1000);

        }
    };

    private ImageView adImageView;
    private RelativeLayout titleLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_homeads);
        findViews();
        bindClickListeners();
        Intent intent = getIntent();
        if (intent != null) {
            adImage = intent.getStringExtra("ads_img");
            adUrl = intent.getStringExtra("ads_url");
            // Integer.parseInt throws NumberFormatException when ads_time is missing (null) or is
            // not a decimal integer.
            remainingSeconds = Integer.parseInt(intent.getStringExtra("ads_time"));
            adType = intent.getStringExtra("ads_type");
            adTitle = intent.getStringExtra("ads_title");

            Log.e(TAG, "ads img:" + adImage);
            // fitCenter keeps the whole image visible, DiskCacheStrategy.ALL caches both the
            // source and the resized result, and the launcher icon is shown if loading fails.
            Glide.with(context).load(AppState.resolveUrl(adImage))
                    .fitCenter()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.ic_launcher)
                    .into(adImageView);
            // The first tick comes one second after creation, not immediately.
            handler.postDelayed(countdownTask, 1000);
        }
    }

    Handler handler = new Handler();
    /**
     * Worked example with ads_time "5": the ticks at 1, 2, 3 and 4 seconds set the count to 4, 3,
     * 2 and 1, and the fourth tick finishes, so the ad shows for about four seconds. With ads_time
     * "1" or less, the first tick finishes at once.
     */
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // 倒数一秒
            remainingSeconds--;
            // Shows the title bar on the first tick if it starts out hidden.
            if (titleLayout.getVisibility() == View.GONE) {
                titleLayout.setVisibility(View.VISIBLE);
            }
            skipView.setText("跳过: " + remainingSeconds);
            Log.e(TAG, "run: 跳过: " + remainingSeconds);
            // Reposts before the end check, so a tick is still queued after finish(); the
            // removeCallbacksAndMessages call in onDestroy discards it.
            handler.postDelayed(this, 1000);
            if (remainingSeconds<=1) {
                Log.e(TAG, "finish: time: " + remainingSeconds);
                // Analytics event for a countdown that ran out on its own; the skip path in
                // onClick logs a different id.
                MobclickAgent.onEvent(HomeAdsActivity.this, "138");
                setResult(RESULT_OK);
                finish();
            }

        }
    };


    private String adImage;
    private String adUrl;
    /**
     * Seeded from ads_time and decreased by one on each tick.
     */
    private int remainingSeconds;//剩余时间，单位为秒
    private String adType;
    private String adTitle;


    private void findViews() {
        skipView = (TextView) findViewById(R.id.ads_tv);
        adImageView = (ImageView) findViewById(R.id.ads_iv);
        titleLayout = (RelativeLayout) findViewById(R.id.tl_title);
    }


    private void bindClickListeners() {
        skipView.setOnClickListener(this);
        adImageView.setOnClickListener(this);
        titleLayout.setOnClickListener(this);
    }


    /**
     * Writes the bitmap as ads_zz.png at the root of external storage. PNG is lossless, so the
     * quality value 90 has no effect. The File is returned even when writing failed, because
     * errors are only printed.
     */
    @Override
    public File saveBitmapToFile(Bitmap bitmap) {

        File file = null;

        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        File dir = new File(path);
        file = new File(dir, "ads_zz.png");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            // createNewFile returns false if the file already exists; the stream that follows
            // overwrites it anyway.
            file.createNewFile();
            FileOutputStream outputStream = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream);

                outputStream.flush();
            } finally {
                outputStream.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return file;
    }


    /**
     * Reads the image address from the "ads_img_url" preference and downloads it on a new thread,
     * because Android forbids network access on the main thread.
     */
    private void loadAdImage() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(PrefHelper.getString(HomeAdsActivity.this, "ads_img_url"));
                    InputStream is = url.openStream();
                    //接着就将inputStream转换为bitmap
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    is.close();

                    // decodeStream returns null for data it cannot decode; nothing is sent then,
                    // so this path never starts the countdown.
                    if (bitmap != null) {
                        Message msg = new Message();
                        msg.obj = bitmap;
                        imageHandler.sendMessage(msg);
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }


    /**
     * Scales by the smaller of the width and height ratios so the whole image fits the screen with
     * its aspect ratio kept. Example: on a 1080x1920 screen, a 540x1280 image gives ratios 2.0 and
     * 1.5; 1.5 is chosen, so the result is 810x1920.
     */
    public Bitmap scaleBitmapToScreen(Bitmap origin) {
        DisplayMetrics ds = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(ds);
        int newWidth = ds.widthPixels;
        int newHeight = ds.heightPixels;
        float scaleWidth = ((float) newWidth) / origin.getWidth();
        float scaleHeight = ((float) newHeight) / origin.getHeight();
        float scale = scaleWidth >= scaleHeight ? scaleHeight : scaleWidth;
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        return Bitmap.createBitmap(origin, 0, 0, origin.getWidth(), origin.getHeight(), matrix, true);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued countdown ticks and image messages so none of them runs against the
        // destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (imageHandler != null) {
            imageHandler.removeCallbacksAndMessages(null);
            imageHandler = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The skip label and the title bar share one exit path.
            case R.id.ads_tv:
            case R.id.tl_title:
                MobclickAgent.onEvent(HomeAdsActivity.this, "139");
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.ads_iv:
                openAd();
                break;
            default:
                break;
        }
    }

    private void openAd() {
        // Only types "0", "1" and "2" launch anything; any other value, including null, skips
        // straight to finishing.
        if ("0".equals(adType)) {
            MobclickAgent.onEvent(HomeAdsActivity.this, "135");
            Intent intent = new Intent(HomeAdsActivity.this, DownloadService.class);
            intent.putExtra("download_url", adUrl);
            // The download service gets the ad address and a fixed file name.
            intent.putExtra("filename", "download_file");
            startService(intent);
              /*******下载功能***********/
        } else if ("1".equals(adType)) {
            MobclickAgent.onEvent(HomeAdsActivity.this, "136");
            Intent intent = new Intent(HomeAdsActivity.this, BrowserActivity.class);
            intent.putExtra("url", adUrl);
            intent.putExtra("title", adTitle);
            intent.putExtra("tab_index", "1");
            startActivity(intent);
        } else if ("2".equals(adType)) {
            MobclickAgent.onEvent(HomeAdsActivity.this, "137");
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(adUrl);
            // Opens the address in an external app that can handle browsable text/html links;
            // NEW_TASK starts it in its own task.
            intent.setDataAndType(content_url, "text/html");
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
        // Finishes after every type, so onDestroy also stops the countdown.
        setResult(RESULT_OK);
        finish();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking must be paired: onResume here and onPause below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
