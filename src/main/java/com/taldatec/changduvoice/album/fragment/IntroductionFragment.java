/*
 * Shows the album description as formatted text; setAlbumDetailBean fills the text view that init
 * looked up, so it must run after init.
 */
package com.taldatec.changduvoice.album.fragment;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseFragment;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.album.bean.AlbumDetailBean;

/**
 * 简介界面
 */
public class IntroductionFragment extends BaseFragment {

    private TextView tvIntroduction;


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_introduction;
    }

    @Override
    public void init(View view) {
        tvIntroduction = (TextView) mContentView.findViewById(R.id.tv_introduction);
    }

    public void setAlbumDetailBean(AlbumDetailBean albumDetailBean) {
        if (albumDetailBean != null && !TextUtils.isEmpty(albumDetailBean.getDesc())) {
            String source = albumDetailBean.getDesc();
            // Windows line breaks become <br/> so that Html.fromHtml keeps them instead of folding
            // them into spaces; "a\r\nb" renders on two lines.
            String target = source.replaceAll("\r\n", "<br/>");
            tvIntroduction.setText(Html.fromHtml(target));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
