package app.actions;

import app.events.Effect;
import app.events.SoundManager;

import com.hg.android.cocos2d.CCSpriteFrame;
import com.hg.android.cocos2d.CCSpriteFrameCache;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Growing plant; after enough time or hold it replaces the sheep's behavior with the grown one.
 */
public class Crop extends SheepBehavior {


    private float delay,timer,growthRate,elapsed;
    private int kind=0;
    private int stage=0,maxStage;
    private CCSpriteFrame pendingFrame=null;

	private float maxProgress;

    public Crop(Sheep sheep,int seed) {
        super(sheep,false);
        maxProgress=21;
        growthRate=0.4f;
        stage=0;
        maxStage=0;
        kind=0;
        timer=0;
        delay=0;
        elapsed=0;
        // The seed must be set before makeFrame, which uses it for the frame name.
        this.setSeed(seed);
        CCSpriteFrame f=makeFrame(seed,true);
        setFrame(f);
    }

    private CCSpriteFrame makeFrame(int seed,boolean dry){
        String name=null;
        switch (kind) {
            case 0:
                // seed % 5 + 1 picks one of five grass images, seed % 3 + 1 one of three flowers;
                // "a" is dry, "b" is not.
                name="seedling_grass_0" + (seed % 5 + 1) + (dry ? "a" : "b") + ".png";
                break;
            case 1:case 2:
                name="seedling_flower_0" + (seed % 3 + 1) + (dry ? "a" : "b") + ".png";
                break;
            case 3:case 4:
				name="items1_treeseedling0" + (stage+1) + ".png";
				break;
            default:
                break;
        }
        if (name==null) return null;
        return CCSpriteFrameCache.sharedSpriteFrameCache().spriteFrameByName(name);
    }

    private void updateFrame(){

        if (maxStage>0){
            // Trees only: e.g. maxStage 3, maxProgress 50, elapsed 20, timer 0.5 gives 4·25/50 =
            // 2. The cap at maxStage-1 keeps the names at 01–03.
            int stage2 = (int) ((maxStage + 1) * (elapsed+timer * 10) / maxProgress);
            if (stage2 >= maxStage)
                stage2 = maxStage - 1;
            if (stage2 != stage) {
                stage = stage2;
                CCSpriteFrame f = makeFrame(seed, false);
                setFrame(f);
                sheep.setDisplayFrame(f);
                sheep.refreshFrame();
                sheep.setMature(true);
            }
        }
        else{
            // Non-trees swap to the pending frame once, after elapsed passes 1.
            if (pendingFrame!=null)
            if (elapsed>1){
                setFrame(pendingFrame);
                sheep.setDisplayFrame(pendingFrame);
                pendingFrame=null;
                sheep.setMature(false);
                sheep.refreshFrame();
            }
        }
    }

    @Override
    public boolean update(float dt)
    {
        elapsed+=dt;
        updateFrame();
        // timer only rises while held, so holding grows it sooner: e.g. kind 0 grows at 0.4 of
        // hold, or once elapsed exceeds 21 minus ten times timer.
        if (timer>=growthRate || elapsed>maxProgress-timer*10)
        {
            boolean spawned=true;
            SheepBehavior newBehavior = null;
            switch (kind) {
                case 0:
                    newBehavior = sheep.game.getSpawner().spawnGrass(sheep,seed);
                    sheep.game.effects.play(2);
                    sheep.game.unlockAchievement("ACHIEVEMENT_ID",1);
					break;
                case 1:
                    newBehavior = sheep.game.getSpawner().spawnFlower(sheep,seed);
                    sheep.game.effects.play(9);
                    break;
                case 2:
                    newBehavior = sheep.game.getSpawner().spawnBloom(sheep,seed);
                    break;
                case 3:case 4:
                    // Trees pass false to pop().
                    spawned=false;
                    newBehavior = new FruitTree(sheep);
                    ((FruitTree)newBehavior).setTreeType(kind);
					break;
                default:
                    break;
            }
            // false is returned only when no behavior was produced.
            if (newBehavior == null) return false;
            sheep.behavior=newBehavior;
			sheep.shadowSprite.setVisible(true);
            sheep.interactive=true;
            sheep.shadowSprite.setDisplayFrame(newBehavior.frame2);
            sheep.setZOrder(Integer.MIN_VALUE);
            sheep.setAnchorPoint(0.5f, 0);
            newBehavior.onEnter();
            sheep.pop(spawned);
			int count=10;

			Effect e=SoundManager.getInstance().playRandom(SoundManager.plantsGrowSounds,false,sheep, 0.25f, 0f, count);
			if (e!=null) e.play();

            return true;
        }

        return true;
    }

    @Override
    public void save(DataOutputStream s) throws IOException
    {
        // kind is written as a byte; load goes through setKind so frames and growth values are
        // rebuilt. stage is not stored; updateFrame recomputes it.
        s.writeByte(kind);
        s.writeFloat(delay);
        s.writeFloat(timer);
        s.writeFloat(elapsed);
    }

    @Override
    public void load(DataInputStream s) throws IOException
    {
        setKind(s.readByte());
        delay=s.readFloat();
        timer=s.readFloat();
        elapsed=s.readFloat();
    }

    public void setKind(int kind){
        this.kind=kind;
        setFrame(makeFrame(seed, true));
        pendingFrame=makeFrame(seed,false);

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
			case 2:
                maxProgress=35;
                growthRate=1f;
				maxStage=0;
				break;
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
    public int getKind(){
        return 8;
    }

    @Override
    public void onEnter()
    {
        super.onEnter();
        sheep.scheduleUpdate();
        delay=sheep.game.random.nextFloat()*2.5f;
        // timer gets a random head start of up to 0.2.
        timer=sheep.game.random.nextFloat()*0.2f;
    }

    @Override
    public void onHold(float dt)
    {
        // Negative dt is ignored.
        if (dt<0) return;
        timer+= 1 *dt;

    }

}
