/*
 * Binds each server response to its payload type by subclassing BaseResponse once per call, so
 * each nested class is a ready-made target type for parsing. Each type argument is written in an
 * extends clause, so it is kept in the class file and can be read back through reflection on the
 * generic superclass. A type argument given only where a variable is declared would not allow
 * this. Classes that extend the raw BaseResponse declare no payload type, so their data is
 * untyped. Several classes share one payload bean, so changing such a bean changes every response
 * that names it.
 */
package com.taldatec.changduvoice.net;

import com.solrovia.commonlib.voice.VoiceData;
import com.taldatec.bridge.umengshare.ShareBean;
import com.taldatec.changduvoice.album.bean.AlbumDetailBean;
import com.taldatec.changduvoice.album.bean.BatchDownLoadResult;
import com.taldatec.changduvoice.bookstore.bean.BookstoreDetailBean;
import com.taldatec.changduvoice.card.bean.CardListData;
import com.taldatec.changduvoice.categories.bean.CategoriesResult;
import com.taldatec.changduvoice.categories.bean.MoreResult;
import com.taldatec.changduvoice.classify.bean.ClassifyResult;
import com.taldatec.changduvoice.classify.twoclassify.bean.TwoClassifyTabResult;
import com.taldatec.changduvoice.config.ConfigBean;
import com.taldatec.changduvoice.db.UserData;
import com.taldatec.changduvoice.detail.bean.AddCommentResult;
import com.taldatec.changduvoice.detail.bean.CataLogBean;
import com.taldatec.changduvoice.detail.bean.CommentDetailResult;
import com.taldatec.changduvoice.detail.bean.CommentResult;
import com.taldatec.changduvoice.detail.bean.DetailBean;
import com.taldatec.changduvoice.detail.bean.RecommendResult;
import com.taldatec.changduvoice.detail.bean.ReplyCommentResult;
import com.taldatec.changduvoice.detail.bean.RewardList;
import com.taldatec.changduvoice.detail.bean.VoiceConfirmationBean;
import com.taldatec.changduvoice.goldmember.bean.DateEarningsResult;
import com.taldatec.changduvoice.goldmember.bean.DateInviteResult;
import com.taldatec.changduvoice.goldmember.bean.EarningsResult;
import com.taldatec.changduvoice.goldmember.bean.GoldMemberInfo;
import com.taldatec.changduvoice.goldmember.bean.GoldMemberRules;
import com.taldatec.changduvoice.goldmember.bean.InviteResult;
import com.taldatec.changduvoice.goldmember.bean.OpenGoldInfoBean;
import com.taldatec.changduvoice.goldmember.bean.ShareInfoBean;
import com.taldatec.changduvoice.goldmember.bean.WithdrawalInfo;
import com.taldatec.changduvoice.maintab.TabResult;
import com.taldatec.changduvoice.message.bean.MessageCommentResult;
import com.taldatec.changduvoice.message.bean.MessageListBean;
import com.taldatec.changduvoice.message.bean.MessageNoticeResult;
import com.taldatec.changduvoice.message.bean.SendResponse;
import com.taldatec.changduvoice.message.bean.UnReadBean;
import com.taldatec.changduvoice.mine.bean.HistoryRecordsResult;
import com.taldatec.changduvoice.mine.bean.PayRecordsResult;
import com.taldatec.changduvoice.mine.bean.SignResult;
import com.taldatec.changduvoice.mine.bean.SubscribesResult;
import com.taldatec.changduvoice.mine.bean.UserInfoResult;
import com.taldatec.changduvoice.other.DefaultVoiceBean;
import com.taldatec.changduvoice.rank.bean.RankTabResult;
import com.taldatec.changduvoice.search.bean.AssociativeWord;
import com.taldatec.changduvoice.search.bean.HotWordsBean;
import com.taldatec.changduvoice.search.bean.SearchResult;
import com.taldatec.net.data.response.newsapi.BaseResponse;

import java.util.ArrayList;

/**
 * 返回数据对应的BaseResponse实体类
 */
public class ResponseObjects {

    /**
     * 登录
     */
    public static class LoginResponseObject extends BaseResponse<UserData> {
    }


