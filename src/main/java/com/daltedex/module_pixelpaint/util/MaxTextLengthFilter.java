package com.daltedex.module_pixelpaint.util;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

/**
 * Keeps the text within maxLength characters and tells the user when input is cut.
 */
public class MaxTextLengthFilter extends InputFilter.LengthFilter {
    private final Context mContext;
    private final int mMaxLength;

    public MaxTextLengthFilter(Context context, int maxLength) {
        super(maxLength);
        mContext = context;
        mMaxLength = maxLength;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        CharSequence result = super.filter(source, start, end, dest, dstart, dend);
        // A non-null result means the input was cut to fit.
        if (result != null) {
            Toast.makeText(mContext, String.format("最多输入%d个字", mMaxLength), Toast.LENGTH_SHORT).show();
        }
        return result;
    }
}
