package com.hg.cloudsandsheep.scenes;

import com.hg.android.CoreGraphics.CGGeometry.CGPoint;

import java.util.ArrayList;

/**
 * Collision grid of the pasture (one for the ground, one for the sky). The world is cut into
 * vertical chunks of CHUNK_SIZE along x; each chunk holds one list per collision layer (0: sheep
 * or clouds, 1: items and props). Objects report their moves through positionUpdate, which
 * answers the chunk they are filed in. checkCollisions calls onCollide for every overlapping
 * pair once a frame, and lets the shapes of the secondary (shadow) layer look at every object
 * near them.
 */
public class CollisionChecker {
	public static final float CHUNK_SIZE = 100.0f;
	public static final int LAYER_COUNT = 2;

	/** Chunk info of an object that is not filed yet; never changed. */
	public static final CollisionInfoExtended JUST_SPAWNED_EXT = new CollisionInfoExtended();

	private final ArrayList<ArrayList<ArrayList<ICollisionObject>>> mChunks = new ArrayList<ArrayList<ArrayList<ICollisionObject>>>();
	private final ArrayList<ArrayList<ICollisionObject>> mEmptyChunk = new ArrayList<ArrayList<ICollisionObject>>();
	private final ArrayList<ICollisionObject> mResult = new ArrayList<ICollisionObject>();
	private final SecondaryLayer mShadowLayer;

	/** Where an object is filed: its chunk list and, for the secondary layer, its shape. */
	public static class CollisionInfoExtended {
		ArrayList<ICollisionObject> list;
		int chunk = -1;
		float x, y, radius;
		int type;
	}

	public CollisionChecker(float worldWidth) {
		int n = Math.max(1, (int) Math.ceil(worldWidth / CHUNK_SIZE));
		for (int i = 0; i < n; i++) {
			mChunks.add(createChunk());
		}
		for (int l = 0; l < LAYER_COUNT; l++) {
			mEmptyChunk.add(new ArrayList<ICollisionObject>());
		}
		mShadowLayer = new SecondaryLayer(n);
	}

	private static ArrayList<ArrayList<ICollisionObject>> createChunk() {
		ArrayList<ArrayList<ICollisionObject>> chunk = new ArrayList<ArrayList<ICollisionObject>>();
		for (int l = 0; l < LAYER_COUNT; l++) {
			chunk.add(new ArrayList<ICollisionObject>());
		}
		return chunk;
	}

	private int chunkIndex(float x) {
		int i = (int) Math.floor(x / CHUNK_SIZE);
		return Math.max(0, Math.min(mChunks.size() - 1, i));
	}

	public float getChunkSize() {
		return CHUNK_SIZE;
	}

	public SecondaryLayer getShadowLayer() {
		return mShadowLayer;
	}

	/**
	 * The layer lists of the chunk that holds x, moved by offset chunks. A chunk outside the world
	 * answers empty lists, which the caller must not change.
	 */
	public ArrayList<ArrayList<ICollisionObject>> getChunkFor(float x, int offset) {
		int i = (int) Math.floor(x / CHUNK_SIZE) + offset;
		if (i < 0 || i >= mChunks.size()) {
			return mEmptyChunk;
		}
		return mChunks.get(i);
	}

	/** Files the object in the chunk of its world position; answers the info to pass next time. */
	public CollisionInfoExtended positionUpdate(ICollisionObject obj, CollisionInfoExtended info, int layer) {
		int chunk = chunkIndex(obj.getWorldPosition().x);
		if (info != null && info != JUST_SPAWNED_EXT && info.list != null && info.chunk == chunk) {
			return info;
		}
		if (info == null || info == JUST_SPAWNED_EXT) {
			info = new CollisionInfoExtended();
		} else if (info.list != null) {
			info.list.remove(obj);
		}
		info.chunk = chunk;
		info.list = mChunks.get(chunk).get(layer);
		info.list.add(obj);
		return info;
	}

	/** Takes the object out of the grid (of whichever layer its info points to). */
	public void remove(ICollisionObject obj, CollisionInfoExtended info, int layer) {
		if (info == null || info.list == null) {
			return;
		}
		info.list.remove(obj);
		info.list = null;
		info.chunk = -1;
	}

