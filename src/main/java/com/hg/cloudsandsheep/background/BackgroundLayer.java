/*
 * Builds one horizontal scenery row of the pasture backdrop: a front, middle or back strip of
 * sprites, or a sky layer. spawnType picks the scenario's frame list, special sprites and spacing
 * values, works out the row's left and right borders, and then hands off to spawnAt,
 * spawnSpecialsAt or the sky builder. spawnAt lays sprites out with a Random seeded from
 * mRandomSeed, so the same seed and inputs give the same layout. forcePositionUpdate maps the
 * row's world position through the scene camera on each update. write stores only the seed, type,
 * scenario and offsets; read rebuilds the whole row by calling spawnType again.
 */
package com.hg.cloudsandsheep.background;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;
import com.hg.android.CoreGraphics.CGGeometry.CGSize;
import com.hg.android.cocos2d.CCLayer;
import com.hg.android.cocos2d.CCSprite;
import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.android.cocos2d.CCTypes.ccColor3B;
import com.hg.cloudsandsheep.objects.IPastureObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;

/**
 * Implements IPastureObject so the scene can save it under key 5, reload it, and ask for its
 * screen position and size.
 */
public class BackgroundLayer extends CCLayer implements IPastureObject {

	private PastureScene mScene;
	
	/**
	 * These values match the cases of spawnType's switch (0 front, 1 middle, 2 back, 3 sky) and
	 * set the z order in read.
	 */
	public static final int TYPE_UNDEFINED 	= -1;
	public static final int TYPE_FRONT 		=  0;
	public static final int TYPE_MIDDLE 	=  1;
	public static final int TYPE_BACK 		=  2;
	public static final int TYPE_SKY 		=  3;
	
	/**
	 * Base y for shadows in spawnSpecialsAt; spawnAt uses 1 instead.
	 */
	private static final float SHADOW_OFFSET_SCENARIO_EM = 3;

	private int mType;
	
	/**
	 * Screen y of the layer. forcePositionUpdate takes only x from the camera and always uses this
	 * value for y.
	 */
	private float mDrawingY = 0;
	
	/**
	 * World position of the row: x is the start border and y is the row's depth value passed to
	 * spawnAt.
	 */
	public CGPoint mPosition = new CGPoint();
	
	/**
	 * Reused output buffer for camera.worldToScene, so updates allocate no new point.
	 */
	public CGPoint mScreenPos = new CGPoint();
	
	/**
	 * Multiplied into every placed sprite's scale. It is 1 unless initFirstRowValues or
	 * initSecondRowValues sets 0.69 for scenarios 8 and 10.
	 */
	private float mSpriteScale = 1;
	
	/**
	 * Gap added after each element's content width. A negative value makes neighbours overlap. The
	 * row init methods overwrite it; rows they skip keep -1.5.
	 */
	private float mOffsetWidth = (float) -1.5;
	
	/**
	 * Upper bound of an extra random gap. Each element adds variation * nextFloat(), so the value
	 * is in [0, variation).
	 */
	private float mOffsetWidthVariation = 0;
	
	/**
	 * Added to mPosition.x in forcePositionUpdate. spawnAt sets it to minus the cursor at the
	 * first placement inside the pasture.
	 */
	private float mOffsetX = 0;
	
	/**
	 * Running x cursor during placement. Afterwards it holds the right end of the row, which Train
	 * and Bus receive.
	 */
	private float mLayerWidth;
	
	/**
	 * Scales how far spawnType pushes the left border outward; it is persisted so a reload gives
	 * the same borders.
	 */
	private float mRandomOffsetValue;
	
	private int mRandomSeed;
	
	/**
	 * Seeded with the same seed as spawnAt's local Random; spawnSpecialsAt draws its gap variation
	 * from it.
	 */
	private Random mRandom;
	
	
	/**
	 * Picks the sky content and is written out so read can rebuild the same scenario.
	 */
	private int mScenario;
	
	/**
	 * One placement candidate. width already includes the gap. typeIndex is the frame index for
	 * regular elements and the pair index for specials; it is used to avoid two identical regular
	 * frames next to each other.
	 */
	private static class BackgroundElement
	{
		public BackgroundElement(boolean isSpecial)
		{
			this.isSpecial = isSpecial;
		}
		
		CCSprite sprite = null;
		CCSprite shadow = null;
		
		float width = 0;
		
		boolean isSpecial = false;
		
		int typeIndex = 0;
	}
	
	/**
	 * The type stays undefined until spawnType runs. The shadow colour is held in its own
	 * ccColor3B instance.
	 */
	public BackgroundLayer(PastureScene scene, ccColor3B shadowColor)
	{
		mType = TYPE_UNDEFINED;
		
		mScene = scene;
		mShadowColor = new ccColor3B(shadowColor);
	}
	
