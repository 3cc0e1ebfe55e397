/*
 * Lists earnings for a period chosen either as a quick range of 7 or 30 days or as a custom start
 * and end date. The fields days, begin and end are the parameters getEarnings sends. A quick-range
 * click sets days and clears the custom dates. Picking a custom date clears days and sends a
 * request only once both begin and end are set. Each bound's year, month and day strings are also
 * kept so the other picker can be limited to it. Each response replaces the list adapter rather
 * than adding to it.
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
import com.taldatec.changduvoice.goldmember.adapter.EarningsAdapter;
import com.taldatec.changduvoice.goldmember.bean.EarningsResult;
import com.taldatec.changduvoice.goldmember.request.EarningsRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;
import com.taldatec.net.utils.ResponseObjectUtil;

import java.util.Calendar;

public class EarningsFragment extends BaseFragment implements View.OnClickListener {

    private Context mContext;
    private LinearLayoutManager linearLayoutManager;
    private XRecyclerView recyclerView;
    private EarningsAdapter earningsAdapter;
    /**
     * The quick-range length sent with the request. It starts at "7", so the first load covers
     * seven days, and becomes "" once a custom date is picked.
     */
    private String days = "7";
    private LoadingView mLoadingView;
    private TextView tvSevenDays;
    private TextView tvThirtyDays;
    private TextView tvStartDate;
    private TextView tvEndDate;
    /**
     * Custom bounds as year-month-day strings. Empty means unset, and a date pick sends a request
     * only when neither is empty.
     */
    private String begin="";
    private String end="";
    /**
     * Parts of the chosen bounds, used to limit the other date's picker. Only the year fields are
     * tested for emptiness, so the quick-range clicks clear just those to mark a bound as unset.
     */
    private String startYear;
    private String endYear;
    private String startMonth;
    private String endMonth;
    private String startDate;
    private String endDate;

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_earnings;
    }

    @Override
    public void init(View viewRoot) {
        // Views are looked up before listeners are attached to them. The first load then uses the
        // default seven-day range.
        mContext = getContext();
        initView();
        initListener();
        getEarnings();
    }

    private void initView() {
        tvSevenDays = (TextView) mContentView.findViewById(R.id.tv_seven_days);
        tvThirtyDays = (TextView) mContentView.findViewById(R.id.tv_thirty_days);
        tvStartDate = (TextView) mContentView.findViewById(R.id.tv_start_date);
        tvEndDate = (TextView) mContentView.findViewById(R.id.tv_end_date);
        mLoadingView = (LoadingView) mContentView.findViewById(R.id.loading_view);
        recyclerView = (XRecyclerView) mContentView.findViewById(R.id.recycler_view);
        // Pull-to-refresh and paging are off. Reloading happens only through the range controls or
        // the retry hook.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreProgressStyle(3);
        recyclerView.setNoMore(true, true);
        earningsAdapter = new EarningsAdapter(mContext);
        linearLayoutManager = new CustomLinearLayoutManager(mContext);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(earningsAdapter);
    }

    private void initListener() {
        tvSevenDays.setOnClickListener(this);
        tvThirtyDays.setOnClickListener(this);
        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        mLoadingView.setOnRetryListener(new LoadingView.OnRetryListener() {
            @Override
            public void OnRetry() {
                getEarnings();
            }
        });

    }

    public void getEarnings() {
        mLoadingView.setState(LoadingView.STATE_CODE_LOADING);
        // All three parameters are sent every time. Which ones are meaningful depends on the last
        // control used: days is "" after a custom pick, and begin and end are "" after a
        // quick-range pick.
        new EarningsRequest(days, begin, end).request(new DefaultHttpListener<ResponseObjects.EarningsResponseObject>() {
            @Override
            public void onResponse(ResponseObjects.EarningsResponseObject responseObject) {
                mLoadingView.setState(LoadingView.STATE_CODE_FINISH);
                // A fresh adapter is set before the data is checked, so the previous range's rows
                // disappear even when the new response is empty.
                earningsAdapter = new EarningsAdapter(mContext);
                recyclerView.setAdapter(earningsAdapter);
                if (!ResponseObjectUtil.isEmpty(responseObject)) {
                    EarningsResult earningsResult = responseObject.getResponseObject().get(0);
                    // An empty item list is treated like an empty response and shows the
                    // gold-member empty state instead of rows.
                    if (earningsResult != null && earningsResult.getItems().size() > 0) {
                        earningsAdapter.addAll(earningsResult.getItems());
                    } else {
                        mLoadingView.setState(LoadingView.STATE_CODE_EMPTY_FOR_GOLD_MEMBER);
                    }
                } else {
                    mLoadingView.setState(LoadingView.STATE_CODE_EMPTY_FOR_GOLD_MEMBER);
                }
            }

            @Override
            public void onError(ResponseThrowable responseThrowable) {
                // Unlike the detail activities, no server message is shown here, only the error
                // state with its retry.
                mLoadingView.setState(LoadingView.STATE_CODE_NET_ERROR);
            }

        });

    }

    @Override
    public void onClick(View v) {
        // A new picker is built on each click, so bounds and listeners from an earlier click do
        // not carry over.
        final DatePickerBuilder datePickerBuilder = new DatePickerBuilder(getActivity());
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0 for January, so one is added to get a month number from 1
        // to 12.
        int month = now.get(Calendar.MONTH) + 1;
        int day = now.get(Calendar.DAY_OF_MONTH);
        switch (v.getId()) {
            case R.id.tv_start_date:
                // When an end date exists, it is passed as the start picker's range end and
                // preselected. Otherwise the picker opens on today.
                if (!TextUtils.isEmpty(endYear)) {
                    int endYearInt=Integer.valueOf(endYear);
                    int endMonthInt=Integer.valueOf(endMonth);
                    int endDateInt=Integer.valueOf(endDate);
                    datePickerBuilder.setRangeEnd(endYearInt, endMonthInt, endDateInt);
                    datePickerBuilder.setSelectedItem(endYearInt, endMonthInt, endDateInt);
                }else {
                    datePickerBuilder.setSelectedItem(year, month, day);
                }

                datePickerBuilder.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        datePickerBuilder.dismiss();
                        startYear = year;
                        startMonth = month;
                        startDate = day;
                        // Joins the picker's year, month and day strings with hyphens. For picks
                        // "Y", "M" and "D", begin becomes "Y-M-D" and is shown in the start field.
                        begin=year+"-"+month+"-"+day;
                        tvStartDate.setText(begin);
                        // Clearing days marks the next request as a custom range.
                        days="";
                        // begin was just set, so this waits only for end. Picking the start date
                        // first sends nothing until an end date is also picked.
                        if (!TextUtils.isEmpty(begin)&&!TextUtils.isEmpty(end)){
                            getEarnings();
                        }
                    }
                });
                datePickerBuilder.show();
                // Both quick-range buttons lose their highlight as soon as the picker opens,
                // before any date is chosen.
                tvThirtyDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvSevenDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvThirtyDays.setBackgroundResource(R.color.custom_white);
                tvSevenDays.setBackgroundResource(R.color.custom_white);
                break;
            case R.id.tv_end_date:
                // Mirror of the start case: an existing start date becomes the end picker's range
                // start and its preselected date.
                if (!TextUtils.isEmpty(startYear)) {
                    int startYearInt=Integer.valueOf(startYear);
                    int startMonthInt=Integer.valueOf(startMonth);
                    int startDateInt=Integer.valueOf(startDate);
                    datePickerBuilder.setRangeStart(startYearInt, startMonthInt, startDateInt);
                    datePickerBuilder.setSelectedItem(startYearInt, startMonthInt, startDateInt);

                }else {
                    datePickerBuilder.setSelectedItem(year, month, day);
                }
                datePickerBuilder.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
                    @Override
                    public void onDatePicked(String year, String month, String day) {
                        datePickerBuilder.dismiss();
                        end=year+"-"+month+"-"+day;
                        endYear=year;
                        endMonth=month;
                        endDate=day;
                        tvEndDate.setText(end);
                        days="";
                        // Once both bounds exist, changing either one alone reloads the list.
                        if (!TextUtils.isEmpty(begin)&&!TextUtils.isEmpty(end)){
                            getEarnings();
                        }
                    }
                });
                datePickerBuilder.show();
                tvThirtyDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvSevenDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvThirtyDays.setBackgroundResource(R.color.custom_white);
                tvSevenDays.setBackgroundResource(R.color.custom_white);
                break;
            case R.id.tv_seven_days:
                tvSevenDays.setBackgroundResource(R.drawable.shape_corner_date_range_selected);
                tvSevenDays.setTextColor(getResources().getColor(R.color.custom_white));
                tvThirtyDays.setBackgroundResource(R.color.custom_white);
                tvThirtyDays.setTextColor(getResources().getColor(R.color.color_333333));
                // Clearing the texts, the bounds and the year fields means the next date pick
                // opens on today with no range limit. The month and day fields keep their old
                // values, but they are read only when the year is set.
                tvStartDate.setText("");
                tvEndDate.setText("");
                days = "7";
                begin = "";
                end = "";
                startYear="";
                endYear="";
                getEarnings();
                break;
            case R.id.tv_thirty_days:
                tvThirtyDays.setBackgroundResource(R.drawable.shape_corner_date_range_selected);
                tvThirtyDays.setTextColor(getResources().getColor(R.color.custom_white));
                tvSevenDays.setBackgroundResource(R.color.custom_white);
                tvSevenDays.setTextColor(getResources().getColor(R.color.color_333333));
                tvStartDate.setText("");
                tvEndDate.setText("");
                // Same reset as the seven-day case, with a thirty-day range.
                days = "30";
                begin = "";
                end = "";
                startYear="";
                endYear="";
                getEarnings();
                break;
            default:
                break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
