package app.effects;

import com.hg.android.cocos2d.CCSprite;

/**
 * Sprites start disabled, so isEnabled returns false until a subclass sets enabled.
 */
public abstract class BaseSprite extends CCSprite {

	/** Whether the sprite is enabled. */
	protected boolean enabled = false;
	

	/**
	 * Refreshes the sprite.
	 */
	public abstract void refresh();

	public abstract void configure(int type, float screenRatio, boolean enabled);

	public boolean isEnabled() {
		return enabled;
	}
}
