/*
 * Draws a sprite frame as a nine-slice box: the frame's original size is split into a 3x3 grid
 * whose corner cells keep their pixel size while the middle row and column stretch to fill the
 * content size. setContentSize and setDisplayFrame call adjustSizeSpriteframe, which computes
 * vertex, texture coordinate and color arrays and writes them into direct FloatBuffers. draw()
 * binds the frame's texture and renders those buffers as one triangle strip. The opacity and color
 * setters change the tint or brightness and set mDirty so that draw() rebuilds first. mSpriteframe
 * must be set before any size change, which initWithFrame and createWithFrame ensure.
 */
package com.hg.cloudsandsheep.cocos2dextensions;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCTypes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/** A simple stretchable box for scalable SpriteFrames */
public class StretchBox extends CCNode implements CCProtocols.CCRGBAProtocol {

	/**
	 * The 22 grid points are (column, row) pairs in 0..3, ordered to walk one strip through the
	 * three bands: rows 0-1 left to right, rows 1-2 right to left, and rows 2-3 left to right.
	 */
	private final int TEXTURE_COORDINATES[][] = { { 0, 0 }, { 0, 1 }, { 1, 0 }, { 1, 1 }, { 2, 0 }, { 2, 1 }, { 3, 0 }, { 3, 1 }, { 3, 2 }, { 2, 1 }, { 2, 2 }, { 1, 1 }, { 1, 2 }, { 0, 1 }, { 0, 2 }, { 0, 3 }, { 1, 2 }, { 1, 3 }, { 2, 2 }, { 2, 3 }, { 3, 2 },
			{ 3, 3 }, };

	private FloatBuffer mVertexBuffer;
	private FloatBuffer mTextureBuffer;
	private FloatBuffer mColorBuffer;

	private CCSpriteFrame mSpriteframe;

	private CCTypes.ccColor3B mColor = new CCTypes.ccColor3B(255, 255, 255);
	private int mOpacity = 255;
	/**
	 * Holds opacity / 255; it is used as the vertex alpha and, when mPremultipliedAlpha is set,
	 * also scales the RGB values.
	 */
	private float mBrightness = 1f;
	private boolean mPremultipliedAlpha = true;
	private boolean mDirty = true;

	public static StretchBox createWithFrame(CCSpriteFrame frame, CGGeometry.CGSize size) {
		StretchBox box = new StretchBox();
		box.initWithFrame(frame, size);
		return box;
	}

	/** designated initializer */
	public void initWithFrame(CCSpriteFrame frame, CGGeometry.CGSize size) {
		super.init();
		mSpriteframe = frame;
		// setContentSize is overridden to build the buffers, so mSpriteframe has to be assigned on
		// the line before.
		setContentSize(size.width, size.height);
	}

	/**
	 * sets a new display frame and rebuilds the buffers for the current size
	 * 
	 * @param newframe
	 *            CCSpriteFrame that will be set
	 */
	public void setDisplayFrame(CCSpriteFrame newframe) {
		mSpriteframe = newframe;
		adjustSizeSpriteframe(this.contentSize().width, this.contentSize().height);
	}
	
	@Override
	public void setContentSize(float w, float h) {
		super.setContentSize(w, h);
		adjustSizeSpriteframe(w, h);
	}