    /**
     * 首页卡片列表实体类
     */
    public static class HomeResponseObject extends BaseResponse<ArrayList<CardListData>> {
    }

    /**
     * 热搜词实体类
     */
    public static class HotWordsResponseObject extends BaseResponse<HotWordsBean> {
    }

    /**
     * 书籍搜索结果实体类
     */
    public static class SearchResponseObject extends BaseResponse<SearchResult> {
    }

    /**
     * 搜索关联词实体类
     */
    public static class AssociativeWordResponseObject extends BaseResponse<AssociativeWord> {
    }


    /**
     * 专辑详情
     */
    public static class DetailResponseObject extends BaseResponse<DetailBean> {
    }

    /**
     * 专辑列表(目录)
     */
    public static class CataLogResponseObject extends BaseResponse<CataLogBean> {
    }

    /**
     * 单集收费确认
     */
    public static class VoiceConfirmationResponseObject extends BaseResponse<VoiceConfirmationBean> {
    }

    /**
     * 单集收费
     */
    public static class VoicePayResponseObject extends BaseResponse<VoiceData> {
    }


    /**
     * 更多
     */
    public static class MoreResponseObject extends BaseResponse<MoreResult> {
    }

    /**
     * 分类
     */
    public static class CategoriesResponseObject extends BaseResponse<CategoriesResult> {
    }

    /**
     * 个人信息
     */
    public static class UserInfoResponseObject extends BaseResponse<UserInfoResult> {
    }

    /**
     * 提交是否订阅/取消
     */
    public static class OperaionSubResponseObject extends BaseResponse {
    }

    /**
     * 设置密码
     */
    public static class SetPassWordResponseObject extends BaseResponse {
    }


    /**
     * Same UserData payload as the login, phone-login, user-info update and three-party login
     * responses, so all five parse into one user shape.
     */
    public static class AccountLoginResponseObject extends BaseResponse<UserData> {
    }

    /**
     * No payload type is bound, so a caller can read only what BaseResponse itself exposes.
     */
    public static class SendBindCodeResponseObject extends BaseResponse {
    }

    /**
     * Raw BaseResponse, like the send-code response before it.
     */
    public static class BindPhoneObject extends BaseResponse {
    }

    public static class SendLoginCodeResponseObject extends BaseResponse {
    }

    /**
     * Parses into UserData, one of the five user-returning responses.
     */
    public static class LoginByPhoneResponseObject extends BaseResponse<UserData> {
    }

    public static class ConfigResponseObject extends BaseResponse<ConfigBean> {
    }


    /**
     * CommentResult is used only here; the add and reply responses below each bind their own
     * result bean.
     */
    public static class CommentResponseObject extends BaseResponse<CommentResult> {
    }

    public static class AddCommentResponseObject extends BaseResponse<AddCommentResult> {
    }

    public static class ReplyCommentResponseObject extends BaseResponse<ReplyCommentResult> {
    }

    /**
     * Raw response, so only the common BaseResponse content is typed.
     */
    public static class PriseResponseObject extends BaseResponse {
    }

    /**
     * CommentDetailResult is separate from CommentResult, so the list and detail responses parse
     * into different beans.
     */
    public static class CommentDetailResponseObject extends BaseResponse<CommentDetailResult> {
    }

    /**
     * Raw like the set-password response, with no payload type bound.
     */
    public static class ResetPassWordResponseObject extends BaseResponse {
    }

    /**
     * Typed with PayRecordsResult, unlike the raw backup-pay response further down.
     */
    public static class PayRecordsResponseObject extends BaseResponse<PayRecordsResult> {
    }

    /**
     * Returns UserData like the login responses, so an update parses into the same user type.
     */
    public static class SetUserInfoResponseObject extends BaseResponse<UserData> {
    }

    public static class HistoryRecordsResponseObject extends BaseResponse<HistoryRecordsResult> {
    }

    /**
     * Typed with SubscribesResult, while the subscribe/cancel response earlier carries no payload
     * type.
     */
    public static class SubscripsResponseObject extends BaseResponse<SubscribesResult> {
    }

    public static class DefaultVoiceResponseObject extends BaseResponse<DefaultVoiceBean> {
    }

