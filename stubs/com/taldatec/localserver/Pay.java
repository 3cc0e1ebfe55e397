// Part of the stand-in for the app's servers (LocalServer): the pay protocol (JSON posted to
// ipay.ashx). It hands out the pay configuration (pay channels and recharge amounts of data.json,
// no dynamic key) and answers every order or recharge unpaid: billing is not rebuilt. A WeChat one gets a prepay
// order, which the app hands to WeChat, where it stays unpaid; any other is refused.
package com.taldatec.localserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import static com.taldatec.localserver.LocalServer.*;

class Pay {
    static final int GET_DYNAMIC_KEY = 110001;
    static final int SUCCESS = 0, FAILED = 2;
    /** the WeChat channel's pay type (below) and the pay protocol's way to pay through the WeChat app */
    static final String WEIXIN = "6";
    static final int WEIXIN_APP = 7;

    @SuppressWarnings("unchecked")
    static String answer(String body) {
        int action = 0;
        String payType = "";
        try {
            Map<String, Object> request = (Map<String, Object>) Json.parse(body);
            action = (int) num(request, "ActionID");
            payType = str((Map<String, Object>) Json.parse(new String(Base64.getDecoder().decode(str(request, "Content")), StandardCharsets.UTF_8)), "PayType");
        } catch (Exception ignore) {
        }
        if (action == GET_DYNAMIC_KEY) {
            StringBuilder xml = new StringBuilder("<PayConfig DynamicKey=\"\"><Merchandise><ChannelList><Category>")
                    .append("<Channel Name=\"微信支付\" PayType=\"6\" PayId=\"1\"/><Channel Name=\"支付宝\" PayType=\"1\" PayId=\"2\"/>")
                    .append("</Category></ChannelList></Merchandise><AmountList DisableInput=\"1\">");
            for (Map<String, Object> a : maps("recharge")) {
                xml.append("<AmountLimit Value=\"").append(num(a, "value")).append("\" Text=\"").append(str(a, "text"))
                        .append("\" ShopItemId=\"coin").append(num(a, "value")).append("\" ItemId=\"").append(num(a, "value"))
                        .append("\" chargeMessage=\"\"/>");
            }
            xml.append("</AmountList></PayConfig>");
            return Json.write(Api.obj("ResultCode", SUCCESS, "ResultMsg", "", "Content", xml.toString()));
        }
        if (WEIXIN.equals(payType)) {
            String prepay = Json.write(Api.obj("appid", "YOUR_WECHAT_APP_ID", "partnerid", "local", "prepayid", UUID.randomUUID().toString(),
                    "package", "Sign=WXPay", "noncestr", "local", "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "unsigned"));
            return Json.write(Api.obj("ResultCode", SUCCESS, "ResultMsg", "", "Content",
                    Api.obj("JumpUrl", "", "PackageName", "", "ExecType", WEIXIN_APP, "Parameter", prepay)));
        }
        return Json.write(Api.obj("ResultCode", FAILED, "ResultMsg", "支付暂未开放，未扣款", "Content", null));
    }
}
