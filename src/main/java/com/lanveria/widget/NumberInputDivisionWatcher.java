package com.lanveria.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Inserts mSeparatingCh into digit input as the user types. Type 1 groups by 4, as in "1234 5678".
 * Type 2 groups 3 then 4, as in "138 1234 5678". It rewrites the whole text and repositions the
 * cursor.
 */
public class NumberInputDivisionWatcher implements TextWatcher {

    private EditText mEditText;
    private char mSeparatingCh;
    private int numberType = 1;
    private String mLastStr = null;

    public static final char DEFAULT_SEPARATING_CHARACTER = ' ';

    public NumberInputDivisionWatcher(EditText et, char separatingCh, int numberType) {
        this.mEditText = et;
        this.mSeparatingCh = separatingCh;
        this.numberType = numberType;
    }

    public char getSeparatingCh() {
        return mSeparatingCh;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //parse char sequence to string
        String sx = s.toString();

        //skip the change caused by our own setText
        if (mLastStr != null && mLastStr.equals(sx)) {
            return;
        }
        //start:开始后移一 before:被替换的个数  count:替换后的个数
        //record the range of changed string
        int iStart = start, iEnd = start + count;
        //record the max length of character sequence
        int maxLen = sx.length();
        //record the index of invalid character
        int iInvalidChar = -1;
        if (mLastStr != null) {
            // A single character was deleted next to a separator. The digit before the separator
            // is marked for removal as well, so backspace over a space also deletes the digit
            // before it.
            if (before == 1 && count == 0 && iStart > 1) {
                if (mLastStr.charAt(iStart) == mSeparatingCh)
                    iInvalidChar = iStart - 1;
                else if (sx.charAt(iStart - 1) == mSeparatingCh) {
                    iInvalidChar = iStart - 1;
                }

            }
        }

        //filter the invalid character
        StringBuilder st = new StringBuilder();

        // The cursor starts at the end of the changed span and is shifted by the separators added
        // or removed before that point, and by a dropped invalid character.
        int cursorPos = iEnd;
        int addCount = 0;
        int deleteCount = 0;
        int digitCount = 0;

        // Runs to maxLen inclusive, so the final iteration (i == maxLen) writes the rebuilt text
        // back.
        for (int i = 0; i <= maxLen; i++) {
            if (i == iInvalidChar) {
                // if is invalid character,not record
                cursorPos -= 1;
            } else {
                if (i == iEnd) {
                    // if it is inserted substring
                    cursorPos = cursorPos + addCount - deleteCount;
                }
                if (i < maxLen) {
                    char ch = sx.charAt(i);
                    if (ch != mSeparatingCh) {
                        st.append(ch);
                        digitCount++;

                        boolean isNeedAddSpace = false;

                        switch (numberType) {
                            case 1:
                                // Counts non-separator characters. Type 1 adds a separator after
                                // the 4th, 8th and so on. Type 2 adds one after the 3rd, 7th, 11th
                                // and so on.
                                isNeedAddSpace = (digitCount % 4 == 0);
                                break;
                            case 2:
                                isNeedAddSpace = (digitCount >= 3 && (digitCount - 3) % 4 == 0);
                                break;
                            default:
                                break;
                        }

                        if (isNeedAddSpace) {
                            int lastIndex = maxLen - 1;
                            // No trailing separator after the last character, so the text never
                            // ends in a space while typing.
                            if (i < lastIndex && (iInvalidChar != lastIndex || i != iInvalidChar - 1)) {
                                st.append(mSeparatingCh);
                                addCount++;
                            }
                        }
                    } else {
                        deleteCount++;
                    }
                } else {
                    mLastStr = st.toString();
                    mEditText.setText(mLastStr);
                    //if append count is large than edittext max length
                    try {
                        // The cursor can exceed the text length when a length filter has truncated
                        // the text. The cursor goes to the end instead.
                        mEditText.setSelection(cursorPos);
                    } catch (Exception e) {
                        mEditText.setSelection(mEditText.length());
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
