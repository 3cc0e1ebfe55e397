package com.solrovia.commonlib.base;

/**
 * Base of the main screen's tabs (home, bookstore, mine...), the fragments MainActivity switches
 * between with showFragment: each is one shared instance (getInstance) that is hidden and shown,
 * never rebuilt, and keeps its view through BaseFragment.
 */
public abstract class BaseMainFragment extends BaseFragment {
}