    /**
     * Its payload ShareBean comes from the share bridge package, not from this app's own bean
     * packages.
     */
    public static class ShareResponseObject extends BaseResponse<ShareBean> {
    }

    public static class SignResponseObject extends BaseResponse<SignResult> {
    }

    /**
     * Raw response with no payload bean.
     */
    public static class BackUpPayInfoResponseObject extends BaseResponse {
    }

    /**
     * Raw like the one above; the reward list is read through the next class instead.
     */
    public static class RewardBookResponseObject extends BaseResponse {
    }

    public static class GetRewardListResponseObject extends BaseResponse<RewardList> {
    }

    public static class RecommendResponseObject extends BaseResponse<RecommendResult> {
    }

    /**
     * Raw response with no payload bean.
     */
    public static class PostCityResponseObject extends BaseResponse {
    }

    /**
     * AlbumDetailBean differs from the DetailBean used by the detail response, so the two detail
     * responses parse into different beans.
     */
    public static class AlbumDetailResponseObject extends BaseResponse<AlbumDetailBean> {
    }

    /**
     * Shares BatchDownLoadResult with the batch pay response below, so a change to that bean
     * affects both.
     */
    public static class BatchDownLoadConfirmationResponseObject extends BaseResponse<BatchDownLoadResult> {
    }

    public static class VoiceBatchPayResponseObject extends BaseResponse<BatchDownLoadResult> {
    }

    /**
     * TabResult, ClassifyResult, TwoClassifyTabResult and RankTabResult are four separate beans,
     * one for each tab-style response here.
     */
    public static class TabResponseObject extends BaseResponse<TabResult> {
    }

    public static class ClassifyResponseObject extends BaseResponse<ClassifyResult> {
    }

    public static class TwoClassifyTabResponseObject extends BaseResponse<TwoClassifyTabResult> {
    }

    public static class RankTabResponseObject extends BaseResponse<RankTabResult> {
    }

    public static class BookstoreDetailResponseObject extends BaseResponse<BookstoreDetailBean> {
    }

    /**
     * Typed with MessageListBean; sending a chat message uses the separate SendResponse bean
     * below.
     */
    public static class MessageChatResponseObject extends BaseResponse<MessageListBean> {
    }

    public static class NoticeResponseObject extends BaseResponse<MessageNoticeResult> {
    }

    public static class MessageCommentResponseObject extends BaseResponse<MessageCommentResult> {
    }

    public static class UnReadResponseObject extends BaseResponse<UnReadBean> {
    }

    /**
     * SendResponse comes from the message bean package and is only the payload here, not a
     * BaseResponse subclass of this file.
     */
    public static class ChatSendResponseObject extends BaseResponse<SendResponse> {
    }

    /**
     * Fifth response that parses into UserData.
     */
    public static class ThreeLoginResponseObject extends BaseResponse<UserData> {
    }

    /**
     * Typed with GoldMemberInfo; the rules, withdrawal info and open-gold responses below each
     * bind their own bean.
     */
    public static class GetGoldInfoResponseObject extends BaseResponse<GoldMemberInfo> {
    }

    public static class GoldMemberRulesResponseObject extends BaseResponse<GoldMemberRules> {
    }

    public static class WithdrawalInfoResponseObject extends BaseResponse<WithdrawalInfo> {
    }

    /**
     * Raw response, unlike the withdrawal info response above, which has a typed bean.
     */
    public static class WithdrawalResponseObject extends BaseResponse {
    }

    public static class OpenGoldeMemberResponseObject extends BaseResponse<OpenGoldInfoBean> {
    }

    public static class ShareInfoResponseObject extends BaseResponse<ShareInfoBean> {
    }

    /**
     * InviteResult and DateInviteResult are separate beans, as are EarningsResult and
     * DateEarningsResult below.
     */
    public static class InviteResponseObject extends BaseResponse<InviteResult> {
    }

    public static class DateInviteResponseObject extends BaseResponse<DateInviteResult> {
    }

    public static class EarningsResponseObject extends BaseResponse<EarningsResult> {
    }

    /**
     * Last of the earnings pair; its DateEarningsResult is distinct from EarningsResult.
     */
    public static class DateEarningsResponseObject extends BaseResponse<DateEarningsResult> {
    }
}
