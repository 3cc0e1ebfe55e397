package com.solrovia.commonlib.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base for the app's fragments: inflates getLayoutRes() into mContentView and hands it to init
 * once per fragment, when the view has been added. When a pager or a tab switch asks for the view again, the same view is given
 * back, so init (and the registrations subclasses pair with onDestroy) runs once.
 */
public abstract class BaseFragment extends Fragment {

    protected View mContentView;
    private boolean mNeedInit;

    protected abstract int getLayoutRes();

    public abstract void init(View view);

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(getLayoutRes(), container, false);
            mNeedInit = true;
        } else {
            ViewGroup parent = (ViewGroup) mContentView.getParent();
            if (parent != null) {
                parent.removeView(mContentView);
            }
        }
        return mContentView;
    }

    /** init runs once the view is in its container, so helpers can find it through the activity. */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mNeedInit) {
            mNeedInit = false;
            init(mContentView);
        }
    }
}
