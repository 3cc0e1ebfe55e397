/*
 * Loads the emoji table from the asset file into one static list, once per process, and matches
 * codes in text against it for the widgets and panels of this package. parseEmojiJson fills
 * sEmojis behind the sParsed flag, and getEmojis, codeLengthBefore and addEmojis all go through
 * it, so any of them may be called first. addEmojis covers each occurrence of a code with a
 * VerticalImageSpan whose drawable is looked up by name at runtime. codeLengthBefore tells
 * backspace how many characters make up the code ending at the cursor.
 */
package com.solrovia.commonlib.utils.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The emoji table: the asset EMOJI_FILE, a JSON array of {"code": "[smile]", "image": "emoji_smile"}.
 * A code is the text an emoji stands for in comments and messages; image names its drawable.
 */
public class EmojiBusiness {

    public static final String EMOJI_FILE = "emoji.json";

    public static class Emoji {
        public final String code;
        public final String image;

        Emoji(String code, String image) {
            this.code = code;
            this.image = image;
        }
    }

    /**
     * Shared by every caller and returned as is by getEmojis; its order decides which code wins in
     * codeLengthBefore and on which panel page each emoji falls.
     */
    private static final List<Emoji> sEmojis = new ArrayList<>();
    private static boolean sParsed;

    /**
     * Loads the table once; later calls keep the loaded one.
     */
    public static synchronized void parseEmojiJson(Context context) {
        if (sParsed) {
            return;
        }
        // Set before reading, so a failed read is never retried, and entries added before an error
        // stay in the list.
        sParsed = true;
        InputStream in = null;
        try {
            in = context.getAssets().open(EMOJI_FILE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            JSONArray array = new JSONArray(out.toString("UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                String code = item.optString("code");
                String image = item.optString("image");
                // Entries missing either field are skipped, so list indexes, and with them the
                // panel pages, count only complete entries.
                if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(image)) {
                    sEmojis.add(new Emoji(code, image));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignore) {
                }
            }
        }
    }

    static synchronized List<Emoji> getEmojis(Context context) {
        parseEmojiJson(context);
        return sEmojis;
    }

    static int getDrawableId(Context context, Emoji emoji) {
        // Resolves the image name among this app's drawables at runtime; 0 means no drawable has
        // that name.
        return context.getResources().getIdentifier(emoji.image, "drawable", context.getPackageName());
    }

    /**
     * Length of the emoji code that text ends with at end, or 0.
     */
    static int codeLengthBefore(Context context, CharSequence text, int end) {
        // Only the text up to end is checked, and the first code in table order that is a suffix
        // wins: "hi[smile]" with end 9 returns 7.
        String before = text.subSequence(0, end).toString();
        for (Emoji emoji : getEmojis(context)) {
            if (before.endsWith(emoji.code)) {
                return emoji.code.length();
            }
        }
        return 0;
    }

    /**
     * Covers every emoji code in text with its image, size pixels high; other text stays.
     */
    static void addEmojis(Context context, Spannable text, int size) {
        if (text == null || text.length() == 0) {
            return;
        }
        // Spans from the previous pass are dropped first because this runs again on every edit,
        // and a span left over text that is no longer a code would still show its image.
        for (VerticalImageSpan old : text.getSpans(0, text.length(), VerticalImageSpan.class)) {
            text.removeSpan(old);
        }
        String str = text.toString();
        for (Emoji emoji : getEmojis(context)) {
            int start = str.indexOf(emoji.code);
            if (start < 0) {
                continue;
            }
            int id = getDrawableId(context, emoji);
            if (id == 0) {
                continue;
            }
            // Each occurrence gets its own drawable, and the search resumes after the matched
            // code, so "[smile][smile]" gets spans at 0 and 7; a code whose image is not found
            // stays as text.
            while (start >= 0) {
                Drawable drawable = context.getResources().getDrawable(id);
                drawable.setBounds(0, 0, size, size);
                text.setSpan(new VerticalImageSpan(drawable), start, start + emoji.code.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = str.indexOf(emoji.code, start + emoji.code.length());
            }
        }
    }
}
