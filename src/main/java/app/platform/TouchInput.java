/*
 * Turns Android MotionEvents into pooled touch events and per-slot pointer state in a TouchState.
 * Each Android pointer id is mapped to a slot index through pointerIds, using freeSlot on down and
 * findSlot afterwards, and queued events carry that slot index as their pointer, not the Android
 * id. Every read and write of the TouchState happens while its monitor is held. A render is
 * requested afterwards so the input gets processed.
 */
package app.platform;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.MotionEvent;

import com.badlogic.gdx.Gdx;

public class TouchInput {

    /**
     * Takes the event from the state's pool instead of allocating one; the pressure argument is
     * stored as the event's button field.
     */
    private void queueTouch(TouchState state, int type, int x, int y, int id, int pressure, long timestamp) {
        TouchState.TouchEvent touch = state.eventPool.obtain();
        touch.timeStamp = timestamp;
        touch.pointer = id;
        touch.x = x;
        touch.y = y;
        touch.type = type;
        touch.button = pressure;

        state.eventQueue.add(touch);
    }

    /**
     * Maps a MotionEvent button state to an index from 0 to 4, with a state of 0 (a plain finger)
     * counted as primary. Several buttons held at once match no case, so BUTTON_PRIMARY |
     * BUTTON_SECONDARY gives -1.
     */
    private int mapButtonToPointer(int state) {
        switch(state) {
            case 0:
            case MotionEvent.BUTTON_PRIMARY:
                return 0;
            case MotionEvent.BUTTON_SECONDARY:
                return 1;
            case MotionEvent.BUTTON_TERTIARY:
                return 2;
            case MotionEvent.BUTTON_BACK:
                return 3;
            case MotionEvent.BUTTON_FORWARD:
                return 4;
            default:
                return -1;
        }
    }

