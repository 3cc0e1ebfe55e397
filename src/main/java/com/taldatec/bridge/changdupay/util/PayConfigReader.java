/*
 * Loads the pay configuration XML into a PayConfigs object, a merchandise list and an amount list,
 * all held by one singleton. There are three sources: text from the server through parseConfigXml,
 * which also saves it; the saved file; and the raw resource bundled with the app. All of them go
 * through parse, which fills new objects and swaps them in only when a PayConfig element was
 * found, so a failed read keeps the configuration already loaded. BaseRequestInfo reads DynamicKey
 * from getPayConfigs whenever it signs a request.
 */
package com.taldatec.bridge.changdupay.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Xml;

import com.taldatec.bridge.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.StringReader;

/**
 * Reads the pay configuration XML: the one the server sends (kept in a file for later), else the
 * one that ships with the app (res/raw/pay_config.xml).
 * <pre>
 * &lt;PayConfig DynamicKey=""&gt;
 *   &lt;Merchandise&gt;&lt;ChannelList&gt;&lt;Category&gt;
 *     &lt;Channel Name="" PayType="" PayId=""/&gt;
 *   &lt;/Category&gt;&lt;/ChannelList&gt;&lt;/Merchandise&gt;
 *   &lt;AmountList DisableInput="0"&gt;
 *     &lt;AmountLimit Value="" Text="" ShopItemId="" ItemId="" chargeMessage=""/&gt;
 *     &lt;AmountLimitForAbroad .../&gt;
 *   &lt;/AmountList&gt;
 * &lt;/PayConfig&gt;
 * </pre>
 */
public class PayConfigReader {
    /**
     * The saved server configuration lives under this name in the app's files directory.
     */
    private static final String CONFIG_FILE_NAME = "pay_config.xml";
    private static PayConfigReader instance;

    /**
     * Replaced as a whole by parse and never changed in place. The two public lists are replaced
     * too, so code that kept an older reference keeps seeing the older lists.
     */
    private PayConfigs mPayConfigs = new PayConfigs();
    public PayConfigs.MerchandiseList mMerchandiseList = new PayConfigs.MerchandiseList();
    public PayConfigs.AmountList mDefaultAmountList = new PayConfigs.AmountList();

    public static synchronized PayConfigReader getInstance() {
        if (instance == null) {
            instance = new PayConfigReader();
        }
        return instance;
    }

    public static File getConfigFile(Context context) {
        return new File(context.getFilesDir(), CONFIG_FILE_NAME);
    }

    public PayConfigs getPayConfigs() {
        return mPayConfigs;
    }

