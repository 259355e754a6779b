/*
 * Callers pass the number of the next attempt; true means try again.
 */
package com.renletro.reader;

/**
 * 读卡失败后是否再试；参数为下一次尝试的序号
 */
public interface RetryPolicy {
    boolean tryAgain(int attempt);
}
