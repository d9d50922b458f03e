package com.caldanor.utils;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

/**
 * Shows each character of the field as '*'.
 */
public class AsteriskPasswordTransformationMethod extends PasswordTransformationMethod {

    @Override
    public CharSequence getTransformation(final CharSequence source, View view) {
        return new CharSequence() {
            public char charAt(int index) {
                return '*';
            }

            public int length() {
                return source.length();
            }

            public CharSequence subSequence(int start, int end) {
                return source.subSequence(start, end);
            }

            @Override
            public String toString() {
                return new String(new char[length()]).replace('\0', '*');
            }
        };
    }
}
