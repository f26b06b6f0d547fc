// Stand-in for the engine (com.hg.android): calls update(dt) of the scheduled nodes that are running,
// once a frame (driven by CCDirector).
package com.hg.android.cocos2d;

import java.util.ArrayList;

public class CCScheduler {
    private static CCScheduler sShared;
    private final ArrayList<CCNode> updates = new ArrayList<>();
    private float timeScale = 1f;

    public static CCScheduler sharedScheduler() {
        if (sShared == null) {
            sShared = new CCScheduler();
        }
        return sShared;
    }

    public float timeScale() {
        return timeScale;
    }

    void scheduleUpdate(CCNode n) {
        if (!updates.contains(n)) {
            updates.add(n);
        }
    }

    void unscheduleUpdate(CCNode n) {
        updates.remove(n);
    }

    void unscheduleAll() {
        updates.clear();
    }

    /** One frame: actions first (like cocos2d's action manager), then the nodes' update(dt). */
    void tick(float dt) {
        dt *= timeScale;
        CCDirector.sharedDirector().stepActions(dt);
        for (CCNode n : updates.toArray(new CCNode[0])) {
            if (n.isRunning() && updates.contains(n)) {
                n.update(dt);
            }
        }
    }
}
