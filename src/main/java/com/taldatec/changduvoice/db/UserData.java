/*
 * Holds one user's profile, balance and flag values as plain mutable fields, with no validation or
 * derived state. The fields are filled either by the full constructor or one at a time through
 * setters. The key field starts at the DbBusiness.USER_DATA_KEY constant rather than being derived
 * from the user, so every instance carries that same key unless setKey or the full constructor
 * replaces it. That shared key matches the single row the class comment describes. Boolean fields
 * are read through get-prefixed accessors, the same naming the DAOs in this package call on their
 * own entities.
 */
package com.taldatec.changduvoice.db;

/**
 * The signed-in user, one row under a fixed key (table "USER_DATA").
 */
public class UserData {

    /**
     * Starts at a shared constant, so two users built with the no-argument constructor end up with
     * identical keys; only setKey or the full constructor gives an instance a different one.
     */
    private String key = DbBusiness.USER_DATA_KEY;
    private String Account;
    private int UserId;
    private String NickName;
    private int Sex;
    /**
     * Money and GiftMoney are separate int counters; nothing here sums them, rejects negative
     * values or guards against int overflow.
     */
    private int Money;
    private int GiftMoney;
    /**
     * After the no-argument constructor every boolean is false, every int and long is 0 and every
     * String is null, so an unfilled instance reads as SignIn false and Money 0 rather than
     * failing.
     */
    private boolean SignIn;
    private String UserHeadImg;
    private String PayUrl;
    private int VipLv;
    private int Acc;
    private boolean IsAutoAccount;
    private int UnReadComment;
    private String InfoUrl;
    private String EMail;
    private int ExpLv;
    private String Phone;
    private String ExpImg;
    private String Province;
    private String City;
    private String Birthday;
    private boolean ShowChat;
    private String Country;
    private int NewFans;
    private String ActivityUrl;
    private String ActivityImg;
    private boolean HasNewBook;
    /**
     * The only long field; this class does not fix what unit the value is in.
     */
    private long OrderTime;
    private int RechargeOption;
    private boolean IsVip;
    private String Facebook;

    /**
     * Leaves key at the shared constant and every other field at its Java default; callers fill
     * the rest through setters.
     */
    public UserData() {
    }

    /**
     * Assigns all 32 fields positionally, including key, so passing a different key here bypasses
     * the fixed default. Several neighbouring parameters share a type, such as Sex, Money and
     * GiftMoney (all int) or Province, City and Birthday (all String). Swapping two of them still
     * compiles and silently stores values in the wrong fields.
     */
    public UserData(String key, String Account, int UserId, String NickName, int Sex, int Money, int GiftMoney, boolean SignIn, String UserHeadImg, String PayUrl, int VipLv, int Acc, boolean IsAutoAccount, int UnReadComment, String InfoUrl, String EMail, int ExpLv, String Phone, String ExpImg, String Province, String City, String Birthday, boolean ShowChat, String Country, int NewFans, String ActivityUrl, String ActivityImg, boolean HasNewBook, long OrderTime, int RechargeOption, boolean IsVip, String Facebook) {
        this.key = key;
        this.Account = Account;
        this.UserId = UserId;
        this.NickName = NickName;
        this.Sex = Sex;
        this.Money = Money;
        this.GiftMoney = GiftMoney;
        this.SignIn = SignIn;
        this.UserHeadImg = UserHeadImg;
        this.PayUrl = PayUrl;
        this.VipLv = VipLv;
        this.Acc = Acc;
        this.IsAutoAccount = IsAutoAccount;
        this.UnReadComment = UnReadComment;
        this.InfoUrl = InfoUrl;
        this.EMail = EMail;
        this.ExpLv = ExpLv;
        this.Phone = Phone;
        this.ExpImg = ExpImg;
        this.Province = Province;
        this.City = City;
        this.Birthday = Birthday;
        this.ShowChat = ShowChat;
        this.Country = Country;
        this.NewFans = NewFans;
        this.ActivityUrl = ActivityUrl;
        this.ActivityImg = ActivityImg;
        this.HasNewBook = HasNewBook;
        this.OrderTime = OrderTime;
        this.RechargeOption = RechargeOption;
        this.IsVip = IsVip;
        this.Facebook = Facebook;
    }

    public String getKey() {
        return this.key;
    }

    /**
     * Overrides the shared default; after this call the instance no longer carries the key that
     * the single-row use relies on.
     */
    public void setKey(String key) {
        this.key = key;
    }

    public String getAccount() {
        return this.Account;
    }

    public void setAccount(String Account) {
        this.Account = Account;
    }

    public int getUserId() {
        return this.UserId;
    }

    public void setUserId(int UserId) {
        this.UserId = UserId;
    }

    public String getNickName() {
        return this.NickName;
    }

