package com.taldatec.bridge.changdupay.util;

import java.util.ArrayList;

/**
 * The pay configuration: the dynamic key that signs requests, the pay channels of each
 * merchandise and the recharge amounts offered.
 */
public class PayConfigs {
    public String DynamicKey = "";

    public static class MerchandiseList {
        public ArrayList<Merchandise> mlMerchandises = new ArrayList<>();
    }

    public static class Merchandise {
        public ArrayList<ChannelList> mlChannelList = new ArrayList<>();
    }

    public static class ChannelList {
        public ArrayList<Category> mlCategoryList = new ArrayList<>();
    }

    public static class Category {
        public ArrayList<Channel> Channels = new ArrayList<>();
    }

    /**
     * A way to pay; -1 means the type or id is not set.
     */
    public static class Channel {
        public String Name = "";
        public int PayType = -1;
        public int PayId = -1;
    }

    /**
     * The recharge amounts; DisableInput 1 hides the field for another amount.
     */
    public static class AmountList {
        public int DisableInput = 0;
        public ArrayList<AmountLimit> AmountLimits = new ArrayList<>();
        public ArrayList<AmountLimit> AmountLimitsForAbroad = new ArrayList<>();
    }

    public static class AmountLimit {
        public int Value = 0;
        public String Text = "";
        public String ShopItemId = "";
        public String ItemId = "";
        public String chargeMessage = "";
    }
}
