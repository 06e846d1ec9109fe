/*
 * Takes a loaded cover bitmap through the inherited a(Bitmap) callback and ignores null. For a
 * real bitmap it shows the result of AlbumArtCache.toGrayscale in the request's view, if there is
 * one. It then hands a CoverEntry to a new CoverSaveTask on AsyncTask.THREAD_POOL_EXECUTOR.
 */
package de.renrira.beat;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.c.a.b.a.k;

import de.renrira.beat.AlbumArtCache.CoverEntry;
import de.renrira.beat.AlbumArtCache.DropboxCoverRequest;
import de.renrira.beat.AlbumArtCache.DropboxCoverTask;

// Stores a loaded cover bitmap in the cache and refreshes the request's view
final class BitmapLoadCallback extends k
{
	BitmapLoadCallback(AlbumArtCache cache, DropboxCoverTask task, DropboxCoverRequest request)
	{
		super();
		this.cache = cache;
		this.task = task;
		this.request = request;
	}

	final AlbumArtCache cache;
	final DropboxCoverTask task;
	final DropboxCoverRequest request;

	@Override
	public final void a(Bitmap b)
	{
		if (b != null)
		{
			// The entry keeps the original bitmap, not the one shown in the view, keyed by the
			// request's cacheKey.
			CoverEntry e = cache.new CoverEntry();
			e.bitmap = b;
			e.cacheKey = request.cacheKey;
			if (request.view != null)
			{
				request.view.setImageBitmap(AlbumArtCache.toGrayscale(b));
				request.view.invalidate();
			}
			cache.new CoverSaveTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, e);
		}
	}
}
