/*
 * Renders a one-shot burst of small coloured triangles that fly outward from a world point, fade,
 * and then remove themselves. The constructor picks 200 or 400 particles and fills a flat float
 * array with randomly chosen triangle shapes. spawnAt then colours the particles, gives each an
 * outward velocity spread evenly over an angle range, attaches the node to the scene and copies
 * vertices and colours into direct buffers for OpenGL ES 1.0. Each scheduled update advances a
 * small state machine that moves vertices, changes alpha and rewrites those buffers in place,
 * while draw renders them as untextured triangles. Once no triangle has all three vertices above
 * the node's origin, the effect unregisters from its manager and leaves the scene.
 */
package com.hg.cloudsandsheep.objects.fx;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class ParticleExplosionNode extends CCNode implements IPastureObject {

	/**
	 * updateStateBased moves the state from SPAWNING to EFFECT_RUNNING, then EFFECT_FINISHED, then
	 * DONE; UNKNOWN holds until spawnAt sets SPAWNING.
	 */
	private static final int STATE_UNKNOWN = -1;
	private static final int STATE_SPAWNING = 0;
	private static final int STATE_EFFECT_RUNNING = 1;
	private static final int STATE_EFFECT_FINISHED = 2;
	private static final int STATE_DONE = 3;
	
	/**
	 * Velocities are in points per second of dt. MAX_VELOCITY both caps upward speed and scales
	 * the random launch speed, which spawnAt limits to half of it.
	 */
	private static final float START_VELOCITY_Y = 25.0f;
	private static final float VELOCITY_START_ACCELERATION = 300.0f;
	private static final float MAX_VELOCITY = 250.0f;
	private static final float VELOCITY_LOSS = 500.0f;
	private static final float COLOR_VELOCITY_START_ACCELERATION = 1.0f;
	private static final float COLOR_VELOCITY_LOSS = 1.5f;
	
	/**
	 * One value shared by all particles of this effect, lowered by VELOCITY_LOSS each update. The
	 * upward push therefore turns into a downward pull after 300 / 500 = 0.6 seconds.
	 */
	private float mParticleAcceleration = VELOCITY_START_ACCELERATION;
	private int mNumberOfParticles = 0;
	/**
	 * Same scheme for alpha. Alpha starts at 0.5 and this rate starts at 1/s, falling 1.5/s, so
	 * alpha peaks near 0.83 at about 0.67 s and reaches 0 at about 1.72 s.
	 */
	private float mColorAcceleration = COLOR_VELOCITY_START_ACCELERATION;
	
	protected static final int NUMBER_OF_PARTICLES = 400;
	protected static final int NUMBER_OF_PARTICLES_LOW_FX = 200;
	protected static final int NUM_COLOR_VALUES = 4;
	/**
	 * A triangle has three 2D vertices, so mPoints holds six floats per particle and mColors holds
	 * three RGBA colours per particle.
	 */
	protected static final int NUM_VERTEX_COORDINATES = 3 * 2;
	protected static final float PARTICLE_SIZE_FACTOR = 2.5f;
	
	PastureScene mScene = null;
	
	ParticleEffectManager mManager;
	
	private int mState = STATE_UNKNOWN;
	/**
	 * Read once at construction; it multiplies triangle size, the start offset and every movement
	 * step.
	 */
	private float mScaleFactor = CCDirector.ccContentScaleFactor();
	private int mActiveParticles = 0;
	
	/**
	 * Flat array with NUM_PARTICLE_VALUES floats per particle, laid out by the PARTICLE_* indices.
	 * Vertex positions are in the node's local coordinates.
	 */
	protected float[] mParticleValues;
	CCTypes.ccColor3B mParticleColor = null;

	/**
	 * Direct buffers handed to glVertexPointer and glColorPointer. Updates use absolute put, so
	 * the buffer position stays at 0 where GL starts reading.
	 */
	protected FloatBuffer mPoints;
    protected FloatBuffer mColors;
	
	
	protected static final int COLOR_VALUE_R = 0;
    protected static final int COLOR_VALUE_G = 1;
    protected static final int COLOR_VALUE_B = 2;
    protected static final int COLOR_VALUE_A = 3;
    
    private CGGeometry.CGPoint mWorldPosition;
	private CGGeometry.CGPoint mScreenPosition;
    
    /**
     * Five shapes of three x,y pairs each (the first two are identical). One is picked at random
     * per particle and scaled by PARTICLE_SIZE_FACTOR.
     */
    protected static final float[] BASIC_TRIANGLE_FORMS = new float[] {
    	-0.5f, -0.5f, 0.5f, -0.5f, 0f, 0.5f,
    	-0.5f, -0.5f, 0.5f, -0.5f, 0f, 0.5f,
    	-1.0f, -1.0f, 0f, 0.5f, 0f, 1.0f,
    	-0.0f, -1.0f, 0.5f, 0f, -0.5f, 1.0f,
    	0f, -1.0f, 0.5f, 0.25f, -0.5f, 0.75f
    };
    
    private static final int NUM_BASIC_VALUES = 3 * 2;
	
	/**
	 * Indices 0 to 5 match the order of a particle's six floats in mPoints, so spawnAt and
	 * updateParticlePositions also use them as offsets into that buffer.
	 */
	private static int PARTICLE_VERTEX_A_X = 0;
	private static int PARTICLE_VERTEX_A_Y = 1;
	private static int PARTICLE_VERTEX_B_X = 2;
	private static int PARTICLE_VERTEX_B_Y = 3;
	private static int PARTICLE_VERTEX_C_X = 4;
	private static int PARTICLE_VERTEX_C_Y = 5;
	private static int PARTICLE_BASIC_FORM_TYPE = 6;
	private static int PARTICLE_VELOCITY_X = 7;
	private static int PARTICLE_VELOCITY_Y = 8;
	private static int PARTICLE_COLOR_R = 9;
	private static int PARTICLE_COLOR_G = 10;
	private static int PARTICLE_COLOR_B = 11;
	private static int PARTICLE_COLOR_A = 12;
	
	private static int NUM_PARTICLE_VALUES = 13;

	
	public ParticleExplosionNode(ParticleEffectManager manager, PastureScene scene) {

		init();
		
		mManager = manager;
		mScene = scene;
		
		if (mScene.lowEffects) {
			mNumberOfParticles = NUMBER_OF_PARTICLES_LOW_FX;
		} else {
			mNumberOfParticles = NUMBER_OF_PARTICLES;
		}
		
		mParticleValues = new float[mNumberOfParticles * NUM_PARTICLE_VALUES];
		
		mWorldPosition = new CGGeometry.CGPoint();
		mScreenPosition = new CGGeometry.CGPoint();
		
		initParticles();
	}
	
	private void initParticles() {
		
		// 30 values / 6 per shape = 5 shapes, so nextInt returns 0 to 4.
		int numberOfForms = BASIC_TRIANGLE_FORMS.length / NUM_BASIC_VALUES;
		int formType = 0;
		
		for (int i = 0; i < mNumberOfParticles; i++) {
			
			formType = mScene.random.nextInt(numberOfForms);
	  		
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_X] = BASIC_TRIANGLE_FORMS[formType * NUM_BASIC_VALUES + 0] * PARTICLE_SIZE_FACTOR * mScaleFactor;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_Y] = BASIC_TRIANGLE_FORMS[formType * NUM_BASIC_VALUES + 1] * PARTICLE_SIZE_FACTOR  * mScaleFactor;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_X] = BASIC_TRIANGLE_FORMS[formType * NUM_BASIC_VALUES + 2] * PARTICLE_SIZE_FACTOR  * mScaleFactor;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_Y] = BASIC_TRIANGLE_FORMS[formType * NUM_BASIC_VALUES + 3] * PARTICLE_SIZE_FACTOR  * mScaleFactor;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_X] = BASIC_TRIANGLE_FORMS[formType * NUM_BASIC_VALUES + 4] * PARTICLE_SIZE_FACTOR  * mScaleFactor;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_Y] = BASIC_TRIANGLE_FORMS[formType * NUM_BASIC_VALUES + 5] * PARTICLE_SIZE_FACTOR  * mScaleFactor;
	  		
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_BASIC_FORM_TYPE] = formType;
	  		
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_X] = 0f;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_Y] = 0f;
	  		
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_R] = 0f;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_G] = 0f;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_B] = 0f;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_A] = 0f;		
		}
		
		mActiveParticles = mNumberOfParticles;
	}
	
	/**
	 * Needs the arrays prepared by the constructor. particleStartY raises every triangle by that
	 * many unscaled points above the node origin.
	 */
	public void spawnAt(float worldX, float worldY, float particleStartY, CCTypes.ccColor3B color, float spread, float spreadDirection) {
		
		mParticleColor = color;
		
		mWorldPosition.x = worldX;
		mWorldPosition.y = worldY;
		
		// Positioning the node before addChild places it correctly on its first frame.
		forcePositionUpdate();
		
		// Lower world y gives a higher z-order, and y is capped at the pasture height. For
		// example, y = 120.4 gives -121.
		int zOrder = 0;
		if (mWorldPosition.y > mScene.getPastureHeight()) {
			zOrder = -Math.round(mScene.getPastureHeight()) - 1;
		} else {
			zOrder = -Math.round(mWorldPosition.y) - 1;
		}
		
		// Adding the node to the running scene runs onEnter, which schedules update.
		mScene.addChild(this, zOrder);
		
		float[] points = new float[mNumberOfParticles * NUM_VERTEX_COORDINATES]; 
		// For 400 particles that is 400 × 4 × 3 = 4800 floats, one RGBA per vertex.
		float[] colors = new float[mNumberOfParticles * NUM_COLOR_VALUES * NUM_VERTEX_COORDINATES / 2];
		
		float minSpeedFactor = 0.0f;
		float speed;
		float direction; 
		
		for (int i = 0; i < mNumberOfParticles; i++) {
			// change Y-position
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_Y] += mScaleFactor * particleStartY;
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_Y] += mScaleFactor * particleStartY;
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_Y] += mScaleFactor * particleStartY;
			
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_R] = (color.r & 0xFF) / 255f;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_G] = (color.g & 0xFF) / 255f;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_B] = (color.b & 0xFF) / 255f;
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_A] = 0.5f;
	  		
	  		// minSpeedFactor is 0, so speed falls in [0, 125).
	  		speed = MAX_VELOCITY * (minSpeedFactor + 0.5f * mScene.random.nextFloat());
	  		// Angles are spaced evenly across the spread. With spread 180, offset 0 and 200
	  		// particles, particle 0 gets 0.9° and particle 199 gets 180°.
	  		direction = (float) Math.toRadians((spread / mNumberOfParticles * (i + 1)) + spreadDirection);
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_X] = speed * (float) Math.cos(direction);
	  		mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_Y] = START_VELOCITY_Y + speed * (float) Math.sin(direction);
	  		
	  		points[i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_A_X] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_X];
			points[i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_A_Y] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_Y];
			points[i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_B_X] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_X];
			points[i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_B_Y] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_Y];
			points[i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_C_X] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_X];
			points[i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_C_Y] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_Y];
			
			// All three vertices of a triangle share the particle's colour.
			for (int k = 0; k < 3; k++) {
				colors[(i * NUM_VERTEX_COORDINATES / 2 + k) * NUM_COLOR_VALUES + 0] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_R];
				colors[(i * NUM_VERTEX_COORDINATES / 2 + k) * NUM_COLOR_VALUES + 1] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_G];
				colors[(i * NUM_VERTEX_COORDINATES / 2 + k) * NUM_COLOR_VALUES + 2] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_B];
				colors[(i * NUM_VERTEX_COORDINATES / 2 + k) * NUM_COLOR_VALUES + 3] = mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_A];
			}
		}
		
		mPoints = makeFloatBuffer(points);
        mColors = makeFloatBuffer(colors);
		
		mState = STATE_SPAWNING;
	}
	
	protected FloatBuffer makeFloatBuffer(float[] arr) {
        // Four bytes per float. Native byte order is what GL expects from a client array.
        ByteBuffer bb = ByteBuffer.allocateDirect(arr.length*4);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(arr);
        ((Buffer) fb).position(0);
        return fb;
    }
	
	@Override
	public void init() {
		super.init();
	}
	
	@Override
	public void onEnter() {
		super.onEnter();
		// update runs only while the node is in a running scene; onExit stops it again.
		scheduleUpdate();
	}
	
	@Override
	public void onExit() {
		super.onExit();
		unscheduleUpdate();
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
	}
	
	@Override
	public void update(float dt) {
		// The world position never changes, but it is re-projected every frame so the effect
		// follows camera moves.
		updateStateBased(dt);
		forcePositionUpdate();
	}
	
	void updateStateBased(float dt) {
		switch (mState) {
		// No break here: the first update both switches state and simulates a step.
		case STATE_SPAWNING:
			mState = STATE_EFFECT_RUNNING;
		case STATE_EFFECT_RUNNING:
			
			updateParticleVelocity(dt);
			updateParticlePositions(dt);
			updateParticleColors(dt);
			
			if (mActiveParticles == 0)
				mState = STATE_EFFECT_FINISHED;
			break;
		case STATE_EFFECT_FINISHED:
			// Unregister first, then detach. After DONE, update does nothing further.
			mManager.removeParticleEffect(this);
			removeFromParentAndCleanup(true);
			mState = STATE_DONE;
			break;
		case STATE_DONE:
			break;
		default:
			break;
		}
	}
	
	void updateParticleVelocity(float dt) {
		int numParticleValues = mParticleValues.length / NUM_PARTICLE_VALUES;
		
		for (int i = 0; i < numParticleValues; i++) {
			// Horizontal damping is applied per call and is not scaled by dt.
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_X] *= 0.99f;
			
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_Y] += mParticleAcceleration * dt;
			if (mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_Y] >= MAX_VELOCITY)
				mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_Y] = MAX_VELOCITY;
		}
		
		// Example with dt = 0.1: vy gains 30 this step, and the acceleration drops to 250 for the
		// next step.
		mParticleAcceleration -= VELOCITY_LOSS * dt;
	}
	
	void updateParticlePositions(float dt) {
		int numParticleValues = mParticleValues.length / NUM_PARTICLE_VALUES;
		
		int activeParticles = 0;
		
		for (int i = 0; i < numParticleValues; i++) {
			// a
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_X] += mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_X] * mScaleFactor * dt;
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_Y] += mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_Y] * mScaleFactor * dt;
			
			// b
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_X] += mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_X] * mScaleFactor * dt;
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_Y] += mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_Y] * mScaleFactor * dt;
			
			// c
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_X] += mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_X] * mScaleFactor * dt;
			mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_Y] += mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VELOCITY_Y] * mScaleFactor * dt;
			
			// check whether the particle stays on screen
			if (mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_Y] > 0.0f && mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_Y] > 0.0f && mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_Y] > 0.0f) {
				mPoints.put(i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_A_X, mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_X]);
				mPoints.put(i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_A_Y, mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_Y]);
				mPoints.put(i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_B_X, mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_X]);
				mPoints.put(i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_B_Y, mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_Y]);
				mPoints.put(i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_C_X, mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_X]);
				mPoints.put(i * NUM_VERTEX_COORDINATES + PARTICLE_VERTEX_C_Y, mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_Y]);
				
				activeParticles++;
			}
		}
		
		// Replaces the previous count; zero moves the effect to EFFECT_FINISHED.
		mActiveParticles = activeParticles;
	}
	
	void updateParticleColors(float dt) {
		int numParticleValues = mParticleValues.length / NUM_PARTICLE_VALUES;
		
		for (int i = 0; i < numParticleValues; i++) {
		    mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_A] += mColorAcceleration * dt;
		    // Alpha is clamped to [0, 1] even while the shared rate is negative.
		    if (mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_A] > 1.0f)
		    	mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_A] = 1.0f;
		    if (mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_A] < 0.0f)
		    	mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_A] = 0.0f;
		    
		    // Only particles still above the origin get their alpha written. Offset 3 is alpha
		    // within each RGBA group.
		    if (mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_A_Y] > 0.0f && mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_B_Y] > 0.0f && mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_VERTEX_C_Y] > 0.0f) {	    
			    for (int k = 0; k < 3; k++) {				    	
					mColors.put((i * NUM_VERTEX_COORDINATES / 2 + k) * NUM_COLOR_VALUES + 3, mParticleValues[NUM_PARTICLE_VALUES * i + PARTICLE_COLOR_A]);
				}
		    }
		}
		
		mColorAcceleration -= COLOR_VELOCITY_LOSS * dt;
	}
	
	@Override
	public void draw() {		
		
		// Nothing is drawn before the first update (SPAWNING) or once the effect has finished.
		if (mState == STATE_EFFECT_RUNNING) {
			// The particles are plain coloured triangles, so texture state is switched off for
			// this draw.
			GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
	        
			GLES10.glDisable(GLES10.GL_TEXTURE_2D);
	        
			GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
			
	        GLES10.glColorPointer(NUM_COLOR_VALUES, GLES10.GL_FLOAT, 0, mColors);
	        GLES10.glVertexPointer(2,GLES10.GL_FLOAT, 0, mPoints);
	        // Particle count × 3 vertices, e.g. 400 particles draw 1200 vertices.
	        GLES10.glDrawArrays(GLES10.GL_TRIANGLES, 0, mParticleValues.length / NUM_PARTICLE_VALUES * NUM_VERTEX_COORDINATES / 2);
	        
	        // Sets blending back to ONE, ONE_MINUS_SRC_ALPHA and re-enables texturing so later
	        // nodes do not inherit this draw's state.
	        GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
	        
	        GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
	        
	        GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		}
		
		
		
	 }
	

	boolean cancel() {
		// Returns false only while still SPAWNING. Otherwise it marks the effect finished, and the
		// next update removes it.
		boolean ret = mState != STATE_SPAWNING;
		
		if (ret)
			mState = STATE_EFFECT_FINISHED;
		
		return ret;
	}
	
	@Override
	public int getSaveKey(){
		// The effect is not persisted: the key is 0, write stores nothing and read reports false.
		return 0;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		return false;
	}

	@Override
	public CGGeometry.CGPoint getScreenPosition() {
		return null;
	}

	@Override
	public CGGeometry.CGSize getSizeOnScreen() {
		return null;
	}
	
	@Override
	public void forcePositionUpdate() {
		// Converts the stored world point through the scene camera into the reused
		// mScreenPosition, which becomes the node position.
		mScene.camera.worldToScene(mWorldPosition.x, mWorldPosition.y, mScreenPosition);
		setPosition(mScreenPosition.x, mScreenPosition.y);
	}
}
