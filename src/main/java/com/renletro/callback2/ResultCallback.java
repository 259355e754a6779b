/*
 * Callback contract reporting an integer result code, either alone or with a message.
 */
package com.renletro.callback2;

public interface ResultCallback
{
    void onResult(int code);

    void onResultMessage(int code, String message);
}
