/*
 * Draws an animated time chart with three integer series per sample (best value, best minus
 * spread, and end value) as OpenGL ES 1.0 geometry under sprite-based axes, and sends the values
 * under the sweep to the host screen's labels. create passes the points to setData, which thins
 * them with selectSamples and picks the y-axis scale. It then calls setContentSize, which adds the
 * axis sprites and packs every series into one float buffer. update advances a sweep by limiting
 * how many vertices draw renders per series, and resetAnimation shows the whole chart and stops
 * updates. The static useSmoothLayout flag chooses between a bar layout and a stepped-area layout,
 * and the vertex builders and update both read it, so their index math must stay matched.
 */
package chart;

import android.opengl.GLES10;

import com.hg.android.cocos2d.CCMacros;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCTypes.ccColor3B;

import com.hg.cloudsandsheep.cocos2dextensions.LabelTTF;
import com.hg.cloudsandsheep.menu.StatisticsScreen;
import com.hg.cloudsandsheep.scenes.StatisticsTracker.ChartPoint;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class StatisticChart extends CCNode implements CCProtocols.CCRGBAProtocol {

	/**
	 * Chooses the stepped-area layout (true) over the bar layout (false). setContentSize and
	 * update both branch on it, so it must not change between building vertices and animating.
	 */
	private static boolean useSmoothLayout;
	private StatisticsScreen host;
	/**
	 * Timestamps of the thinned samples, newest first. Index 0 is the reference from which x
	 * positions and the sweep are measured.
	 */
	private float[] positions;
	/**
	 * Per-sample values in the same newest-first order as positions: best value, best minus
	 * spread, and end value.
	 */
	private int[] maxValues;
	private int[] minValues;
	private int[] endValues;
	/**
	 * Time covered by the thinned samples, set by selectSamples. It scales timestamp gaps to x
	 * distances and sets the sweep length.
	 */
	private float timeSpan;
	/**
	 * Seconds since the sweep began. Once it reaches ANIMATION_DURATION, the next update shows the
	 * full chart.
	 */
	private float elapsedTime = 0.0f;
	private static float ANIMATION_DURATION = 1.5f;
	private FloatBuffer vertexBuffer;
	/**
	 * Top of the y axis chosen by computeAxisMax. A value equal to it maps to the full drawing
	 * height.
	 */
	private int yAxisMax;
	private int[] gridValues;
	/**
	 * Vertex counts per series: groupLength outline vertices and groupOffset strip vertices, where
	 * groupOffset also marks where the outline starts. seriesStride is their sum, the distance
	 * from one series to the next.
	 */
	private int groupLength;
	private int groupOffset;
	private int seriesStride;
	/**
	 * How many outline and strip vertices draw renders for each series. update grows them during
	 * the sweep.
	 */
	private int barVertexCount;
	private int lineVertexCount;
	/**
	 * Sample count shown at the last update, so labels are pushed only when it changes. The value
	 * -1 forces the first push.
	 */
	private int lastIndex = -1;
	protected float alpha = 1;

	/**
	 * Expects points in time order and keeps the last 3600 time units in buckets of 36 (3600 /
	 * 100). setData must come before setContentSize because vertices are built from the loaded
	 * samples. Because elapsedTime starts at the full duration, the first update ends the sweep at
	 * once and shows the complete chart.
	 */
	public static StatisticChart create(StatisticsScreen host, ArrayList<ChartPoint> values, float width, float height) {
		StatisticChart node = new StatisticChart();
		
		node.host = host;

		node.init();
		node.setData(values, 3600.0f, 100);
		node.setContentSize(width, height);
		// Nothing is drawn until update sets these counts.
		node.barVertexCount = 0;
		node.lineVertexCount = 0;
		node.elapsedTime = ANIMATION_DURATION;
		node.lastIndex = -1;

		return node;
	}

	/**
	 * Adds the axis sprites in point units. For each grid value it adds a grid line and a
	 * right-aligned number, placed with the same height formula the bars use. It then adds a
	 * bottom border of two end caps with a middle piece stretched between them, plus the y-axis
	 * sprite 25 points from the right. Example: width 300 with 10-wide caps and a 20-wide middle
	 * piece gives scaleX (300-10-10)/20 = 14.
	 */
	private void buildAxes(float width, float height) {
		final float y0 = 20.5f;
		ccColor3B textColor = new ccColor3B(0xFF, 0xF5, 0xD9);

		if (gridValues != null) {

			float step;
			for (int i = 0; i < gridValues.length; ++i) {
				// Maps a grid value into the band from y0 to the top. For example, value 10 with
				// yAxisMax 12 and height 112 gives 10*91.5/12+20.5 = 96.75.
				step = gridValues[i] * (height - y0) / yAxisMax + y0;

				CCSprite numberSprite = LabelTTF.labelWithString(gridValues[i] + "",
						host.getFont(), 12, textColor);
				numberSprite.setAnchorPoint(1.0f, 0.5f);
				numberSprite.setColor(75, 65, 40);

				CCSprite gridSprite = CCSprite
						.spriteWithSpriteFrameName("statistic_chart04.png");
				gridSprite.setAnchorPoint(0.0f, 0.5f);
				gridSprite.setPosition(0.0f, step);

				numberSprite.setPosition(7.5f, step);

				// Grid lines at z 5 sit under the numbers at z 7 and above the border pieces at z
				// 1 to 4.
				addChild(gridSprite, 5);
				addChild(numberSprite, 7);
			}
		}

		CCSprite bottomLeftEdge = CCSprite
				.spriteWithSpriteFrameName("statistic_chart01.png");
		bottomLeftEdge.setAnchorPoint(0.0f, 0.0f);
		bottomLeftEdge.setPosition(0.0f, 0.0f);

		CCSprite bottomRightEdge = CCSprite
				.spriteWithSpriteFrameName("statistic_chart03.png");
		bottomRightEdge.setAnchorPoint(1.0f, 0.0f);
		bottomRightEdge.setPosition(width, 0.0f);

		float lineWidth = width - bottomLeftEdge.contentSize().width
				- bottomRightEdge.contentSize().width;

		CCSprite bottomLine = CCSprite
				.spriteWithSpriteFrameName("statistic_chart02.png");
		bottomLine.setAnchorPoint(0.0f, 0.0f);
		bottomLine.setPosition(bottomLeftEdge.contentSize().width, 0.0f);
		bottomLine.setScaleX(lineWidth / bottomLine.contentSize().width);

		CCSprite yAxes = CCSprite
				.spriteWithSpriteFrameName("statistic_chart05.png");
		yAxes.setAnchorPoint(0.0f, 0.0f);
		yAxes.setPosition(width - 25, 0.0f);

		addChild(bottomLine, 1);
		addChild(bottomLeftEdge, 2);
		addChild(bottomRightEdge, 3);
		addChild(yAxes, 4);

	}
	
	/**
	 * Thins the points by walking back from the newest, which it takes from the end of the list. A
	 * new sample starts whenever a point lies more than timeSpan/maxSamples before the current
	 * sample, and the walk stops at points older than timeSpan before the newest. Each sample is a
	 * copy of the newest point in its group, the list comes back newest first, and the input must
	 * not be empty. Example: buckets of 36 turn points at 1000, 990, 960 and 900 into samples
	 * 1000, 960 and 900.
	 */
	private ArrayList<ChartPoint> selectSamples(ArrayList<ChartPoint> points, float timeSpan, int maxSamples) {
		ArrayList<ChartPoint> result = new ArrayList<ChartPoint>();
		
		ChartPoint lastPoint = points.get(points.size()-1);
		float minTimestamp = Math.max(0f, lastPoint.time - timeSpan);
		
		float sampleSpan = timeSpan / (float)maxSamples;
		
		ChartPoint intervalPoint = new ChartPoint(lastPoint);
		ChartPoint currentPoint;
		
		for (int index=points.size()-2; index >= 0; --index) {
			currentPoint = points.get(index);			
			if (currentPoint.time < minTimestamp) {
				// no more points required
				break;
			}
			
			if (intervalPoint.time - currentPoint.time > sampleSpan) {
				// time between points exceeds span between samples, accumulate points
				result.add(intervalPoint);
				intervalPoint = new ChartPoint(currentPoint);
			}
		}
		
		result.add(intervalPoint);
		
		if (result.size() <= 1) {
			// must contain at least two points to calculate time span between first point and animation end
			
			if (points.size() > 1) {
				// Uses the oldest point of the full list as the second sample.
				currentPoint = points.get(0);
				intervalPoint = new ChartPoint(currentPoint);
				result.add(intervalPoint);				
			} else if (points.size() == 1) {
				currentPoint = points.get(0);
				intervalPoint = new ChartPoint(currentPoint);
				
				// increment timestamp to at least have a non-zero sample span
				intervalPoint.time += 0.5F;
				// Placed at index 1, after the copy of the newest point already in the list.
				result.add(1, intervalPoint);
			}
		}

		// Stores the span from the newest point to the last sample added. The timeSpan parameter
		// shadows this field, so the field needs the explicit this.
		this.timeSpan = lastPoint.time - intervalPoint.time;
		
		// Shows the newest point's spread, the gap from worst to end, and the end value. These
		// match the differences resetAnimation and update derive from the arrays.
		host.setLabelValues(lastPoint.spread, lastPoint.bestValue - lastPoint.spread - lastPoint.endValue, lastPoint.endValue);
				
		return result;
	}

	/**
	 * Bar layout: each sample gets two strip vertices (top, then baseline) and one outline vertex.
	 * Each series therefore takes 3n vertices or 6n floats, and the border points follow the three
	 * series.
	 */
	private void buildSeriesVertices(float width, float height) {

		groupLength = maxValues.length;
		groupOffset = groupLength * 2;
		seriesStride = groupOffset + groupLength;

		// The extra 36 floats hold the 18 border vertices written by fillBorderVertices.
		int vertexCount = 36 + seriesStride * 3 * 2;
		float[] vertices = new float[vertexCount];

		// The newest timestamp, from which x offsets are measured back.
		float screenMin = positions[0];

		// draw bars for best, worst, and end values
		fillBarVertices(maxValues, width - 42 * CCMacros.CC_CONTENT_SCALE_FACTOR(),
				height, vertices, screenMin, 0);

		fillBarVertices(minValues, width - 42 * CCMacros.CC_CONTENT_SCALE_FACTOR(),
				height, vertices, screenMin, seriesStride * 2);

		fillBarVertices(endValues, width - 42 * CCMacros.CC_CONTENT_SCALE_FACTOR(),
				height, vertices, screenMin, seriesStride * 2 * 2);

		// draw scale lines
		fillBorderVertices(vertices, seriesStride * 3 * 2, width, height);

		vertexBuffer = toFloatBuffer(vertices);
	}

	/**
	 * Stepped-area layout: each sample gets four strip vertices and two outline vertices forming a
	 * flat step back to the next newer sample. Each series therefore takes 6n vertices or 12n
	 * floats.
	 */
	private void buildSeriesVerticesAlt(float width, float height) {

		groupLength = maxValues.length * 2;
		groupOffset = maxValues.length * 4;
		seriesStride = groupOffset + groupLength;

		int vertexCount = 36 + seriesStride * 3 * 2;
		float[] vertices = new float[vertexCount];

		float screenMin = positions[0];

		// The newest sample sits at 95% of the width, with older ones to its left.
		float offset = width * 0.95f;

		// draw bars for best, worst, and end values
		fillAreaVertices(maxValues, offset, height, vertices, screenMin, 0);

		fillAreaVertices(minValues, offset, height, vertices, screenMin,
				seriesStride * 2);

		fillAreaVertices(endValues, offset, height, vertices, screenMin,
				seriesStride * 2 * 2);

		// draw scale lines
		fillBorderVertices(vertices, seriesStride * 3 * 2, width, height);

		vertexBuffer = toFloatBuffer(vertices);
	}

	/**
	 * Writes one series in bar form starting at float index linesOffset. Sample i, counted from
	 * the newest, is stored from the end backwards, so the buffer runs oldest to newest and any
	 * vertex prefix covers the oldest samples. Strip vertices fill the first 4n floats and outline
	 * vertices the next 2n.
	 */
	private void fillBarVertices(int[] series, float maxX,
			float bottomHeight, float[] vertices, float minX, int linesOffset) {

		float y0 = 20.5f * CCMacros.CC_CONTENT_SCALE_FACTOR();
		float offset = 17f * CCMacros.CC_CONTENT_SCALE_FACTOR();

		int topOffset = linesOffset + series.length * 4;
		int quadOffset = topOffset + series.length * 2;

		float barX, barY;

		for (int i = 0; i < series.length; ++i) {

			// positions[i] - minX is zero or negative, so older samples move left. The newest
			// lands at maxX + 17*scale = width - 25*scale. With maxX 300 and timeSpan 3600, a
			// sample 1800 older lands at 17*scale + 150.
			barX = offset + maxX + (positions[i] - minX) * maxX / timeSpan;
			// Scales the value into the band above y0, so a value equal to yAxisMax reaches
			// bottomHeight.
			barY = (float) series[i] * (bottomHeight - y0) / yAxisMax + y0;

			int topIndex = topOffset - i * 4;
			vertices[topIndex - 4] = barX;
			vertices[topIndex - 3] = barY;
			vertices[topIndex - 2] = barX;
			vertices[topIndex - 1] = y0;

			int fillIndex = quadOffset - i * 2;
			vertices[fillIndex - 2] = barX;
			vertices[fillIndex - 1] = barY;
		}
	}

	/**
	 * Writes one series in stepped form. Each sample spans from its own x back to the x of the
	 * next newer sample (oldX). It gets a strip quad of four vertices from height barY down to 0
	 * and a two-vertex flat outline segment. The newest sample has zero width because oldX starts
	 * at maxX, where that sample lands.
	 */
	private void fillAreaVertices(int[] series, float maxX, float bottomHeight,
			float[] vertices, float minX, int linesOffset) {

		int topOffset = linesOffset + series.length * 8;
		int quadOffset = topOffset + series.length * 4;

		float barX = maxX, oldX = barX;
		float barY;

		for (int i = 0; i < series.length; ++i) {

			barX = maxX + (positions[i] - minX) * maxX / timeSpan;
			// There is no baseline offset here: 0 maps to the bottom and yAxisMax to bottomHeight.
			barY = (float) series[i] * bottomHeight / yAxisMax;

			int topIndex = topOffset - i * 8;
			vertices[topIndex - 8] = barX;
			vertices[topIndex - 7] = barY;
			vertices[topIndex - 6] = barX;
			vertices[topIndex - 5] = 0f;
			vertices[topIndex - 4] = oldX;
			vertices[topIndex - 3] = barY;
			vertices[topIndex - 2] = oldX;
			vertices[topIndex - 1] = 0f;

			int fillIndex = quadOffset - i * 4;
			vertices[fillIndex - 4] = barX;
			vertices[fillIndex - 3] = barY;
			vertices[fillIndex - 2] = oldX;
			vertices[fillIndex - 1] = barY;

			oldX = barX;
		}
	}

	/**
	 * Writes 18 vertices after the series: the two axes with arrow heads, and ticks at a quarter,
	 * half and three quarters of the height.
	 */
	private void fillBorderVertices(float[] vertices, int startIndex,
			float width, float height) {

		// start at origin
		vertices[startIndex + 0] = 0;
		vertices[startIndex + 1] = 0;

		// horizontal lines
		vertices[startIndex + 2] = width;
		vertices[startIndex + 3] = 0;

		vertices[startIndex + 4] = width;
		vertices[startIndex + 5] = 0;

		// right arrow
		vertices[startIndex + 6] = width - 10;
		vertices[startIndex + 7] = 10;

		vertices[startIndex + 8] = width;
		vertices[startIndex + 9] = 0;

		vertices[startIndex + 10] = width - 10;
		vertices[startIndex + 11] = -10;

		// vertical lines
		vertices[startIndex + 12] = 0;
		vertices[startIndex + 13] = 0;

		vertices[startIndex + 14] = 0;
		vertices[startIndex + 15] = height;

		// upper arrow
		vertices[startIndex + 16] = 0;
		vertices[startIndex + 17] = height;

		vertices[startIndex + 18] = -10;
		vertices[startIndex + 19] = height - 10;

		vertices[startIndex + 20] = 0;
		vertices[startIndex + 21] = height;

		vertices[startIndex + 22] = 10;
		vertices[startIndex + 23] = height - 10;

		vertices[startIndex + 24] = 0;
		vertices[startIndex + 25] = height * 0.25f;

		vertices[startIndex + 26] = -10;
		vertices[startIndex + 27] = height * 0.25f;

		vertices[startIndex + 28] = 0;
		vertices[startIndex + 29] = height * 0.5f;

		vertices[startIndex + 30] = -10;
		vertices[startIndex + 31] = height * 0.5f;

		vertices[startIndex + 32] = 0;
		vertices[startIndex + 33] = height * 0.75f;

		vertices[startIndex + 34] = -10;
		vertices[startIndex + 35] = height * 0.75f;
	}

	/**
	 * Keeps the previous data when the list is empty. Arrays are reused when the sample count is
	 * unchanged, and every slot is overwritten. Vertices are rebuilt only by setContentSize, so a
	 * later call needs setContentSize again before the new data is drawn.
	 */
	public void setData(ArrayList<ChartPoint> values, float span, int maxSamples) {

		// do nothing if new list is empty
		if (values.size() <= 0) {
			return;
		}
		
		ArrayList<ChartPoint> samples = selectSamples(values, span, maxSamples);

		// register max value within combined range
		int max = 1;

		if (maxValues == null || maxValues.length != samples.size()) {
			// reallocate buffers if number of points is different to last time
			maxValues = new int[samples.size()];
			minValues = new int[samples.size()];
			endValues = new int[samples.size()];
			
			positions = new float[samples.size()];
		}
		
		int index = 0;			
		for (ChartPoint point : samples) {
			maxValues[index] = point.bestValue;
			minValues[index] = point.bestValue - point.spread;
			endValues[index] = point.endValue;
			
			positions[index] = point.time;
			
			max = Math.max(max, point.bestValue);
			index++;
		}

		yAxisMax = computeAxisMax(max);		
	}
	
	/**
	 * Picks an axis top a little above the largest value, with readable grid values. Fixed tiers
	 * cover values up to 109; for example, 9 gives 12 with lines at 5 and 10. Above that it rounds
	 * up to whole hundreds after adding 20: 250 gives (270/100+1)*100 = 300 with lines at 150 and
	 * 300, and 110 gives 200.
	 */
	private int computeAxisMax(int maxValue) {
		if (maxValue < 7) {
			gridValues = new int[] {1, 3, 5};
			return 7;
		} else if (maxValue < 12) {
			gridValues = new int[] {5, 10};
			return 12;
		} else if (maxValue < 17) {
			gridValues = new int[] {5, 10, 15};
			return 17;
		} else if (maxValue < 22) {
			gridValues = new int[] {10, 20};
			return 22;
		} else if (maxValue < 33) {
			gridValues = new int[] {10, 20, 30};
			return 33;
		} else if (maxValue < 44) {
			gridValues = new int[] {20, 40};
			return 44;
		} else if (maxValue < 49) {
			gridValues = new int[] {15, 30, 45};
			return 49;
		} else if (maxValue < 55) {
			gridValues = new int[] {25, 50};
			return 55;
		} else if (maxValue < 75) {
			gridValues = new int[] {20, 40, 60};
			return 75;
		} else if (maxValue < 110) {
			gridValues = new int[] {50, 100};
			return 110;
		} else {
			int topValue = ((maxValue + 20) / 100 + 1) * 100;
			gridValues = new int[] { topValue/2, topValue };
			return topValue;
		}
	}

	/**
	 * GL reads vertices from a direct buffer in native byte order, at four bytes per float.
	 * Rewinding to 0 makes glVertexPointer start at the first coordinate.
	 */
	protected FloatBuffer toFloatBuffer(float[] floats) {
		// copy all (x,y) coordinates into one buffer
		ByteBuffer buf = ByteBuffer.allocateDirect(floats.length * 4);
		buf.order(ByteOrder.nativeOrder());
		FloatBuffer buffer = buf.asFloatBuffer();
		buffer.put(floats);
		buffer.position(0);

		return buffer;
	}
	
	public float getBaseValue() {
		// get time stamp of the latest sample
		if (positions == null) {
			return 0f;
		} else {
			return positions[0];
		}
	}

	public void resetAnimation() {

		// Labels are set only once setData has loaded at least one sample, since index 0 of the
		// value arrays is read below.
		unscheduleUpdate();

		// Shows every vertex of each series and stops further updates.
		barVertexCount = groupLength;
		lineVertexCount = groupOffset;

		// set labels to animation end point

		if (maxValues != null) {
			host.setLabelValues( maxValues[0] - minValues[0],
					minValues[0] - endValues[0], endValues[0]);
		}
	}

	@Override
	public void onEnter() {
		super.onEnter();

		// Updates run only while the node is on stage, and resetAnimation also stops them.
		scheduleUpdate();
	}

	@Override
	public void onExit() {
		super.onExit();

		unscheduleUpdate();
	}

	/**
	 * Draws untextured geometry, so texture and color arrays are switched off first and restored
	 * at the end for sprites drawn afterwards. For each series the filled strip is drawn first
	 * with its outline on top, and later series paint over earlier ones where they overlap. Each
	 * series starts at its multiple of seriesStride, and its outline is offset by groupOffset.
	 */
	@Override
	public void draw() {

		// disable texture coordinate and color arrays and texturing
		GLES10.glDisableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glDisableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glDisable(GLES10.GL_TEXTURE_2D);

		// Two floats per vertex, tightly packed.
		GLES10.glVertexPointer(2, GLES10.GL_FLOAT, 0, vertexBuffer);

		// draw best values area
		GLES10.glLineWidth(3);
		GLES10.glColor4f(0.73333335f, 1.0f, 0.6039216f, alpha);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0, lineVertexCount);

		// draw best values outline
		GLES10.glColor4f(0.25490198f, 0.7647059f, 0.0f, alpha);
		GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, groupOffset + 0, barVertexCount);

		// draw worst values area
		GLES10.glColor4f(1.0f, 0.96862745f, 0.6039216f, alpha);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0 + seriesStride, lineVertexCount);

		// draw worst values outline
		GLES10.glColor4f(0.70980394f, 0.654902f, 0.0f, alpha);
		GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, groupOffset + 0 + seriesStride, barVertexCount);

		// draw end values area
		GLES10.glColor4f(1.0f, 0.69411767f, 0.6039216f, alpha);
		GLES10.glDrawArrays(GLES10.GL_TRIANGLE_STRIP, 0 + seriesStride * 2, lineVertexCount);

		// draw end values outline
		GLES10.glColor4f(0.7607843f, 0.18039216f, 0.0f, alpha);
		GLES10.glDrawArrays(GLES10.GL_LINE_STRIP, groupOffset + 0 + seriesStride * 2, barVertexCount);

		// reset layer
		GLES10.glLineWidth(1);
		GLES10.glColor4f(1.00f, 1.00f, 1.00f, 1.00f);
		GLES10.glBlendFunc(GLES10.GL_ONE, GLES10.GL_ONE_MINUS_SRC_ALPHA);

		GLES10.glEnableClientState(GLES10.GL_COLOR_ARRAY);
		GLES10.glEnableClientState(GLES10.GL_TEXTURE_COORD_ARRAY);
		GLES10.glEnable(GLES10.GL_TEXTURE_2D);
	}

	/**
	 * Sweeps a cut-off time from timeSpan before the newest sample up to the newest over
	 * ANIMATION_DURATION, and draws only the samples before the first one past it. Example: with 5
	 * samples halfway through, suppose samples 4 and 3 are older than the cut-off and sample 2 is
	 * newer. Then reverseIndex is 2, and the bar layout draws 4 strip and 2 outline vertices per
	 * series.
	 */
	@Override
	public void update(float delta) {
		elapsedTime += delta;
		if (elapsedTime >= ANIMATION_DURATION) {
			resetAnimation();

		} else {

			float position = positions[0] - timeSpan
					* (1.0f - elapsedTime / ANIMATION_DURATION);
			for (int i = positions.length - 1; i >= 0; --i) {
				if (positions[i] > position) {
					int reverseIndex = positions.length - i - 1;

					lineVertexCount = reverseIndex;
					barVertexCount = reverseIndex;

					// The multipliers match the vertices per sample each layout writes: 4 strip
					// and 2 outline for stepped areas, 2 and 1 for bars.
					if (useSmoothLayout) {
						lineVertexCount *= 4;
						barVertexCount *= 2;
					} else {
						lineVertexCount *= 2;
					}

					// Labels show the first sample not yet drawn, and are pushed only when the
					// drawn count changes.
					if (reverseIndex != lastIndex) {
						host.setLabelValues(maxValues[i] - minValues[i],
								minValues[i] - endValues[i],
								endValues[i]);
					}
					lastIndex = reverseIndex;

					break;
				}
			}

		}
	}

	// /////////////////////////////////////////////////
	// PROTOCOLS
	// ////////////////////////////////////////////////

	@Override
	public int opacity() {
		// Converts 0..1 back to 0..255; for example, setOpacity(128) stores about 0.502 and this
		// returns 128.
		return Math.round(alpha * 255.0f);
	}

	@Override
	public void setOpacity(int alpha) {
		this.alpha = (float) alpha / 255f;
	}

	@Override
	public void setContentSize(float w, float h) {

		// Height is fixed at 112 points whatever h is. Axes are laid out in points and series
		// vertices in pixels, and with no samples loaded the buffer is empty.
		super.setContentSize(w, 112);

		buildAxes(contentSize().width, contentSize().height);

		float width = contentSizeInPixels().width;
		float height = contentSizeInPixels().height;

		if (maxValues == null) {
			// no samples loaded, nothing to draw
			vertexBuffer = toFloatBuffer(new float[0]);
		} else if (useSmoothLayout) {
			buildSeriesVerticesAlt(width, height);
		} else {
			buildSeriesVertices(width, height);
		}
	}

	@Override
	public void setColor(int r, int g, int b) {
	}

	@Override
	public void setColor(ccColor3B color) {
	}

	@Override
	public void setOpacityModifyRGB(boolean bValue) {
	}

	@Override
	public ccColor3B color() {
		return null;
	}
}
