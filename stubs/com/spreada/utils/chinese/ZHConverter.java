// A small replacement for ZHConverter (simplified/traditional Chinese), handing on to the served opencc4j.
package com.spreada.utils.chinese;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

public class ZHConverter {
    public static final int TRADITIONAL = 0;
    public static final int SIMPLIFIED = 1;

    public static String convert(String text, int converterType) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        return converterType == TRADITIONAL ? ZhConverterUtil.toTraditional(text) : ZhConverterUtil.toSimple(text);
    }
}
