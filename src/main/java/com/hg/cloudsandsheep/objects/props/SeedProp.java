/*
 * Grows a seed and then replaces the sprite's prop with a grown one. setType sets the kind and its
 * thresholds. update counts elapsed time and calls updateFrame, which advances tree seedling
 * frames or swaps other seeds to their second frame. It also checks whether enough rain or time
 * has passed. When growth fires, a GrassProp, FlowerProp or FruitTree becomes mSprite.prop, is
 * spawned and pops with a sound. rain feeds timer, which both triggers growth directly and
 * shortens the time needed.
 */
package com.hg.cloudsandsheep.objects.props;

import app.actions.FruitTree;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;
import com.hg.cloudsandsheep.sound.Sounds;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Seed (type 8) of grass (0), a flower (1), a strawberry (2), an apple tree (3) or a pear tree
 * (4); after enough time, or sooner with rain, it replaces the sprite's prop with the grown one.
 */
public class SeedProp extends ProtoProp {


    /**
     * timer holds rain received and elapsed holds the seconds counted by update.
     */
    private float delay,timer,growthRate,elapsed;
    private int kind=0;
    private int stage=0,maxStage;
    /**
     * Second frame for non-tree seeds, shown once elapsed passes 1.
     */
    private CCSpriteFrame pendingFrame=null;

	private float maxProgress;

    public SeedProp(PropSprite sprite,int seed) {
        super(sprite,false);
        // These grass defaults stand until setType picks another kind.
        maxProgress=21;
        growthRate=0.4f;
        stage=0;
        maxStage=0;
        kind=0;
        timer=0;
        delay=0;
        elapsed=0;
        this.setSeed(seed);
        CCSpriteFrame f=makeFrame(seed,true);
        setDefaultFrame(f);
    }

    private CCSpriteFrame makeFrame(int seed,boolean dry){
        String name=null;
        switch (kind) {
            case 0:
                // The variant comes from the seed; seed 7 with dry gives seedling_grass_03a.png.
                name="seedling_grass_0" + (seed % 5 + 1) + (dry ? "a" : "b") + ".png";
                break;
            case 1:case 2:
                name="seedling_flower_0" + (seed % 3 + 1) + (dry ? "a" : "b") + ".png";
                break;
            case 3:case 4:
				// Tree seedling frames follow stage rather than the seed.
				name="items1_treeseedling0" + (stage+1) + ".png";
				break;
            default:
                break;
        }
        // Unknown kinds have no frame.
        if (name==null) return null;
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
    }

    private void updateFrame(){

        if (maxStage>0){
            // For trees with maxStage 3 and maxProgress 50, elapsed 20 and timer 0.1 give 4*21/50
            // = 1, which shows frame 02. The clamp keeps the top frame at 03.
            int stage2 = (int) ((maxStage + 1) * (elapsed+timer * 10) / maxProgress);
            if (stage2 >= maxStage)
                stage2 = maxStage - 1;
            if (stage2 != stage) {
                stage = stage2;
                CCSpriteFrame f = makeFrame(mSeed, false);
                setDefaultFrame(f);
                mSprite.setDisplayFrame(f);
                mSprite.addShadow();
                // From the first stage change on, tree seedlings are solid.
                mSprite.mSolid = true;
            }
        }
        else{
            if (pendingFrame!=null)
            if (elapsed>1){
                setDefaultFrame(pendingFrame);
                mSprite.setDisplayFrame(pendingFrame);
                pendingFrame=null;
                mSprite.mSolid = false;
                mSprite.addShadow();
            }
        }
    }

    @Override
    public boolean update(float dt)
    {
        elapsed+=dt;
        updateFrame();
        // timer only rises while it rains, so rain grows it sooner: e.g. grass grows after 0.4 s
        // of rain, or once elapsed exceeds 21 minus ten times timer.
        if (timer>=growthRate || elapsed>maxProgress-timer*10)
        {
            // Trees pass false to pop; the other kinds pass true.
            boolean spawned=true;
            ProtoProp newBehavior = null;
            switch (kind) {
                case 0:
                    newBehavior = new GrassProp(mSprite,mSeed);
                    mSprite.mScene.challengeController.addSuccess(2);
                    mSprite.mScene.incrementAchievement("CgkIzeTH_OgZEAIQEA",1);
					break;
                case 1:
                    newBehavior = new FlowerProp(mSprite,mSeed,false);
                    mSprite.mScene.challengeController.addSuccess(9);
                    break;
                case 2:
                    newBehavior = new FlowerProp(mSprite,mSeed,true);
                    break;
                case 3:case 4:
                    spawned=false;
                    newBehavior = new FruitTree(mSprite);
                    ((FruitTree)newBehavior).setTreeType(kind);
					break;
                default:
                    break;
            }
            // Unknown kinds do not grow and return false.
            if (newBehavior == null) return false;
            mSprite.prop=newBehavior;
			mSprite.mShadow.setVisible(true);
            mSprite.interactive=true;
            // The shadow takes the new prop's default frame.
            mSprite.mShadow.setDisplayFrame(newBehavior.getDefaultFrame());
            mSprite.setDepth(Integer.MIN_VALUE);
            mSprite.setAnchorPoint(0.5f, 0);
            // The new prop is spawned before the pop animation and the sound.
            newBehavior.onSpawn();
            mSprite.pop(spawned);
			int count=10;

			Sounds.getInstance().playSoundRandom(Sounds.LIST_PLANTS_GROW,false,mSprite, 0.25f, 0f, count);

            return true;
        }

        return true;
    }

    @Override
    public void write(DataOutputStream s) throws IOException
    {
        // kind is written as a byte; read goes through setType so frames and growth values are
        // rebuilt. stage is not stored; updateFrame recomputes it.
        s.writeByte(kind);
        s.writeFloat(delay);
        s.writeFloat(timer);
        s.writeFloat(elapsed);
    }

    @Override
    public void read(DataInputStream s) throws IOException
    {
        // setType runs before the floats are read, so frames and thresholds match the saved kind.
        setType(s.readByte());
        delay=s.readFloat();
        timer=s.readFloat();
        elapsed=s.readFloat();
    }

    /**
     * Must follow construction for kinds other than grass. It builds the first and second frames
     * from the current seed and sets the growth limits.
     */
    public void setType(int kind){
        this.kind=kind;
        setDefaultFrame(makeFrame(mSeed, true));
        pendingFrame=makeFrame(mSeed,false);

        switch (kind) {
            case 0:
                maxProgress=21;
                growthRate=0.4f;
				maxStage=0;
				break;
			case 1:
                maxProgress=21;
                growthRate=0.4f;
				maxStage=0;
				break;
			// Strawberries need 1 s of rain or about 35 s of time.
			case 2:
                maxProgress=35;
                growthRate=1f;
				maxStage=0;
				break;
			// Trees need 3 s of rain or about 50 s of time, and use three seedling frames.
			case 3:
			case 4:
                maxProgress=50;
                growthRate=3f;
				maxStage=3;
				break;
            default:
                break;
        }
    }

    @Override
    public int getType(){
        return 8;
    }

    @Override
    public void onSpawn()
    {
        super.onSpawn();
        mSprite.scheduleUpdate();
        delay=mSprite.mScene.random.nextFloat()*2.5f;
        // Gives timer a head start of up to 0.2, so grass may need as little as 0.2 s of rain, and
        // the time limit drops by up to 2 s.
        timer=mSprite.mScene.random.nextFloat()*0.2f;
    }

    @Override
    public void rain(float dt)
    {
        // Negative dt is ignored, so timer never falls.
        if (dt<0) return;
        timer+= 1 *dt;

    }

}
