/*
 * Builds the emoji panel in code: a ViewPager of EmojiGridFragment pages, each holding up to 21
 * emojis from the shared table, above a backspace image. The panel never touches an EditText
 * itself. The backspace key looks for the nearest enclosing fragment or the activity implementing
 * OnEmojiconBackspaceClickedListener, and that host applies the static input and backspace helpers
 * to its own box. showOrHide toggles the panel with transactions that may run after state is
 * saved.
 */
package com.solrovia.commonlib.utils.emoji;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solrovia.commonlib.R;

/**
 * The emoji panel under a comment box: pages of EmojiGridFragment and a backspace key. The
 * backspace key calls the activity's (or an enclosing fragment's)
 * OnEmojiconBackspaceClickedListener; input and backspace edit the box.
 */
public class EmojiFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * Emojis per page: EmojiGridFragment's 7 columns times 3 rows, and also the step between the
     * start offsets given to each page.
     */
    static final int PAGE_SIZE = 21;

    private static final String KEY_PAGER_ID = "pager_id";

    /**
     * Kept across recreation because FragmentStatePagerAdapter puts pages back by container id, so
     * the pager must get the same id again.
     */
    private int pagerId;

    public static EmojiFragment newInstance() {
        return new EmojiFragment();
    }

    /**
     * Shows (show true) or hides the panel.
     */
    public static void showOrHide(FragmentActivity activity, EmojiFragment fragment, boolean show) {
        // A fragment not yet added has nothing to show or hide, so the call is dropped.
        if (activity == null || fragment == null || !fragment.isAdded()) {
            return;
        }
        if (show) {
            activity.getSupportFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        } else {
            activity.getSupportFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Puts emoji's code in place of the box's selection (at the cursor).
     */
    public static void input(EditText editText, String emoji) {
        if (editText == null || emoji == null) {
            return;
        }
        // A negative selection (no cursor) is clamped to 0, so the code goes at the start; min and
        // max then put a backward selection in order.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editText.getText().replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    /**
     * Deletes the selection, else the emoji code or the character before the cursor.
     */
    public static void backspace(EditText editText) {
        if (editText == null) {
            return;
        }
        Editable text = editText.getText();
        int start = editText.getSelectionStart();
        int end = editText.getSelectionEnd();
        // With no cursor, deletion acts as if the cursor were at the end of the text.
        if (start < 0 || end < 0) {
            start = end = text.length();
        }
        if (start != end) {
            text.delete(Math.min(start, end), Math.max(start, end));
        } else if (end > 0) {
            // A whole code ending at the cursor goes at once, else one character: "hi[smile]" with
            // the cursor at 9 loses 7 characters and leaves "hi", while len 0 becomes 1 through
            // Math.max.
            int len = EmojiBusiness.codeLengthBefore(editText.getContext(), text, end);
            text.delete(end - Math.max(len, 1), end);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        ViewPager pager = new ViewPager(getContext());
        // The field already holds an id if only the view is rebuilt; a new fragment instance reads
        // the saved one.
        if (pagerId == 0 && savedInstanceState != null) {
            pagerId = savedInstanceState.getInt(KEY_PAGER_ID, 0);
        }
        if (pagerId == 0) {
            pagerId = View.generateViewId();
        }
        pager.setId(pagerId);
        // The count is taken once per view, so the number of pages follows the table as it stands
        // when the view is built.
        final int count = EmojiBusiness.getEmojis(getContext()).size();
        pager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return EmojiGridFragment.newInstance(position * PAGE_SIZE);
            }

            @Override
            public int getCount() {
                // Ceiling division with at least one page: 22 emojis give (22 + 20) / 21 = 2
                // pages, and 0 emojis still give one empty page.
                return Math.max(1, (count + PAGE_SIZE - 1) / PAGE_SIZE);
            }
        });
        // Height 0 with weight 1 lets the pager fill whatever height the backspace row leaves.
        root.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        ImageView backspace = new ImageView(getContext());
        backspace.setImageResource(R.drawable.emoji_backspace);
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnEmojiconBackspaceClickedListener listener = findListener();
                if (listener != null) {
                    listener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.END;
        root.addView(backspace, params);
        return root;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PAGER_ID, pagerId);
    }

    /**
     * Walks the parent fragments nearest first, then the activity; with no host implementing the
     * interface it returns null and the click does nothing.
     */
    private OnEmojiconBackspaceClickedListener findListener() {
        for (Fragment f = getParentFragment(); f != null; f = f.getParentFragment()) {
            if (f instanceof OnEmojiconBackspaceClickedListener) {
                return (OnEmojiconBackspaceClickedListener) f;
            }
        }
        return getActivity() instanceof OnEmojiconBackspaceClickedListener ? (OnEmojiconBackspaceClickedListener) getActivity() : null;
    }
}
