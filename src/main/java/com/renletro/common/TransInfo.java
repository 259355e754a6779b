package com.renletro.common;

/**
 * Details of the transaction that ComService works for; it holds none yet.
 */
public class TransInfo {
}
