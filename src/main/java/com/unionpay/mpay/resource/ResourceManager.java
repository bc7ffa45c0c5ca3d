/*
 * Turns integer resource ids into Drawables through one shared instance. getDrawable checks a
 * cache of weak ConstantState references, then builds by the id's thousands group: state lists
 * that recurse for their parts, gradients and shapes from DrawableSpecs, and otherwise a bitmap
 * read from data.bin and optionally scaled. clearCache recycles live bitmaps, empties the cache
 * and drops the instance.
 */
package com.unionpay.mpay.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.unionpay.mpay.utils.DrawableFactory;
import com.unionpay.mpay.utils.UPLog;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;

public final class ResourceManager {
	/**
	 * Created by the first getInstance call and kept until clearCache runs; the Context passed on
	 * later calls is ignored.
	 */
	private static ResourceManager instance = null;
	/**
	 * Weak references let cached states be collected when nothing else holds them; a hit returns a
	 * fresh Drawable from newDrawable.
	 */
	private HashMap drawableCache = new HashMap<Integer, WeakReference<Drawable.ConstantState>>();
	private Context context = null;

	private ResourceManager(final Context ctx) {
		this.context = ctx;
	}

	public static ResourceManager getInstance(final Context ctx)
     {
        if (instance == null) {
            instance = new ResourceManager(ctx);
        }
        return instance;
    }

   public final Drawable getDrawable(final int resourceId) {
        return getDrawable(resourceId, -1, -1);
    }