    public void processMotionEvent(MotionEvent event, TouchState currentEventTimeStamp) {

        // The masked low bits give the action, and the pointer index sits in the higher bits; a
        // second finger going down, for example, yields ACTION_POINTER_DOWN with index 1.
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int pointerIndex = (event.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
        // pointerIndex matters for down and up actions; for ACTION_MOVE the loop below reads every
        // pointer itself.
        int pointerId = event.getPointerId(pointerIndex);
        int pointerCount = event.getPointerCount();
        int touchX = 0;
        int touchY = 0;
        int realPointerIndex = 0;
        int pressure = 0;
        // One timestamp from the monotonic clock serves all events of this call, rather than the
        // event's own time.
        long timeStamp = System.nanoTime();


        synchronized (currentEventTimeStamp) {
            switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:

                    // A result of 20 or more means there is no usable slot, so the down is dropped
                    // and no state changes.
                    realPointerIndex = currentEventTimeStamp.freeSlot();

                    if (realPointerIndex >= 20)
                        break;

                    currentEventTimeStamp.pointerIds[realPointerIndex] = pointerId;
                    touchX = (int) event.getX(pointerIndex);
                    touchY = (int) event.getY(pointerIndex);
                    int state = event.getButtonState();

                    // With several mouse buttons held the result is -1: no event is queued, and
                    // the slot is stored as untouched with button -1, which later turns its moves
                    // into type 4 events and suppresses its up event.
                    pressure = mapButtonToPointer(state);

                    if (pressure != -1) {
                        queueTouch(currentEventTimeStamp, 0, touchX, touchY, realPointerIndex, pressure, timeStamp);
                    }

                    currentEventTimeStamp.touchX[realPointerIndex] = touchX;
                    currentEventTimeStamp.touchY[realPointerIndex] = touchY;
                    currentEventTimeStamp.deltaX[realPointerIndex] = 0;
                    currentEventTimeStamp.deltaY[realPointerIndex] = 0;
                    currentEventTimeStamp.touched[realPointerIndex] = pressure != -1;
                    currentEventTimeStamp.button[realPointerIndex] = pressure;
                    currentEventTimeStamp.pressure[realPointerIndex] = event.getPressure(pointerIndex);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                case MotionEvent.ACTION_POINTER_UP:

                    // -1 means this pointer's down was never recorded, for example because it was
                    // dropped for lack of a slot.
                    realPointerIndex = currentEventTimeStamp.findSlot(pointerId);

                    if (realPointerIndex == -1 || realPointerIndex >= 20)
                        break;

                    // Marking the slot free first lets freeSlot hand it to the next down.
                    currentEventTimeStamp.pointerIds[realPointerIndex] = -1;
                    touchX = (int) event.getX(pointerIndex);
                    touchY = (int) event.getY(pointerIndex);
                    // The button stored at down decides the up event; a slot stored with -1 queues
                    // nothing.
                    pressure = currentEventTimeStamp.button[realPointerIndex];

                    if (pressure != -1) {
                        queueTouch(currentEventTimeStamp, 1, touchX,
                                touchY, realPointerIndex, pressure, timeStamp);
                    }

                    currentEventTimeStamp.touchX[realPointerIndex] = touchX;
                    currentEventTimeStamp.touchY[realPointerIndex] = touchY;
                    currentEventTimeStamp.deltaX[realPointerIndex] = 0;
                    currentEventTimeStamp.deltaY[realPointerIndex] = 0;
                    currentEventTimeStamp.touched[realPointerIndex] = false;
                    currentEventTimeStamp.button[realPointerIndex] = 0;
                    currentEventTimeStamp.pressure[realPointerIndex] = 0;
                    break;

                case MotionEvent.ACTION_MOVE:

                    // ACTION_MOVE carries every active pointer, so each one is matched to its slot
                    // separately.
                    for (int i = 0; i < pointerCount; i++) {
                        pointerId = event.getPointerId(i);
                        touchX = (int) event.getX(i);
                        touchY = (int) event.getY(i);
                        realPointerIndex = currentEventTimeStamp.findSlot(pointerId);

                        // Unknown pointers are skipped, but a slot of 20 or more also ends the
                        // loop for every remaining pointer.
                        if (realPointerIndex == -1) {
                            continue;
                        }

                        if (realPointerIndex >= 20)
                            break;

                        pressure = currentEventTimeStamp.button[realPointerIndex];

                        if (pressure != -1) {
                            queueTouch(currentEventTimeStamp, 2, touchX,
                                    touchY, realPointerIndex, pressure, timeStamp);
                        } else {
                            // no button held: report a plain move
                            queueTouch(currentEventTimeStamp, 4, touchX,
                                    touchY, realPointerIndex, 0, timeStamp);
                        }

                        // The delta is taken against the last stored position before that is
                        // replaced: a stored x of 100 and a new x of 112 give a deltaX of 12.
                        currentEventTimeStamp.deltaX[realPointerIndex] = touchX - currentEventTimeStamp.touchX[realPointerIndex];
                        currentEventTimeStamp.deltaY[realPointerIndex] = touchY - currentEventTimeStamp.touchY[realPointerIndex];
                        currentEventTimeStamp.touchX[realPointerIndex] = touchX;
                        currentEventTimeStamp.touchY[realPointerIndex] = touchY;
                        currentEventTimeStamp.pressure[realPointerIndex] = event.getPressure(i);
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                    // Cancel resets every slot, whichever pointers the event names, and queues no
                    // events.
                    for (int i = 0; i < currentEventTimeStamp.pointerIds.length; i++) {
                        currentEventTimeStamp.pointerIds[i] = -1;
                        currentEventTimeStamp.touchX[i] = 0;
                        currentEventTimeStamp.touchY[i] = 0;
                        currentEventTimeStamp.deltaX[i] = 0;
                        currentEventTimeStamp.deltaY[i] = 0;
                        currentEventTimeStamp.touched[i] = false;
                        currentEventTimeStamp.button[i] = 0;
                        currentEventTimeStamp.pressure[i] = 0;
                    }
                    break;

                default:
                    // do nothing, not interested
                    break;
            }
        }
        // Called outside the lock after every action, including ignored ones.
        Gdx.app.getGraphics().requestRendering();
    }

    /**
     * True when the device declares the multitouch touchscreen feature.
     */
    public boolean hasMultitouch (Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
    }
}
