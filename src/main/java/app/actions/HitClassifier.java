package app.actions;

import com.hg.android.CoreGraphics.CGGeometry;
import com.hg.cloudsandsheep.objects.props.PropSprite;
import com.hg.cloudsandsheep.objects.sheep.Sheep;
import com.hg.cloudsandsheep.scenes.CollisionChecker;
import com.hg.cloudsandsheep.scenes.ICollisionObject;
import com.hg.cloudsandsheep.scenes.PastureScene;

/**
 * The shade a prop casts: a circle in the ground's shadow layer that scores an object's foot
 * against it and reports 2 for full contact, 1 for near contact, 0 for none (tickShadow).
 */
public class HitClassifier implements ICollisionObject {
   
   protected CGGeometry.CGPoint center = new CGGeometry.CGPoint();
   protected float radius, radiusSq;
   protected PastureScene game;
   protected CollisionChecker.CollisionInfoExtended gridHandle = null;
   
   public HitClassifier(PastureScene game, float radius) {
      this.game = game;
      setRadius(radius);
   }
   
   public void release() {
      if (gridHandle != null)
         game.collisionCheckerGround.getShadowLayer().remove(this, gridHandle);
   }
   
   public void setRadius(float radius) {
      this.radius = radius;
      radiusSq = radius * radius;
   }
   
   public void moveTo(float x, float y) {
      center.set(x, y);
      // The layer returns the info to reuse on the next move, and release needs it.
      gridHandle = game.collisionCheckerGround.getShadowLayer().positionUpdate(this, x, y, radius, 0, gridHandle);
   }
   
   @Override
   public CGGeometry.CGPoint getWorldPosition() {
      return center;
   }
   
   @Override
   public float getSquareRadius() {
      return radiusSq;
   }
   
   @Override
   public float getCollisionHeight() {
      return 0;
   }
   
   @Override
   public int getCollisionType() {
      return 0;
   }
   
   @Override
   public float getRadius() {
      return radius;
   }
   
   @Override
   public boolean isSolid() {
      return false;
   }
   
   @Override
   public void onCollide(ICollisionObject object) {
      
      // Objects that take no shade, or whose foot is at or above the centre, get no callback at
      // all.
      if (!(object instanceof Sheep) && !(object instanceof PropSprite)) {
         return;
      }
      
      CGGeometry.CGPoint foot = object.getWorldPosition();
      
      // quick exit
      if (foot.y >= center.y) {
         return;
      }
      
      float o_r = object.getRadius();
      
      float dx = foot.x - center.x;
      // Vertical distance counts four times, so the contact area is an ellipse a quarter as tall
      // as it is wide.
      float dy = (foot.y - center.y) * 4;
      int o_type = object.getCollisionType();
      
      // 2: full contact, 1: near contact, 0: no contact
      int contact = 0;
      switch (o_type) {
         case 0: {
            float o_l = object.getSquareRadius();
            float distSq = dx * dx + dy * dy;
            
            if (distSq < radiusSq) {
               contact = 2;
            } else if (distSq < radiusSq + radius * 2 * o_r + o_l) {
               contact = 1;
            }
            break;
         }
         case 1:
            // Type 1 treats the radius as a horizontal half-length.
            if (Math.abs(dy) < radius) {
               if (Math.abs(dx) < o_r) {
                  contact = 2;
               } else if (Math.abs(dx) < radius + o_r) {
                  int dir = dx < 0 ? -1 : (dx == 0 ? 0 : 1);
                  // rx is measured from the segment's nearer end, dx - dir * o_r.
                  float rx = dx - dir * o_r;
                  contact = (rx * rx + dy * dy < radiusSq) ? 1 : 0;
               }
            }
            
            break;
        default:
           contact = 0;
           break;
      }
      
      if (object instanceof Sheep) {
         ((Sheep) object).tickShadow(contact, false, 0f, 0);
      } else {
         ((PropSprite) object).tickShadow(contact, false, 0f, 0);
      }
   }
}
