/*
 * Single-method callback fired once an action has finished.
 */
package com.renletro.callback2;

public interface ActionCallback
{
    void onDone();
}
