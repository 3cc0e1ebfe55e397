package com.tormelin.commonInterface;

/**
 * 公共消息体处理返回值
 */
public class CommonConst {
	/**公共结构体处理返回值，非常规返回标识-1：参数错误  */
	public static final int COM_RET_PARA_ERROR = -1;
	/**公共结构体处理返回值，非常规返回标识-2：运行错误  */
	public static final int COM_RET_ERROR = -2;
	/**公共结构体处理返回值，常规返回标识：0：处理完毕 */
	public static final int COM_RET_OK = 0;
	/**公共结构体无模块注册，ModelID不存在*/
	public static final int COM_RET_NO_MODEL_REGISTER = -1000;
	/**模块ID事务号没定义，事务号无效或未定义 */
	public static final int COM_RET_NO_ID_DIFINE = -1001;
	/** 公共消息体处理返回值，非常规返回标识-3：无网络*/
	public static final int COM_RET_NO_NETWORK = -3;
	
	
	/**	主程ModelID定义=1 */
	public static final int MAIN_MODELID = 1;
	/** 库模块ModelID定义=2 */
	public static final int LIB_MODELID = 2;
	/** 1、主程打开计费页面 */ 
	public static  final int MAIN_OPEN_PAY_10001 = 10001;
	/** 2、主程上传阅读信息 */ 
	public static  final int MAIN_UPLOAD_READ_INFO = 10002;
	/** 3、主程构建书末推荐视图 */ 
	public static  final int MAIN_BUILD_THE_END_RECOMMEND_VIEW = 10003;
	/** 4、设置了护眼模式 */ 
	public static  final int MAIN_THE_DAY_MODE_CHANGE = 10004;
	
}