    /**
     * Reads the configuration the server sent and keeps it in the config file. An empty text reads
     * the kept file instead.
     */
    public boolean parseConfigXml(String xml) throws Exception {
        Context context = ContextUtil.getContext();
        // An empty or null text reads the saved file instead; the result is false when there is no
        // context or no saved file.
        if (TextUtils.isEmpty(xml)) {
            return context != null && readConfigFile(context);
        }
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        // A text without a PayConfig root returns before anything is written, so the saved file
        // keeps the last text that parsed.
        if (!parse(parser)) {
            return false;
        }
        // With no context the new configuration is still in use and true is returned, but nothing
        // is saved.
        if (context != null) {
            // Overwrites the saved file. If writing throws, the exception reaches the caller, but
            // the parsed configuration is already in use.
            FileOutputStream out = new FileOutputStream(getConfigFile(context));
            try {
                out.write(xml.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        }
        return true;
    }

    /**
     * Reads the kept server configuration, else the one that ships with the app.
     */
    public boolean parseLocalConfigXml() {
        Context context = ContextUtil.getContext();
        if (context == null) {
            return false;
        }
        try {
            // The inner catch lets a damaged saved file fall back to the bundled resource; the
            // outer catch turns a failure of the resource itself into false.
            try {
                // False here means there is no saved file or it has no PayConfig root; both cases
                // fall through to the bundled resource.
                if (readConfigFile(context)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            InputStream in = context.getResources().openRawResource(R.raw.pay_config);
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                return parse(parser);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * I/O and XML errors are thrown, so each caller chooses whether to fall back.
     */
    private boolean readConfigFile(Context context) throws Exception {
        File file = getConfigFile(context);
        if (!file.exists()) {
            return false;
        }
        InputStream in = new FileInputStream(file);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            return parse(parser);
        } finally {
            in.close();
        }
    }

    /**
     * Fills a new configuration from the parser and takes it only when the PayConfig root was
     * found.
     */
    private synchronized boolean parse(XmlPullParser parser) throws Exception {
        PayConfigs configs = null;
        PayConfigs.MerchandiseList merchandiseList = new PayConfigs.MerchandiseList();
        PayConfigs.AmountList amountList = new PayConfigs.AmountList();
        PayConfigs.Merchandise merchandise = null;
        PayConfigs.ChannelList channelList = null;
        PayConfigs.Category category = null;
        // Only start tags are looked at, and each child joins the object its parent tag opened
        // most recently rather than being matched by depth. A Channel seen before any Category is
        // skipped, and the ChannelList of the second Merchandise joins that second Merchandise.
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            String tag = parser.getName();
            // A second PayConfig element replaces the key and the configs object, but the lists go
            // on collecting from both.
            if ("PayConfig".equals(tag)) {
                configs = new PayConfigs();
                configs.DynamicKey = attr(parser, "DynamicKey");
            } else if ("Merchandise".equals(tag)) {
                merchandise = new PayConfigs.Merchandise();
                merchandiseList.mlMerchandises.add(merchandise);
            } else if ("ChannelList".equals(tag) && merchandise != null) {
                channelList = new PayConfigs.ChannelList();
                merchandise.mlChannelList.add(channelList);
            } else if ("Category".equals(tag) && channelList != null) {
                category = new PayConfigs.Category();
                channelList.mlCategoryList.add(category);
            } else if ("Channel".equals(tag) && category != null) {
                PayConfigs.Channel channel = new PayConfigs.Channel();
                channel.Name = attr(parser, "Name");
                channel.PayType = intAttr(parser, "PayType", -1);
                channel.PayId = intAttr(parser, "PayId", -1);
                category.Channels.add(channel);
            } else if ("AmountList".equals(tag)) {
                // Every AmountList tag writes to the same object, so the last DisableInput read
                // wins.
                amountList.DisableInput = intAttr(parser, "DisableInput", 0);
            } else if ("AmountLimit".equals(tag) || "AmountLimitForAbroad".equals(tag)) {
                PayConfigs.AmountLimit limit = new PayConfigs.AmountLimit();
                // Whitespace is trimmed and text that is not a number gives 0, so " 30 " gives 30
                // and "abc" gives 0.
                limit.Value = intAttr(parser, "Value", 0);
                limit.Text = attr(parser, "Text");
                limit.ShopItemId = attr(parser, "ShopItemId");
                limit.ItemId = attr(parser, "ItemId");
                limit.chargeMessage = attr(parser, "chargeMessage");
                if ("AmountLimit".equals(tag)) {
                    amountList.AmountLimits.add(limit);
                } else {
                    amountList.AmountLimitsForAbroad.add(limit);
                }
            }
        }
        // With no root the current fields are left untouched, so callers can fall back to another
        // source.
        if (configs == null) {
            return false;
        }
        // The three fields are set only after the whole document has been read, so a parse that
        // throws part way changes nothing.
        mPayConfigs = configs;
        mMerchandiseList = merchandiseList;
        mDefaultAmountList = amountList;
        return true;
    }

    private static String attr(XmlPullParser parser, String name) {
        String value = parser.getAttributeValue(null, name);
        // A missing attribute gives "" and never null.
        return value == null ? "" : value;
    }

    private static int intAttr(XmlPullParser parser, String name, int defaultValue) {
        try {
            // A missing attribute becomes "", which parseInt rejects, so it yields the default: a
            // Channel without PayType gets -1.
            return Integer.parseInt(attr(parser, name).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
