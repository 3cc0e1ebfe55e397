/*
 * Hosts a bookstore fragment under a common title bar and passes it the place id read from the
 * launching intent.
 */
package com.taldatec.changduvoice.bookstore;

import android.content.Intent;
import android.os.Bundle;

import com.solrovia.commonlib.base.BaseActivity;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.common.CommonTitleBar;

public class BookstoreActivity extends BaseActivity {
    private int mPlaceId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookstore_main_layout);
        // handleIntent must run before initView, because initView hands mPlaceId to the fragment;
        // with no intent or no PLACEID extra the id stays 0.
        handleIntent(getIntent());
        initView();
    }

    private void handleIntent(Intent intent) {
        if(intent != null) {
            mPlaceId = intent.getIntExtra("PLACEID", 0);
        }
    }

    private void initView() {
        CommonTitleBar.setTitle(this, R.string.bookstore_title, true, false);
        BookstoreFragment bookstoreFragment = BookstoreFragment.getInstance();
        bookstoreFragment.setPlaceId(mPlaceId);
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.book_fragment,  bookstoreFragment).commitAllowingStateLoss();
    }
}
