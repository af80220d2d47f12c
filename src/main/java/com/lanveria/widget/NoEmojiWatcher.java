/*
 * Strips characters from an EditText's content in afterTextChanged by walking it code point by
 * code point.
 */
package com.lanveria.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Removes emoji (and other characters outside the Basic Multilingual Plane, or in its symbol
 * blocks) as they are typed.
 */
public class NoEmojiWatcher implements TextWatcher {

	private final EditText mEditText;

	public NoEmojiWatcher(EditText editText) {
		mEditText = editText;
	}

	/**
	 * Flags every supplementary code point, plus 0x2600-0x27BF, the variation selectors and the
	 * zero-width joiner.
	 */
	static boolean isEmoji(int codePoint) {
		return codePoint > 0xFFFF || (codePoint >= 0x2600 && codePoint <= 0x27BF)
				|| (codePoint >= 0xFE00 && codePoint <= 0xFE0F) || codePoint == 0x200D;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// i moves only past kept characters, so after a delete the character that shifts into i is
		// checked in place. A surrogate pair is one code point of length 2.
		for (int i = 0; i < s.length();) {
			int codePoint = Character.codePointAt(s, i);
			int length = Character.charCount(codePoint);
			if (isEmoji(codePoint)) {
				s.delete(i, i + length);
			} else {
				i += length;
			}
		}
	}
}
