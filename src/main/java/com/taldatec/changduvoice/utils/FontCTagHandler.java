/*
 * Applies styling from custom fontc tags while Html parses markup: each call to handleTag first
 * copies the current element's attributes into a shared map by reflection, then records the output
 * length when a fontc tag opens and again when it closes. At the close, overrideTag reads size,
 * color, text-decoration, clickable and id from that map and sets spans over the recorded range.
 * The start and stop indexes and the map are instance state, so a fontc tag's open must be handled
 * before its close.
 */
package com.taldatec.changduvoice.utils;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.TypedValue;
import android.view.View;

import com.tormelin.util.Utils;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.xml.sax.XMLReader;

public class FontCTagHandler implements Html.TagHandler{
    /**
     * Keys looked up in the map that processAttributes fills; LINE_ATTR_TEXT_DECORATION is the
     * only text-decoration value that turns on strikethrough.
     */
    protected final String PORPERY_SIZE = "size";
    protected final String PROPERY_COLOR = "color";
    protected final String TEXT_DECORATION = "text-decoration";
    protected final String ID = "id";
    protected final String CLICKABLE = "clickable";
    protected final String LINE_ATTR_TEXT_DECORATION = "line-through";

    /**
     * Output offsets taken at the opening and closing fontc tags; spans cover startIndex up to but
     * not including stopIndex.
     */
    protected int startIndex = 0;
    protected int stopIndex = 0;
    /**
     * Null when built with the no-argument constructor, and then clicks on a clickable span do
     * nothing.
     */
    protected OnSpanClickListener spanClickListener;

    /**
     * Cleared when a fontc tag opens, so attribute values from earlier tags do not carry over.
     */
    final HashMap<String, String> attributes = new HashMap<String, String>();

    /**
     * 无事件
     */
    public FontCTagHandler() {
    }

    public FontCTagHandler(OnSpanClickListener spanClickListener) {
        this.spanClickListener = spanClickListener;
    }

    public interface OnSpanClickListener {
        public void onSpanClick(View view, int id);
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Only an opening fontc tag clears the map; processAttributes runs for every tag, opening
        // or closing, and only adds or overwrites entries.
        if (opening && tag.equalsIgnoreCase("fontc")) {
            attributes.clear();
        }
        processAttributes(xmlReader);
        if (tag.equalsIgnoreCase("fontc")) {
//             开始标签
            if (opening) {
                startFont(tag, output, xmlReader);
            } else {
                endFont(tag, output, xmlReader);
            }
        }
    }

    public void startFont(String tag, Editable output, XMLReader xmlReader) {
        startIndex = output.length();
    }

    public void endFont(String tag, Editable output, XMLReader xmlReader) {
        stopIndex = output.length();
        overrideTag(output);
    }

    public void overrideTag(Editable output) {
        String color = attributes.get(PROPERY_COLOR);
        String size = attributes.get(PORPERY_SIZE);
        String textDecoration = attributes.get(TEXT_DECORATION);

        boolean bTextDecoration = false ;

        if(textDecoration!=null && LINE_ATTR_TEXT_DECORATION.equals(textDecoration)){
            bTextDecoration = true ;
        }

        String clickable = attributes.get(CLICKABLE);
        String id = attributes.get(ID);
        // The id and the strikethrough flag are copied into final locals so the anonymous
        // ClickableSpan can capture them.
        final String _id = id ;

        if (!TextUtils.isEmpty(size)) {
            // The size must be a plain integer or Integer.parseInt throws; it goes with the SP
            // unit through Utils.getRawSize and is truncated to int, and AbsoluteSizeSpan's
            // one-argument form reads that as pixels.
            int fontSizeSp = (int) Utils.getRawSize(TypedValue.COMPLEX_UNIT_SP, Integer.parseInt(size));
            output.setSpan(new AbsoluteSizeSpan(fontSizeSp), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Clickable wins over color. Line-through is applied alongside a color span, and a
        // clickable span draws its own strikethrough.
        if (!TextUtils.isEmpty(clickable)) {
            final boolean _bTextDecoration = bTextDecoration ;
            output.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (spanClickListener != null) {
                        // A missing or empty id reports 0, id="7" reports 7, and a non-numeric id
                        // makes Integer.parseInt throw at click time.
                        spanClickListener.onSpanClick(widget, Integer.parseInt(TextUtils.isEmpty(_id) ? "0" : _id));
                    }
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    if (!TextUtils.isEmpty(color)) {
                        // Color.parseColor runs on every redraw and throws
                        // IllegalArgumentException for an unrecognised color string.
                        ds.setColor(Color.parseColor(color));
                    }
                    ds.setUnderlineText(false);
                    ds.setStrikeThruText(_bTextDecoration);
                    ds.clearShadowLayer();
                }
            }, startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else if (!TextUtils.isEmpty(color)) {
            output.setSpan(new ForegroundColorSpan(Color.parseColor(color)), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Skipped for clickable spans, since they already set strikethrough in updateDrawState.
        if(bTextDecoration && TextUtils.isEmpty(clickable)){
            output.setSpan(new StrikethroughSpan(),startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }


    private void processAttributes(XMLReader xmlReader) {
        try {
            // Reads the attribute list of the element the reader is building through its private
            // fields theNewElement, theAtts, data and length; if any lookup throws, the exception
            // is swallowed and the map keeps its previous entries.
            Field elementField = xmlReader.getClass().getDeclaredField("theNewElement");
            elementField.setAccessible(true);
            Object element = elementField.get(xmlReader);
            Field attsField = element.getClass().getDeclaredField("theAtts");
            attsField.setAccessible(true);
            Object atts = attsField.get(element);
            Field dataField = atts.getClass().getDeclaredField("data");
            dataField.setAccessible(true);
            String[] data = (String[]) dataField.get(atts);
            Field lengthField = atts.getClass().getDeclaredField("length");
            lengthField.setAccessible(true);
            int len = (Integer) lengthField.get(atts);

            // 每个属性占5个槽位：下标1为名称，下标4为值
            for (int i = 0; i < len; i++) {
                attributes.put(data[i * 5 + 1], data[i * 5 + 4]);
            }
        } catch (Exception e) {
        }
    }
}
