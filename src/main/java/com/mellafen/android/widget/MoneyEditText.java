/*
 * Keeps a money amount in a fixed format. A TextWatcher rewrites the text after each edit, and
 * getMoneyText turns what remains into a number string.
 */
package com.mellafen.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Amount input: digits with at most one decimal point and two decimals, no leading zeros.
 */
public class MoneyEditText extends EditText {

    private static final int DECIMAL_DIGITS = 2;

    public MoneyEditText(Context context) {
        super(context);
        init();
    }

    public MoneyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MoneyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Shows the numeric keypad with a decimal point key.
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changing s here runs afterTextChanged again, so each pass applies at most one
                // rule and the passes repeat until none applies. For example, "005" becomes "05"
                // and then "5".
                String text = s.toString();
                int dot = text.indexOf('.');
                // The branches exclude one another. The leading-zero rule skips dot == 1, so "0.5"
                // is kept.
                if (dot == 0) {
                    // ".5" becomes "0.5"
                    s.insert(0, "0");
                } else if (dot > 0 && text.length() - dot - 1 > DECIMAL_DIGITS) {
                    // Example: for "12.345", dot is 2 and 6 - 2 - 1 = 3 decimals, which exceeds 2.
                    // Deleting from index 5 to 6 leaves "12.34".
                    s.delete(dot + DECIMAL_DIGITS + 1, text.length());
                } else if (text.length() > 1 && text.startsWith("0") && dot != 1) {
                    // "05" becomes "5"
                    s.delete(0, 1);
                }
            }
        });
    }

    /**
     * The amount as a number text: "0" when empty, and without a trailing point, so it can be
     * parsed with Double.parseDouble.
     */
    public String getMoneyText() {
        // Surrounding spaces are dropped before the checks.
        String text = getText().toString().trim();
        if (text.isEmpty() || ".".equals(text)) {
            return "0";
        }
        // Example: "12." becomes "12".
        if (text.endsWith(".")) {
            return text.substring(0, text.length() - 1);
        }
        return text;
    }
}
