/*
 * Drives a countdown badge shown before an in-game interstitial ad, advanced by tick(deltaTime) as
 * a phase state machine that shares one timer across phases. Each tick first subtracts deltaTime
 * from the timer, then the current phase decides what happens next. The init phase loads the start
 * delay, idle waits for it to run out and puts the HUD into countdown state, paw polls ad
 * readiness for up to 60 seconds, countdown shows the whole seconds left on a pulsing badge, and
 * end hides the badge and starts the idle wait again. The badge is built on the first countdown
 * value and reused after that, and reset() returns to init and shrinks the badge away.
 */
package app.game;

import com.hg.android.Configuration;
import com.hg.android.CoreGraphics.ResHandler;
import com.hg.android.CoreTypes.NSObject;
import com.hg.android.R;
import com.hg.android.cocos2d.CCAction;
import com.hg.android.cocos2d.CCActionInstant;
import com.hg.android.cocos2d.CCActionInterval;
import com.hg.android.cocos2d.CCDirector;
import com.hg.android.cocos2d.CCLabelTTF;
import com.hg.android.cocos2d.CCNode;
import com.hg.android.cocos2d.CCProtocols;
import com.hg.android.cocos2d.CCTypes;
import com.hg.framework.manager.InterstitialManager;
import u2.TooltipLabelFactory;

/**
 * Shows a countdown badge before an in-game interstitial ad.
 */
public class InterstitialCountdown {
	
	/**
	 * Value checkFeature stores when the in-game interstitial feature is configured; tick only
	 * advances while featureState equals it.
	 */
	private final static int STATE_IDLE = 1;
	
	/**
	 * Phases run in the order init, idle, paw, countdown, end, then back to idle; paw falls back
	 * to init when no ad becomes ready in time.
	 */
	private final static int PHASE_INIT = 0;
	private final static int PHASE_IDLE = 1;
	private final static int PHASE_PAW = 2;
	private final static int PHASE_COUNTDOWN = 3;
	private final static int PHASE_END = 4;
	
	private GameWorld host = null;
	
	/** The countdown activation state (NOT the overall state). */
	private int featureState = -1;
	
	/** The current phase (init, idle, paw, countdown, end). */
	private int phase = PHASE_INIT;
	/** The general timer in seconds. */
	private float timer = 0;
	/** The time when we warn about the countdown. */
	private float warnTime = 0;
	/** The current counter value. */
	private int countdown = -1;
	
	/** The label container, which provides the scale tweening. */
	private CCNode container = null;
	/** The leading title label. */
	private CCLabelTTF titleLabel = null;
	/** The label showing the counter value. */
	private CCLabelTTF countLabel = null;
	
	public InterstitialCountdown(GameWorld gameWorld) {
		host = gameWorld;
	}
	
	private void checkFeature() {
		// featureState starts at -1, meaning not yet checked, so tick looks the feature up only
		// once and stores 1 or 0.
		featureState = (Configuration.getFeature("interstitials.ingame") != null ? 1 : 0);
	}
	
