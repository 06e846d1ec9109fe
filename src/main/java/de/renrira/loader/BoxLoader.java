/*
 * Loads the entries of one Box folder on a background thread and hands them to the UI through the
 * support-library loader life cycle. loadInBackground calls fetchFiles. Its list, or null when
 * anything is thrown, goes through deliverResult into deliverFiles, which caches it in results and
 * passes it on only while started. onStartLoading redelivers the cached list, starts a
 * FileObserver on folderPath, and forces a fetch when nothing is cached or a change was flagged.
 * Observer events come back to the loader on the main thread, and reset, cancel or a replaced list
 * stop the observer.
 */
package de.renrira.loader;

import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;

import com.box.boxjavalibv2.dao.BoxTypedObject;

import de.renrira.beat.MainActivity;
import de.renrira.utils.BoxItemHelper;

import java.util.List;

public final class BoxLoader extends AsyncTaskLoader<List<BoxTypedObject>>
{
  MainActivity activity = null;
  private FileObserver observer;
  private String token;
  private String folderPath;
  /**
   * Last list that was handed over. Null means no load has finished since creation or reset, which
   * makes onStartLoading force a fetch.
   */
  private List<BoxTypedObject> results;

  @Override
  public final void deliverResult(List<BoxTypedObject> paramList)
  {
    deliverFiles(paramList);
  }

  @Override
  public final List<BoxTypedObject> loadInBackground()
  {
    return fetchFiles();
  }

  @Override
  public final void onCanceled(List<BoxTypedObject> paramList)
  {
    super.onCanceled(paramList);
    stopObserving();
  }

  public BoxLoader(MainActivity paramMainActivity, String paramString1, String paramString2)
  {
    super(paramMainActivity);
    this.folderPath = paramString1;
    this.activity = paramMainActivity;
    this.token = paramString2;
  }

  /**
   * Runs on the loader's worker thread. Any throwable from the helper, errors included, is printed
   * and turned into a null result, so callers never see an exception from a load.
   */
  private List<BoxTypedObject> fetchFiles()
  {
    List<BoxTypedObject> localObject;
    try {
      localObject = BoxItemHelper.listFolderItems(this.folderPath, this.activity);
    } catch (Throwable localThrowable) {
      localThrowable.printStackTrace();
      localObject = null;
    }

    return localObject;
  }

  private void deliverFiles(List<BoxTypedObject> paramList)
  {
    // A result that arrives after reset is dropped, not cached; only the observer is released.
    if (isReset())
      stopObserving();
    else {
      List localList = this.results;
      this.results = paramList;

      if (isStarted())
        super.deliverResult(paramList);
      // Replacing an earlier list stops the observer, and onStartLoading creates a new one, at
      // once while started.
      if ((localList != null) && (localList != paramList)) {
        stopObserving();
        if (isStarted())
          onStartLoading();
      }
    }
  }

  @Override
  protected final void onStartLoading()
  {
    // Redelivering the cached list first lets a restarted caller show data before any new fetch
    // ends.
    if (this.results != null) {
      deliverFiles(this.results);
    }
    if (this.observer == null) {
      this.observer = new FileObserver(this.folderPath, 4034)
      {
        @Override
        public final void onEvent(int paramInt, String paramString)
        {
          // onContentChanged forces a load while started, and otherwise sets the flag that
          // takeContentChanged reads. It runs on the main thread, as loader calls must.
          BoxLoader.this.activity.runOnUiThread(new Runnable()
          {
            @Override
            public final void run()
            {
              BoxLoader.this.onContentChanged();
            }
          });
        }
      };
    }
    this.observer.startWatching();
    // takeContentChanged also clears the flag, so one batch of observer events leads to one forced
    // fetch.
    if ((takeContentChanged()) || (this.results == null))
      forceLoad();
  }

  @Override
  protected final void onStopLoading()
  {
    cancelLoad();
  }

  @Override
  protected final void onReset() {
    onStopLoading();

    // Both the observer and the cache are cleared only when a list is cached; with no list, the
    // observer is left as it is.
    if (this.results != null) {
      stopObserving();
      this.results = null;
    }
  }

  private void stopObserving()
  {
    if (this.observer != null) {
      this.observer.stopWatching();
      this.observer = null;
    }
  }
}
