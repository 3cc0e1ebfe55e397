/*
 * Feeds the search suggestion list: a header at position 0, an optional book row at position 1,
 * then one row per suggestion word. setAssociativeWords or clear replace the data and redraw the
 * whole list; setKeyword should be called before them, because the keyword is read when rows are
 * bound. Row type comes from position and whether a book is set, and word rows map back to list
 * indexes from the same rule.
 */
package com.taldatec.changduvoice.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.card.bean.BooksBean;
import com.taldatec.changduvoice.search.bean.AssociativeWord;

import java.util.ArrayList;
import java.util.List;

public class AssociativeWordsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 联想词头部
     */
    public static final int ASSOCIATIVE_HEAD_ITEM = 0;
    /**
     * 第一个联想对应的书
     */
    public static final int ASSOCIATIVE_FIRST_ITEM = 1;
    /**
     * 联想词
     */
    public static final int ASSOCIATIVE_OTHERS_ITEM = 2;

    private Context mContext ;

    //书籍联想
    private BooksBean booksBean = null;
    //其他联想的第一级联想词
    private List<String> words = new ArrayList<>();

    //搜索关键词
    private String mKeyword;

    public AssociativeWordsAdapter(Context context){
        this.mContext = context;
    }

    public void setKeyword(String keyword) {
        this.mKeyword = keyword;
    }

    /**
     * 设置联想值
     * @param data
     */
    public void setAssociativeWords(AssociativeWord data) {
        // Null data empties the list, which makes getItemCount return 0, so the header disappears
        // too.
        if (data != null) {
            this.booksBean = data.getBook();
            this.words = data.getNames();
        } else {
            this.booksBean = null;
            this.words.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == ASSOCIATIVE_HEAD_ITEM) {
            return new AssociativeWordHead(LayoutInflater.from(mContext).inflate(R.layout.search_associative_item_head, parent, false));
        } else if (viewType == ASSOCIATIVE_FIRST_ITEM) {
            return new AssociativeWordFirst(LayoutInflater.from(mContext).inflate(R.layout.search_associative_item_first, parent, false));
        } else {
            return new AssociativeWordOthers(LayoutInflater.from(mContext).inflate(R.layout.search_associative_item_others, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof AssociativeWordFirst) {
            ((AssociativeWordFirst) holder).bindHolder(booksBean, mKeyword);
        } else if (holder instanceof AssociativeWordOthers) {
            // The offset skips the header, plus the book row when present. With a book and 3
            // words, positions 2, 3 and 4 map to indexes 0, 1 and 2; without a book, position 1
            // maps to index 0.
            int index = (booksBean == null ? position - 1 : position - 2); //联想词第一个位置是：0，（index计算时显示出负数的处理）
            // A negative index is clamped to 0.
            index = (index < 0 ? 0 : index);
            ((AssociativeWordOthers) holder).bindHolder(words.get(index), mKeyword);
        }

    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ASSOCIATIVE_HEAD_ITEM;
        }else if (position == 1) {
            // Position 1 is the book row only when a book is set; otherwise it is the first word.
            return booksBean == null ? ASSOCIATIVE_OTHERS_ITEM : ASSOCIATIVE_FIRST_ITEM;
        }else {
            return ASSOCIATIVE_OTHERS_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // With neither a book nor words there are no rows at all, not even the header.
        if (booksBean == null && words.size() == 0) {
            return 0;
        }
        int count = (booksBean == null ? 0 : 1);
        // Header, plus the book row if present, plus one row per word; for example a book and 3
        // words give 1 + 1 + 3 = 5.
        return 1 + count + words.size();
    }

    public void clear() {
        this.booksBean = null;
        this.words.clear();
        this.notifyDataSetChanged();
    }
}