	/**
	 * rebuilds the vertex, texture and color buffers for the given size
	 * 
	 * @param w target width
	 * @param h target height
	 */
	private void adjustSizeSpriteframe(float w, float h) {

		// Converts the point size w and h into pixels, matching the frame's pixel rects.
		final float scaleHd = CCDirector.ccContentScaleFactor();

		CGGeometry.CGPoint offset = new CGGeometry.CGPoint();
		final CGGeometry.CGSize origSize = new CGGeometry.CGSize();
		final float originX, originY, textureWidth, textureHeight;

		originX = mSpriteframe.rectInPixels().origin.x;
		originY = mSpriteframe.rectInPixels().origin.y;
		textureWidth = mSpriteframe.rectInPixels().size.width;
		textureHeight = mSpriteframe.rectInPixels().size.height;
		boolean rotated = mSpriteframe.rotated();

		origSize.set(mSpriteframe.originalSizeInPixels());
		offset.set(mSpriteframe.offsetInPixels());

		// Shift the offset to center the spriteframe in the stretch area.
		offset.x = -offset.x-0.5f*(origSize.width - textureWidth);
		offset.y = -offset.y-0.5f*(origSize.height - textureHeight);

		CGGeometry.CGPoint offsetEnd = new CGGeometry.CGPoint();
		offsetEnd.x = origSize.width + offset.x - textureWidth;
		offsetEnd.y = origSize.height + offset.y - textureHeight;
		// swap and negate the vertical start and end offsets
		float previousOffsetY = offset.y;
		offset.y = -offsetEnd.y;
		offsetEnd.y = -previousOffsetY;

		final int arraySize = TEXTURE_COORDINATES.length;
		float[] vertices = new float[arraySize * 2];
		float[] texcoord = new float[arraySize * 2];
		float[] colors = new float[arraySize * 4];

		float currentTexW = 0f, currentTexH = 0f;
		float currentStretchW = 0f, currentStretchH = 0f;
		float wHd = w * scaleHd;
		float hHd = h * scaleHd;
		currentTexW = origSize.width;
		currentTexH = origSize.height;
		currentStretchW = textureWidth;
		currentStretchH = textureHeight;
		CGGeometry.CGPoint offsetTex = new CGGeometry.CGPoint(offset);

		// Rotated frames are stored turned by 90 degrees in the texture, so widths and heights
		// swap, and the loop maps (col, row) to (3 - row, col).
		if (rotated) {
			currentTexW = origSize.height;
			currentTexH = origSize.width;
			currentStretchW = textureHeight;
			currentStretchH = textureWidth;
			offsetTex.x = -offsetEnd.y;
			offsetTex.y = offset.x;
		}

		// calculation of the colors for vertex
		float redBright = (mColor.r / 255f);
		float greenBright = (mColor.g / 255f);
		float blueBright = (mColor.b / 255f);
		if (mPremultipliedAlpha) {
			redBright *= mBrightness;
			greenBright *= mBrightness;
			blueBright *= mBrightness;
		}

		float texX = 0f, texY = 0f;
		float vertX = 0f, vertY = 0f;
		for (int i = 0; i < arraySize; i++) {
			if (rotated) {
				texX = 3-TEXTURE_COORDINATES[i][1]; 
				texY = TEXTURE_COORDINATES[i][0];
			}else{
				texX = TEXTURE_COORDINATES[i][0]; 
				texY = TEXTURE_COORDINATES[i][1];
			}
			// Each grid point is scaled to thirds of the original size and then shifted by the
			// frame origin and trim offset. For example, with originX 100, width 30, offsetTex.x
			// -5 and a stretch width of 20: column 0 gives 95 and is clamped to 100, column 1
			// gives 105, and column 3 gives 125 and is clamped to 120.
			texX = (texX*currentTexW)/3f+originX+offsetTex.x;
			texY = (texY*currentTexH)/3f+originY+offsetTex.y;
			if(texX < originX){
				texX = originX;
			}else if(texX > originX+currentStretchW){
				texX = originX+currentStretchW;
			}
			if(texY < originY){
				texY = originY;
			}else if(texY > originY+currentStretchH){
				texY = originY+currentStretchH;
			}

			// Dividing by the texture's pixel size turns the coordinates into 0..1 texture
			// coordinates.
			texX /= mSpriteframe.texture().pixelsWide();
			texY /= mSpriteframe.texture().pixelsHigh();
			texcoord[i * 2 + 0] = texX;
			texcoord[i * 2 + 1] = texY;

			float meshX = TEXTURE_COORDINATES[i][0], meshY = TEXTURE_COORDINATES[i][1];

			// fill the colors
			colors[i * 4 + 0] = redBright;
			colors[i * 4 + 1] = greenBright;
			colors[i * 4 + 2] = blueBright;
			colors[i * 4 + 3] = mBrightness;

			
			vertX = origSize.width*meshX/3f;
			vertY = -origSize.height*meshY/3f;			
			// Column 0 is shifted by the start inset, and columns 2 and 3 are pushed right by wHd
			// - origSize.width, so only the middle column stretches. For example, width 30 and wHd
			// 90 place the columns at 0, 10, 70 and 90 before the insets.
			if(meshX == 0f){
				vertX -= offset.x;
			}else if(meshX>1f){
				vertX += wHd - origSize.width; 
				if(meshX == 3f){
					vertX -= offsetEnd.x;
				}
			}			

			if(meshY == 0f){
				vertY += offset.y;
			}else if(meshY>1f){
				vertY -= hHd - origSize.height;
				if(meshY == 3f){
					vertY += offsetEnd.y;
				}
			}				

			// Shifts the mesh up so the top row sits at hHd and the bottom row sits near 0.
			vertY+=hHd;

			vertices[i * 2 + 0] = vertX;
			vertices[i * 2 + 1] = vertY;
		}

		// The array length is fixed by TEXTURE_COORDINATES, so buffers are allocated once and
		// later refilled in place.
		if (mVertexBuffer == null) {
			mVertexBuffer = makeFloatBuffer(vertices);
		} else {
			fillFloatBuffer(mVertexBuffer, vertices);
		}

		if (mTextureBuffer == null) {
			mTextureBuffer = makeFloatBuffer(texcoord);
		} else {
			fillFloatBuffer(mTextureBuffer, texcoord);
		}

		if (mColorBuffer == null) {
			mColorBuffer = makeFloatBuffer(colors);
		} else {
			fillFloatBuffer(mColorBuffer, colors);
		}
	}

