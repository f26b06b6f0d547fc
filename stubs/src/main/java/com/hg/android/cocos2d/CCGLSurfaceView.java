// Stand-in for the engine (com.hg.android): the engine's view, a plain View that draws nothing.
// queueEvent runs its runnable at the next frame (the game's "GL thread"); touches go to
// CCTouchDispatcher as UITouches in view coordinates (origin top-left) at once.
package com.hg.android.cocos2d;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;
import java.util.HashMap;

public class CCGLSurfaceView extends View {
    private final ArrayList<Runnable> queue = new ArrayList<>();
    private final HashMap<Integer, UITouch> touches = new HashMap<>();

    public CCGLSurfaceView(Context c) {
        super(c);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void queueEvent(Runnable r) {
        synchronized (queue) {
            queue.add(r);
        }
    }

    /** Runs the runnables queued before this call (those they queue wait for the next frame). */
    void runQueuedEvents() {
        Runnable[] rs;
        synchronized (queue) {
            rs = queue.toArray(new Runnable[0]);
            queue.clear();
        }
        for (Runnable r : rs) {
            r.run();
        }
    }

    public float canvasScale() {
        return 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        CCTouchDispatcher d = CCTouchDispatcher.sharedDispatcher();
        int action = e.getActionMasked();
        int index = e.getActionIndex();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_POINTER_DOWN: {
            UITouch t = new UITouch(e.getPointerId(index), e.getX(index), e.getY(index));
            touches.put(t.getPointerID(), t);
            d.dispatch(CCTouchDispatcher.BEGAN, t);
            break;
        }
        case MotionEvent.ACTION_MOVE:
            for (int i = 0; i < e.getPointerCount(); i++) {
                UITouch t = touches.get(e.getPointerId(i));
                if (t != null) {
                    t.moveTo(e.getX(i), e.getY(i));
                    d.dispatch(CCTouchDispatcher.MOVED, t);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_POINTER_UP: {
            UITouch t = touches.remove(e.getPointerId(index));
            if (t != null) {
                t.moveTo(e.getX(index), e.getY(index));
                d.dispatch(CCTouchDispatcher.ENDED, t);
            }
            break;
        }
        case MotionEvent.ACTION_CANCEL:
            for (UITouch t : touches.values().toArray(new UITouch[0])) {
                d.dispatch(CCTouchDispatcher.CANCELLED, t);
            }
            touches.clear();
            break;
        default:
            break;
        }
        return true;
    }
}
