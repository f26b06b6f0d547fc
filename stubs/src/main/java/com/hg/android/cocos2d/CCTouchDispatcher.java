// Stand-in for the engine (com.hg.android): hands touches to targeted delegates by priority (lower
// value first, equal priority in the order added); a claiming, swallowing delegate hides the touch
// from the ones after it. Changes made during a dispatch take effect after it.
package com.hg.android.cocos2d;

import android.os.SystemClock;

import com.hg.android.cocos2d.CCTouchDelegateProtocol.CCTargetedTouchDelegate;
import com.hg.android.cocos2d.support.UITouch;

import java.util.ArrayList;
import java.util.HashSet;

public class CCTouchDispatcher {
    static final int BEGAN = 0;
    static final int MOVED = 1;
    static final int ENDED = 2;
    static final int CANCELLED = 3;

    private static CCTouchDispatcher sShared;

    private static class Handler {
        final CCTargetedTouchDelegate delegate;
        final int priority;
        final boolean swallows;
        final HashSet<UITouch> claimed = new HashSet<>();

        Handler(CCTargetedTouchDelegate d, int priority, boolean swallows) {
            this.delegate = d;
            this.priority = priority;
            this.swallows = swallows;
        }
    }

    private final ArrayList<Handler> handlers = new ArrayList<>();
    /** Adds (Handler) and removals (delegate) requested during a dispatch, in order. */
    private final ArrayList<Object> pending = new ArrayList<>();
    private boolean locked;
    private long lastTouchTime = -1;

    public static CCTouchDispatcher sharedDispatcher() {
        if (sShared == null) {
            sShared = new CCTouchDispatcher();
        }
        return sShared;
    }

    public void addTargetedDelegate(CCTargetedTouchDelegate d, int prio, boolean swallows) {
        Handler h = new Handler(d, prio, swallows);
        if (locked) {
            pending.add(h);
        } else {
            insert(h);
        }
    }

    public void removeDelegate(CCTargetedTouchDelegate d) {
        if (locked) {
            pending.add(d);
        } else {
            remove(d);
        }
    }

    /** Milliseconds since the last touch event (very large before the first one). */
    public long getLastTouchAge() {
        return lastTouchTime < 0 ? Long.MAX_VALUE : SystemClock.uptimeMillis() - lastTouchTime;
    }

    /**
     * Clears every handler and pending request at once, even when a delegate calls it during a
     * dispatch; cocos2d instead defers removing all delegates until the dispatch ends.
     */
    void removeAllDelegates() {
        lastTouchTime = -1;
        handlers.clear();
        pending.clear();
    }

    private void insert(Handler h) {
        if (find(h.delegate) != null) {
            return;
        }
        int i = handlers.size();
        while (i > 0 && handlers.get(i - 1).priority > h.priority) {
            i--;
        }
        handlers.add(i, h);
    }

    private void remove(CCTargetedTouchDelegate d) {
        Handler h = find(d);
        if (h != null) {
            handlers.remove(h);
        }
    }

    private Handler find(CCTargetedTouchDelegate d) {
        for (Handler h : handlers) {
            if (h.delegate == d) {
                return h;
            }
        }
        return null;
    }

    /** Whether a removal of the delegate was requested during this dispatch (it is skipped). */
    private boolean removalPending(CCTargetedTouchDelegate d) {
        boolean removed = false;
        for (Object o : pending) {
            if (o == d) {
                removed = true;
            } else if (o instanceof Handler && ((Handler) o).delegate == d) {
                removed = false;
            }
        }
        return removed;
    }

    void dispatch(int phase, UITouch touch) {
        lastTouchTime = SystemClock.uptimeMillis();
        if (CCDirector.sharedDirector().runningScene() instanceof CCTransition.CCTransitionScene) {
            return; // no touches while a transition runs, like cocos2d
        }
        locked = true;
        try {
            for (Handler h : handlers.toArray(new Handler[0])) {
                if (removalPending(h.delegate)) {
                    continue;
                }
                boolean claimed;
                if (phase == BEGAN) {
                    claimed = h.delegate.ccTouchBegan(touch);
                    if (claimed) {
                        h.claimed.add(touch);
                    }
                } else {
                    claimed = h.claimed.contains(touch);
                    if (claimed) {
                        if (phase != MOVED) {
                            h.claimed.remove(touch);
                        }
                        if (phase == MOVED) {
                            h.delegate.ccTouchMoved(touch);
                        } else if (phase == ENDED) {
                            h.delegate.ccTouchEnded(touch);
                        } else {
                            h.delegate.ccTouchCancelled(touch);
                        }
                    }
                }
                if (claimed && h.swallows) {
                    break;
                }
            }
        } finally {
            locked = false;
            // Pending requests are applied in the order they were made, so adding and then
            // removing the same delegate during one dispatch leaves it out; cocos2d applies all
            // removals before all additions, which would keep it.
            ArrayList<Object> ops = new ArrayList<>(pending);
            pending.clear();
            for (Object o : ops) {
                if (o instanceof Handler) {
                    insert((Handler) o);
                } else {
                    remove((CCTargetedTouchDelegate) o);
                }
            }
        }
    }
}
