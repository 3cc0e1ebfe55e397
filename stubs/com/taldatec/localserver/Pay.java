// Part of the stand-in for the app's servers (LocalServer): the pay protocol (JSON posted to
// ipay.ashx). It hands out the pay configuration (pay channels and recharge amounts of data.json,
// no dynamic key) and answers every order or recharge unpaid: billing is not rebuilt.
package com.taldatec.localserver;

import java.util.Map;

import static com.taldatec.localserver.LocalServer.*;

class Pay {
    static final int GET_DYNAMIC_KEY = 110001;
    static final int SUCCESS = 0, FAILED = 2;

    @SuppressWarnings("unchecked")
    static String answer(String body) {
        int action = 0;
        try {
            action = (int) num((Map<String, Object>) Json.parse(body), "ActionID");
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
        return Json.write(Api.obj("ResultCode", FAILED, "ResultMsg", "支付暂未开放，未扣款", "Content", null));
    }
}