	/**
	 * Takes effect on the next forcePositionUpdate. read restores it before spawning, so the
	 * spawn's position update already uses it.
	 */
	public void setDrawingY(float y)
	{
		mDrawingY  = y;
	}
	
	/**
	 * Builds the candidate list first: specials go in first, then regular frames until their
	 * widths cover endX - startX. It then places candidates left to right. bonusElementCount
	 * counts the candidates whose running total ends inside the pasture width. Because specials
	 * come first, they are counted first and get placed inside the pasture. The local Random is
	 * seeded from mRandomSeed, so rebuilding with the same seed repeats every choice.
	 */
	public void spawnAt(CCSpriteFrame[] backgroundSprites, CCSprite[] specialSprites, float y, float shadowScale, float startX, float endX, int alpha)
	{
		Random rnd = new Random(mRandomSeed);
		
		init();
		setAnchorPoint(0, 0);
		
		// Exposed through getShadowScale. Example: sprite scale 0.69 and shadowScale 0.3 give
		// 0.207.
		mShadowScale = mSpriteScale * shadowScale;
		
		if (mType == TYPE_SKY)
		{
			spawnSkyLayer(y);
		}
		else 
		{
			
		
			float totalWidth = 0;
			
			int bonusElementCount = 0;
			
			ArrayList<BackgroundElement> list = new ArrayList<BackgroundElement>();
			
			if (specialSprites != null)
			{
				// specials come in pairs: shadow sprite followed by the visible sprite
				for (int i = 0; i < specialSprites.length-1; i+=2)
				{
					BackgroundElement element = new BackgroundElement(true);
					
					element.sprite = specialSprites[i+1];
					if (shadowScale != 0) element.shadow = specialSprites[i];
					
					element.typeIndex = i;
					float w = mOffsetWidth + mOffsetWidthVariation * rnd.nextFloat();
					element.width = element.sprite.contentSize().width + w;

					totalWidth += element.width;
					
					if (totalWidth < mScene.getPastureWidth()) bonusElementCount++;
					
					list.add(element);
				}
			}
			
			// A pool of frame indices drawn without replacement and refilled when it is empty.
			// Every listed frame appears once before any repeats. A name listed twice in a frame
			// array counts as two entries per cycle.
			ArrayList<Integer> usedFrames = new ArrayList<Integer>();
			while (totalWidth < endX - startX)
			{
				if ( usedFrames.size() == 0 )
				{
					for (int i = 0; i < backgroundSprites.length; i++)
					{
						usedFrames.add(i);
					}
				}
				
				BackgroundElement element = new BackgroundElement(false);
			
				int index = rnd.nextInt(usedFrames.size());
				CCSpriteFrame f = backgroundSprites[usedFrames.get(index)];
				
				element.sprite = CCSprite.spriteWithSpriteFrame(f);
				if (shadowScale != 0) element.shadow = CCSprite.spriteWithSpriteFrame(f);

				element.typeIndex = usedFrames.remove(index);
				float w = mOffsetWidth + mOffsetWidthVariation * rnd.nextFloat();
				element.width = element.sprite.contentSize().width + w;

				totalWidth += element.width;
				
				if (totalWidth < mScene.getPastureWidth()) bonusElementCount++;
				
				list.add(element);
				
			}
			
			mOffsetX = 0;
			mLayerWidth = startX;
			mPosition.y = y;
			mPosition.x = mLayerWidth;
			
			// Every pick removes its element from the list. The loop ends at endX or when the
			// candidates run out, whichever comes first.
			int lastIndex = -1;
			while (mLayerWidth < endX && list.size() > 0)
			{
				int idx = 0;
				// Left of the pasture, or past it once the bonus candidates are used up, the pick
				// comes only from the tail after the bonus block, so those indices stay valid.
				// Example: 3 bonus candidates in a list of 7 means a pick from indices 3 to 6.
				if ( mLayerWidth < 0 || ( mLayerWidth > mScene.getPastureWidth() && bonusElementCount == 0))
				{
					int range = list.size() - bonusElementCount;
					int realIdx = range > 0 ? bonusElementCount + rnd.nextInt(range) : bonusElementCount;
					
					idx =  realIdx;
				}
				else
				{
					// This runs once, at the first cursor position past 0. It shifts the whole
					// layer left by that amount and extends endX by the same amount, so placement
					// still covers the full span.
					if (mOffsetX == 0 && mLayerWidth > 0)
					{
						mOffsetX = -mLayerWidth;

						endX += mLayerWidth;
					}
					
					if (bonusElementCount > 0)
					{
						// Inside the pasture, a bonus candidate is taken and the count drops by
						// one, so the bonus block shrinks as the list does.
						idx = rnd.nextInt(bonusElementCount);
					}

					if (bonusElementCount > 0)
					{
						bonusElementCount--;
					}
					
					if (idx >= list.size())
					{
						idx = list.size() - 1;
					}
					
					BackgroundElement e = list.get(idx);
					// This keeps a regular frame from repeating its neighbour by stepping to the
					// next candidate. If the step runs off the end, the clamp below takes the last
					// element back, so a repeat can still happen.
					if (!e.isSpecial && e.typeIndex == lastIndex)
					{
						idx++;
					}
				}
				
				if (idx >= list.size())
				{
					idx = list.size() - 1;
				}
				BackgroundElement element = list.remove(idx);
				lastIndex = element.isSpecial ? -1 : element.typeIndex;
		
				CCSprite sprite = element.sprite;
				// Shadows exist only when shadowScale is non-zero. mShadow is overwritten for each
				// element and ends up holding the last one.
				if (element.shadow != null)
				{
					mShadow = element.shadow;
					
					mShadow.setAnchorPoint( 0, 1 );
					mShadow.setColor( new ccColor3B( 0, 0, 0 ) );
					mShadow.setOpacity( 50 );
					
					addChild( mShadow, -1 );
					// The y position is computed before the scale changes below. Example: height
					// 100, shadowScale 0.3 and scaleY 1 give 1 - 30 = -29. The negative scaleY
					// then mirrors the shadow downward.
					mShadow.setPosition( mLayerWidth, 1 - sprite.contentSize().height * shadowScale * mShadow.scaleY());
					
					mShadow.setScaleX( mShadow.scaleX() * mSpriteScale );
					mShadow.setScaleY( mShadow.scaleY() * -shadowScale );
					
				}
				
				sprite.setAnchorPoint( 0, 0 );
				sprite.setOpacity(alpha);
				// This multiplies rather than sets, so a scale set earlier, such as the specials'
				// 0.69, is kept. The cursor advance uses the width computed earlier from
				// contentSize.
				sprite.setScale(sprite.scale() * mSpriteScale);

				addChild( sprite );
				sprite.setPosition( mLayerWidth, 0 );
				
				mLayerWidth += element.width;
				
			}
			
			
			forcePositionUpdate();
			
		}
	}
	
