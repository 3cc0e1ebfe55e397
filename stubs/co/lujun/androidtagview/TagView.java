// A small replacement for the androidtagview library's tag: a rounded, coloured text label that
// reports clicks and long clicks with its position and text.
package co.lujun.androidtagview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TagView extends TextView {
    private int mPosition;
    private OnTagClickListener mOnTagClickListener;

    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        /**
         * No cross is drawn on a tag in this stub, so nothing here calls onTagCrossClick, unlike
         * the library, which calls it when a tag's cross is enabled and tapped.
         */
        void onTagCrossClick(int position);
    }

    /** colors: background, border, text. */
    public TagView(Context context, String text, int[] colors) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        setText(text);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        setTextSize(13);
        setPadding((int) (10 * density), (int) (5 * density), (int) (10 * density), (int) (5 * density));
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(15 * density);
        background.setColor(colors[0]);
        background.setStroke(Math.max(1, (int) (0.5f * density)), colors[1]);
        setBackground(background);
        setTextColor(colors[2]);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(mPosition, getText().toString());
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagLongClick(mPosition, getText().toString());
                }
                return true;
            }
        });
    }

    void setPosition(int position) {
        mPosition = position;
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }
}
