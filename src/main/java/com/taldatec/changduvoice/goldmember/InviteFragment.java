/*
 * Shows the user's invite records for a time window that is either a preset number of days (7 or
 * 30) or an explicit start and end date picked from a date dialog. init finds the views, attaches
 * listeners and runs a first query with the default seven-day window. Every query builds an
 * InviteRequest from the shared fields days, begin and end. The preset buttons set days and clear
 * the dates. A date pick clears days and fetches only once both dates exist. Each picked date also
 * bounds the opposite picker, so the start cannot be set past the end.
 */
package com.taldatec.changduvoice.goldmember;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.solrovia.commonlib.base.BaseFragment;
import com.solrovia.commonlib.datepicker.picker.DatePicker;
import com.solrovia.commonlib.widget.CustomLinearLayoutManager;
import com.solrovia.commonlib.widget.LoadingView;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.goldmember.adapter.InviteAdapter;
import com.taldatec.changduvoice.goldmember.bean.InviteResult;
import com.taldatec.changduvoice.goldmember.request.InviteRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.Calendar;

public class InviteFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvSevenDays;
    private TextView tvThirtyDays;
    private TextView tvStartDate;
    private TextView tvEndDate;
    private LoadingView mLoadingView;
    private XRecyclerView recyclerView;
    private InviteAdapter inviteAdapter;
    private LinearLayoutManager linearLayoutManager;
    private Context mContext;
    /**
     * Query window sent to the server: days holds "7", "30" or "" and begin/end hold
     * "year-month-day" strings or "", with the click handlers keeping days empty whenever an
     * explicit range is in use.
     */
    private String days = "7";
    private String begin = "";
    private String end = "";
    /**
     * Parts of the last picked start and end dates kept as strings; an empty or null
     * startYear/endYear is what marks that side as not chosen, and the month/day fields are read
     * only when the matching year is set.
     */
    private String startYear;
    private String endYear;
    private String startMonth;
    private String startDate;
    private String endMonth;
    private String endDate;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_invite;
    }

    @Override
    public void init(View contentView) {
        // Context is cached before initView because the adapter and layout manager are constructed
        // from it.
        mContext = getContext();
        initView();
        initListener();
        // Runs the first query with the initial window of days "7" and no dates.
        getInviteList();
    }

    private void initView() {
        tvSevenDays = (TextView) mContentView.findViewById(R.id.tv_seven_days);
        tvThirtyDays = (TextView) mContentView.findViewById(R.id.tv_thirty_days);
        tvStartDate = (TextView) mContentView.findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) mContentView.findViewById(R.id.tv_end_date);
        mLoadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) mContentView.findViewById(R.id.recycler_view);
        // Pull-to-refresh is disabled, so the empty onRefresh below is never reached by a pull
        // gesture.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        inviteAdapter = new InviteAdapter(mContext);
        linearLayoutManager = new CustomLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(inviteAdapter);
        // The list is marked as having no more pages right away, so load-more is not expected to
        // page through results.
        recyclerView.setNoMore(true, true);

    }

    private void initListener() {
        tvSevenDays.setOnClickListener(this);
        tvThirtyDays.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Reruns the same query rather than fetching a next page, because the request
                // carries no paging argument.
                getInviteList();
            }
        });
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getInviteList();
            }
        });
    }

    public void getInviteList() {
        // Loading state is set before the request so a slow network shows progress; onResponse and
        // onError each replace it.
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        InviteRequest inviteRequest = new InviteRequest(days, begin, end);
        inviteRequest.request(new DefaultHttpListener<ResponseObjects.InviteResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.InviteResponseObject responseObject) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                // A fresh adapter is attached on every response so rows from the previous window
                // are dropped instead of appended to.
                inviteAdapter = new InviteAdapter(mContext);
                recyclerView.setAdapter(inviteAdapter);
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    // Only the first element of the response list is read; its items fill the
                    // list.
                    InviteResult inviteResult = responseObject.getResponseObject().get(0);
                    if (inviteResult != null && inviteResult.getItems().size() > 0) {
                        inviteAdapter.addAll(inviteResult.getItems());
                    } else {
                        // A missing result or an empty item list shows the gold-member empty state
                        // instead of a blank list.
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY_FOR_GOLD_MEMBER);
                    }
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY_FOR_GOLD_MEMBER);
                }
            }

            @Override
            public void onError(ResponseThrowable error) {
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }
        });

    }

    @Override
    public void onClick(final View v) {
        // The picker builder and the current date are prepared on every click, including the
        // preset buttons that never open it.
        final DatePickerBuilder datePickerBuilder = new DatePickerBuilder(getActivity());
        Calendar calendar = Calendar.getInstance();
        final int currentYear = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from zero (January is 0), so one is added to match the one-based
        // months the picker reports, which later clicks feed back into the same calls.
        final int currentMonth = calendar.get(Calendar.MONTH) + 1;
        final int currentDate = calendar.get(Calendar.DATE);
        switch (v.getId()) {
            case R.id.tv_seven_days:
                tvSevenDays.setBackgroundResource(R.drawable.shape_corner_date_range_selected);
                tvSevenDays.setTextColor(getResources().getColor(R.color.custom_white));
                tvThirtyDays.setBackgroundResource(R.color.custom_white);
                tvThirtyDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvStartDate.setText("");
                tvEndDate.setText("");
                days = "7";
                begin = "";
                end = "";
                // Clearing the years is enough to drop both picker bounds, since only startYear
                // and endYear are tested before the month and day are read.
                startYear = "";
                endYear = "";
                getInviteList();
                break;
            case R.id.tv_thirty_days:
                tvThirtyDays.setBackgroundResource(R.drawable.shape_corner_date_range_selected);
                tvThirtyDays.setTextColor(getResources().getColor(R.color.custom_white));
                tvSevenDays.setBackgroundResource(R.color.custom_white);
                tvSevenDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvStartDate.setText("");
                tvEndDate.setText("");
                days = "30";
                begin = "";
                end = "";
                startYear = "";
                endYear = "";
                getInviteList();
                break;
            case R.id.tv_start_date:
                if (!TextUtils.isEmpty(endYear)) {
                    int year = Integer.valueOf(endYear);
                    int month = Integer.valueOf(endMonth);
                    int date = Integer.valueOf(endDate);
                    // When an end date is already chosen it caps the start picker and becomes its
                    // initial selection; for example an end of year Y, month 3, day 5 makes no
                    // later start selectable.
                    datePickerBuilder.setRangeEnd(year, month, date);
                    datePickerBuilder.setSelectedItem(year, month, date);
                } else {
                    datePickerBuilder.setSelectedItem(currentYear, currentMonth, currentDate);
                }
                datePickerBuilder.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        datePickerBuilder.dismiss();
                        startYear = year;
                        startMonth = month;
                        startDate = day;
                        // The date string joins the picker's year, month and day strings with
                        // hyphens, unpadded beyond what the picker returns.
                        begin = year + "-" + month + "-" + day;
                        tvStartDate.setText(begin);
                        // Clearing days makes the next request use only the begin/end range.
                        days = "";
                        // Picking just one side updates its label without querying; the list
                        // refreshes only when both dates are set.
                        if (!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end)) {
                            getInviteList();
                        }
                    }
                });
                datePickerBuilder.show();
                // Both preset buttons are drawn unselected as soon as the picker opens, before any
                // date is picked.
                tvThirtyDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvSevenDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvThirtyDays.setBackgroundResource(R.color.custom_white);
                tvSevenDays.setBackgroundResource(R.color.custom_white);
                break;
            case R.id.tv_end_date:
                if (!TextUtils.isEmpty(startYear)) {
                    int year = Integer.valueOf(startYear);
                    int month = Integer.valueOf(startMonth);
                    int date = Integer.valueOf(startDate);
                    // The chosen start date acts as the earliest selectable end date, mirroring
                    // the bound set in the start-date branch.
                    datePickerBuilder.setRangeStart(year, month, date);
                    datePickerBuilder.setSelectedItem(year, month, date);
                } else {
                    datePickerBuilder.setSelectedItem(currentYear, currentMonth, currentDate);
                }
                datePickerBuilder.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        datePickerBuilder.dismiss();
                        end = year + "-" + month + "-" + day;
                        endYear = year;
                        endMonth = month;
                        endDate = day;
                        tvEndDate.setText(end);
                        days = "";
                        if (!TextUtils.isEmpty(begin) && !TextUtils.isEmpty(end)) {
                            getInviteList();
                        }
                    }
                });
                datePickerBuilder.show();
                tvThirtyDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvSevenDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvThirtyDays.setBackgroundResource(R.color.custom_white);
                tvSevenDays.setBackgroundResource(R.color.custom_white);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
