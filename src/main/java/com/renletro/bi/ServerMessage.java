/*
 * Carries an ordered key-value map as a JSON object in the message data. getData serializes the
 * map to UTF-8 text on each call. parse first lets ApduMessage.parse fill data, then copies every
 * JSON key into the map.
 */
package com.renletro.bi;

import com.renletro.apdu.ApduMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 与解码服务器交换的键值消息（数据为 JSON 文本，命令 0）
 */
public class ServerMessage extends ApduMessage {
    /**
     * LinkedHashMap keeps put order for iteration; keys from parse are added after any already
     * put.
     */
    private final Map<String, Object> values = new LinkedHashMap<String, Object>();

    public ServerMessage put(String key, Object value) {
        values.put(key, value);
        return this;
    }

    public Object get(String key) {
        return values.get(key);
    }

    public Integer getResultCode() {
        Object code = values.get("RESULT_CODE");
        // Accepts a JSON number or a numeric string, e.g. 0 and "0" both give 0; text such as
        // "1.0" or "OK" throws NumberFormatException.
        return code == null ? null : Integer.valueOf(code.toString());
    }

    @Override
    public byte[] getData() {
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, Object> e : values.entrySet()) {
                // Null values become JSONObject.NULL, so the key still appears with a JSON null;
                // other values go through JSONObject.wrap.
                json.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : JSONObject.wrap(e.getValue()));
            }
            return json.toString().getBytes("UTF-8");
        } catch (Exception e) {
            // getData declares no checked exception, so any JSON or encoding failure surfaces
            // unchecked.
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void parse(byte[] buf) throws IOException {
        // Must run first: it fills the data field that the JSON text is read from.
        super.parse(buf);
        try {
            JSONObject json = new JSONObject(new String(data, "UTF-8"));
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                // A parsed key replaces any value already put under the same key; other entries
                // stay.
                values.put(k, json.get(k));
            }
        } catch (JSONException e) {
            // Malformed JSON is reported as IOException, the failure parse already declares.
            throw new IOException(e);
        }
    }
}
