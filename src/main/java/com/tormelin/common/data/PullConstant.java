/*
 * Shared constants for the data-pull layer: page size, request action ids, argument keys, error
 * codes, handler message ids, cache timings and the image path format. As interface fields they
 * are implicitly public static final compile-time constants, so their values are copied into every
 * class that uses them, and a change takes effect only after those classes are recompiled.
 */
package com.tormelin.common.data;

public interface PullConstant {
	/**
	 * Default page size
	 */
	public static final int PAGE_SIZE = 20;

	/**
	 * 错误的标签Key<br>
	 * 服务端抛出错误是，返回的错误描述中的key
	 */
	public static final String MSG = "Msg";
	public static final String CODE_MESSAGE = "Message";

	/**
	 * Action id
	 */
	public static final int ACT_SEARCH_LIST = 5001;
	public static final int ACT_SEARCH_RELATE = 5002;
	public static final int ACT_SEARCH_HOT = 5003;
	public static final int ACT_ACTION = 7001;

	/**
	 * The ACT_PAGE ids run from 2001 to 2005; QT_URGE_UPDATE_COUNT, QT_SEND_MESSAGE and
	 * QT_UPDATE_MESSAGE_STATE below reuse 2001, 2003 and 2004, so one switch cannot hold ids from
	 * both groups that share a value.
	 */
	public static final int ACT_PAGE_INDEX = 2001;
	public static final int ACT_PAGE_NOVEL = 2002;
	public static final int ACT_PAGE_BOOK = 2003;
	// 杂志节点
	public static final int ACT_PAGE_MAGAZINE = 2004;
	public static final int ACT_PAGE_CARTOON = 2005;
	// 专题
	public static final int ACT_SUBJECT = 2006;
	// 应用列表
	public static final int ACT_APP_LIST = 2011;
	
	
	
	public static final int ACT_SEARCH_FILTER = 5011;
	/**
	 * ACT_READ_ONE_CHAPTER is 40002, in the same five-digit range as QT_MY_TIKE, QT_MONTH_TICKET
	 * and QT_MONTH_REWARD at 40015 to 40017, apart from the four-digit ids.
	 */
	public static final int ACT_READ_ONE_CHAPTER = 40002;
	// 用户账号信息
	public static final int QT_PERSONAL = 1001;
	public static final int QT_ACCOUNT = 1002;
	public static final int QT_FAVORITE = 1003;
	public static final int QT_PAYMENT = 1004;
	public static final int QT_BOOK_TOP = 1005;

	public static final int QT_URGE_LIST = 1009;
	public static final int QT_URGE_BACK = 1010;
	// 豆蛙积分
	public static final int QT_MY_INTEGRAL = 1011;
	// 乐音订单
	public static final int QT_LEYIN_ORDER = 1012;
	/** 消息列表 */
	public static final int QT_MESSAGE_LIST = 1013;
	/** 消息列表详细列表 */
	public static final int QT_MESSAGE_LIST_DETAIL = 1014;
	// 排序节点
	public static final int QT_SORT = 1015;
	// 我的点券
	public static final int QT_MY_TIKE = 40015;
	// 赠送包月
	public static final int QT_MONTH_TICKET = 40016;
	// 赠送月票
	public static final int QT_MONTH_REWARD = 40017;
	// 赠送金币
	public static final int QT_GIFT_MONEY = 10005;

	/** 消息更新为已阅读或已删除 */
	public static final int QT_UPDATE_MESSAGE_STATE = 2004;

	/** 发送消息接口ID */
	public static final int QT_SEND_MESSAGE = 2003;

	/**
	 * The resource type codes are not consecutive: 5, 6, 8 and 11.
	 */
	public static final int RESTYPE_NOVEL = 5;
	public static final int RESTYPE_MAGAZINE = 6;
	public static final int RESTYPE_BOOK = 8;
	public static final int RESTYPE_CARTOON = 11;

	/** 删除消息或个人信息 */
	public static final int QT_REMOVE_MY_MESSAGE = 3001;
	/** 删除消息 */
	public static final int QT_REMOVE_MY_MESSAGE_LIST = 3002;
	/** 删除个人信息 */
	public static final int QT_REMOVE_ALL_MESSAGE = 3003;
	/** 删除收藏 */
	public static final int QT_REMOVE_FAVORITE = 3004;
	/** 删除所有收藏 */
	public static final int QT_REMOVE_ALL_FAVORITE = 3005;

