// Stand-in for the engine (com.hg.android): the director. A frame every 1/60 s of main-Looper time
// (so Robolectric's clock drives the game): queued view events, then (unless paused) the actions
// and scheduled updates, then a pending scene change, like cocos2d's drawScene. Nothing is drawn.
package com.hg.android.cocos2d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.KeyEvent;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.CoreGraphics.ResHandler;

import java.util.ArrayList;

public class CCDirector {
    private static final double FRAME_MS = 1000.0 / 60.0;
    private static CCDirector sShared;

    private static class ActionEntry {
        final CCAction action;
        final CCNode target;
        boolean live = true;

        ActionEntry(CCAction action, CCNode target) {
            this.action = action;
            this.target = target;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable frame = this::frame;
    private final ArrayList<ActionEntry> actions = new ArrayList<>();
    private final ArrayList<CCScene> scenes = new ArrayList<>();
    private CCGLSurfaceView view;
    private CCScene runningScene;
    private CCScene nextScene;
    private boolean sendCleanupToScene;
    private boolean paused;
    private boolean animating;
    private long frameBase;
    private long frameCount;
    private long lastFrameTime = -1;
    private Object projection = "kCCDirectorProjection3D";

    public static CCDirector sharedDirector() {
        if (sShared == null) {
            sShared = new CCDirector();
        }
        return sShared;
    }

    /**
     * Always 1, unlike cocos2d, where the factor follows the content scale factor set on the
     * director.
     */
    public static float ccContentScaleFactor() {
        return 1f;
    }

    // ---- view, frames, life cycle ----

    public void attachInView(CCGLSurfaceView v) {
        view = v;
        startAnimation();
    }

    public CCGLSurfaceView openGLView() {
        return view;
    }

    /**
     * Unlike cocos2d, which asserts that no scene is running yet, this pushes onto the stack
     * whatever is already there, so a second call queues another scene instead of failing.
     */
    public void runWithScene(CCScene s) {
        pushScene(s);
        startAnimation();
    }

    /**
     * Only the flag changes and frames keep coming every 1/60 s, unlike cocos2d, whose pause also
     * lowers the frame rate to 4 frames a second.
     */
    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
        lastFrameTime = -1;
    }

    /** Stops the frames and leaves every scene (cleaning up the running one), so a new view can attach. */
    public void end() {
        // Unlike cocos2d's end, this does not purge the shared caches such as CCAnimationCache, so
        // animations added earlier are still found after a new view attaches.
        handler.removeCallbacks(frame);
        animating = false;
        if (runningScene != null) {
            runningScene.onExit();
            runningScene.cleanup();
        }
        runningScene = null;
        nextScene = null;
        scenes.clear();
        for (ActionEntry e : actions) {
            e.live = false;
        }
        actions.clear();
        CCScheduler.sharedScheduler().unscheduleAll();
        CCTouchDispatcher.sharedDispatcher().removeAllDelegates();
        view = null;
        paused = false;
        lastFrameTime = -1;
    }

    public boolean onKeyDown(int keyCode, KeyEvent e) {
        return runningScene != null && runningScene.ccKeyDown(e, keyCode);
    }

    public void onKeyUp(int keyCode, KeyEvent e) {
        if (runningScene != null) {
            runningScene.ccKeyUp(e, keyCode);
        }
    }

    private void startAnimation() {
        if (animating) {
            return;
        }
        animating = true;
        frameBase = SystemClock.uptimeMillis();
        frameCount = 0;
        lastFrameTime = -1;
        scheduleFrame();
    }

    private void scheduleFrame() {
        long now = SystemClock.uptimeMillis();
        long at = frameBase + Math.round(++frameCount * FRAME_MS);
        if (at <= now) {
            frameBase = now;
            frameCount = 1;
            at = now + Math.round(FRAME_MS);
        }
        handler.postAtTime(frame, at);
    }

