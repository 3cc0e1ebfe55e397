package com.taldatec.bridge.changdupay.widget;

import com.taldatec.bridge.changdupay.app.ChoosePayTypeDataWrapper;

/**
 * 类描述：获取适配器的全部数据
 */
public interface IAdapterDataWrap {
    /**
     * 返回每个Item
     * @param position
     * @return
     */
    public Object getObject(int position);

    /**
     * 返回整个Item的全部数据对象
     * @param position
     * @return
     */
    public ChoosePayTypeDataWrapper getData(int position);

    /**
     * 返回总数
     * @return
     */
    public int getCount();
}
