/*
 * Lists one folder off the main thread through FileUtils.listDirectory, keeps the last list, and
 * reloads when a FileObserver on that folder fires. onStartLoading hands back any kept list at
 * once, creates the observer on first start, and forces a load when no list exists or a change is
 * pending. Observer events are posted to the UI thread, where onContentChanged marks the change.
 * onReset cancels the load, stops watching and drops the list.
 */
package de.renrira.loader;

import android.os.FileObserver;
import android.support.v4.content.AsyncTaskLoader;

import de.renrira.beat.MainActivity;
import de.renrira.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * Loads a local folder listing (folders, then playable files; see FileUtils.listDirectory) in the
 * background and reloads when the FileObserver reports a change in the folder.
 */
public final class FileListLoader extends AsyncTaskLoader<List<File>>
{
  MainActivity activity = null;
  private FileObserver observer;
  private String folderPath;
  private List<File> results;

  public FileListLoader(MainActivity paramMainActivity, String paramString)
  {
    super(paramMainActivity);
    this.folderPath = paramString;
    this.activity = paramMainActivity;
  }

  @Override
  public final List<File> loadInBackground()
  {
    return FileUtils.listDirectory(this.folderPath, this.activity);
  }

  @Override
  public final void deliverResult(List<File> paramList)
  {
    if (isReset()) {
      stopObserving();
      return;
    }
    // The list is kept even while stopped, so a later start can hand it back without loading
    // again.
    this.results = paramList;
    if (isStarted())
      super.deliverResult(paramList);
  }

  @Override
  protected final void onStartLoading()
  {
    if (this.results != null) {
      deliverResult(this.results);
    }
    if (this.observer == null) {
      this.observer = new FileObserver(this.folderPath, 4034)
      {
        @Override
        public final void onEvent(int paramInt, String paramString)
        {
          // Loader calls must run on the main thread.
          FileListLoader.this.activity.runOnUiThread(new Runnable()
          {
            @Override
            public final void run()
            {
              FileListLoader.this.onContentChanged();
            }
          });
        }
      };
      this.observer.startWatching();
    }
    // takeContentChanged also clears the pending flag, so one change while stopped gives one
    // reload.
    if ((takeContentChanged()) || (this.results == null))
      forceLoad();
  }

  @Override
  protected final void onStopLoading()
  {
    cancelLoad();
  }

  @Override
  protected final void onReset()
  {
    onStopLoading();
    stopObserving();
    // With no kept list, the next start loads afresh.
    this.results = null;
  }

  private void stopObserving()
  {
    if (this.observer != null) {
      this.observer.stopWatching();
      this.observer = null;
    }
  }
}
