/*
 * Bottom-anchored, full-width dialog that lets the user tip a book with coins. The amount comes
 * either from a preset in a three-column grid or from a number typed into a field. The constructor
 * positions the window, onCreate inflates the layout, and initView wires the views, adapter and
 * text watcher. The typed amount and the grid choice are kept apart: every edit resets the
 * adapter, and the adapter's item callback clears the field and the typed value. The tip button
 * runs startRewardBook, which checks the amount against a minimum of 20 and against the balance
 * before sending the request; a successful response closes the dialog.
 */
package com.taldatec.changduvoice.detail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.solrovia.commonlib.event.umeng.ActionEvent;
import com.solrovia.commonlib.event.umeng.UmengEvent;
import com.solrovia.commonlib.utils.GlideImageLoader;
import com.solrovia.commonlib.utils.RoundImageView;
import com.solrovia.commonlib.widget.CustomGridLayoutManager;
import com.taldatec.changduvoice.R;
import com.taldatec.changduvoice.db.DbBusiness;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.detail.bean.RewardList;
import com.taldatec.changduvoice.detail.request.RewardBookRequest;
import com.taldatec.changduvoice.net.ResponseObjects;
import com.taldatec.changduvoice.recharge.RechargeActivity;
import com.taldatec.net.core.exception.ResponseThrowable;
import com.taldatec.net.listener.DefaultHttpListener;

/**
 *      打赏底部ui布局
 */

public class BottomStyleDialog extends Dialog implements View.OnClickListener, RewardListAdapter.ItemOnclickListener{

    /**
     * Loaded from the database in initView and used only for the avatar; when it is null, no
     * avatar image is loaded.
     */
    private UserData mUserData;
    private TextView recharge_tv;
    private EditText edit_coin;
    private Context mContext;
    private RecyclerView reward_list;

    private RoundImageView user_header;
    private TextView user_coins;
    private Button bt_reward;
    /**
     * Supplies both the presets for the grid and the coin balance, as a string, which setContent
     * shows and startRewardBook checks.
     */
    private RewardList mRewardList;
    private RewardListAdapter rewardListAdapter;
    /**
     * Amount typed into edit_coin, or -1 while the field is empty; -1 makes startRewardBook fall
     * back to the grid selection.
     */
    private long editViewNum = -1;
    private String bookId;

