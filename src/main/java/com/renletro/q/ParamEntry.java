package com.renletro.q;

import java.util.HashMap;

/**
 * 上报参数的一项（键值）
 */
public class ParamEntry extends HashMap<String, Object> {
}