	/**
	 * Only scenario 13 gets sky content, a moon. For any other scenario nothing is added and the
	 * position is never set.
	 */
	private void spawnSkyLayer(float y)
	{
		CCSprite c = null;
		
		switch (mScenario)
		{
			case 13:
				float x = 0;
				float xpos = x;
				// The vertical position is the average of 0.7 times the pasture height and 1.3
				// times the viewport height. Example: 200 and 480 give (140 + 624) / 2 = 382.
				float ypos = (mScene.getPastureHeight() * 0.7f + mScene.getViewPortSize().height * 1.3f) / 2f;
				c = CCSprite.spriteWithSpriteFrameName("moon.png");

				
				c.setPosition(xpos, ypos);
				c.setAnchorPoint(0.5F, 0.5F);
				
				addChild(c);
				
				mPosition.y = y;
				mPosition.x = xpos;
				
				forcePositionUpdate();
				break;
				
			default:
		}
	}
	
	/**
	 * Tiles the row with sprites built by createSpecialSprite instead of frame lists. spawnType
	 * uses it for scenario 12's front and middle rows.
	 */
	public void spawnSpecialsAt(int id, int levelId, float y, float shadowScale, float startX, float endX)
	{
		init();
		
		setAnchorPoint(0, 0);
		
		float xpos = startX;
		
		mPosition.y = y;
		mPosition.x = xpos;
		
		float bgWidth = getBgFrameWidth(id, levelId);
		// The tile count comes from a nominal width plus one extra tile. Example: a 1000 span and
		// width 134 give 7 + 1 = 8. The actual step uses each sprite's own width plus the gap.
		int count = (int) ((endX - startX) / bgWidth) + 1;
		
		for (int i = 0; i < count; i++)
		{
			CCSprite c = createSpecialSprite(id, levelId, i, false);
			
			if (c != null)
			{
				c.setPosition(xpos, 0);

				c.setAnchorPoint(0, 0);

				c.setScale(c.scale() * mSpriteScale);
				float spriteX = xpos;
				// spriteX keeps this tile's x so its shadow lines up with it after xpos has moved
				// on.
				xpos += c.contentSize().width + mOffsetWidth + mOffsetWidthVariation * mRandom.nextFloat();
				
				addChild(c);
				
				if (shadowScale > 0)
				{
					// The shadow is a second instance of the same special, built with isShadow
					// set. It is darkened and mirrored like the shadows in spawnAt.
					c = createSpecialSprite(id, levelId, i, true);
					
					mShadow = c;
					if (mShadow != null)
					{
						mShadow.setAnchorPoint( 0, 1 );
						mShadow.setColor( new ccColor3B( 0, 0, 0 ) );
						mShadow.setOpacity( 50 );
						
						addChild( mShadow, -1 );
						mShadow.setPosition( spriteX, SHADOW_OFFSET_SCENARIO_EM - c.contentSize().height * shadowScale * mShadow.scaleY());
						
						mShadow.setScaleX( mShadow.scaleX() * mSpriteScale );
						mShadow.setScaleY( mShadow.scaleY() * -shadowScale );
					}
				}
			}
		}
		
		forcePositionUpdate();
	}
	
