/*
 * Keeps per-type item counters that feed challenge progress and an unlock, a count of active
 * shots, a list of registered shot bubbles, and a list of anchors kept sorted by x. addSorted uses
 * a binary search to insert each anchor in x order, so findNearest only has to scan anchors whose
 * x lies within the search radius. The sorted list is created on the first insert or search.
 */
package app.game;

import app.cloud.Anchor;
import app.cloud.ShotBubble;

import java.util.ArrayList;

public class ItemTracker {

	private GameWorld host = null;
	
	/** Counters for all types of live "items" (achievment relevant). */
	private int[] counters = new int[17];
	
	/** The number of currently active shots. */
	private int activeCount = 0;
	
	/** The registered shot bubbles. */
	private ArrayList<ShotBubble> observers = new ArrayList<ShotBubble>();
	
	/** The items, sorted by x coordinate. */
	private ArrayList<Anchor> sortedItems = null;
	
	public ItemTracker(GameWorld host) {
		this.host = host;
	}
	
	/**
	 * Returns -1 for an empty list, the list size when x is at or past the last anchor, and
	 * otherwise the first index whose x is strictly greater, so equal x values go after existing
	 * ones; for example, x = 3 in [1, 3, 3, 5] gives 3.
	 */
	private int findInsertIndex(float x) {
		float iter = 0;
		if(sortedItems == null) {
			sortedItems = new ArrayList<Anchor>();
		}
		int min = 0, max = sortedItems.size() - 1;
		if(max < 0) {
			return -1;
		}
		if(x >= sortedItems.get(max).getX()) {
			return ++max;
		}
		int idx = (min + max) / 2;
		while(min <= max) {
			idx = (min + max) / 2;
			iter = sortedItems.get(idx).getX();
			if(x < iter) {
				max = idx - 1;
			} else if(x > iter) {
				min = idx + 1;
			} else {
				break;
			}
		}
		// After the binary search, iter holds the last probed x; stepping forward until iter
		// exceeds x skips equal entries and corrects a probe that landed low.
		while(x >= iter) {
			++idx;
			iter = sortedItems.get(idx).getX();
		}
		return idx;
	}
	
	public void incrementCounter(int index) {
		// Indices at or past the array length are ignored; counters 8 and 16 report to challenges
		// 17 and 18.
		if(index < counters.length) {
			counters[index]++;
			switch(index) {
			case 8:
				host.challengeTracker.setProgress(17, counters[index]);
				break;
			case 16:
				host.challengeTracker.setProgress(18, counters[index]);
				break;
			}
		}
	}
	
	public void addSorted(Anchor item) {
		int index = findInsertIndex(item.getX());
		// -1 means the list was empty, so the anchor is simply appended.
		if(index >= 0) {
			sortedItems.add(index, item);
		} else {
			sortedItems.add(item);
		}
	}
	
	public void addObserver(ShotBubble observer) {
		observers.add(observer);
	}
	
	/**
	 * Increment the counter for active shots.
	 */
	public void incrementActiveCount() {
		activeCount++;
	}
	
	public Anchor findNearest(float centerX, float centerY, float radius) {
		if(sortedItems != null && sortedItems.size() > 0) {
			// Starts at the first anchor right of centerX - radius and stops past centerX +
			// radius, comparing squared distances; for example, centre x 10 and radius 5 over x
			// values 4, 7, 12, 16 scan only 7 and 12.
			int idx = findInsertIndex(centerX - radius);
			if(idx != -1 && idx < sortedItems.size()) {
				Anchor nearest = sortedItems.get(idx), iter;
				float min = (centerX - nearest.getX()) * (centerX - nearest.getX()) + (centerY - nearest.getY()) * (centerY - nearest.getY());
				int size = sortedItems.size();
				while(idx < size) {
					iter = sortedItems.get(idx);
					if(iter.getX() > centerX + radius) {
						break;
					}
					float dist = (centerX - iter.getX()) * (centerX - iter.getX()) + (centerY - iter.getY()) * (centerY - iter.getY());
					if(dist < min) {
						min = dist;
						nearest = iter;
					}
					idx++;
				}
				// Only an anchor strictly inside the radius is returned.
				if(min < radius * radius) {
					return nearest;
				}
			}
		}
		return null;
	}
	
	public int getCounter(int index) {
		return counters[index];
	}
	
	public ArrayList<ShotBubble> getObservers() {
		return observers;
	}
	
	public int getActiveCount() {
		return activeCount;
	}
	
	public void decrementCounter(int index) {
		if(index < counters.length) {
			counters[index]--;
			// Counters are clamped at 0, and unlock 34 is requested on every decrement that leaves
			// types 4, 8 and 16 all at zero while the flags are enabled.
			if(counters[index] < 0) {
				counters[index] = 0;
			}
			switch(index) {
			case 8:
				host.challengeTracker.setProgress(17, counters[index]);
				break;
			case 16:
				host.challengeTracker.setProgress(18, counters[index]);
				break;
			}
			// no items of the types 16, 8 and 4 are left
			if(counters[16] == 0 && counters[8] == 0 && counters[4] == 0) {
				if(host.flags.isEnabled()) {
					host.events.unlock(34);
				}
			}
		}
	}
	
	public void removeSorted(Anchor item) {
		if(sortedItems != null) {
			// Does nothing before the list exists.
			sortedItems.remove(item);
		}
	}
	
	public void removeObserver(ShotBubble observer) {
		observers.remove(observer);
	}
	
	/**
	 * Decrement the counter for active shots.
	 */
	public void decrementActiveCount() {
		activeCount--;
	}

	public void resetCounters() {
		for(int i = 0; i < counters.length; i++) {
			counters[i] = 0;
		}
	}
	
}