    /**
     * Takes the tip list and the id of the book the request is sent for; mRewardList is read
     * without a null check in initView, setContent and startRewardBook, so it must not be null.
     */
    public BottomStyleDialog(Context context, RewardList mRewardList, String bookId){
        super(context, R.style.BottomDialogStyle);
        this.mContext = context;
        this.mRewardList = mRewardList;
        this.bookId = bookId;

        //将dialog的位置设置成底部，且宽度充满设置
        Window window = getWindow();
        // Removes the decor view padding so the MATCH_PARENT width set below is not inset from the
        // screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(layoutParams);
    }

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.reward_book_layout);
        initView();

    }

    /**
     * Must run after setContentView, because every findViewById here looks up views of
     * reward_book_layout.
     */
    private void initView(){

        mUserData = DbBusiness.getInstance().getUserData();

        user_header = (RoundImageView) findViewById(R.id.user_header);
        user_coins = (TextView) findViewById(R.id.user_coins);
        recharge_tv = (TextView) findViewById(R.id.recharge_tv);
        bt_reward = (Button) findViewById(R.id.bt_reward);
        edit_coin = (EditText) findViewById(R.id.edit_coin);

        recharge_tv.setOnClickListener(this);
        bt_reward.setOnClickListener(this);

        reward_list = (RecyclerView) findViewById(R.id.reward_list);
        // Three presets per row, so for example six presets fill two rows.
        CustomGridLayoutManager customGridLayoutManager = new CustomGridLayoutManager(mContext, 3);
        reward_list.setLayoutManager(customGridLayoutManager);
        rewardListAdapter = new RewardListAdapter(mContext,mRewardList.getRewards());
        // Registers this dialog for itemOnclick, so choosing a preset clears the typed amount.
        rewardListAdapter.setListener(this);
        reward_list.setAdapter(rewardListAdapter);

        setContent();

        edit_coin.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Resets the grid adapter on every change to the field, so typed input and a grid
                // choice are not in effect together.
                rewardListAdapter.reset();

            }

            @Override
            public void afterTextChanged(Editable s) {
                String editValue;
                if(!TextUtils.isEmpty(edit_coin.getText()))
                    editValue = edit_coin.getText().toString();
                else editValue = "";
                // An empty field stores -1 rather than 0, which hands the amount back to the grid;
                // for example, typing 50 stores 50 and deleting it stores -1.
                if(!TextUtils.isEmpty(editValue)) {
                    editViewNum = Long.parseLong(editValue);
                } else {
                    editViewNum = -1;
                }
            }
        });

    }

    private void setContent(){

        //设置用户的头像
        if(mUserData != null && !TextUtils.isEmpty(mUserData.getUserHeadImg())){
            GlideImageLoader.getInstance().loadImage(mContext, user_header, mUserData.getUserHeadImg(), R.drawable.default_header);
        }
        // A missing balance is shown as 0.
        String coins = TextUtils.isEmpty(mRewardList.getCoin()) ? "0" : mRewardList.getCoin();
        SpannableStringBuilder builder = new SpannableStringBuilder(coins+mContext.getResources().getString(R.string.read_money));
        // Colors only the number and not the label appended after it; for a balance of "120", the
        // span covers characters 0 to 3.
        builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.color_32a5fe)) , 0, coins.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        //显示用户所拥有的金币
        user_coins.setText(builder);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.recharge_tv:
                //充值埋点
                UmengEvent.onEvent(mContext, ActionEvent.EXCEPTIONAL_RECHARGE);
               startRecharseActivity();
                break;
            case R.id.bt_reward:
                //打赏埋点
                UmengEvent.onEvent(mContext, ActionEvent.EXCEPTIONAL_SURE);
                startRewardBook();
                break;
        }
    }

    /**
     *      启动充值界面
     */
    private void startRecharseActivity(){
        // Opens the recharge screen with fromSource set to 1, then cancels this dialog.
        Intent intent = new Intent(mContext, RechargeActivity.class);
        intent.putExtra("fromSource", 1);
        mContext.startActivity(intent);
        cancel();
    }

    private void startRewardBook(){

        // The balance is parsed from the string held since construction, with a missing value
        // counted as 0; it is not refreshed while the dialog is open.
        int coins = TextUtils.isEmpty(mRewardList.getCoin()) ? 0 : Integer.parseInt(mRewardList.getCoin());

        long selectCoin = rewardListAdapter.getSelectCoin();
        // A typed amount takes precedence over the grid; with the field empty and a selected
        // preset of 100, reward_num is 100.
        long reward_num = editViewNum == -1 ? selectCoin : editViewNum;

        // The checks run in order: an amount below 20 is rejected first, then an amount above the
        // balance. For example, typing 10 shows the too-little toast, typing 50 with a balance of
        // 30 shows the insufficient toast, and 50 with a balance of 80 sends the request.
        if(reward_num < 20){
            //金额过少
            Toast.makeText(mContext, mContext.getResources().getString(R.string.uesr_coin_little), Toast.LENGTH_SHORT).show();

        }else if(coins < reward_num){
            //金额不足
            Toast.makeText(mContext, mContext.getResources().getString(R.string.uesr_coin_poor), Toast.LENGTH_SHORT).show();

        }else { //打赏

            RewardBookRequest request = new RewardBookRequest(bookId, reward_num);
            request.request(new DefaultHttpListener<ResponseObjects.RewardBookResponseObject>() {
                @Override
                public void onResponse(ResponseObjects.RewardBookResponseObject response) {
                    showServerMessage(mContext, response);
                    // Only a successful response closes the dialog; on error the dialog stays open
                    // with the amount still entered.
                    BottomStyleDialog.this.cancel();
                }

                @Override
                public void onError(ResponseThrowable errorThrowable) {
                    showServerErrorMessage(mContext, errorThrowable);
                }
            });
        }
    }

    /**
     * Called through the adapter's listener. Resetting editViewNum to -1 makes startRewardBook use
     * the grid selection, and clearing focus takes the cursor out of the field.
     */
    @Override
    public void itemOnclick() {
        //当选择list item，清空edit_coin框和内容
        editViewNum = -1;
        edit_coin.setText(null);
        edit_coin.clearFocus();
    }

}