	/**
	 * Returns null for anything except id 12 with level 0 or 1; the caller skips null tiles. For
	 * level 0, frameIndex % 4 cycles through four board variants.
	 */
	private CCSprite createSpecialSprite(int id, int levelId,
			int frameIndex, boolean isShadow) 
	{
		CCSprite c = null;
		
		switch (id) {
		case 12:
			if (levelId == 0)
			{
				c = new SoccerRowBoards(mScene, frameIndex % 4, isShadow);
			}
			else if (levelId == 1)
			{
				c = new SoccerRowHgBanner(mScene, isShadow);
			}
			
			break;

		default:
			break;
		}
		
		return c;
	}

	/**
	 * These nominal widths are used only to estimate the tile count. Any other id or level returns
	 * 0.
	 */
	private float getBgFrameWidth(int id, int levelId) {
		float w = 0;
		
		switch (id) {
		case 12:
			if (levelId == 0)
			{
				w = 134;
			}
			else if (levelId == 1)
			{
				w = 227;
			}

			break;

		default:
			break;
		}
		
		
		
		return w;
	}

	/**
	 * Only the x result of the world-to-scene mapping is used; the screen y always comes from
	 * mDrawingY.
	 */
	@Override
	public void forcePositionUpdate() {

		mScene.camera.worldToScene( mPosition.x + mOffsetX, mPosition.y, mScreenPos );
		setPosition( mScreenPos.x, mDrawingY);
	}

	/**
	 * The sprite scale times the row's shadowScale, set at the start of spawnAt.
	 */
	private float mShadowScale;
	ccColor3B mShadowColor;
	CCSprite mShadow;
	
	public float getShadowScale()
	{
		return mShadowScale;
	}
	
	/**
	 * Looks each name up in the shared sprite frame cache and keeps the order. Repeated names give
	 * repeated entries.
	 */
	private CCSpriteFrame[] createSpriteFrames(String[] frameNames) {
		CCSpriteFrame[] firstRow = new CCSpriteFrame[frameNames.length];
		
		for (int i = 0; i < frameNames.length; i++)
		{
			firstRow[i] = CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(frameNames[i]);
		}
		
		return firstRow;
	}

	/**
	 * Scenario 12 returns null because that row is built by spawnSpecialsAt. For scenarios 8 and
	 * 10, the grass frames listed twice are drawn twice as often per pool cycle as the plants.
	 */
	private CCSpriteFrame[] getFirstRow(int scenario)
	{
		CCSpriteFrame[] firstRow;
		
		switch (scenario)
		{
			case 1:
			case 4:
				firstRow = createSpriteFrames(new String[] {
						"bg3_l1_1.png",
						"bg3_l1_2.png",
						"bg3_l1_3.png",
						"bg3_l1_4.png"});
				break;
			case 2:
			case 3:
			case 5:
				firstRow = createSpriteFrames(new String[] {
						"bg2_l1_1.png",
						"bg2_l1_2.png",
						"bg2_l1_3.png",
						"bg2_l1_4.png",
						"bg2_l1_5.png"});
				break;
			case 6:
			case 0:
			case 9:
			case 7:
				firstRow = createSpriteFrames(new String[] {
						"bg1_l1_1.png",
						"bg1_l1_2.png"});
				break;
			case 8:
			case 10:
				firstRow = createSpriteFrames(new String[] {
						"bg4_plant01.png",
						"bg4_plant02.png",
						"bg4_plant03.png",
						"bg4_plant04.png",
						"bg4_plant05.png",
						"bg4_plant06.png",
						"bg4_plant07.png",
						"bg4_plant08.png",
						"bg4_plant09.png",
						"bg4_plant10.png",
						"bg4_plant11.png",
						"bg4_plant12.png",
						
						"bg4_grass01.png",
						"bg4_grass02.png",
						"bg4_grass03.png",
						"bg4_grass04.png",
						"bg4_grass05.png",
						"bg4_grass06.png",
						"bg4_grass01.png",
						"bg4_grass02.png",
						"bg4_grass03.png",
						"bg4_grass04.png",
						"bg4_grass05.png",
						"bg4_grass06.png"});				
				break;
			case 11:
				firstRow = createSpriteFrames(new String[] {
						"bg5_l1_01.png",
						"bg5_l1_02.png",
						"bg5_l1_03.png",
						"bg5_l1_04.png",
						"bg5_l1_05.png",
						"bg5_l1_06.png",
						"bg5_l1_07.png",
						"bg5_l1_08.png",
						"bg5_l1_09.png",
						"bg5_l1_10.png"});
				break;
			case 12:
						
				firstRow = null;
				break;
				
			case 13:
				firstRow = createSpriteFrames(new String[] {
						"bg_halloween_l3_03.png",
						"bg_halloween_l3_04.png",
						"bg_halloween_l3_05.png",
						"bg_halloween_l3_06.png",
						"bg_halloween_l3_07.png"});
				break;
			case 14:
				firstRow = createSpriteFrames(new String[] {
						"bg8_l1_1.png",
						"bg8_l1_2.png",
						"bg8_l1_3.png",
						"bg8_l1_4.png",
						"bg8_l1_5.png",
						"bg8_l1_6.png",
						"bg8_l1_7.png",
						"bg8_l1_8.png",
						"bg8_l1_9.png" });
				break;
			case 15:
				firstRow = createSpriteFrames(new String[] {
						"bg9_l1_02.png",
						"bg9_l1_03.png",
						"bg9_l1_06.png",
						"bg9_l1_07.png",
						"bg9_l1_08.png",
						"bg9_l1_09.png",
						"bg9_l1_10.png",
						"bg9_l1_10.png",
						"bg9_l1_12.png"
				});
				break;

			default:
				firstRow = null;
		}
		
		return firstRow;
	}
	