   /**
    * Width and height of -1 mean unspecified. The cache is keyed by id alone, so a cached entry is
    * returned whatever size is requested.
    */
   public final Drawable getDrawable(int resourceId, int width, int height) {
        Drawable drawable = null;
        // Negative ids give null, which is how the -1 slots in DrawableSpecs.resourceIdGroups
        // become missing states.
        if (resourceId < 0) {
            return null;
        }
        WeakReference<Drawable.ConstantState> cached = (WeakReference<Drawable.ConstantState>) drawableCache.get(resourceId);
        if (cached != null) {
            Drawable.ConstantState state = cached.get();
            if (state != null) {
                return state.newDrawable();
            }
            drawableCache.remove(Integer.valueOf(resourceId));
        }
        // thousands digit selects the kind: 2000 state list, 3000 gradient, 4000 shape, otherwise bitmap from data.bin
        int categoryGroup = (resourceId / 1000) * 1000;
        // For example, 4013 gives group 4000 and subIndex 13, which selects solidColors[13],
        // cornerRadii[13] and strokeWidths[13].
        int subIndex = resourceId - categoryGroup;
        switch (categoryGroup) {
            case 2000:
                int[] group = DrawableSpecs.resourceIdGroups[subIndex];
                // Each part is resolved and cached under its own id with the same requested size;
                // for 2004 the row is {1004, -1, -1, 1005}, so two bitmaps and two nulls are
                // passed.
                drawable = DrawableFactory.createStateDrawable(
                    getDrawable(group[0], width, height),
                    getDrawable(group[1], width, height),
                    getDrawable(group[2], width, height),
                    getDrawable(group[3], width, height)
                );
                break;
            case 3000:
                int gradientType = DrawableSpecs.gradientTypes[subIndex];
                int[] colors = DrawableSpecs.gradientColors[subIndex];
                float[] stops = DrawableSpecs.gradientStops[subIndex];
                float[] padding = DrawableSpecs.gradientPadding[subIndex];
                drawable = DrawableFactory.createGradientDrawable(gradientType, colors, stops, padding[0], padding[1], padding[2], padding[3]);
                break;
            case 4000:
                drawable = DrawableFactory.createShapeDrawable(
                    DrawableSpecs.solidColors[subIndex],
                    DrawableSpecs.cornerRadii[subIndex],
                    DrawableSpecs.strokeWidths[subIndex]
                );
                break;
        }
        // Reached for ids outside the 2000 to 4999 groups, or when a factory returns null.
        if (drawable == null) {
            InputStream rawStream = ResourceHolder.class.getClassLoader().getResourceAsStream("res/drawable/data.bin");
            DataInputStream dataStream = new DataInputStream(rawStream);
            try {
                // data.bin starts with an index of 8-byte entries (offset, size), one per image
                int skipTarget = (resourceId - 1000) * 8;
                long skipped = 0;
                while ((skipped = dataStream.skip(skipTarget)) < skipTarget) {
                    skipTarget = (int) (skipTarget - skipped);
                }
                int offset = dataStream.readInt();
                int size = dataStream.readInt();
                // The offset counts from the start of the file, and the stream already sits just
                // past this entry, so for id 1013 with offset 5000 it skips 5000 - 112 = 4888
                // bytes.
                int remaining = offset - ((resourceId - 1000) * 8 + 8);
                do {
                    skipped = dataStream.skip(remaining);
                    if (skipped >= remaining) break;
                    remaining = (int) (remaining - skipped);
                } while (true);
                dataStream.mark(size);
                Bitmap bitmap = BitmapFactory.decodeStream(dataStream);
                Rect padding = new Rect();
                Drawable result;

                // Nine-patch images keep their own size; the requested width and height are not
                // applied.
                if (bitmap.getNinePatchChunk() != null) {
                    result = new NinePatchDrawable(context.getResources(), bitmap, bitmap.getNinePatchChunk(), padding, null);
                    UPLog.debug("uppay", " is ninepatch!!");
                } else {
                    // With one dimension given, the other follows the aspect ratio: a 200x100
                    // bitmap asked for height 50 becomes 100x50. With both given it is stretched
                    // to exactly that size, and with neither it is used as decoded.
                    if (-1 == height || -1 == width) {
                        if (-1 != height && -1 == width) {
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) (height * ((float) bitmap.getWidth() / (float) bitmap.getHeight())), height, true);
                            // createScaledBitmap can return the source bitmap itself, so the
                            // source is recycled only when a new bitmap was made.
                            if (scaledBitmap != bitmap) {
                                bitmap.recycle();
                            }
                            result = new BitmapDrawable(context.getResources(), scaledBitmap);
                        } else if (-1 != width && -1 == height) {
                            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, (int) (width * ((float) bitmap.getHeight() / (float) bitmap.getWidth())), true);
                            if (scaledBitmap != bitmap) {
                                bitmap.recycle();
                            }
                            result = new BitmapDrawable(context.getResources(), scaledBitmap);
                        } else {
                            result = new BitmapDrawable(context.getResources(), bitmap);
                        }
                    } else {
                        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                        if (scaledBitmap != bitmap) {
                            bitmap.recycle();
                        }
                        result = new BitmapDrawable(context.getResources(), scaledBitmap);
                    }
                }
                drawable = result;
                dataStream.close();
                rawStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                drawable = null;
            }
        }
        if (drawable != null) {
            drawableCache.put(resourceId, new WeakReference<Drawable.ConstantState>(drawable.getConstantState()));
        }
        return drawable;
   }

	/**
	 * Any BitmapDrawable built from a cached state shares its bitmap, so after this call,
	 * drawables returned earlier must not be drawn.
	 */
	public final void clearCache() {
        Iterator it = drawableCache.values().iterator();
        while (it.hasNext()) {
            WeakReference ref = (WeakReference) it.next();
            Drawable.ConstantState state = (Drawable.ConstantState) ref.get();
            if (state != null) {
                Drawable drawable = state.newDrawable();
                if (drawable instanceof BitmapDrawable) {
                    ((BitmapDrawable) drawable).getBitmap().recycle();
                }
            }
        }
        drawableCache.clear();
        // The next getInstance call creates a new manager with the Context it is given and an
        // empty cache.
        instance = null;
    }
}
