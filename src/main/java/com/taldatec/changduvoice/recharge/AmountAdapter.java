/*
 * Backs a recharge GridView with preset amounts and ties the grid to an EditText for a custom
 * amount. setmAmountList reads the preset list from PayConfigReader, using the abroad list on
 * Google Play builds, and checks the first entry. Tapping a cell checks only that entry, and
 * focusing or unfocusing the edit box unchecks every entry. currentPotion records which of the two
 * is active, and getmCheckedItem turns it into an Amount. Binding a checked cell copies its value
 * into the edit box, so the box always shows the current preset.
 */
package com.taldatec.changduvoice.recharge;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrovia.commonlib.utils.Utility;
import com.taldatec.bridge.changdupay.util.PayConfigReader;
import com.taldatec.bridge.changdupay.util.PayConfigs;
import com.taldatec.changduvoice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Note:充值金额列表Adapter .
 */
public class AmountAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    private LayoutInflater mInflater;
    /**
     * Last value returned by getmCheckedItem. It is kept so that an out-of-range index other than
     * -1 returns the previous result.
     */
    private Amount mCheckedItem;
    private List<Amount> mAmountList = new ArrayList<>();
    /**
     * Index of the checked preset, or -1 while a custom amount is in use. It starts at 0 to match
     * setmAmountList, which checks the first entry.
     */
    private int currentPotion = 0;
    private Context mContext;
    private GridView gridView;
    private EditText editView;

    public AmountAdapter(Context context, GridView gridView, EditText editView) {
        this.mContext = context;
        this.gridView = gridView;
        this.editView = editView;
        // The adapter registers itself on the grid and listens to the edit box, so it must be
        // built with both views.
        initView();
    }

    private void initView() {
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        gridView.setOnItemClickListener(this);
        // The listener fires both when the box gains focus and when it loses it. Either way, every
        // preset is unchecked and the selection switches to the custom amount.
        editView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //editview焦点变化.置所有item未选中状态.
                currentPotion = -1;
                for (int i = 0; i < mAmountList.size(); i++) {
                    mAmountList.get(i).setChecked(false);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Each call appends to mAmountList without clearing it, so a second call adds a second copy of
     * the presets. For example, limits with values 10 and 30 give two Amounts with amountValue
     * "10" and "30", and only the first is checked.
     */
    public void setmAmountList() {
        //Google Play: AmountLimitsForAbroad, otherwise AmountLimits
        ArrayList<PayConfigs.AmountLimit> mAmountLimits;
        if (Utility.isGoogleplay()) {
            mAmountLimits = PayConfigReader.getInstance().mDefaultAmountList.AmountLimitsForAbroad;
        } else {
            mAmountLimits = PayConfigReader.getInstance().mDefaultAmountList.AmountLimits;
        }
        // With no configured limits, the list and the grid stay empty.
        if (mAmountLimits.size() <= 0) {
            return;
        }
        boolean isAmountChecked = true;
        for (PayConfigs.AmountLimit mAmountLimit : mAmountLimits) {
            Amount amount = new Amount();
            amount.setShopItemId(mAmountLimit.ShopItemId);
            amount.setAmountValue(String.valueOf(mAmountLimit.Value));
            amount.setDescribe(mAmountLimit.Text);
            amount.setItemID(mAmountLimit.ItemId);
            amount.setChargeMessage(mAmountLimit.chargeMessage);
            if (isAmountChecked) {
                amount.setChecked(true);
                isAmountChecked = false;
            } else {
                amount.setChecked(false);
            }
            mAmountList.add(amount);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mAmountList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Standard holder pattern: views are looked up once per inflated cell and stored in its
        // tag for reuse.
        AmountHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_recharge, null);
            holder = new AmountHolder();
            holder.llAmount = (LinearLayout) convertView.findViewById(R.id.ll_amount);
            holder.tvAmount = (TextView) convertView.findViewById(R.id.tv_amount);
            holder.tvDescribe = (TextView) convertView.findViewById(R.id.tv_describe);
            convertView.setTag(holder);
        } else {
            holder = (AmountHolder) convertView.getTag();
        }

        Amount amount = mAmountList.get(position);

        if (amount.isChecked()) {
            holder.llAmount.setBackgroundResource(R.drawable.shape_corner_recharge_amount_selected);
            holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.custom_white));
            holder.tvDescribe.setTextColor(mContext.getResources().getColor(R.color.custom_white));
            // Writing the checked amount into the edit box is how a preset selection reaches the
            // custom field.
            editView.setText(amount.getAmountValue());
        } else {
            holder.llAmount.setBackgroundResource(R.drawable.shape_corner_recharge_amount_noselected);
            holder.tvAmount.setTextColor(mContext.getResources().getColor(R.color.recharge_value));
            holder.tvDescribe.setTextColor(mContext.getResources().getColor(R.color.recharge_describe));
        }
        if (!TextUtils.isEmpty(amount.getDescribe())) {
            // The large text shows the configured description, not the raw value.
            holder.tvAmount.setText(amount.getDescribe());
        }
        if (!TextUtils.isEmpty(amount.getChargeMessage())) {
            holder.tvDescribe.setVisibility(View.VISIBLE);
            holder.tvDescribe.setText(amount.getChargeMessage());
        } else {
            holder.tvDescribe.setVisibility(View.GONE);
        }
        holder.llAmount.setTag(position);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Focus is cleared before the loop. If the box had focus, clearFocus runs the focus
        // listener at once, which sets currentPotion to -1 and unchecks everything. Doing it first
        // lets the loop below set the new choice afterwards, rather than having it wiped.
        editView.clearFocus();
        for (int i = 0; i < mAmountList.size(); i++) {
            Amount amount = mAmountList.get(i);
            if (i == position) {
                amount.setChecked(true);
                currentPotion = position;
            } else {
                amount.setChecked(false);
            }
        }
        for (Amount amount : mAmountList) {
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the checked preset when currentPotion is in range. At -1 with text in the box,
     * returns a new Amount holding only that text as its value. At -1 with an empty box, returns
     * null. In every other case it returns the last result, or null if none was ever made.
     */
    public Amount getmCheckedItem() {
        if (currentPotion >= 0 && currentPotion < mAmountList.size()) {
            mCheckedItem = mAmountList.get(currentPotion);
        } else {
            if (currentPotion == -1) {
                if (!TextUtils.isEmpty(editView.getText().toString())) {
                    mCheckedItem = new Amount();
                    mCheckedItem.setAmountValue(editView.getText().toString());
                } else {
                    mCheckedItem = null;
                }
            }
        }
        return mCheckedItem;
    }

    /**
     * Caches the three views of an item_recharge cell, stored as the inflated view's tag.
     */
    private class AmountHolder {
        TextView tvAmount;
        TextView tvDescribe;
        LinearLayout llAmount;
    }
}