	/** 催更次数更新 */
	public static final int QT_URGE_UPDATE_COUNT = 2001;
	public static final int QT_SIGN_GIFT = 4002;

	public static final String ARG_TICKET_COUNT = "ticketCount";
	public static final String ARG_COIN_TICKET = "TicketNum";
	public static final String ARG_COIN = "RewardNum";

	/**
	 * The product is computed in int and only then widened to long; 43,200,000 fits, but a span
	 * above about 24.8 days would overflow, so larger values need a long operand such as 12L.
	 */
	public static final long FROM_TIME_CLEAN_MESSAGE = 12 * 60 * 60 * 1000;// 12小时

	/**
	 * 10 * 60 * 1000 = 600,000 milliseconds.
	 */
	public static final long DELAY_UPDATE_DATA = 10 * 60 * 1000;// 10分钟

	// 统一图片路径
	public static final String PATH_IMAGE = "Images/";
	/**
	 * Used as a String.format pattern, %1$s takes the first argument, so formatting with a.jpg
	 * gives Images/a.jpg.
	 */
	public static final String PATH_FORMAT_IMAGE = PATH_IMAGE + "%1$s";
	public static final String PREFIX_DRAW_SMS_AVATAR = "sms_avatar";

	// 拉取图片时候的特殊SMSID
	public static final String SMS_ID_PANDA_REC = "99999";
	public static final String SMS_ID_PANDA_SEND = "1000000";
	public static final String SMS_ID_PANDA_SEND_MONTH = "1000001";

	/**
	 * 动作类型
	 */
	public static final String ARG_ACTION_TYPE = "actType";
	public static final String ARG_SEND_ID = "sendid";
	public static final String ARG_ID = "id";
	public static final String ARG_NICK_NAME = "nickname";
	public static final String ARG_CONTENT = "content";
	public static final String ARG_URGE_TYPE = "urgeType";
	public static final String ARG_AUTO_ID = "autoid";
	public static final String ARG_SCORE = "score";
	public static final String ARG_TITLE = "title";
	public static final String ARG_PAGE_INDEX = "pi";
	public static final String ARG_PAGE_SIZE = "ps";
	public static final String ARG_RES_TYPE = "resType";
	public static final String CODE_MY_COMMENT = "MyComment";

	/**
	 * IO错误，存储格式错误（硬件原因)
	 */
	public static final int ECODE_PARSE_DATA_ERROR = -108;

	/**
	 * 网络不可用
	 */
	public static final int ECODE_NETWORK_NOT_ALIVE = -100;

	/**
	 * 网络请求出错
	 */
	public static final int ECODE_REQUEST_ERROR = -101;

	/**
	 * 网络解码出错
	 */
	public static final int ECODE_RESPONES_ERROR = -102;

	/**
	 * 未登录
	 */
	public static final int ECODE_NONE_LOGIN = -103;

	/**
	 * 传入的参数在业务逻辑上判断错误
	 */
	public static final int ECODE_ARGS_ERROR = -104;

	/**
	 * 其它异常，-108 至 -101 未涵盖的异常都算在此列
	 */
	public static final int ECODE_OTHER_ERROR = -109;

	/**
	 * UI中拉取数据对应的code
	 */
	public static final int TAG_ERROR = -1;

	/*
	 * 小说、杂志、漫画杂志对应的拉取状态
	 */
	public static final int MSG_UPDATE_DATA = 2100;
	/**
	 * MSG_UPDATE_DATA, MSG_PULL_DATA and MSG_ON_ERROR are 2100 to 2102 and MSG_DRAWABLE_SUCCESS is
	 * 2220, so these handler message ids differ from each other.
	 */
	public static final int MSG_PULL_DATA = 2101;
	public static final int MSG_ON_ERROR = 2102;

	/*
	 * 下载图片杂类拉取
	 */
	public static final int MSG_DRAWABLE_SUCCESS = 2220;

}