    public void setNickName(String NickName) {
        this.NickName = NickName;
    }

    public int getSex() {
        return this.Sex;
    }

    public void setSex(int Sex) {
        this.Sex = Sex;
    }

    public int getMoney() {
        return this.Money;
    }

    /**
     * Stores the value as given, with no range check.
     */
    public void setMoney(int Money) {
        this.Money = Money;
    }

    public int getGiftMoney() {
        return this.GiftMoney;
    }

    public void setGiftMoney(int GiftMoney) {
        this.GiftMoney = GiftMoney;
    }

    /**
     * Boolean accessors here use the get prefix rather than is; renaming them breaks callers
     * written against getX.
     */
    public boolean getSignIn() {
        return this.SignIn;
    }

    public void setSignIn(boolean SignIn) {
        this.SignIn = SignIn;
    }

    public String getUserHeadImg() {
        return this.UserHeadImg;
    }

    public void setUserHeadImg(String UserHeadImg) {
        this.UserHeadImg = UserHeadImg;
    }

    public String getPayUrl() {
        return this.PayUrl;
    }

    public void setPayUrl(String PayUrl) {
        this.PayUrl = PayUrl;
    }

    public int getVipLv() {
        return this.VipLv;
    }

    public void setVipLv(int VipLv) {
        this.VipLv = VipLv;
    }

    public int getAcc() {
        return this.Acc;
    }

    public void setAcc(int Acc) {
        this.Acc = Acc;
    }

    public boolean getIsAutoAccount() {
        return this.IsAutoAccount;
    }

    public void setIsAutoAccount(boolean IsAutoAccount) {
        this.IsAutoAccount = IsAutoAccount;
    }

    public int getUnReadComment() {
        return this.UnReadComment;
    }

    public void setUnReadComment(int UnReadComment) {
        this.UnReadComment = UnReadComment;
    }

    public String getInfoUrl() {
        return this.InfoUrl;
    }

    public void setInfoUrl(String InfoUrl) {
        this.InfoUrl = InfoUrl;
    }

    public String getEMail() {
        return this.EMail;
    }

    public void setEMail(String EMail) {
        this.EMail = EMail;
    }

    public int getExpLv() {
        return this.ExpLv;
    }

    public void setExpLv(int ExpLv) {
        this.ExpLv = ExpLv;
    }

    public String getPhone() {
        return this.Phone;
    }

    public void setPhone(String Phone) {
        this.Phone = Phone;
    }

    public String getExpImg() {
        return this.ExpImg;
    }

    public void setExpImg(String ExpImg) {
        this.ExpImg = ExpImg;
    }

    public String getProvince() {
        return this.Province;
    }

    public void setProvince(String Province) {
        this.Province = Province;
    }

    public String getCity() {
        return this.City;
    }

    public void setCity(String City) {
        this.City = City;
    }

    public String getBirthday() {
        return this.Birthday;
    }

    public void setBirthday(String Birthday) {
        this.Birthday = Birthday;
    }

    public boolean getShowChat() {
        return this.ShowChat;
    }

    public void setShowChat(boolean ShowChat) {
        this.ShowChat = ShowChat;
    }

    public String getCountry() {
        return this.Country;
    }

    public void setCountry(String Country) {
        this.Country = Country;
    }

    public int getNewFans() {
        return this.NewFans;
    }

    public void setNewFans(int NewFans) {
        this.NewFans = NewFans;
    }

    public String getActivityUrl() {
        return this.ActivityUrl;
    }

    public void setActivityUrl(String ActivityUrl) {
        this.ActivityUrl = ActivityUrl;
    }

    public String getActivityImg() {
        return this.ActivityImg;
    }

    public void setActivityImg(String ActivityImg) {
        this.ActivityImg = ActivityImg;
    }

    public boolean getHasNewBook() {
        return this.HasNewBook;
    }

    public void setHasNewBook(boolean HasNewBook) {
        this.HasNewBook = HasNewBook;
    }

    public long getOrderTime() {
        return this.OrderTime;
    }

    public void setOrderTime(long OrderTime) {
        this.OrderTime = OrderTime;
    }

    public int getRechargeOption() {
        return this.RechargeOption;
    }

    public void setRechargeOption(int RechargeOption) {
        this.RechargeOption = RechargeOption;
    }

    /**
     * IsVip is stored independently of VipLv; nothing in this class keeps the two consistent, so a
     * nonzero VipLv can sit beside IsVip false.
     */
    public boolean getIsVip() {
        return this.IsVip;
    }

    public void setIsVip(boolean IsVip) {
        this.IsVip = IsVip;
    }

    public String getFacebook() {
        return this.Facebook;
    }

    public void setFacebook(String Facebook) {
        this.Facebook = Facebook;
    }
}
