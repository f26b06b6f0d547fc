package app.actions;

import app.cloud.CircleBody;
import com.hg.android.CoreGraphics.CGGeometry;
import app.game.GameWorld;
import app.game.Locatable;

/**
 * Scores an object's foot against this circle and reports 2 for full contact, 1 for near contact,
 * 0 for none.
 */
public class HitClassifier extends CircleBody {
   
   public HitClassifier(GameWorld game, float radius) {
      super(game, radius);
   }
    
   
   @Override
   public void attach(Locatable object) {
      
      // Objects that are not collision listeners, or whose foot is at or above the centre, get no
      // callback at all.
      if (!(object instanceof CollisionListener)) {
         return;
      }
      
      CGGeometry.CGPoint foot = object.getPoint();
      
      // quick exit
      if (foot.y >= center.y) {
         return;
      }
      
      float o_r = object.getRotation();
      
      float dx = foot.x - center.x;
      // Vertical distance counts four times, so the contact area is an ellipse a quarter as tall
      // as it is wide.
      float dy = (foot.y - center.y) * 4;
      int o_type = object.getValueM();
      
      // 2: full contact, 1: near contact, 0: no contact
      int contact = 0;
      switch (o_type) {
         case 0: {
            float o_l = object.getValueL();
            float distSq = dx * dx + dy * dy;
            
            if (distSq < radiusSq) {
               contact = 2;
            } else if (distSq < radiusSq + radius * 2 * o_r + o_l) {
               contact = 1;
            }
            break;
         }
         case 1:
            // Type 1 treats rotation as a horizontal half-length.
            if (Math.abs(dy) < radius) {
               if (Math.abs(dx) < o_r) {
                  contact = 2;
               } else if (Math.abs(dx) < radius + o_r) {
                  int dir = dx < 0 ? -1 : (dx == 0 ? 0 : 1);
                  // rx is measured from the segment's left end, dx + o_r.
                  float rx = dx + o_r;
                  contact = (rx * rx + dy * dy < radiusSq) ? 1 : 0;
               }
            }
            
            break;
        default:
           contact = 0;
           break;
      }
      
      ((CollisionListener) object).onContact(contact, false, 0f, 0);
   }
}
