package app.actions;

import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.props.ProtoProp;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Scenery (type 4): a stump, stones, a log or one of the scenario's odds and ends, taken from a
 * MapGenerator scenery table. It is solid and casts shade.
 */
public class IdleController extends ProtoProp {
   private int table;
   private int index;

   public IdleController(PropSprite sprite) {
      super(sprite, true);
      // Set before onSpawn, whose updateShadow call then places the shade.
      sprite.mCastsShade = true;
   }

   /**
    * The look: frame index of the MapGenerator scenery table.
    */
   public void setScenery(int table, int index) {
      this.table = table;
      this.index = index;
      setDefaultFrame(mSprite.mScene.getMapGenerator().getSceneryFrames(table)[index]);
   }

   @Override
   public void onSpawn() {
      super.onSpawn();
      this.mSprite.updateShadow();
   }

   @Override
   public int getType() {
      return 4;
   }

   @Override
   public void write(DataOutputStream out) throws IOException {
      out.writeByte(table);
      out.writeByte(index);
   }

   @Override
   public void read(DataInputStream in) throws IOException {
      int table = in.readByte();
      setScenery(table, in.readByte());
   }
}
