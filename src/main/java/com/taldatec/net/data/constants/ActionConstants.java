/*
 * Integer action IDs for requests, grouped by feature. All values are distinct, so each ID maps to
 * one constant. Two pairs share a description but have different numbers: ACTION_VOICE_PAY (12010)
 * and ACTION_VOICE_PAY_XIMA (20020), and ACTION_RANK (22003) and BOOKSTORE_RANK (22006). The
 * values are not in numeric order; IDs in the 12000s, 22000s, 30000s, 9000s and 50000s sit in
 * separate blocks beside smaller stand-alone IDs.
 */
package com.taldatec.net.data.constants;

public class ActionConstants {

    public static final int ACTION_CATEGORIES = 12004; //1、分类
    public static final int ACTION_MORE = 12003;   //首页更多
    public static final int ACTION_DETAIL = 12005; //小说详情
    public static final int ACTION_USER_INFO = 12006; //用户信息
    public static final int ACTION_CATA_LOG = 12009;//目录
    public static final int ACTION_VOICE_PAY = 12010;//获取章节信息
    public static final int ACTION_VOICE_CONFIRMATION=12011; //小说确认订阅
    public static final int ACTION_HOT_WORDS=12013; //热词
    public static final int ACTION_SEARCH=12012; //搜索
    public static final int ACTION_REWARD_BOOK=12015;//打赏

    public static final int ACTION_ADD_SUB=12008;//单本加入订阅
    public static final int ACTION_GET_REWARD_LIST=12014;//用户打赏数量
    public static final int ACTION_LOGIN=1001;//登录
    public static final int ACTION_SIGN=4002;//签到
    public static final int ACTION_SHARE=12024;//分享新书
    public static final int ACTION_ASSOCIATIVE_WORD=12017;//联想字
    public static final int ACTION_CANCEL_SUB=12016;//取消订阅
    public static final int ACTION_COMMENT_LIST=12018;//评论列表
    public static final int ACTION_COMMENT_DETAIL_LIST=12019;//回复列表
    public static final int ACTION_PAY_RECORDS=12020;//支付记录
    public static final int ACTION_HISTORY_RECORDS=12021;//阅读历史
    public static final int ACTION_SUBSCRIPS=12022;//订阅
    public static final int ACTION_DEFAULT_VOICE=12023;//默认音色
    public static final int ACTION_VOICE_PAY_XIMA=20020;//获取章节信息
    public static final int ACTION_VOICE_BATCH_PAY=12032;//批量下载确认支付
    public static final int ACTION_BATCH_DOWNLOAD_CONFIRMATION=12031;//批量下载确认
    public static final int ACTION_POST_CITY=12029;//获取城市信息
    public static final int ACTION_ALBUM_DETAIL=12030;//专辑详情
    public static final int ACTION_OFFLINE_HISTORY=12028;//离线历史记录
    public static final int ACTION_TOKEN_REPORT=12027;//tokon上报
    public static final int ACTION_ADD_COMMENT=30001;//添加评论
    public static final int ACTION_PRISE=30002;//点赞
    public static final int ACTION_REPLY_COMMENT=30004;//回复评论
    public static final int SET_USERINFO=30011;//设置用户信息
    public static final int ACTION_XIAOAN_CHAT=3011;//小安机器人

    public static final int ACTION_GOLD_MEMBER_RULES=9055;//金牌会员规则
    public static final int ACTION_DATE_EARNINIGS=9054;//每日收益
    public static final int ACTION_EARNINIGS_LIST=9053;//收益列表
    public static final int ACTION_DATE_INVITE=9052;//每日邀请
    public static final int ACTION_INVITE_LIST=9051;//邀请列表
    public static final int ACTION_WITHDRAWAL_INFO=9048;//提现方式

    /**
     * Unlike most IDs here, this field is not final, so code can reassign it at runtime. Being
     * non-final, it is also not a compile-time constant and is read at each use.
     */
    public static int REPORT_DATA = 2253; //数据上报
    public static final int ACTION_MAIN_TAB=22002;//首页频道
    public static final int ACTION_HOME=22000;//首页
    public static final int ACTION_RANK=22003;//排行页面
    public static final int BOOKSTORE_HOME=22004;//书库页面
    public static final int BOOKSTORE_DETAIL=22005;//详情页面
    public static final int BOOKSTORE_RANK=22006;//排行页面
    public static final int ACTION_OPEN_GOLDE_MEMBER=22007;//开通金牌会员
    public static final int ACTION_SHARE_INFO=22008;//分享信息
    public static final int ACTION_WITHDRAWAL=22009;//提现
    public static final int ACTION_GET_GOLD_INFO=22010;//获取金牌用户信息
    public static final int ACTION_CONFIG=22001;//配置

    /**
     * The login IDs below span very different ranges (608, 609, 605, 6010, 500xx), so no single
     * range identifies login actions.
     */
    public static final int ACTION_ACCOUNT_LOGIN=6010;//统一账号登录

    public static final int ACTION_QQ_LOGIN=609;//QQ登录
    public static final int ACTION_WEIXIN_LOGIN=608;//微信登录
    public static final int ACTION_LOGIN_PHONE=50035;//手机号密码登录
    public static final int ACTION_SET_PASSFWORD=605;//设置密码
    public static final int ACTION_RESET_PASSFWORD=50052;//重置密码
    public static final int ACTION_LOGIN_CODE=50025;//验证码登录
    public static final int ACTION_BIND_CODE=50013;//绑定验证码
    public static final int ACTION_BIND_PHONE=50014;//绑定手机号

    public static final int ACTION_MESSAGE_COMMENT=12037;//消息中心评论
    public static final int ACTION_NOTICE=12038;//消息列表
    public static final int ACTION_UNREAD=12039;//未读消息

    public static final int ACTION_SPLASH=12036;//启动页
    public static final int ACTION_CHAT_SEND=41000;//发送消息

    public static final int ACTION_RANK_TAB=12035;//rank页面tab信息
    public static final int ACTION_TWO_CLASSIFY_TAB=12034;//二级分类页面tab信息
    public static final int ACTION_CLASSIFY_TAB=12033;//分类页面tab信息

    /**
     * Also not final, like REPORT_DATA, so its value can change while the app runs.
     */
    public static int ACTION_RECOMMEND=12025;//推荐信息
}
