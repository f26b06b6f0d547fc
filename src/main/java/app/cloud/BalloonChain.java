/*
 * Draws an item made of balloon sprites tied by rope lines to a heart sprite, and sways the
 * balloons every frame. onSpawn builds the sprites, the RopeNode and the collision settings, and
 * it must run before update, which uses the balloons and rope it creates. Each update eases every
 * balloon toward a wind-driven target, then refreshes the rope so each line end follows its
 * balloon. BALLOON_OFFSETS and ROTATIONS are indexed per balloon in both methods.
 */
package app.cloud;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.objects.AbstractItem;
import com.hg.cloudsandsheep.objects.ItemGraphics;
import com.hg.cloudsandsheep.objects.ItemSprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class BalloonChain extends AbstractItem {
	/**
	 * Base rotation in degrees for balloon i, added to the wind tilt in update.
	 */
	private static final float[] ROTATIONS = { 0, -8, +7 };

	/**
	 * x,y pairs added to the rest point (33, 75); pair i places balloon i, so these tables hold at
	 * most three balloons and the frame count must not exceed that.
	 */
	private static final float[] BALLOON_OFFSETS = {
		0, 0,
		-10, -7.5f,
		10, -15
	};

	/**
	 * Draws one line segment per balloon, from a fixed anchor point to that balloon's current
	 * position.
	 */
	public static class RopeNode extends CCNode {
		CCSprite[] nodes;
		private FloatBuffer vertexBuffer;

		/**
		 * GL reads vertex data from a direct buffer in native byte order; the position is reset to
		 * 0 after the put so drawing starts at the first float.
		 */
		private FloatBuffer toBuffer(float[] values) {
			FloatBuffer fb;
			ByteBuffer bb;
			bb = ByteBuffer.allocateDirect(values.length * 4);
			bb.order(ByteOrder.nativeOrder());
			fb = bb.asFloatBuffer();
			fb.put(values);
			((Buffer) fb).position(0);
			return fb;
		}

		/**
		 * Lays out four floats per node: the first vertex is the anchor, written only here, and
		 * the second is filled by updateVertices. Coordinates are multiplied by the content scale
		 * factor, the same as the node positions.
		 */
		void setup(CCSprite[] nodes, float centerX, float centerY) {
			this.nodes = nodes;
			float[] verts = new float[nodes.length * 2 * 2];
			centerX *= CCMacros.CC_CONTENT_SCALE_FACTOR();
			centerY *= CCMacros.CC_CONTENT_SCALE_FACTOR();
			for (int i = 0; i < this.nodes.length; i++) {
				int k = i * 2 * 2;
				verts[k] = centerX;
				verts[k + 1] = centerY;
			}
			vertexBuffer = toBuffer(verts);
			updateVertices();
		}

		/**
		 * Absolute puts leave the buffer position at 0; a null node ends its line at (0, 0).
		 */
		void updateVertices() {
			for (int i = 0; i < nodes.length; i++) {
				int k = i * 2 * 2 + 2;
				if (nodes[i] == null) {
					vertexBuffer.put(k, 0f);
					vertexBuffer.put(k + 1, 0f);
				} else {
					vertexBuffer.put(k,
							nodes[i].position.x * CCMacros.CC_CONTENT_SCALE_FACTOR());
					vertexBuffer.put(k + 1, 
							nodes[i].position.y * CCMacros.CC_CONTENT_SCALE_FACTOR());
				}
			}
		}

		@Override
		public void draw() {
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);

			GLES10.glColor4f(0, 0, 0, 1);
			GLES10.glLineWidth(4);
			GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);
			GLES10.glDrawArrays(GLES10.GL_LINES, 0, nodes.length * 2);
			GLES10.glColor4f(1f, 0.894f, 0, 1);
			GLES10.glLineWidth(2);
			GLES10.glDrawArrays(GLES10.GL_LINES, 0, nodes.length * 2);
			GLES10.glLineWidth(1);
			GLES10.glColor4f(1, 1, 1, 1);        

			GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
			GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
			GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
	}

	private ItemGraphics assets;
	private float phase = 0;
	private CCSprite[] balloons;
	private RopeNode rope;

	public BalloonChain(ItemGraphics assets) {
		super();
		this.assets = assets;
	}

	@Override
	public short getType() {
		return 12;
	}

	@Override
	public void onSpawn() {
		ItemSprite node;

		node = this.mSprite;
		node.mCollisionLayer = 1;
		node.mSolid = true;

		// Each frame becomes one balloon at its rest point, at z-order 1 and up, so the rope at z
		// 0 stays behind the balloons and the heart at z 5 stays in front.
		CCSpriteFrame frames[] = assets.getLoveBalloons();
		balloons = new CCSprite[frames.length];
		for (int i = 0; i < frames.length; i++) {
			balloons[i] = CCSprite.spriteWithSpriteFrame(frames[i]);
			balloons[i].setAnchorPoint(0.5f, 0.5f);
			balloons[i].setPosition(
					33 + BALLOON_OFFSETS[i * 2],
					75 + BALLOON_OFFSETS[i * 2 + 1]);
			balloons[i].setRotation(ROTATIONS[i]);
			this.mSprite.addChild(balloons[i], i + 1);
		}

		rope = CCNode.node(RopeNode.class);
		// The rope keeps the balloons array itself, so moves made in update show up at the next
		// updateVertices.
		rope.setup(balloons, 33, 26);
		this.mSprite.addChild(rope, 0);

		CCSpriteFrame heartFrame = CCSpriteFrameCache.sharedSpriteFrameCache()
				.spriteFrameByName("items_balloons_heart00.png");

		CCSprite heart = CCSprite.spriteWithSpriteFrame(heartFrame);
		heart.setAnchorPoint(.5f, 0);
		heart.setPosition(33, 0);
		this.mSprite.addChild(heart, 5);

		this.mSprite.setAnchorPoint(0.5f, 0);
		this.mSprite.setContentSize(66, 66);

		// The shadow reuses the heart frame, tinted black at low opacity.
		CCSprite shadow = CCSprite.spriteWithSpriteFrame(heartFrame);
		shadow.setAnchorPoint(0.5f, 0);
		shadow.setColor(0, 0, 0);
		shadow.setOpacity(50);
		shadow.setOpacityModifyRGB(true);
		node.mShadow = shadow;

		node.scheduleUpdate();
		node.mRadius = 33;
		// Squared radius kept alongside the radius: 33 * 33 = 1089.
		node.mSqRadius = node.mRadius * node.mRadius;
		node.mCollisionLayer = 1;
		node.mCollisionType = 1;
	}

	@Override
	public void read(DataInputStream dis) throws IOException {
	}

	@Override
	public void update(float dt) {
		// Per-frame step limits are 3*dt in x and half that in y; at dt 0.016 a balloon moves at
		// most 0.048 sideways and 0.024 vertically.
		final float MAX_MOVE = 3 * dt;

		phase += dt;

		float wind = mSprite.mScene.getWindSpeed();
		// Clamped to [-5, 5]; the sine sway then adds up to ±5, so wind stays within [-10, 10].
		if (wind > 5) {
			wind = 5;
		} else if (wind < -5) {
			wind = -5;
		}
		wind += (float) Math.sin(phase) * 5;

		for (int i = 0; i < balloons.length; i++) {
			float targetX = 33 + BALLOON_OFFSETS[i * 2];
			float targetY = 75 + BALLOON_OFFSETS[i * 2 + 1];

			// Offsetting the phase by the index keeps the balloons out of step. The target drops
			// by half the absolute sideways shift, so a push of 6 lowers it by 3.
			float pv = phase + i;
			targetX += wind + (float) Math.sin(pv) * 2;
			targetY -= Math.abs((wind + (float) Math.sin(pv) * 2) * 0.5f);

			CGGeometry.CGPoint position = balloons[i].position;
			float dx = targetX - position.x;
			float dy = targetY - position.y;

			if (dx > MAX_MOVE) {
				dx = MAX_MOVE;
			} else if (dx < -MAX_MOVE) {
				dx = -MAX_MOVE;
			}
			if (dy > MAX_MOVE * 0.5f) {
				dy = MAX_MOVE * 0.5f;
			} else if (dy < -MAX_MOVE * 0.5f) {
				dy = -MAX_MOVE * 0.5f;
			}

			balloons[i].setPosition(
					position.x + dx,
					position.y + dy);

			// Tilt grows with distance from the center x 33: a balloon at x 43 turns 5 degrees
			// plus its base rotation.
			balloons[i].setRotation(
					(position.x + dx - 33) / 2 + ROTATIONS[i]);
		}

		// Runs after the loop so the rope ends match the new positions.
		rope.updateVertices();
	}

	@Override
	public void write(DataOutputStream dos) throws IOException {
	}
}