    private void frame() {
        scheduleFrame();
        long now = SystemClock.uptimeMillis();
        float dt = lastFrameTime < 0 ? 0 : (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        if (view != null) {
            view.runQueuedEvents();
        }
        if (!paused) {
            CCScheduler.sharedScheduler().tick(dt);
            if (runningScene instanceof CCTransition.CCTransitionScene) {
                ((CCTransition.CCTransitionScene) runningScene).advance(dt);
            }
        }
        if (nextScene != null) {
            setNextScene();
        }
    }

    // ---- scenes ----

    public CCScene runningScene() {
        return runningScene;
    }

    public void pushScene(CCScene s) {
        sendCleanupToScene = false;
        scenes.add(s);
        nextScene = s;
    }

    public void replaceScene(CCScene s) {
        sendCleanupToScene = true;
        if (scenes.isEmpty()) {
            scenes.add(s);
        } else {
            scenes.set(scenes.size() - 1, s);
        }
        nextScene = s;
    }

    public void popScene() {
        if (scenes.isEmpty()) {
            return;
        }
        scenes.remove(scenes.size() - 1);
        if (scenes.isEmpty()) {
            end();
        } else {
            sendCleanupToScene = true;
            nextScene = scenes.get(scenes.size() - 1);
        }
    }

    boolean sendCleanupToScene() {
        return sendCleanupToScene;
    }

    /** Makes the pending scene the running one now (the frame does this when a change is pending). */
    public void setNextScene() {
        if (nextScene == null) {
            return;
        }
        boolean runningIsTransition = runningScene instanceof CCTransition.CCTransitionScene;
        boolean newIsTransition = nextScene instanceof CCTransition.CCTransitionScene;
        if (!newIsTransition && runningScene != null) {
            runningScene.onExit();
            if (sendCleanupToScene) {
                runningScene.cleanup();
            }
        }
        runningScene = nextScene;
        nextScene = null;
        if (!runningIsTransition) {
            runningScene.onEnter();
            runningScene.onEnterTransitionDidFinish();
        }
    }

    // ---- geometry ----

    /** The view's size in pixels once it has one, else the display's (landscape). */
    public CGSize winSize() {
        CGSize s = new CGSize();
        if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
            s.set(view.getWidth(), view.getHeight());
            return s;
        }
        Context c = view != null ? view.getContext() : ResHandler.getContext();
        if (c == null) {
            s.set(480, 320);
            return s;
        }
        DisplayMetrics m = c.getResources().getDisplayMetrics();
        s.set(Math.max(m.widthPixels, m.heightPixels), Math.min(m.widthPixels, m.heightPixels));
        return s;
    }

    public CGPoint convertToGL(CGPoint p) {
        CGPoint r = new CGPoint();
        r.set(p.x, winSize().height - p.y);
        return r;
    }

    public Object projection() {
        return projection;
    }

    /**
     * The value is only stored and read back by projection(). cocos2d's setProjection also sets up
     * the GL projection matrices, which nothing here does.
     */
    public void setProjection(Object p) {
        projection = p;
    }

    // ---- actions ----

    void addAction(CCAction a, CCNode target) {
        if (a == null) {
            return;
        }
        actions.add(new ActionEntry(a, target));
        a.startWithTarget(target);
    }

    private int indexOf(CCAction a) {
        for (int i = 0; i < actions.size(); i++) {
            if (actions.get(i).action == a) {
                return i;
            }
        }
        return -1;
    }

    void stopAction(CCAction a) {
        int i = indexOf(a);
        if (i >= 0) {
            actions.remove(i).live = false;
            a.stop();
        }
    }

    void stopAllActions(CCNode target) {
        for (ActionEntry e : actions.toArray(new ActionEntry[0])) {
            if (e.target == target) {
                stopAction(e.action);
            }
        }
    }

    CCAction actionByTag(CCNode target, int tag) {
        for (ActionEntry e : actions) {
            if (e.target == target && e.action.tag() == tag) {
                return e.action;
            }
        }
        return null;
    }

    int numberOfActions(CCNode target) {
        int n = 0;
        for (ActionEntry e : actions) {
            if (e.target == target) {
                n++;
            }
        }
        return n;
    }

    /** Steps each action whose target is running; a finished one is stopped and dropped. */
    void stepActions(float dt) {
        for (ActionEntry e : actions.toArray(new ActionEntry[0])) {
            if (!e.live || !e.target.isRunning()) {
                continue;
            }
            e.action.step(dt);
            if (e.live && e.action.isDone()) {
                stopAction(e.action);
            }
        }
    }
}
