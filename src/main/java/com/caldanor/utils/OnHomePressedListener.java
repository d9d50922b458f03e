package com.caldanor.utils;

public interface OnHomePressedListener {
    void onHomePressed();

    void onHomeLongPressed();
}