	private void hideBadge() {
		
		// Before the first countdown value there is no badge, so there is nothing to hide.
		if(container == null) {
			return;
		}
		
		// The badge shrinks to 0.1 before it is hidden, and that hidden state makes the next
		// updateCountdown replay the pop-in even if the value has not changed.
		CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 0.1f);
		CCActionInstant.CCHide hide = (CCActionInstant.CCHide) CCAction.action(CCActionInstant.CCHide.class);
		CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actionOne(scaleDown, hide);
		container.runAction(seq);
	}
	
	private boolean isAdReady() {
		return InterstitialManager.isInterstitialReady("DefaultInterstitials");
	}
	
	private void pauseGame() {
		host.getHud().setCountdownState(1);
	}
	
	private void createBadge() {
		
		container = CCNode.node(CCNode.class);
		
		String title = ResHandler.getString(R.string.T_INTERSTITIAL_COUNTDOWN);
		CCTypes.ccColor3B titleColor = new CCTypes.ccColor3B(255, 240, 90);
		CCTypes.ccColor3B black = new CCTypes.ccColor3B(0, 0, 0);

		titleLabel = TooltipLabelFactory.create(title, host.settings.fontName, 14, black);
		titleLabel.setAnchorPoint(0, 0.5f);
		titleLabel.setColor(titleColor);
		
		countLabel = TooltipLabelFactory.create(Integer.toString(countdown), host.settings.fontName, 14, black);
		
		// The title width plus a 16-unit slot for the count plus 2 units of gap; the count is
		// centred in that slot, 8 units from the right edge.
		float width = titleLabel.contentSize().width + 16 + 2;
		float height = Math.max(titleLabel.contentSize().height, 24);
		
		countLabel.setColor(titleColor);
		countLabel.setAnchorPoint(0.5f, 0.5f);
		countLabel.setPosition(width - 16*0.5f, height*0.5f);
		
		titleLabel.setPosition(0, height*0.5f);
		
		container.setContentSize(width, height);
		
		container.addChild(titleLabel);
		container.addChild(countLabel);
		
		// Centres the badge 1.5 badge heights below the bottom of the HUD; for example, a window
		// 320 high, a HUD 40 high and a badge 24 high give y = 320 - 40 - 24 - 12 = 244.
		float y = CCDirector.sharedDirector().winSize().height - host.getHudHeight() - height - height*0.5f;
		float x = CCDirector.sharedDirector().winSize().width * 0.5f;
		
		container.setAnchorPoint(0.5f, 0.5f);
		container.setPosition(x, y);
		
		
		host.addChild(container, 99);
	}
	
	private void updateCountdown(int value) {
		
		// The first value builds the badge at full size with no animation; later calls animate
		// only when the value changes or the badge is hidden.
		if(container == null) {
			countdown = value;
			createBadge();
		} else if(value != countdown || !container.visible()) {

			container.setVisible(true);
			
			// Brings the scale back to 1 after hideBadge left it at 0.1.
			CCActionInterval.CCScaleTo scaleUpQuick = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
			container.runAction(scaleUpQuick);
			
			CCActionInterval.CCScaleTo scaleUp = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.2f);
			CCActionInterval.CCScaleTo scaleDown = CCActionInterval.CCScaleTo.actionWithDuration(CCActionInterval.CCScaleTo.class, 0.1f, 1.0f);
			if(value != countdown) {
				countdown = value;
				// The text changes after 0.1 s, at the peak of the 1.2 pop, and the action reads
				// the countdown field when it runs, so it shows the newest value.
				CCActionInterval.CCDelayTime delay = (CCActionInterval.CCDelayTime) CCActionInterval.actionWithDuration(CCActionInterval.CCDelayTime.class, 0.1f);
				CCActionInstant labelChange = new CCActionInstant() {
					@Override
					public void startWithTarget(NSObject aTarget) {
						if(aTarget instanceof CCProtocols.CCLabelProtocol) {
							((CCProtocols.CCLabelProtocol)aTarget).setString(Integer.toString(InterstitialCountdown.this.countdown));
						}
					}
				};
				CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actions(delay, labelChange);
				countLabel.runAction(seq);
			}
			CCActionInterval.CCSequence seq = CCActionInterval.CCSequence.actionOne(scaleUp, scaleDown);
			container.runAction(seq);
		}
	}
	
	public void reset() {
		phase = PHASE_INIT;
		hideBadge();
	}
	
	public void tick(float deltaTime) {

		if(!host.getHud().isCountdownEnabled()) {
			return;
		}
		if(featureState == -1) {
			checkFeature();
		}
		if(featureState != STATE_IDLE) {
			return;
		}
		// A negative start delay turns the countdown off.
		if(host.settings.countdownStart < 0) {
			return;
		}
		
		// The timer drops before the switch, so the init phase's assignment overrides this tick's
		// decrement.
		timer -= deltaTime;
		
		switch(phase) {
		case PHASE_INIT:
			phase = PHASE_IDLE;
			timer = host.settings.countdownStart;
			break;
		case PHASE_IDLE: {
			if(timer <= 0) {
				phase = PHASE_PAW;
				// Gives the ad 60 seconds to become ready, with the first check half a second
				// after the HUD is put into countdown state.
				timer = 60.0f;
				warnTime = timer - 0.5f;
				pauseGame();
			}
			break;
		}
		case PHASE_PAW:
			if(timer <= warnTime) {
				if(isAdReady()) {
					phase = PHASE_COUNTDOWN;
					timer = 5.0f;
				} else if(timer <= 0) {
					phase = PHASE_INIT;
					host.getHud().resetCountdown();
				}
				// The next readiness check comes one second later, clamped to 0 so that a final
				// check still happens once the timer reaches 0; for example, timer 0.3 gives
				// warnTime 0.
				warnTime = timer - 1;
				if(warnTime < 0) {
					warnTime = 0;
				}
			}
			break;
		case PHASE_COUNTDOWN:
		{			
			// The 0.1 offset makes each number drop a tenth of a second early: timer 4.95 shows 5,
			// 4.05 shows 4, and 0.05 gives ceil(-0.05) = 0.
			int cd = (int)(float)Math.ceil(timer - 0.1f);
			updateCountdown(cd < 0 ? 0 : cd);
			if(timer <= 0) {
				phase = PHASE_END;
				// Keeps the 0 on screen for a quarter second before the end phase hides it.
				timer = 0.25f;
				host.getHud().resetCountdown();
				countdown = 0;
			}
		}
			break;
		case PHASE_END:
			if(timer <= 0) {
				hideBadge();
				phase = PHASE_IDLE;
				// Loops back to idle with the full delay rather than to init.
				timer = host.settings.countdownStart;
			}
			break;
			
		}
	}
}