	/**
	 * Arrays hold (shadow slot, visible slot) pairs. Listing the same frame twice makes the shadow
	 * a copy of the sprite. The 0.69 scale set here is later multiplied by mSpriteScale.
	 */
	private CCSprite[] getFirstRowSpecials(int scenario) 
	{
		CCSprite[] specials = null;
		
		switch (scenario)
		{
			case 0:
				break;
			case 1:
				break;
			case 2:
			case 3:
			case 5:
				break;
			case 6:
				specials = new CCSprite[] {
					CCSprite.spriteWithSpriteFrameName("hut_2.png"),
					CCSprite.spriteWithSpriteFrameName("hut_2.png")
				};
				
				for (CCSprite sprite : specials )
				{
					sprite.setScale(0.69f);
				}
				
				break;
				
			case 7:
				specials = new CCSprite[] {
						CCSprite.spriteWithSpriteFrameName("ruin01.png"),
						CCSprite.spriteWithSpriteFrameName("ruin01.png"),
				
						CCSprite.spriteWithSpriteFrameName("ruin02.png"),
						CCSprite.spriteWithSpriteFrameName("ruin02.png"),
						
						CCSprite.spriteWithSpriteFrameName("ruin03.png"),
						CCSprite.spriteWithSpriteFrameName("ruin03.png"),
						
						CCSprite.spriteWithSpriteFrameName("ruin04.png"),
						CCSprite.spriteWithSpriteFrameName("ruin04.png"),
						
						CCSprite.spriteWithSpriteFrameName("ruin05.png"),
						CCSprite.spriteWithSpriteFrameName("ruin05.png"),
						
				};
				for (CCSprite sprite : specials )
				{
					sprite.setScale(0.69f);
				}
				break;
				
			case 9:
				// The first WindMill fills the shadow slot and the second fills the visible slot
				// of the pair.
				specials = new CCSprite[] {
						new WindMill(mScene, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l1_3a.png"), true),
						new WindMill(mScene, CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l1_3a.png"), false)
					};
				break;
				
			case 8:
			case 10:
				break;
				
			case 13:
				specials = new CCSprite[] {
						CCSprite.spriteWithSpriteFrameName("bg_halloween_l3_02.png"),
						CCSprite.spriteWithSpriteFrameName("bg_halloween_l3_02.png")
					};
				
				for (CCSprite sprite : specials )
				{
					sprite.setScale(0.69f);
				}
				break;
				
			case 15:
				specials = new CCSprite[] {
						CCSprite.spriteWithSpriteFrameName("bg9_l1_01.png"),
						CCSprite.spriteWithSpriteFrameName("bg9_l1_01.png"),
						
						CCSprite.spriteWithSpriteFrameName("bg9_l1_04.png"),
						CCSprite.spriteWithSpriteFrameName("bg9_l1_04.png"),
						
						CCSprite.spriteWithSpriteFrameName("bg9_l1_05.png"),
						CCSprite.spriteWithSpriteFrameName("bg9_l1_05.png")
					};
				break;
				
			default:
		}

		return specials;
	}

	/**
	 * Frame lists for the middle row. Scenario 12 returns null because its middle row comes from
	 * spawnSpecialsAt with level 1.
	 */
	private CCSpriteFrame[] getSecondRow(int scenario) {
		CCSpriteFrame[] secondRow;
		
		switch (scenario)
		{
			case 1:
			case 4:
				secondRow = createSpriteFrames(new String[] {
						"bg3_l2_1.png", 
						"bg3_l2_2.png", 
						"bg3_l2_3.png"
						});
						break;
			case 2:
			case 3:
			case 5:
				secondRow = createSpriteFrames(new String[] {
						"bg2_l2_1.png", 
						"bg2_l2_2.png"
						});
				break;
			case 6:
			case 0:
			case 9:
			case 7:
				secondRow = createSpriteFrames(new String[] {
						"bg1_l2_1.png",
						"bg1_l2_2.png"});
				break;		
			case 8:
			case 10:
				secondRow = createSpriteFrames(new String[] {
						"bg4_plant01.png",
						"bg4_plant02.png",
						"bg4_plant03.png",
						"bg4_plant04.png",
						"bg4_plant05.png",
						"bg4_plant06.png",
						"bg4_plant08.png",
						"bg4_grass01.png",
						"bg4_grass02.png",
						"bg4_grass03.png",
						"bg4_grass04.png",
						"bg4_grass05.png",
						"bg4_grass06.png",
						
						"bg4_plant07.png",
						"bg4_plant09.png",
						"bg4_plant10.png",
						"bg4_plant11.png",
						"bg4_plant12.png"
				});	    				
			    
				break;
			case 11:
				secondRow = createSpriteFrames(new String[] {
						"bg5_l2_1.png", 
						"bg5_l2_2.png", 
						"bg5_l2_3.png"
						});
				break;
				
			case 12:
				secondRow = null;
				break;
				
			case 13:
				secondRow = createSpriteFrames(new String[] {
						"bg_halloween_l2_01.png",
						"bg_halloween_l2_02.png", 
						"bg_halloween_l2_03.png"
						});
				break;
			case 14:
				secondRow = createSpriteFrames(new String[] {
						"bg8_l2_1.png",
						"bg8_l2_2.png",
						"bg8_l2_3.png" });
				break;
			case 15:
				secondRow = createSpriteFrames(new String[] {
						"bg9_l2_01.png",
						"bg9_l2_05.png",
						"bg9_l2_06.png",
						"bg9_l2_07.png",
						"bg9_l2_08.png",
						"bg9_l2_09.png",
						"bg9_l2_10.png",
						"bg9_l2_11.png",
				});
				break;
				
			default:
				secondRow = null;
		}
		
		return secondRow;
	}
	
	private CCSprite[] getSecondRowSpecials(int scenario)
	{
		CCSprite[] specials;
		
		switch (scenario)
		{
			case 1:
				specials = null;
				break;
				
			case 14:
				// A frame sprite sits in the shadow slot and a WinterBear in the visible slot, so
				// the bear gets the frame as its shadow when shadowScale is non-zero.
				specials = new CCSprite[] {
						CCSprite.spriteWithSpriteFrameName("bg8_l2_4.png"),
						new WinterBear()
				};
				break;
				
			case 15:
				specials = new CCSprite[] {
						CCSprite.spriteWithSpriteFrameName("bg9_l2_02.png"),
						CCSprite.spriteWithSpriteFrameName("bg9_l2_02.png"),
						CCSprite.spriteWithSpriteFrameName("bg9_l2_03.png"),
						CCSprite.spriteWithSpriteFrameName("bg9_l2_03.png")
				};
				break;
				
			default:
				specials = null;
		}
		
		return specials;
	}

	/**
	 * Scenario 12 repeats its two frames five times, so each pool cycle offers ten entries.
	 */
	private CCSpriteFrame[] getThirdRow(int scenario) {
		CCSpriteFrame[] thirdRow;
		switch (scenario)
		{
			case 0:
			case 6:
			case 7:
			case 9:
	    		thirdRow = createSpriteFrames(new String[] {
						"bg1_l3_2.png",
						"bg1_l3_3.png",
						"bg1_l3_4.png",
						"bg1_l3_5.png",
						"bg1_l3_6.png",
						"bg1_l3_7.png" });
				break;
			case 1:
			case 4:
				thirdRow = createSpriteFrames(new String[] {
						"bg3_l3_1.png",
						"bg3_l3_2.png",
						"bg3_l3_3.png",
						"bg3_l3_4.png" });
				break;
			case 2:
			case 3:
			case 5:
				thirdRow = createSpriteFrames(new String[] {
						"bg2_l3_1.png",
						"bg2_l3_3.png",
						"bg2_l3_4.png"
				});
				break;
			case 11:
				thirdRow = createSpriteFrames(new String[] {
							"bg5_l3_1.png",
							"bg5_l3_2.png"
					});
				break;
			case 12:
				thirdRow = createSpriteFrames(new String[] {
							"bg_soccer_l3a.png",
							"bg_soccer_l3b.png",
							
							"bg_soccer_l3a.png",
							"bg_soccer_l3b.png",
							
							"bg_soccer_l3a.png",
							"bg_soccer_l3b.png",
							
							"bg_soccer_l3a.png",
							"bg_soccer_l3b.png",
							
							"bg_soccer_l3a.png",
							"bg_soccer_l3b.png"
					});
				break;
				
			case 8:
				thirdRow = createSpriteFrames(new String[] {
						"bg4_l3_1.png",
						"bg4_l3_2.png",
						"bg4_l3_3.png"
					});
				break;
				
			case 10:
				thirdRow = createSpriteFrames(new String[] {
						"bg4_l3_1.png",
						"bg4_l3_2.png",
						"bg4_l3_3.png"
					});
				break;
				
			case 13:
				thirdRow = createSpriteFrames(new String[] {
						"bg_halloween_l1_01.png"
					});
				break;
				
			case 14:
				thirdRow = createSpriteFrames(new String[] {
						"bg8_l3_1.png",
						"bg8_l3_2.png" });
				break;
			case 15:
				thirdRow = createSpriteFrames(new String[] {
						"bg9_l3_01.png",
						"bg9_l3_02.png"
				});
				break;
				
			default:
				thirdRow = null;
		}
		
		return thirdRow;		
    }
    
	/**
	 * The shadow slots are null. This row is spawned with shadowScale 0, so no shadows are
	 * attached to it.
	 */
	private CCSprite[] getThirdRowSpecials(int scenario)
	{
		CCSprite[] specials;
		
		switch (scenario)
		{	
			case 0:
			case 9:
			case 6:
				specials = new CCSprite[] {
						null,
						CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l3_1.png")),
						null,
						CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l3_8.png"))
				};
				
				break;
			case 2:
			case 3:
			case 5:
				specials = new CCSprite[] {
						null,
						CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg2_l3_2.png"))
				};
				
				break;
			case 7:
				specials = new CCSprite[] {
						null,
						CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg1_l3_1.png"))
				};
				break;
			case 11:
				specials = new CCSprite[] {
						null,
						new Rainbow(mScene)
				};
				
				break;
			case 13:
				specials = new CCSprite[] {
						null,
						CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg_halloween_l1_01.png"))
				};			
				break;
			case 10:
				specials = new CCSprite[] {
						null,
						new Vulcano()
				};
				break;
			case 15:
				specials = new CCSprite[] {
						null,
						CCSprite.spriteWithSpriteFrame(CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName("bg9_l3_03.png"))
				};
				break;
				
			default: 
				specials = null;
		}
		
		return specials;
	}
	
	/**
	 * Sets the front row's gap and, for some scenarios, its scale. Every other scenario gets a gap
	 * of 50 and a variation of 0.
	 */
	private void initFirstRowValues(int scenario)
	{
		switch (scenario)
		{
		case 11:
			mOffsetWidth = 5;
			mOffsetWidthVariation = 10;
			break;
			
		case 8:
		case 10:
			mOffsetWidth = 15;
			mSpriteScale = 0.69f;
			break;
			
		case 12:
			mOffsetWidth = 0.5f;
			break;
			
		default:
			mOffsetWidth = 50;
		}
	}
	
	/**
	 * There is no default branch, so scenarios not listed keep the initial -1.5 gap.
	 */
	private void initSecondRowValues(int scenario)
	{
		switch (scenario)
		{
		case 8:
		case 10:
			mOffsetWidth = -25;
			mSpriteScale = 0.69f;
			break;
			
		case 15:
			mOffsetWidth = 15;
			break;
			
		case 11:
			mOffsetWidth = 10;
			break;
			
		case 12:
			mOffsetWidth = -9;
			break;
		}
	}	
	
	/**
	 * Empty, so the back row keeps the initial gap of -1.5, no variation and a scale of 1.
	 */
	private void initThirdRowValues(int scenario)
	{
		
	}
	
	/**
	 * Must run before any spawn method, because it seeds mRandom and sets mScenario for the sky.
	 */
	public void spawnType(int type, int scenario, float randomOffsetValue, int seed)
	{
		mType = type;
		mRandomOffsetValue = randomOffsetValue;

		mRandomSeed = seed;
		mRandom = new Random(seed);
		
		mScenario = scenario;
		
		final int MIN_XPOS = 60;
		
		float leftBorder, rightBorder;
		
		switch (type)
		{
			case 0:	
			{
				CCSpriteFrame[] BgSpriteFrames = getFirstRow(scenario);
				CCSprite[] specialSprites = getFirstRowSpecials(scenario);
				initFirstRowValues(scenario);
				
				// Example for the front row: viewport width 800, randomOffsetValue 0.5 and pasture
				// width 1000 give left = -300 - 50 - 60 = -410 and right = 760 + 410 + 120 = 1290.
				leftBorder = -(mScene.getViewPortSize().width) * 0.75f / 2 - 100 * randomOffsetValue - MIN_XPOS;
				rightBorder = mScene.getPastureWidth() * 0.76f - leftBorder + 2 * MIN_XPOS;

				if (scenario == 12)
				{
					spawnSpecialsAt(scenario, 0, mScene.getPastureHeight() * 1.6f, 0.3f, leftBorder, rightBorder);
				}
				else
				{
					spawnAt(BgSpriteFrames, specialSprites, mScene.getPastureHeight() * 1.6f, 0.3f, leftBorder, rightBorder, 0xff);
				}

				break;
			}
			case 1:	
			{
				CCSpriteFrame[] BgSpriteFrames = getSecondRow(scenario);
				CCSprite[] specialSprites = getSecondRowSpecials(scenario);
				initSecondRowValues(scenario);
				
				leftBorder = -(mScene.getViewPortSize().width) * 0.65f / 2 - 150 * randomOffsetValue - MIN_XPOS;
				rightBorder = mScene.getPastureWidth() * 0.9f - leftBorder + 2 * MIN_XPOS;
				
				if (scenario == 12)
				{
					spawnSpecialsAt(scenario, 1, 2 * mScene.getPastureHeight(), 0, leftBorder, rightBorder);
				}
				else
				{
					spawnAt(BgSpriteFrames, specialSprites, 2 * mScene.getPastureHeight(), 0.15f, leftBorder, rightBorder, 0xff);
				}
				
				// Train and Bus are created after spawning, so mLayerWidth already holds the row's
				// right end. The train sits behind the scenery at z -1 and the bus in front at z
				// 100.
				Train train;
				Bus bus;
				
				switch (scenario)
				{
					case 14:
						train = new Train(leftBorder, mLayerWidth, mSpriteScale, this);
						addChild(train, -1);
						break;
						
					case 15:
						bus = new Bus(leftBorder, mLayerWidth, mSpriteScale, this);
						addChild(bus, 100);
						break;
				}
				break;
			}
			case 2:	
			{
				CCSpriteFrame[] BgSpriteFrames = getThirdRow(scenario);
				CCSprite[] specialSprites = getThirdRowSpecials(scenario);
				initThirdRowValues(scenario);
				

				leftBorder = -(mScene.getViewPortSize().width) * 0.60f / 2 - 70 * randomOffsetValue - MIN_XPOS;
				rightBorder = mScene.getPastureWidth() * 0.6f - leftBorder + 2 * MIN_XPOS;
				
				// The back row is drawn at opacity 235 with no shadows.
				spawnAt(BgSpriteFrames, specialSprites, 2.5f * mScene.getPastureHeight(), 0, leftBorder, rightBorder, 235);
				

				break;
			}
			case 3:	
				// With start and end both 0, spawnAt reaches spawnSkyLayer and tiles nothing.
				spawnAt(null, null, 4 * mScene.getPastureHeight(), 0, 0, 0, 0xff);
				break;
		}
	}

	@Override
	public int getSaveKey() {
		return 5;
	}

	@Override
	public void write(DataOutputStream stream) throws IOException {
		// The field order here must match read. The zero is the count of an int list that read
		// skips.
		stream.writeFloat(mDrawingY );
		stream.writeByte(mType );
		
		stream.writeFloat(mRandomOffsetValue);
		stream.writeInt(mRandomSeed);
		
		stream.writeInt(0);
		
		stream.writeInt(mScenario);
	}

	@Override
	public boolean read(DataInputStream stream) throws IOException {
		mDrawingY = stream.readFloat();
		
		// The type is stored as a byte; the values used, -1 to 3, fit.
		int type = stream.readByte();
		float randomValue = stream.readFloat();
		
		mRandomSeed = stream.readInt();

		int ignore = stream.readInt();
		for (int i = 0; i < ignore; i++)
		{
			stream.readInt();
		}
		
		int scenario = stream.readInt();

		// Rebuilds the row from the restored seed and values, so the layout repeats the saved one
		// without storing any sprites.
		spawnType(type, scenario, randomValue, mRandomSeed);

		// z = shadow layer z - 1 - type. Example: 10 gives 9 for the front row, 8 for the middle,
		// 7 for the back and 6 for the sky.
		mScene.addChild( this, mScene.getShadowLayerZ() - 1 - type);
		mScene.onBackgroundRead(this);

		return true;
	}

	@Override
	public CGPoint getScreenPosition() {
		// Returns the node position last set by forcePositionUpdate.
		return position;
	}

	@Override
	public CGSize getSizeOnScreen() {
		return contentSize();
	}
	
	
}
