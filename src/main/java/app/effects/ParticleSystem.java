/*
 * Draws a one-shot burst of untextured colored triangles at a world point. The constructor fills
 * one float block per particle with a random template triangle. emit attaches the node to the
 * layer, gives each particle a color and a velocity fanned across an arc, and builds the GL
 * buffers. Each update runs step, which changes velocities, moves vertices and fades alpha. When
 * no triangle still has all its y coordinates above zero, step removes the node from its
 * SpawnerPool and its parent; draw renders only while running.
 */
package app.effects;

import android.opengl.GLES10;

import app.cloud.SaveableNode;
import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import app.game.GameWorld;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ParticleSystem extends CCNode implements SaveableNode {

	/**
	 * Direct buffers that emit rebuilds: 6 floats (three 2D points) per particle for the vertices
	 * and 12 floats (three RGBA values) per particle for the colors.
	 */
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer colorBuffer;

	// FLOATS_PER_PARTICLE values per particle: 6 triangle coordinates, template index, velocity, rgba
	protected float data[];

	/**
	 * Five triangles. resetParticles picks one per particle at random and scales it by 2.5 times
	 * the content scale, so at scale 1 the first row spans -1.25 to 1.25.
	 */
	protected static final float TEMPLATE_VERTICES[] = new float[]{
		// one triangle per row: x1, y1, x2, y2, x3, y3

		-0.5f, -0.5f, 0.5f, -0.5f, 0.0f, 0.5f,
		-0.5f, -0.5f, 0.5f, -0.5f, 0.0f, 0.5f,

		-1f, -1f, 0f, 0.5f, 0f, 1f,
		-0f, -1f, 0.5f, 0f, -0.5f, 1f,

		0f, -1f, 0.5f, 0.25f, -0.5f, 0.75f,

	};

	/**
	 * Slots 0 to 5 hold the triangle in template order x1, y1, x2, y2, x3, y3, so 0, 2 and 4 are x
	 * values and 1, 3 and 5 are y values; emit copies them to the same offsets of each 6-float
	 * vertex block.
	 */
	private static int IDX_SRC_X = 0;
	private static int IDX_POS_X = 1;
	private static int IDX_TARGET_X = 2;
	private static int IDX_POS_Y = 3;
	private static int IDX_TARGET_Y = 4;
	private static int IDX_POS_Z = 5;
	private static int IDX_FRAME = 6;
	private static int IDX_VEL_X = 7;
	private static int IDX_VEL_Y = 8;
	private static int IDX_RED = 9;
	private static int IDX_GREEN = 10;
	private static int IDX_BLUE = 11;
	private static int IDX_ALPHA = 12;
	private static int FLOATS_PER_PARTICLE = 13;

	/**
	 * Added to every y velocity each second; it starts at 300 and loses 500 per second, so it
	 * turns negative after 0.6 s and particles start falling back.
	 */
	private float velocityZ = 300;

	private int particleCount = 0;

	/**
	 * Alpha change per second; it starts at 1 and loses 1.5 per second in updateColor.
	 */
	private float fadeRate = 1;

	GameWorld layer = null;

	SpawnerPool manager;

	// -1 idle, 0 emitted, 1 running, 2 finishing, 3 done
	private int state = -1;



	private float contentScale = CCDirector.ccContentScaleFactor();


	private CGPoint position;
	private CGPoint tempPosition;
	private int activeCount = 0;

	public ParticleSystem( SpawnerPool manager, GameWorld layer) {
		this.init();
		this.manager = manager;
		this.layer = layer;

		// Every per-particle loop and the draw call depend on this count, e.g. 400 particles give
		// 5200 floats of data.
		particleCount = layer.lowQuality ? 200 : 400;

		data = new float[ particleCount * FLOATS_PER_PARTICLE];

		position = new CGPoint();
		tempPosition = new CGPoint();

		resetParticles();
	}

	private void resetParticles() {
		// 30 template floats / 6 gives 5 choices.
		final int type = (int)(TEMPLATE_VERTICES.length/6);
		for (int i = 0; i < particleCount; i++) {
			int ii = layer.random.nextInt(type);
			data[i*FLOATS_PER_PARTICLE+IDX_SRC_X]= TEMPLATE_VERTICES[ii*6+0]*2.5f*contentScale;
			data[i*FLOATS_PER_PARTICLE+IDX_POS_X] = TEMPLATE_VERTICES[ii*6+1]*2.5f*contentScale;
			data[i*FLOATS_PER_PARTICLE+IDX_TARGET_X]  = TEMPLATE_VERTICES[ii*6+2]*2.5f*contentScale;
			data[i*FLOATS_PER_PARTICLE+IDX_POS_Y] = TEMPLATE_VERTICES[ii*6+3]*2.5f*contentScale;
			data[i*FLOATS_PER_PARTICLE+IDX_TARGET_Y]  = TEMPLATE_VERTICES[ii*6+4]*2.5f*contentScale;
			data[i*FLOATS_PER_PARTICLE+IDX_POS_Z] = TEMPLATE_VERTICES[ii*6+5]*2.5f*contentScale;
			data[i*FLOATS_PER_PARTICLE+IDX_FRAME]=ii;
			data[i*FLOATS_PER_PARTICLE+IDX_VEL_X]=0;
			data[i*FLOATS_PER_PARTICLE+IDX_VEL_Y]=0;
			data[i*FLOATS_PER_PARTICLE+IDX_RED]=0;
			data[i*FLOATS_PER_PARTICLE+IDX_GREEN]=0;
			data[i*FLOATS_PER_PARTICLE+IDX_BLUE]=0;
			data[i*FLOATS_PER_PARTICLE+IDX_ALPHA]=0;
		}
		activeCount = particleCount;

	}


	/**
	 * Returns false only while state is 0 (emitted but not yet stepped); in every other state it
	 * sets 2, so the next step removes the node.
	 */
	boolean tryFinish() {
		boolean done = state != 0;

		if (done) {
			state = 2;		// final
		}
		return done;
	}


	@Override
	public int getType() {
		return 0;
	}

	@Override
	public void save(DataOutputStream out) {

	}

	@Override
	public boolean load(DataInputStream in) {
		return false;
	}

	@Override
	public CGPoint getRenderPosition() {
		return null;
	}

	@Override
	public CGSize getSize() {
		return null;
	}


	@Override
	public void syncPosition() {
		// Runs every update, so the node follows changes of the world-to-screen mapping.
		layer.coordinateMapper.toScreen(position.x, position.y, tempPosition);
		setPosition(tempPosition.x, tempPosition.y);
	}

	/**
	 * 4 bytes per float in native order; position is reset to 0 so GL reads from the first value.
	 */
	protected FloatBuffer createBuffer(float[] data) {
		ByteBuffer bb = ByteBuffer.allocateDirect(data.length * 4);
		bb.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = bb.asFloatBuffer();
		buffer.put(data);
		buffer.position(0);
		return buffer;
	}


	/**
	 *
	 * @param x - world x
	 * @param y - world y
	 * @param radius - vertical offset added to each particle's vertices
	 * @param color - tint color
	 * @param arc - fan arc in degrees
	 * @param baseOffset - rotation of fan in degrees
	 */
	public void emit(float x, float y, float radius, ccColor3B color, float arc, float baseOffset) {

		// The screen position must be set before the node is added so its first frame appears in
		// place.
		position.x = x;
		position.y = y;
		syncPosition();

		// A y greater than the horizon's is clamped to it; y 120.4 below the horizon gives z-order
		// -121.
		float intersectionY = position.y > layer.getHorizonY() ? layer.getHorizonY() : position.y;
		int zOrder = -Math.round(intersectionY)-1;
		layer.addChild(this, zOrder);

		float[] vertices = new float[particleCount * 6];
		// 4 color floats for each of 3 vertices, i.e. 12 per particle.
		float[] colors = new float[particleCount * 4 * 6/2];

		for( int i = 0;   i< particleCount; i++ ) {

			// Only y slots shift, raising every triangle by radius scaled for the display.
			data[i*FLOATS_PER_PARTICLE+IDX_POS_X] += radius*contentScale;
			data[i*FLOATS_PER_PARTICLE+IDX_POS_Y] += radius*contentScale;
			data[i*FLOATS_PER_PARTICLE+IDX_POS_Z] += radius*contentScale;

			data[i*FLOATS_PER_PARTICLE+IDX_RED]=(color.r & 0xFF)/255f;
			data[i*FLOATS_PER_PARTICLE+IDX_GREEN]=(color.g & 0xFF)/255f;
			data[i*FLOATS_PER_PARTICLE+IDX_BLUE]=(color.b & 0xFF)/255f;
			data[i*FLOATS_PER_PARTICLE+IDX_ALPHA]=0.5f;

			//random speed

			float baseDx=250;

			// Horizontal speed lies in 0 to under 125.
			baseDx = baseDx * (0+layer.random.nextFloat()*0.5f );

			// Angles are spread evenly: with arc 180, offset 0 and 400 particles, particle 0
			// points at 0.45 degrees and particle 399 at 180.
			float theta = (float) Math.toRadians( baseOffset+(arc/particleCount)*(i+1));

			data[i*FLOATS_PER_PARTICLE+IDX_VEL_X]= baseDx*(float)Math.cos(theta);
			// The extra 25 gives every particle some initial upward drift.
			data[i*FLOATS_PER_PARTICLE+IDX_VEL_Y]= 25+baseDx*(float)Math.sin(theta);

			vertices[6*i+IDX_SRC_X] = data[i*FLOATS_PER_PARTICLE+IDX_SRC_X];
			vertices[6*i+IDX_POS_X] = data[i*FLOATS_PER_PARTICLE+IDX_POS_X];
			vertices[6*i+IDX_TARGET_X] = data[i*FLOATS_PER_PARTICLE+IDX_TARGET_X];
			vertices[6*i+IDX_POS_Y] = data[i*FLOATS_PER_PARTICLE+IDX_POS_Y];
			vertices[6*i+IDX_TARGET_Y] = data[i*FLOATS_PER_PARTICLE+IDX_TARGET_Y];
			vertices[6*i+IDX_POS_Z] = data[i*FLOATS_PER_PARTICLE+IDX_POS_Z];

			// one rgba color per triangle vertex
			for (int j = 0; j < 3; j++) {
				// Vertex j of particle i starts at float (3i + j) * 4, matching the vertex order.
				int index = (i * 6 / 2 + j)*4;
				colors[index + 0] = data[i * FLOATS_PER_PARTICLE + IDX_RED];
				colors[index + 1] = data[i * FLOATS_PER_PARTICLE + IDX_GREEN];
				colors[index + 2] = data[i * FLOATS_PER_PARTICLE + IDX_BLUE];
				colors[index + 3] = data[i * FLOATS_PER_PARTICLE + IDX_ALPHA];
			}

		}

		vertexBuffer = createBuffer(vertices);
		colorBuffer = createBuffer(colors);
		// State 0 makes the next step switch to running; draw stays idle until then.
		state = 0;
	}

	void updateColor(float dt) {

		int particleCount = (int)(data.length / FLOATS_PER_PARTICLE);
		//update alpha in color buffer
		for (int i = 0; i < particleCount; i++) {

			//update alpha
			data[i*FLOATS_PER_PARTICLE+IDX_ALPHA] += dt*fadeRate;
			// From 0.5, alpha rises while fadeRate is positive, peaking near 0.83 at about 0.67 s,
			// then falls to 0 at about 1.7 s.
			if (data[i*FLOATS_PER_PARTICLE+IDX_ALPHA]>1) data[i*FLOATS_PER_PARTICLE+IDX_ALPHA] = 1;
			if (data[i*FLOATS_PER_PARTICLE+IDX_ALPHA]<0) data[i*FLOATS_PER_PARTICLE+IDX_ALPHA] = 0;

			// Colors are written only for triangles still entirely above y 0.
			if(
				data[i*FLOATS_PER_PARTICLE+IDX_POS_X]>0
				&& data[i*FLOATS_PER_PARTICLE+IDX_POS_Y]>0
				&& data[i*FLOATS_PER_PARTICLE+IDX_POS_Z]>0

				) {

				for (int j = 0; j < 3; j++) {
					int offset = ((6 * i / 2 + j) * 4);
					//just update alpha
					colorBuffer.put(offset + 3, data[i * FLOATS_PER_PARTICLE + IDX_ALPHA]);
				}


			}

		}

		fadeRate -= dt*1.5f;
	}


	void updateVertices(float dt) {
		int particleCount = (int)(data.length / FLOATS_PER_PARTICLE);

		int activeCount = 0;
		//add vertices to vertex buffer
		for (int i = 0; i < particleCount; i++) {

			// Each x slot moves by x velocity and each y slot by y velocity, so the triangle keeps
			// its shape.
			data[i*FLOATS_PER_PARTICLE+IDX_SRC_X] += data[i*FLOATS_PER_PARTICLE+IDX_VEL_X]*contentScale*dt;
			data[i*FLOATS_PER_PARTICLE+IDX_POS_X] += data[i*FLOATS_PER_PARTICLE+IDX_VEL_Y]*contentScale*dt;
			data[i*FLOATS_PER_PARTICLE+IDX_TARGET_X] += data[i*FLOATS_PER_PARTICLE+IDX_VEL_X]*contentScale*dt;
			data[i*FLOATS_PER_PARTICLE+IDX_POS_Y] += data[i*FLOATS_PER_PARTICLE+IDX_VEL_Y]*contentScale*dt;
			data[i*FLOATS_PER_PARTICLE+IDX_TARGET_Y] += data[i*FLOATS_PER_PARTICLE+IDX_VEL_X]*contentScale*dt;
			data[i*FLOATS_PER_PARTICLE+IDX_POS_Z] += data[i*FLOATS_PER_PARTICLE+IDX_VEL_Y]*contentScale*dt;
			// A triangle with any vertex at or below y 0 is no longer written or counted as
			// active.
			if(
					data[i*FLOATS_PER_PARTICLE+IDX_POS_X]>0
							&& data[i*FLOATS_PER_PARTICLE+IDX_POS_Y]>0
							&& data[i*FLOATS_PER_PARTICLE+IDX_POS_Z]>0

					) {

				vertexBuffer.put(6 * i + IDX_SRC_X, data[i * FLOATS_PER_PARTICLE + IDX_SRC_X]);
				vertexBuffer.put(6 * i + IDX_POS_X, data[i * FLOATS_PER_PARTICLE + IDX_POS_X]);
				vertexBuffer.put(6 * i + IDX_TARGET_X, data[i * FLOATS_PER_PARTICLE + IDX_TARGET_X]);
				vertexBuffer.put(6 * i + IDX_POS_Y, data[i * FLOATS_PER_PARTICLE + IDX_POS_Y]);
				vertexBuffer.put(6 * i + IDX_TARGET_Y, data[i * FLOATS_PER_PARTICLE + IDX_TARGET_Y]);
				vertexBuffer.put(6 * i + IDX_POS_Z, data[i * FLOATS_PER_PARTICLE + IDX_POS_Z]);
				activeCount++;
			}
		}
		// step ends the effect when this reaches zero.
		this.activeCount = activeCount;
	}

	void updateVelocity(float dt) {
		//update velocity
		int particleCount = (int)(data.length / FLOATS_PER_PARTICLE);

		for (int i = 0; i < particleCount; i++) {

			//decay x
			float decay = 0.99f;

			//update velocity
			data[i*FLOATS_PER_PARTICLE+IDX_VEL_X]*=decay;					//slow down x

			data[i*FLOATS_PER_PARTICLE+IDX_VEL_Y]+= velocityZ*dt;		//accelerate y by velocityZ

			// Caps upward speed at 250.
			if(data[i*FLOATS_PER_PARTICLE+IDX_VEL_Y]>=250) data[i*FLOATS_PER_PARTICLE+IDX_VEL_Y]=250;

		}

		velocityZ-=dt*500;

	}


	void step(float dt) {
		switch (state) {
			// No break here: the first step both switches to running and simulates.
			case 0:				// initialize
				state =1;
			case 1:				// step
				updateVelocity(dt);
				updateVertices(dt);
				updateColor(dt);

				if (activeCount == 0) {
					state = 2;	// final
				}
				break;
			case 2:				// finish
				// Unregisters from the pool before detaching; state 3 makes later steps do
				// nothing.
				manager.removeEffect(this);
				removeFromParentAndCleanup(true);
				state = 3;	//done
				break;
			case 3:				//done
				break;
		}
	}

	@Override
	public void init() {
		super.init();
	}

	@Override
	public void cleanup() {
		super.cleanup();
	}

	@Override
	public void onEnter() {
		super.onEnter();
		// The node is stepped only while attached, from emit until step removes it.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
	}

	@Override
	public void draw() {
		// Skips the frames between emit and the first step, and every frame after finishing.
		if (state != 1) return;			//do nothing

		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);

		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer);
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);
		// Three vertices per particle, e.g. 1200 for 400 particles.
		GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, (int) (data.length / FLOATS_PER_PARTICLE) * 6 / 2);

		// Blend and texture state changed above are set back before other nodes draw.
		GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}


	@Override
	public void update(float dt) {
		step(dt);
		syncPosition();
	}

}