	private void fillFloatBuffer(FloatBuffer fbuf, float[] array) {
		fbuf.position(0);
		fbuf.put(array);
		// Rewinds the buffer so GL reads it from the start.
		fbuf.position(0);
	}

	private FloatBuffer makeFloatBuffer(float[] array) {
		// Four bytes per float; GL pointer calls need a direct buffer in native byte order.
		ByteBuffer buffer = ByteBuffer.allocateDirect(array.length * 4);
		buffer.order(ByteOrder.nativeOrder());
		FloatBuffer fbuf = buffer.asFloatBuffer();

		fbuf.put(array);
		fbuf.position(0);

		return fbuf;
	}

	@Override
	public void draw() {
		// Rebuilds the buffers when a setter has marked them stale.
		if (mDirty) {
			adjustSizeSpriteframe(this.contentSize().width, this.contentSize().height);
		}
		GLES10.glBindTexture(GLES10.GL_TEXTURE_2D, mSpriteframe.texture().name());

		GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, mColorBuffer);
		GLES10.glTexCoordPointer(2, GLES10.GL_FLOAT, 0, mTextureBuffer);
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, mVertexBuffer);
		// Draws all 22 points as a single strip.
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, TEXTURE_COORDINATES.length);
	}

	@Override
	public void setColor(CCTypes.ccColor3B color) {
		mColor.set(color);
	}

	@Override
	public void setColor(int r, int g, int b) {
		mColor.set(r, g, b);
		mDirty = true;
	}

	@Override
	public CCTypes.ccColor3B color() {
		return mColor;
	}

	@Override
	public void setOpacity(int newopacity) {
		if (mOpacity != newopacity) {
			mOpacity = newopacity;
			// For example, 128 gives about 0.502.
			mBrightness = mOpacity / 255f;
			mDirty = true;
		}
	}

	@Override
	public int opacity() {
		return mOpacity;
	}

	@Override
	public void setOpacityModifyRGB(boolean multiply) {
		// Switches whether the RGB values are scaled by mBrightness in the next rebuild.
		if (multiply != mPremultipliedAlpha) {
			mPremultipliedAlpha = multiply;
			mDirty = true;
		}
	}
}
