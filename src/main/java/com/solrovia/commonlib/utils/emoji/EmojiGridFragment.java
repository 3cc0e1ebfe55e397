/*
 * Shows one page of the shared emoji table as a 7-column grid of icons and reports taps upward.
 * The start index comes from the arguments set by newInstance, so a page that
 * FragmentStatePagerAdapter recreates shows the same emojis. The page is a subList view of
 * EmojiBusiness's list. A tap finds the nearest enclosing fragment or the activity implementing
 * OnEmojiconClickedListener and passes it the emoji's code string, not its image.
 */
package com.solrovia.commonlib.utils.emoji;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.List;

/**
 * One page of the emoji panel: a grid of the emojis from index start on, at most
 * EmojiFragment.PAGE_SIZE. A tap passes the emoji's code to the OnEmojiconClickedListener, which is
 * the activity or an enclosing fragment.
 */
public class EmojiGridFragment extends Fragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(String emoji);
    }

    private static final String KEY_START = "start";
    /**
     * 7 columns times 3 rows matches EmojiFragment.PAGE_SIZE of 21.
     */
    private static final int COLUMNS = 7;

    static EmojiGridFragment newInstance(int start) {
        EmojiGridFragment fragment = new EmojiGridFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_START, start);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        List<EmojiBusiness.Emoji> all = EmojiBusiness.getEmojis(getContext());
        // With no arguments the grid shows the first page.
        int start = getArguments() == null ? 0 : getArguments().getInt(KEY_START);
        // Both bounds are clamped to the size, so a start past the end gives an empty page and not
        // an exception; with 30 emojis, start 21 gives indexes 21 to 29.
        final List<EmojiBusiness.Emoji> page = all.subList(Math.min(start, all.size()),
                Math.min(start + EmojiFragment.PAGE_SIZE, all.size()));
        GridView grid = new GridView(getContext());
        grid.setNumColumns(COLUMNS);
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return page.size();
            }

            @Override
            public Object getItem(int position) {
                return page.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView view = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(parent.getContext());
                // A 32 dp cell converted to pixels; at density 2 that is 64 px square.
                int size = (int) (32 * parent.getResources().getDisplayMetrics().density);
                view.setLayoutParams(new GridView.LayoutParams(size, size));
                // Recycled cells keep their old image and description, so both are set on every
                // call and not only for new views.
                view.setImageResource(EmojiBusiness.getDrawableId(parent.getContext(), page.get(position)));
                // The code text also serves as the cell's accessibility description.
                view.setContentDescription(page.get(position).code);
                return view;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OnEmojiconClickedListener listener = findListener();
                if (listener != null) {
                    listener.onEmojiconClicked(page.get(position).code);
                }
            }
        });
        return grid;
    }

    /**
     * Same lookup as EmojiFragment: parent fragments nearest first, then the activity, else null
     * and the tap is ignored.
     */
    private OnEmojiconClickedListener findListener() {
        for (Fragment f = getParentFragment(); f != null; f = f.getParentFragment()) {
            if (f instanceof OnEmojiconClickedListener) {
                return (OnEmojiconClickedListener) f;
            }
        }
        return getActivity() instanceof OnEmojiconClickedListener ? (OnEmojiconClickedListener) getActivity() : null;
    }
}
