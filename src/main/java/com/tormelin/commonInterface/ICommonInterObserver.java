package com.tormelin.commonInterface;

/**
 * 定义针对某model 的消息观察接口
 */
public interface ICommonInterObserver {
	/**
	 * 公共消息模块消息统一处理接口声明（内部接口，用于接受某model抛出的消息，做出的处理程序，在发送观察者时进行注册）
	 * @param TransId 消息事务号
	 * @param  data 数据，请根据TransId ，由发消息的一方提供进行解析，每个消息ID，打包、解包方式，请在每个消息ID进行定义或ICommonInterObserver。onCommonInterModelProc进行定义
	 * @return 公共结构体处理状态，返回在CommonConst中
	 */
	int 	onCommonInterModelProc(int TransId,BaseCommonStruct data);
}
