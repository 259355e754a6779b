package com.renletro.q;

import java.util.ArrayList;

/**
 * 上报参数列表
 */
public class ParamList extends ArrayList<ParamEntry> {
}
