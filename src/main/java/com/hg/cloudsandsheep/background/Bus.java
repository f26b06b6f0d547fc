package com.hg.cloudsandsheep.background;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;

public class Bus extends CCNode {
	private float wrapWidth;
	private CCSprite bus;
	private float offset;
	private float timer = 0.0f;
	private float speed = 0.0f;
	private CGGeometry.CGPoint scratchPoint;
	private BackgroundLayer parent;
	
	/**
	 * CCNode for the bus that drives along the street row, stopping now and then
	 * @param l left edge
	 * @param r right edge, the bus wraps back once it has moved r - l
	 * @param scale relative scale of the bus
	 */
	public Bus(float l, float r, float scale, BackgroundLayer parent){
		super();
		init();
		offset = 0.0f;
		this.setPosition(l, 0.0f);
		this.wrapWidth = r - l;
		this.parent = parent;
		this.scheduleUpdate();
		bus = CCSprite.spriteWithSpriteFrameName("bg9_l2_04.png");
		bus.setAnchorPoint(0.0f, 0.0f);
		bus.setScale(scale);
		this.addChild(bus);
		scratchPoint = new CGGeometry.CGPoint();
	}
	
	@Override
	public void update(float delta) {
		// While the timer runs, speed eases up to 1 over about a second. Once it expires, speed
		// falls from 1 to below -1 over about two seconds, and the bus moves only while speed is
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
		// At full speed the bus moves 50 units per second.
		if (speed > 0.0f) offset += 50.0f * speed * delta;
		// The offset restarts at 0, dropping any overshoot, once the bus has moved past r - l.
		if (offset > wrapWidth) offset = 0.0f;
		bus.setPosition(offset, 0.0f);
		
		scratchPoint.set(parent.getScreenPosition().x + position.x + bus.position.x + bus.scale()*bus.contentSize().width/2, 0.0f);
	}
}
