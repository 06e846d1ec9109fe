/*
 * Lists one Dropbox folder in the background and feeds the result through the support-library
 * loader life cycle. The fetch runs fetchFiles through DropboxUtils.listFolder2. Every result
 * passes through deliverFiles, which stores it in results and forwards it only while the loader is
 * started. On start, the cached list is sent again, a FileObserver is attached to folderPath, and
 * a fetch is forced if there is no cache or a change was recorded. Observer events are posted to
 * the main thread, and cancel, reset or replacement of the list shut the observer down.
 */
package de.renrira.loader;

import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;

import com.dropbox.sync.android.DbxFileInfo;

import de.renrira.beat.MainActivity;
import de.renrira.utils.DropboxUtils;

import java.util.List;

public final class DropboxLoader extends AsyncTaskLoader<List<DbxFileInfo>>
{
  MainActivity activity = null;
  private FileObserver observer;
  private String token;
  private String folderPath;
  /**
   * Cached result of the last load. Null until a load completes, and again after reset, which is
   * what makes onStartLoading force a fetch.
   */
  private List<DbxFileInfo> results;

  @Override
  public final void deliverResult(List<DbxFileInfo> paramList)
  {
    deliverFiles(paramList);
  }

  @Override
  public final List<DbxFileInfo> loadInBackground()
  {
    return fetchFiles();
  }

  @Override
  public final void onCanceled(List<DbxFileInfo> paramList)
  {
    super.onCanceled(paramList);
    stopObserving();
  }

  public DropboxLoader(MainActivity paramMainActivity, String paramString1, String paramString2)
  {
    super(paramMainActivity);
    this.folderPath = paramString1;
    this.activity = paramMainActivity;
    this.token = paramString2;
  }

  /**
   * Called on the worker thread. Any throwable is swallowed without logging and the method returns
   * null, so a failed listing looks the same as a null list from the helper.
   */
  private List<DbxFileInfo> fetchFiles()
  {
    List<DbxFileInfo> localObject = null;
    try {
      localObject = DropboxUtils.listFolder2(this.folderPath, this.activity);
    } catch (Throwable localThrowable) {
    }

    return localObject;
  }

  private void deliverFiles(List<DbxFileInfo> paramList)
  {
    // Results delivered after reset are discarded; only observation is stopped.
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
    // Sending the cached list first gives a restarted caller data right away.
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
          DropboxLoader.this.activity.runOnUiThread(new Runnable()
          {
            @Override
            public final void run()
            {
              DropboxLoader.this.onContentChanged();
            }
          });
        }
      };
    }
    this.observer.startWatching();
    // takeContentChanged resets the flag as it reads it, so each recorded change forces at most
    // one fetch.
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

    // Clearing happens only when a list is cached; without one, the observer is not stopped here.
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
