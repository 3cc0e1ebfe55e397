/*
 * Shows one image from the "url" extra in a zoomable PhotoView, loaded through GlideImageLoader
 * with default_detail as the placeholder. A tap on the image closes the screen.
 */
package com.taldatec.changduvoice.detail;

import android.os.Bundle;
import android.view.View;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.github.chrisbanes.photoview.PhotoView;
import com.taldatec.changduvoice.R;

public class PictureActivity extends BaseActivity {

    public static final String URL = "url";
    private String mUrl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs.
        setUseTiniManagerUtils(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        initData();
        initView();
    }

    private void initView() {
        PhotoView photoView = (PhotoView) findViewById(R.id.photo_view);
        GlideImageLoader.getInstance().loadImage(PictureActivity.this, photoView, mUrl, R.drawable.default_detail);
        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initData() {
        try {
            // A missing extra leaves mUrl null, which is passed to loadImage as it is. Any
            // exception thrown here is swallowed.
            mUrl = getIntent().getStringExtra(URL);
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