	/**
	 * All objects of the layer whose circle overlaps the given one; y distances are multiplied by
	 * yFactor. The answer is a shared list, valid until the next call.
	 */
	public ArrayList<ICollisionObject> externalCollision(float x, float y, float radius, float yFactor, int layer) {
		mResult.clear();
		int reach = (int) Math.ceil(radius / CHUNK_SIZE) + 1;
		for (int off = -reach; off <= reach; off++) {
			ArrayList<ICollisionObject> list = getChunkFor(x, off).get(layer);
			for (int i = 0, n = list.size(); i < n; i++) {
				ICollisionObject o = list.get(i);
				CGPoint p = o.getWorldPosition();
				float dx = p.x - x;
				float dy = (p.y - y) * yFactor;
				float r = radius + o.getRadius();
				if (dx * dx + dy * dy < r * r) {
					mResult.add(o);
				}
			}
		}
		return mResult;
	}

	private static boolean overlap(ICollisionObject a, ICollisionObject b) {
		CGPoint pa = a.getWorldPosition();
		float ax = pa.x, ay = pa.y;
		CGPoint pb = b.getWorldPosition();
		float dx = pb.x - ax;
		float dy = pb.y - ay;
		float r = a.getRadius() + b.getRadius();
		return dx * dx + dy * dy < r * r;
	}

	/**
	 * One collision pass: each layer-0 object meets every overlapping object of layers 0 and 1 in
	 * its own and the neighbouring chunks (a layer-1 object is told as well), then the secondary
	 * layer looks at all filed objects.
	 */
	public void checkCollisions() {
		ArrayList<ICollisionObject> pass = new ArrayList<ICollisionObject>();
		for (int c = 0, nc = mChunks.size(); c < nc; c++) {
			ArrayList<ICollisionObject> own = mChunks.get(c).get(0);
			pass.clear();
			pass.addAll(own);
			for (int i = 0, n = pass.size(); i < n; i++) {
				ICollisionObject o = pass.get(i);
				for (int off = -1; off <= 1; off++) {
					if (c + off < 0 || c + off >= nc) {
						continue;
					}
					for (int l = 0; l < LAYER_COUNT; l++) {
						ArrayList<ICollisionObject> others = new ArrayList<ICollisionObject>(mChunks.get(c + off).get(l));
						for (ICollisionObject p : others) {
							if (p != o && overlap(o, p)) {
								o.onCollide(p);
								if (l == 1) {
									p.onCollide(o);
								}
							}
						}
					}
				}
			}
		}
		for (int c = 0, nc = mChunks.size(); c < nc; c++) {
			for (int l = 0; l < LAYER_COUNT; l++) {
				pass.clear();
				pass.addAll(mChunks.get(c).get(l));
				for (ICollisionObject o : pass) {
					mShadowLayer.collide(o);
				}
			}
		}
	}

	/**
	 * Shapes (shade areas, goal nets) that look at the objects near them: each is filed with its
	 * own position and radius, and its onCollide is called with every object in its chunk and the
	 * neighbouring ones; the shape decides itself how it is touched.
	 */
	public static class SecondaryLayer {
		private final ArrayList<ArrayList<ICollisionObject>> mLists = new ArrayList<ArrayList<ICollisionObject>>();

		SecondaryLayer(int chunks) {
			for (int i = 0; i < chunks; i++) {
				mLists.add(new ArrayList<ICollisionObject>());
			}
		}

		private int chunkIndex(float x) {
			int i = (int) Math.floor(x / CHUNK_SIZE);
			return Math.max(0, Math.min(mLists.size() - 1, i));
		}

		public CollisionInfoExtended positionUpdate(ICollisionObject obj, float x, float y, float radius, int type, CollisionInfoExtended info) {
			if (info == null || info == JUST_SPAWNED_EXT) {
				info = new CollisionInfoExtended();
			}
			int chunk = chunkIndex(x);
			if (info.list != null && info.chunk != chunk) {
				info.list.remove(obj);
				info.list = null;
			}
			if (info.list == null) {
				info.list = mLists.get(chunk);
				info.list.add(obj);
			}
			info.chunk = chunk;
			info.x = x;
			info.y = y;
			info.radius = radius;
			info.type = type;
			return info;
		}

		public void remove(ICollisionObject obj, CollisionInfoExtended info) {
			if (info == null || info.list == null) {
				return;
			}
			info.list.remove(obj);
			info.list = null;
			info.chunk = -1;
		}

		void collide(ICollisionObject obj) {
			int c = chunkIndex(obj.getWorldPosition().x);
			for (int off = -1; off <= 1; off++) {
				if (c + off < 0 || c + off >= mLists.size()) {
					continue;
				}
				ArrayList<ICollisionObject> shapes = mLists.get(c + off);
				for (int i = 0; i < shapes.size(); i++) {
					ICollisionObject s = shapes.get(i);
					if (s != obj) {
						s.onCollide(obj);
					}
				}
			}
		}
	}
}
