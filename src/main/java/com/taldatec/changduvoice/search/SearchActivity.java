/*
 * Runs the search screen, where a text field drives three panels: hot and history tags, a
 * suggestion list, and a paged result list with a loading view over it. Typing posts a delayed
 * message to mHandler that fetches suggestions. Submitting, a tag tap or a SearchAssociativeEvent
 * goes through search(), which loads page one, and the list's load-more callback appends later
 * pages to SearchAdapter. The isHotWord flag marks text set by code so the watcher skips the
 * suggestion lookup, and associativeSeq lets search() and newer lookups void older suggestion
 * replies. Each first-page reply moves its keyword to the front of the history stored under
 * SEARCH_HISTORY and redraws the history tags.
 */
package com.taldatec.changduvoice.search;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import co.lujun.androidtagview.TagContainerLayout;

import com.solrovia.commonlib.base.BaseActivity;
import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.eventbus.SearchAssociativeEvent;
import com.solrovia.commonlib.utils.StringUtil;
import com.solrovia.commonlib.utils.SystemUtil;
import com.solrovia.commonlib.utils.TextWatcherAdapter;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.search.bean.AssociativeWord;
import com.taldatec.changduvoice.search.bean.HotWordsBean;
import com.taldatec.changduvoice.search.bean.SearchResult;
import com.taldatec.changduvoice.search.request.AssociativeRequest;
import com.taldatec.changduvoice.search.request.HotWordsRequest;
import com.taldatec.changduvoice.search.request.SearchRequest;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the cancel, batch, clear and clear-text views and as the search
 * field's editor-action listener. It is registered with EventBus from onCreate to onDestroy so
 * onAssociativeWord can receive events.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, TextView.OnEditorActionListener {

    private TextView tvCancel;
    private TextView tvBatch;
    private TextView tvClear;
    private TextView tvNoSearchHistory;
    private EditText eitSearch;
    private LinearLayoutManager linearLayoutManager;
    private SearchAdapter searchAdapter;
    private AssociativeWordsAdapter wordsAdapter;
    private TagContainerLayout hotSearch;
    private TagContainerLayout historySearch;
    private XRecyclerView recyclerView;
    private XRecyclerView associative_view;
    private LoadingView mLoadingView;
    private ImageView search_text_clear;
    /**
     * Tag palette; onRandomColor picks one entry per hot tag independently, so neighbouring tags
     * can share a color.
     */
    private final int[] COLORS = {R.color.tag_bg1, R.color.tag_bg2, R.color.tag_bg3, R.color.tag_bg4,
            R.color.tag_bg5};
    /**
     * hotList and hotTagColor stay index-aligned, because setHotTags appends to both in one loop
     * and hands them to the tag layout together.
     */
    private List<String> hotList = new ArrayList<>();
    private List<int[]> hotTagColor = new ArrayList<>();

    /**
     * One-based page of the current query. requestSearch resets it to 1, requestMoreSearch
     * advances it, and both compare it with pageCount to stop paging.
     */
    private int searchIndex = 1;

    /**
     * Raised for each suggestion lookup and for each search; a suggestion reply is shown only if
     * it still matches.
     */
    private int associativeSeq = 0;

    /**
     * Query of the current result list, read from the field by search(). requestMoreSearch and
     * saveSearchHistory reuse it, so later edits to the field don't change the pages being loaded.
     */
    private String keyWord = "";
    /**
     * First word of the last hot-word reply, shown as the field's hint and searched when the user
     * submits an empty field; it stays empty until a reply with words arrives.
     */
    private String hintWord = "";
    /**
     * True while text is being set by code (tag tap, event, hint fill), so the watcher posts no
     * suggestion lookup for it; search() clears it after hiding the suggestion list.
     */
    private boolean isHotWord = false;

    /**
     * Views are bound before listeners are attached because initListener dereferences them. The
     * hot-word request and history read then fill the tag panels, and the EventBus registration
     * pairs with the unregister in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        initListener();
        requestHotWords();
        historyTags();
        EventBus.getDefault().register(this);
    }


    private void initView() {
        tvCancel = (TextView) findViewById(R.id.tv_cancel);
        eitSearch = (EditText) findViewById(R.id.eit_search);
        // Focus goes to the field at start so the user can type at once.
        eitSearch.requestFocus();
        tvBatch = (TextView) findViewById(R.id.tv_batch);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        hotSearch = (TagContainerLayout) findViewById(R.id.hot_search);
        historySearch = (TagContainerLayout) findViewById(R.id.history_search);
        tvNoSearchHistory = (TextView) findViewById(R.id.tv_no_search_history);
        recyclerView = (XRecyclerView) findViewById(R.id.recycler_view);
        searchAdapter = new SearchAdapter(this);
        linearLayoutManager = new CustomLinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(searchAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Pull-to-refresh is off, so the list only grows through load-more, which calls
        // requestMoreSearch.
        recyclerView.setPullRefreshEnabled(false);
        mLoadingView = (LoadingView) findViewById(R.id.loading_view);
        search_text_clear = (ImageView) findViewById(R.id.search_text_clear);
        initAssociativeView();
    }

    /**
     * Sets up the suggestion list the same way as the result list; its rows come from
     * wordsAdapter, which requestAssociative fills.
     */
    private void initAssociativeView() {
        associative_view = (XRecyclerView) findViewById(R.id.associative_view);
        wordsAdapter = new AssociativeWordsAdapter(this);
        associative_view.setLayoutManager(new CustomLinearLayoutManager(this));
        associative_view.setAdapter(wordsAdapter);
        associative_view.setItemAnimator(new DefaultItemAnimator());
        associative_view.setPullRefreshEnabled(false);
    }

    private void initListener() {
        tvCancel.setOnClickListener(this);
        tvBatch.setOnClickListener(this);
        tvClear.setOnClickListener(this);
        search_text_clear.setOnClickListener(this);
        eitSearch.setOnEditorActionListener(this);
        //热门标签点击
        hotSearch.setOnTagClickListener(new OnTagClickAdapter() {
            @Override
            public void onTagClick(int position, String text) {
                super.onTagClick(position, text);
                UmengEvent.onEvent(SearchActivity.this, ActionEvent.CLICK_HOT_TAG);
                if (!TextUtils.isEmpty(text)) {
                    // Setting isHotWord before setText keeps the watcher from posting a suggestion
                    // lookup for this text; search() then runs the query and hides the suggestion
                    // list.
                    isHotWord = true;
                    eitSearch.setText(text);
                    search();
                }
            }
        });
        //历史标签点击
        historySearch.setOnTagClickListener(new OnTagClickAdapter() {
            @Override
            public void onTagClick(int position, String text) {
                super.onTagClick(position, text);
                UmengEvent.onEvent(SearchActivity.this, ActionEvent.CLICK_HISTORY_TAG);
                if (!TextUtils.isEmpty(text)) {
                    // History taps follow the same path as hot-word taps, so a repeated keyword
                    // moves to the front of history again once its search returns.
                    isHotWord = true;
                    eitSearch.setText(text);
                    search();
                }
            }
        });
        eitSearch.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The clear icon shows only when the text has non-blank characters, so spaces
                // alone keep it hidden.
                if (s.toString().trim().length() > 0) {
                    search_text_clear.setVisibility(View.VISIBLE);
                } else {
                    search_text_clear.setVisibility(View.GONE);
                }
                // Only the last edit within 200 ms reaches requestAssociative. For example, typing
                // two letters 100 ms apart sends just the two-letter text.
                if (!isHotWord) {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    msg.obj = s.toString();
                    mHandler.removeMessages(0);//先移除，否则多次执行
                    mHandler.sendMessageDelayed(msg, 200);
                }
                // Emptying the field goes through search(), which hides the result list; the
                // debounced empty text then hides the suggestion list in requestAssociative.
                if (TextUtils.isEmpty(s.toString())) {
                    search();
                }
            }
        });
        // Load-more fetches the next page through requestMoreSearch; onRefresh stays empty because
        // initView disables pull-to-refresh.
        recyclerView.setLoadingMoreEnabled(true);
        recyclerView.setLoadingMoreProgressStyle(3);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                requestMoreSearch();
            }
        });
        // Retry reruns search() with the field's current text, which may differ from the keyword
        // that failed.
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                search();
            }
        });
        // Dragging the suggestion list hides the keyboard; returning false leaves the event to the
        // list so it still scrolls.
        associative_view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    if (SystemUtil.isActive(eitSearch)) {
                        SystemUtil.hideKeyboard(eitSearch);
                    }
                }
                return false;
            }
        });
    }

    /**
     * Starts a first-page search for the field's text, or hides the result list when the text is
     * empty. For a non-empty query it cancels any pending suggestion message and raises
     * associativeSeq, so a suggestion reply already in flight is discarded and cannot cover the
     * results.
     */
    private void search() {
        // Only code-set text hides the suggestion list here; onEditorAction hides it itself before
        // calling in.
        if (isHotWord) {
            associative_view.setVisibility(View.GONE);
        }
        isHotWord = false;
        keyWord = eitSearch.getText().toString();
        if (TextUtils.isEmpty(keyWord)) {
            recyclerView.setVisibility(View.GONE);
        } else {
            mHandler.removeMessages(0);
            associativeSeq++;
            recyclerView.setVisibility(View.VISIBLE);
            requestSearch();
        }
    }


    /**
     * Clears the list, resets paging to page 1, shows the loading state and requests the first
     * page. On a reply, the first SearchResult replaces the list, an empty book list switches to
     * the empty state, and paging stops when pageCount equals the current page. A non-numeric
     * pageCount is caught and leaves paging on. History is saved after any reply but not after an
     * error.
     */
    private void requestSearch() {
        searchAdapter.clear();
        recyclerView.reset();
        eitSearch.clearFocus();
        searchIndex = 1;
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        SearchRequest searchRequest = new SearchRequest(keyWord, searchIndex);
        searchRequest.request(new DefaultHttpListener<ResponseObjects.SearchResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.SearchResponseObject response) {
                SystemUtil.hideKeyboard(eitSearch);
                if (!ResponseObjectUtil.isEmpty(response)) {
                    mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                    ArrayList<SearchResult> searchResultList = response.getResponseObject();
                    // Only the first element of the reply is read; it carries both the books and
                    // the page count.
                    SearchResult searchResult = searchResultList.get(0);
                    searchAdapter.setSearchResult(searchResult);
                    if (searchResult.getBooks() == null || searchResult.getBooks().size() == 0) {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                    }
                    recyclerView.loadMoreComplete();
                    try {
                        int pageCount = Integer.parseInt(searchResult.getPageCount());
                        // Example: pageCount "1" with searchIndex 1 stops load-more at once, while
                        // pageCount "3" leaves it on for pages 2 and 3.
                        if (pageCount == searchIndex) {
                            recyclerView.setNoMore(true, searchIndex == 1 ? true : false);
                        }
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                } else {
                    //空页面处理
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY);
                }
                saveSearchHistory();
            }

            @Override
            public void onError(ResponseThrowable error) {
                recyclerView.loadMoreComplete();
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });
    }

    /**
     * Advances searchIndex before sending so a second load-more asks for the following page, then
     * appends the reply's books to the adapter. An empty reply or empty book list stops paging;
     * otherwise paging stops once the page equals pageCount.
     */
    private void requestMoreSearch() {
        searchIndex++;
        final int page = searchIndex;
        SearchRequest searchRequest = new SearchRequest(keyWord, searchIndex);
        searchRequest.request(new DefaultHttpListener<ResponseObjects.SearchResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.SearchResponseObject response) {
                if (ResponseObjectUtil.isEmpty(response)) {
                    recyclerView.setNoMore(true);
                } else {
                    ArrayList<SearchResult> searchResults = response.getResponseObject();
                    SearchResult searchResult = searchResults.get(0);
                    if (searchResult.getBooks() == null || searchResult.getBooks().size() == 0) {
                        recyclerView.setNoMore(true);
                    } else {
                        searchAdapter.addSearchResult(searchResult);
                        recyclerView.loadMoreComplete();
                        try {
                            int pageCount = Integer.parseInt(searchResult.getPageCount());
                            if (pageCount == searchIndex) {
                                recyclerView.setNoMore(true);
                            }
                        } catch (Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                // page holds the number this call asked for, and searchIndex is rolled back only
                // if nothing moved it since. Example: load-more for page 3 fails with searchIndex
                // still 3, so it returns to 2 and the next load-more retries page 3. If a new
                // search reset it to 1 meanwhile, it stays 1.
                if (searchIndex == page) {
                    searchIndex--;
                }
                recyclerView.loadMoreComplete();
            }
        });
    }

    /**
     * 获取历史搜索
     */
    private void historyTags() {
        List<String> searchList = (List<String>) DbBusiness.getInstance()
                .getObject("SEARCH_HISTORY", ArrayList.class);
        // A missing or empty stored list shows the no-history text and hides both the clear button
        // and the tag panel.
        if (searchList == null || searchList.size() <= 0) {
            tvClear.setVisibility(View.GONE);
            historySearch.setVisibility(View.GONE);
            tvNoSearchHistory.setVisibility(View.VISIBLE);
        } else {
            tvClear.setVisibility(View.VISIBLE);
            historySearch.setVisibility(View.VISIBLE);
            tvNoSearchHistory.setVisibility(View.GONE);
            historySearch.setTags(searchList);
        }
    }

    /**
     * 保存历史搜索记录
     */
    private void saveSearchHistory() {
        if (TextUtils.isEmpty(keyWord)) {
            return;
        }
        List<String> searchList = (List<String>) DbBusiness.getInstance()
                .getObject("SEARCH_HISTORY", ArrayList.class);
        if (searchList == null) {
            searchList = new ArrayList<>();
        } else {
            // Removing an existing copy before inserting at index 0 keeps each keyword once,
            // newest first. Example: stored [b, a] with keyword a gives [a, b], and keyword c
            // gives [c, b, a].
            if (searchList.contains(keyWord)) {
                searchList.remove(keyWord);
            }
        }
        searchList.add(0, keyWord);
        // The list is written back whole under the same key, then historyTags rereads it to redraw
        // the tags.
        DbBusiness.getInstance().insertObject("SEARCH_HISTORY", (Serializable) searchList);
        historyTags();
    }

    /**
     * Fetches hot words, and again on each tap of the batch button. The first word becomes
     * hintWord and the field's hint, and the full list replaces the hot tags. Errors leave the
     * current tags and hint unchanged.
     */
    private void requestHotWords() {
        HotWordsRequest hotWordsRequest = new HotWordsRequest();
        hotWordsRequest.request(new DefaultHttpListener<ResponseObjects.HotWordsResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.HotWordsResponseObject response) {
                if (!ResponseObjectUtil.isEmpty(response)) {
                    HotWordsBean hotWordsBean = response.getResponseObject().get(0);
                    if (hotWordsBean != null) {
                        if (hotWordsBean.getHotWords() != null && hotWordsBean.getHotWords().size() > 0) {
                            hintWord = hotWordsBean.getHotWords().get(0);
                            eitSearch.setHint(hintWord);
                        }
                        // Runs even when getHotWords is null, in which case setHotTags empties the
                        // hot tag panel.
                        setHotTags(hotWordsBean.getHotWords());
                    }
                }
            }

            @Override
            public void onError(ResponseThrowable error) {

            }
        });
    }

    /**
     * 设置热门搜索标签
     */
    private void setHotTags(List<String> hotWords) {
        // Both lists are cleared first so a new batch replaces the old tags instead of adding to
        // them.
        hotList.clear();
        hotTagColor.clear();
        if (hotWords != null) {
            for (int i = 0; i < hotWords.size(); i++) {
                hotList.add(hotWords.get(i));
                hotTagColor.add(onRandomColor());
            }
        }
        hotSearch.setTags(hotList, hotTagColor);
    }

    /**
     * Builds one tag's color set: a palette entry at index Math.random() times the palette length,
     * truncated to 0..4, followed by the container background and white.
     */
    public int[] onRandomColor() {
        return new int[]{getResources().getColor(COLORS[(int) (Math.random() * COLORS.length)]),
                getResources().getColor(R.color.tag_container_bg),
                getResources().getColor(R.color.custom_white)};
    }

    /**
     * Handles only the keyboard's search action, returning true to consume it; other actions
     * return false. An empty field is filled with hintWord as code-set text, so submitting with
     * nothing typed searches the suggested hot word. If no hint has arrived yet, the text stays
     * empty and search() just hides the results.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            UmengEvent.onEvent(SearchActivity.this, ActionEvent.SEARCH);
            associative_view.setVisibility(View.GONE);
            keyWord = eitSearch.getText().toString();

            if (TextUtils.isEmpty(keyWord)) {
                isHotWord = true;
                eitSearch.setText(hintWord);
            }

            search();
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                cancel();
                break;
            case R.id.search_text_clear:
                // Clearing the text goes through the watcher, which hides the clear icon, calls
                // search() to hide the results and posts the empty text that hides the suggestion
                // list.
                eitSearch.setText("");
                eitSearch.requestFocus();
                break;
            case R.id.tv_batch:
                UmengEvent.onEvent(SearchActivity.this, ActionEvent.BATCH_HOTS);
                requestHotWords();
                break;
            case R.id.tv_clear:
                UmengEvent.onEvent(SearchActivity.this, ActionEvent.CLEAR_HISTORY);
                // Tags are removed only if the delete succeeds; historyTags then redraws from
                // whatever remains stored.
                boolean isSuccess = DbBusiness.getInstance().deleteObject("SEARCH_HISTORY");
                if (isSuccess) {
                    historySearch.removeAllTags();
                }
                historyTags();
                break;
        }
    }

    /**
     * Back first closes the input method when SystemUtil.isActive reports tvBatch as active;
     * otherwise it behaves like the cancel button.
     */
    @Override
    public void onBackPressed() {
        if (SystemUtil.isActive(tvBatch)) {
            SystemUtil.createHideInputMethod(this);
        } else {
            cancel();
        }
    }

    /**
     * Exits in two steps. While the suggestion or result list is visible, a press hides them and
     * the loading view to reveal the tag panels; only when both are hidden does it finish the
     * activity.
     */
    private void cancel() {
        if (associative_view.getVisibility() == View.VISIBLE || recyclerView.getVisibility() == View.VISIBLE) {
            associative_view.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            mLoadingView.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Unregistering here matches the register in onCreate, so no events reach the activity
        // after it is destroyed.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Built with the no-argument constructor, so it binds to the looper of the thread creating the
     * activity (the main thread), and requestAssociative runs there. Message what 0 carries the
     * field text in obj; the watcher and search() remove pending what-0 messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    String keyword = (String) msg.obj;
                    requestAssociative(keyword);
                    break;

            }
        }
    };

    /**
     * 获取联想词
     */
    private void requestAssociative(final String keyword) {
        if (StringUtil.isNullOrEmpty(keyword)) {
            associative_view.setVisibility(View.GONE);
            return;
        }

        // Each lookup takes a new sequence number, and its reply is applied only if no later
        // lookup or search() has raised associativeSeq since. Example: with lookups for "a" (seq
        // 4) and "ab" (seq 5) both in flight, the "a" reply sees 5 and is dropped.
        final int seq = ++associativeSeq;
        AssociativeRequest associativeRequest = new AssociativeRequest(keyword);
        associativeRequest.request(new DefaultHttpListener<ResponseObjects.AssociativeWordResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.AssociativeWordResponseObject response) {
                if (seq != associativeSeq) {
                    return;
                }
                // An applied reply shows the suggestion list in place of the results and passes
                // the typed text to the adapter.
                associative_view.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                wordsAdapter.setKeyword(keyword);
                if (response != null && response.getResponseObject() != null && response.getResponseObject().size() > 0) {
                    AssociativeWord responseObject = response.getResponseObject().get(0);
                    if (responseObject != null) {
                        // A reply counts as a hit if it has a book or at least one name. Anything
                        // else, including a null or empty response, sets null on the adapter.
                        if (responseObject.getBook() != null || (responseObject.getNames() != null && responseObject.getNames().size() != 0)) {
                            wordsAdapter.setAssociativeWords(responseObject);
                            return;
                        }
                    }
                }
                wordsAdapter.setAssociativeWords(null);
            }

            @Override
            public void onError(ResponseThrowable error) {
                if (seq != associativeSeq) {
                    return;
                }
                // Errors still show the suggestion panel, with null data like an empty reply.
                associative_view.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                wordsAdapter.setAssociativeWords(null);
            }
        });
    }

    /**
     * Delivered on the main thread, so it can touch views directly. A non-empty keyword is set as
     * code-set text and searched the same way as a tag tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAssociativeWord(SearchAssociativeEvent bean) {
        if (bean != null) {
            String word = bean.getKeyword();
            if (!TextUtils.isEmpty(word)) {
                isHotWord = true;
                eitSearch.setText(word);
                search();
            }
        }
    }
}
