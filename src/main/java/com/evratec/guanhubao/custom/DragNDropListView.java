/*
 * Tracks a drag through onTouchEvent. pick() turns a touched child row into the from position and
 * a snapshot bitmap, ACTION_MOVE updates dragY, and dispatchDraw paints the snapshot over the list
 * at the finger. On ACTION_UP, drop() finds the row under the finger. When that row is in another
 * group, drop() moves the data through the adapter if it is a DragNDropAdapter, then tells the
 * listeners. The fields from and dragImage hold the drag state, and ACTION_UP or ACTION_CANCEL
 * clear them.
 */
package com.evratec.guanhubao.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An expandable list whose child rows can be dragged onto another group. A drag starts when a
 * child row is touched right of the drag offset, or, with setDragOnLongPress(true), when it is
 * pressed long anywhere. The row follows the finger, and on release over another group the
 * listeners get onDrop({group, child}, {target group, target child or -1}).
 */
public class DragNDropListView extends ExpandableListView {

    /**
     * In pixels. In the default mode, a touch with x below this starts no drag; 0 lets any x start
     * one.
     */
    private int dragOffset;
    private boolean dragOnLongPress;
    /**
     * Painted under the row snapshot, so the dragged row gets a background; transparent by
     * default.
     */
    private int selectedBackground = Color.TRANSPARENT;
    private DragNDropListeners listeners;

    /** The dragged child as {group, child}; null while nothing is dragged. */
    private int[] from;
    private Bitmap dragImage;
    private float dragY;
    /**
     * Distance from the picked row's top to the finger, so the snapshot follows the finger without
     * jumping.
     */
    private float grabY;
    /**
     * Where the press began. A pending long press is cancelled once the finger moves farther than
     * the touch slop from here.
     */
    private float downY;
    /**
     * Pending long-press pick. It is removed on a move past the slop, on up and on cancel.
     */
    private Runnable longPress;

    public DragNDropListView(Context context) {
        super(context);
    }

    public DragNDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragOffset(int dragOffset) {
        this.dragOffset = dragOffset;
    }

    public void setDragOnLongPress(boolean dragOnLongPress) {
        this.dragOnLongPress = dragOnLongPress;
    }

    public void setSelectedBackgroud(int color) {
        this.selectedBackground = color;
    }

    public void setListeners(DragNDropListeners listeners) {
        this.listeners = listeners;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final float x = ev.getX();
        final float y = ev.getY();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = y;
                if (dragOnLongPress) {
                    // The down event's x and y are captured, so the long press picks the row first
                    // touched.
                    longPress = new Runnable() {
                        @Override
                        public void run() {
                            pick(x, y);
                        }
                    };
                    // In long-press mode the down still reaches the list, so taps and scrolling
                    // work until the timeout fires.
                    postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                } else if (x >= dragOffset && pick(x, y)) {
                    // Once a drag starts, the down is not passed on to the list.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (from != null) {
                    dragY = y;
                    if (listeners != null) {
                        listeners.onDrag(x, y);
                    }
                    // Redraw so dispatchDraw moves the snapshot to the new dragY.
                    invalidate();
                    return true;
                }
                // For example, with a slop of 16 px, moving 20 px before the timeout cancels the
                // long press, so a scroll never turns into a drag.
                if (Math.abs(y - downY) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    removeCallbacks(longPress);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(longPress);
                if (from != null) {
                    // A cancelled gesture ends the drag without a drop.
                    if (ev.getAction() == MotionEvent.ACTION_UP) {
                        drop(x, y);
                    }
                    from = null;
                    dragImage = null;
                    invalidate();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean pick(float x, float y) {
        // pointToPosition gives a flat position that counts group and child rows.
        // getExpandableListPosition turns it into a packed group/child value.
        int flat = pointToPosition((int) x, (int) y);
        if (flat == INVALID_POSITION) {
            return false;
        }
        long packed = getExpandableListPosition(flat);
        // Group headers cannot be dragged.
        if (getPackedPositionType(packed) != PACKED_POSITION_TYPE_CHILD) {
            return false;
        }
        from = new int[]{getPackedPositionGroup(packed), getPackedPositionChild(packed)};
        // getChildAt counts only visible rows, so the first visible position is subtracted.
        View row = getChildAt(flat - getFirstVisiblePosition());
        // Width and height are at least 1, because createBitmap rejects zero sizes.
        dragImage = Bitmap.createBitmap(Math.max(row.getWidth(), 1), Math.max(row.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dragImage);
        canvas.drawColor(selectedBackground);
        row.draw(canvas);
        grabY = y - row.getTop();
        dragY = y;
        if (listeners != null) {
            listeners.onPick(from);
        }
        invalidate();
        return true;
    }

    private void drop(float x, float y) {
        int flat = pointToPosition((int) x, (int) y);
        if (flat == INVALID_POSITION) {
            return;
        }
        long packed = getExpandableListPosition(flat);
        // Over a group header the child part is -1, so to becomes {group, -1}.
        int[] to = {getPackedPositionGroup(packed), getPackedPositionChild(packed)};
        // A drop inside the source group changes nothing and reaches no listener.
        if (to[0] == from[0]) {
            return;
        }
        ExpandableListAdapter adapter = getExpandableListAdapter();
        // The adapter moves the data before the listeners are called.
        if (adapter instanceof DragNDropAdapter) {
            ((DragNDropAdapter) adapter).onDrop(from, to);
        }
        if (listeners != null) {
            listeners.onDrop(from, to);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The snapshot is drawn after the children so it lies on top. Its top is at dragY - grabY:
        // a row grabbed 10 px below its top, with the finger at 300, is drawn at 290.
        super.dispatchDraw(canvas);
        if (dragImage != null) {
            canvas.drawBitmap(dragImage, 0, dragY - grabY, null);
        }
    }
}
