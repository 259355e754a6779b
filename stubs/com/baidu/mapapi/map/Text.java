/*
 * Stand-in for the Baidu map SDK's Text: a label at a point.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Text extends Overlay {

    private final String text;
    private final LatLng position;

    Text(TextOptions options) {
        text = options.text;
        position = options.position;
    }

    public String getText() {
        return text;
    }

    public LatLng getPosition() {
        return position;
    }
}
