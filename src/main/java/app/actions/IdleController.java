package app.actions;

public class IdleController extends SheepBehavior {
   public IdleController(Sheep sheep) {
      super(sheep, true);
      // Set before onEnter, whose updateShadow call then refreshes the shadow.
      sheep.hasShadow = true;
   }

   @Override
   public void onEnter() {
      super.onEnter();
      this.sheep.updateShadow();
   }

   @Override
   public int getType() {
      return 4;
   }
}
