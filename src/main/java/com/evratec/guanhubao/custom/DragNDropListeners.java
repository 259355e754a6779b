/*
 * Callbacks for picking, dragging and dropping between int-array positions.
 */
package com.evratec.guanhubao.custom;

public interface DragNDropListeners {
    public void onPick(int[] p);

    public void onDrag(float x, float y);

    public void onDrop(int[] from, int[] to);
}
