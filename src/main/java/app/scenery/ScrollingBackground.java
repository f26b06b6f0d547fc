package app.scenery;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

public class ScrollingBackground extends CCNode {
	private float wrapWidth;
	private CCSprite cloud;
	private float offset;
	private float timer = 0.0f;
	private float speed = 0.0f;
	private CGGeometry.CGPoint scratchPoint;
	private ScrollingLayer parent;
	
	/**
	 * CCNode for a continous cloud background
	 * @param l left edge
	 * @param r right edge, the cloud wraps back once it has moved r - l
	 * @param scale relative scale of the cloud
	 */
	public ScrollingBackground(float l, float r, float scale, ScrollingLayer parent){
		super();
		init();
		offset = 0.0f;
		this.setPosition(l, 0.0f);
		this.wrapWidth = r - l;
		this.parent = parent;
		this.scheduleUpdate();
		cloud = CCSprite.spriteWithSpriteFrameName("bg9_l2_04.png");
		cloud.setAnchorPoint(0.0f, 0.0f);
		cloud.setScale(scale);
		this.addChild(cloud);
		scratchPoint = new CGGeometry.CGPoint();
	}
	
	@Override
	public void update(float delta) {
		// While the timer runs, speed eases up to 1 over about a second. Once it expires, speed
		// falls from 1 to below -1 over about two seconds, and the cloud moves only while speed is
		// positive. Then a new pause of 3 to 9 seconds starts.
		timer -= delta;
		if (timer <= 0.0f) {
			speed -= delta;
			if (speed < -1.0f) {
				speed = 0.0f;
				timer = (float) Math.random() * 6.0f + 3.0f;
			}
		} else {
			speed += delta;
			if (speed > 1.0f) speed = 1.0f;
		}
		// At full speed the cloud moves 50 units per second.
		if (speed > 0.0f) offset += 50.0f * speed * delta;
		// The offset restarts at 0, dropping any overshoot, once the cloud has moved past r - l.
		if (offset > wrapWidth) offset = 0.0f;
		cloud.setPosition(offset, 0.0f);
		
		scratchPoint.set(parent.getScrollPosition().x + position.x + cloud.position.x + cloud.scale()*cloud.contentSize().width/2, 0.0f);
	}
}
