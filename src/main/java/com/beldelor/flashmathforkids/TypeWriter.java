package com.beldelor.flashmathforkids;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Custom TextView that animates its text.
 * <p/>
 * This class provides the illusion of text being written as the text is displayed.
 * It accomplishes this by periodically adding successive substrings of the
 * set text.
 */
public class TypeWriter extends AppCompatTextView {

    // delay in ms between adding characters to the subtext
    private long mDelay = 100;

    private CharSequence mText;

    private int mIndex;

    private Handler mHandler = new Handler();

    public TypeWriter(Context context) {
        super(context);
    }

    public TypeWriter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the first mIndex characters and then advances. For example, "Hi" shows "", "H" and
     * "Hi", one step per delay, and then stops.
     */
    private Runnable characterAdder = new Runnable() {
        @Override
        public void run() {
            setText(mText.subSequence(0, mIndex++));
            if(mIndex <= mText.length()) {
                mHandler.postDelayed(characterAdder, mDelay);
            }
        }
    };

    public void anText(CharSequence text) {
        mText = text;
        mIndex = 0;

        setText("");
        // Drops any pending step so an earlier animation cannot keep writing over the new text.
        mHandler.removeCallbacks(characterAdder);
        mHandler.postDelayed(characterAdder, mDelay);
    }

    public void sDelay(long millis) {
        mDelay = millis;
    }
}
