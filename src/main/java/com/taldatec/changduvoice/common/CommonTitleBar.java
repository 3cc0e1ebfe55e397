/*
 * Static helpers that fill in an activity's shared title bar views. They set the title text, a
 * back button that finishes the activity, and a search button that logs an event and opens
 * SearchActivity. On the main screen they set up a search area and a message icon instead. The
 * public setTitle and setMainTitle methods return early on a null activity and swallow any
 * exception, so a bad layout leaves the bar unconfigured rather than crashing. Views that
 * findViewById does not find are skipped.
 */
package com.taldatec.changduvoice.common;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.StringUtil;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.message.MessageCenterActivity;
import com.taldatec.changduvoice.search.SearchActivity;

public class CommonTitleBar {

    /**
     * Variant that shows a search icon with a caller-supplied image and click listener instead of
     * the default SearchActivity launch; the icon is made visible whenever the view exists.
     */
    public static void setTitle(final Activity activity, int titleRes, boolean hasBackView, int searchImageRes, View.OnClickListener onClickListener) {
        if (activity == null) {
            return;
        }
        try {
            TextView textView = (TextView) activity.findViewById(R.id.common_title);
            if (textView != null) {
                textView.setText(titleRes);
            }

            if (hasBackView) {
                setBack(activity);
            }
            ImageView search = (ImageView) activity.findViewById(R.id.common_search);
            if (search != null) {
                search.setVisibility(View.VISIBLE);
                search.setImageResource(searchImageRes);
                search.setOnClickListener(onClickListener);
            }

        } catch (Exception e) {
        }
    }

    public static void setTitle(final Activity activity, String titleRes, boolean hasBackView, boolean hasSearch) {
        if (activity == null) {
            return;
        }
        try {
            TextView textView = (TextView) activity.findViewById(R.id.common_title);
            if (textView != null) {
                textView.setText(titleRes);
            }

            if (hasBackView) {
                setBack(activity);
            }
            if (hasSearch) {
                setSearch(activity);
            }
        } catch (Exception e) {
        }
    }

    /**
     * An empty or null title leaves the current text untouched, and a missing title view ends the
     * call early.
     */
    public static void setTitle(final Activity activity, String titleRes) {
        if (activity == null) {
            return;
        }
        try {
            TextView textView = (TextView) activity.findViewById(R.id.common_title);
            if (textView == null) {
                return;
            }
            if (!TextUtils.isEmpty(titleRes)) {
                textView.setText(StringUtil.nullToString(titleRes));
            }
        } catch (Exception e) {
        }
    }

    public static void setTitle(final Activity activity, int titleRes, boolean hasBackView, boolean hasSearch) {

        if (activity == null) {
            return;
        }
        try {
            TextView textView = (TextView) activity.findViewById(R.id.common_title);
            if (textView != null) {
                textView.setText(titleRes);
            }

            if (hasBackView) {
                setBack(activity);
            }
            if (hasSearch) {
                setSearch(activity);
            }
        } catch (Exception e) {
        }
    }

    public static void setTitle(final Activity activity, int titleRes) {
        if (activity == null) {
            return;
        }
        try {
            TextView textView = (TextView) activity.findViewById(R.id.common_title);
            // There is no null check here; a missing title view throws, and the catch below
            // swallows it.
            textView.setText(titleRes);
        } catch (Exception e) {
        }
    }

    /**
     * Public and without a null check, so callers must pass a non-null activity; the setTitle
     * overloads call it only after their own check.
     */
    public static void setBack(final Activity activity) {
        ImageView back = (ImageView) activity.findViewById(R.id.common_back);
        if (back != null) {
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
    }

    private static void setSearch(final Activity activity) {
        // Looked up as a plain View, since only visibility and the click listener are used.
        View search = activity.findViewById(R.id.common_search);
        if (search != null) {
            search.setVisibility(View.VISIBLE);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengEvent.onEvent(activity, ActionEvent.MAIN_SEARCH);
                    Intent intent = new Intent(activity, SearchActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    /**
     * 主页面专用search
     */
    private static void setMainSearch(final Activity activity) {
        // Uses the ll_search view of the main layout rather than common_search, but logs the same
        // MAIN_SEARCH event and opens the same screen.
        View search = activity.findViewById(R.id.ll_search);
        if (search != null) {
            search.setVisibility(View.VISIBLE);
            search.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UmengEvent.onEvent(activity, ActionEvent.MAIN_SEARCH);
                    Intent intent = new Intent(activity, SearchActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    private static void setMessage(final Activity activity) {
        ImageView message = (ImageView) activity.findViewById(R.id.iv_message);
        if (message != null) {
            message.setVisibility(View.VISIBLE);
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Logs the message-center event before opening MessageCenterActivity.
                    UmengEvent.onEvent(activity, ActionEvent.HOME_MESSAGE_CENTER);
                    Intent intent = new Intent(activity, MessageCenterActivity.class);
                    activity.startActivity(intent);
                }
            });
        }
    }

    public static void setMainTitle(final Activity activity){
        if (activity == null) {
            return;
        }
        try {

            // Both helpers share one try block, so if setMainSearch throws, setMessage is skipped.
            setMainSearch(activity);
            setMessage(activity);
        } catch (Exception e) {
        }
    }
}
