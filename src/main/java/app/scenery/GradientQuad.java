/*
 * Draws an untextured rectangle whose colour fades vertically between two stops, using OpenGL ES
 * 1.0 client-side vertex and colour arrays. initWithColor stores the colour stops and allocates
 * the direct buffers, then setContentSize writes the rectangle corners into the vertex buffer.
 * draw feeds both buffers to a four-vertex triangle strip and then restores the GL state it
 * changed.
 */
package app.scenery;

import android.opengl.GLES10;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCTypes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GradientQuad extends CCNode {
	int blendFunc[];
	
	float[] vertices;
	FloatBuffer vertexBuffer;
	
	float[] colors;
	FloatBuffer colorBuffer;
	
	CCTypes.ccColor3B[] vertexColors;
	int alpha;
	
	public GradientQuad(){
		super();
		vertexColors = null;
		// Four 2D corners and four RGBA colours.
		vertices = new float[8];
		colors = new float[16];
		blendFunc = new int[2];
	}

	private void copyColor(CCTypes.ccColor4B src, CCTypes.ccColor3B dest){
		dest.r = src.r;
		dest.g = src.g;
		dest.b = src.b;
	}
	
	public static GradientQuad createWithColors(CCTypes.ccColor4B stop1, CCTypes.ccColor4B stop2, float width, float height){
		GradientQuad rec = new GradientQuad();
		rec.initWithColor(stop1, stop2, width, height);
		return rec;
	}
	
	/**
	 * Floats 0 to 7 cover vertices 0 and 1 and take vertexColors[0]; floats 8 to 15 cover vertices
	 * 2 and 3 and take vertexColors[1]. For example, i = 9 gives j = 1 and c = 1, the green of
	 * that stop over 255.
	 */
	private void updateColor(){
		for (int i=0;i<colors.length; i++){
			int j = (i / 4) / 2;
			int c = i % 4;
			
			if (c == 0)
				colors[i] = ((float)vertexColors[j].r) / 255.0f;
			else if (c== 1)
				colors[i] = ((float)vertexColors[j].g) / 255.0f;
			else if (c==2) 
				colors[i] = ((float)vertexColors[j].b) / 255.0f;
			else
				colors[i] = ((float)alpha) / 255.0f;
		}
		
		if (colorBuffer != null) {
			colorBuffer.put(colors);
			colorBuffer.position(0);
		}
	}
	
	@Override
	public void draw() {
		GLES10.glDisableClientState (GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);
		
		GLES10.glVertexPointer (2, GLES10.GL_FLOAT, 0, vertexBuffer);
		GLES10.glColorPointer(4, GLES10.GL_FLOAT, 0, colorBuffer);
		
		boolean blending = false;
		// The values 1 and 771 are GL_ONE and GL_ONE_MINUS_SRC_ALPHA, the default pair. With them,
		// a translucent quad switches to SRC_ALPHA because its colours are not premultiplied,
		// while an opaque one leaves blending as it is.
		if (blendFunc[0] == 1 && blendFunc[1] == 771) {
			if (alpha != 255) {
				GLES10.glBlendFunc(GLES10.GL_SRC_ALPHA, GLES10.GL_ONE_MINUS_SRC_ALPHA);
				blending = true;
			}
		} else {
			GLES10.glBlendFunc(blendFunc[0], blendFunc[1]);
			blending = true;
		}
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, 4);
		// Restores the default blend, texture arrays, texturing and a white colour for the nodes
		// drawn next.
		if (blending) 
			GLES10.glBlendFunc (GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);
		GLES10.glEnableClientState (GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
		
		GLES10.glColor4f(1, 1, 1, 1);
		
	}

	public void initWithColor(CCTypes.ccColor4B stop1, CCTypes.ccColor4B stop2, float width, float height) {
		super.init();
		blendFunc[0] = GLES10.GL_ONE; 
		blendFunc[1] = GLES10.GL_ONE_MINUS_SRC_ALPHA;
		if (vertexColors == null) {
			vertexColors = new CCTypes.ccColor3B[2];
			for (int i=0;i<vertexColors.length;i++){
				vertexColors[i] = new CCTypes.ccColor3B();
			}
		}
		// stop2 colours the y = 0 edge and stop1 the top edge. Alpha is the larger of the two, so
		// alphas of 128 and 255 give 255 at all four corners.
		copyColor(stop2, vertexColors[0]);
		copyColor(stop1, vertexColors[1]);
		alpha = Math.max(stop1.a, stop2.a);
		
		for (int i=0; i<vertices.length; i++){
			vertices[i] = 0;		
		}
		// Buffers must exist before updateColor and setContentSize, which copy into them only when
		// non-null.
		vertexBuffer = ByteBuffer.allocateDirect(8*4)				// sizeof float
						.order(ByteOrder.nativeOrder()).asFloatBuffer();
		colorBuffer = ByteBuffer.allocateDirect(4*4*4) // 4 Colorvertices including alpha, sizeof float
		.order(ByteOrder.nativeOrder()).asFloatBuffer();
		
		updateColor();
		this.setContentSize(CGGeometry.CGSizeMake(width, height));
	}

	@Override
	public void setContentSize(CGGeometry.CGSize size) {
		// Only these four slots change and the rest stay 0. That gives corners (0,0), (w,0), (0,h)
		// and (w,h) in points times the content scale factor.
		vertices[2] = size.width * CCMacros.CC_CONTENT_SCALE_FACTOR(); 
		vertices[5] = size.height * CCMacros.CC_CONTENT_SCALE_FACTOR();
		vertices[6] = size.width * CCMacros.CC_CONTENT_SCALE_FACTOR(); 
		vertices[7] = size.height * CCMacros.CC_CONTENT_SCALE_FACTOR();
		
		if (vertexBuffer != null) {
			vertexBuffer.put(vertices);
			vertexBuffer.position(0);
		}
		super.setContentSize(size);
	}

}
