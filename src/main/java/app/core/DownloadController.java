package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.jaldevik.shrikrupascienceacademy.Downloads.Service.MyDownloadService;
import com.jaldevik.shrikrupascienceacademy.R;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;

import app.session.SessionHelper;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.source.hls.HlsDataSourceFactory;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.source.MediaSourceFactory;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.MimeTypes;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/** Tracks download request and status event in a download manager. */
public class DownloadController {
  /** Listens for changes in the tracked downloads. */
  public interface  DownloadEventListener {

    /** Called when a tracked download is added or updated. */
    void onDownloadAdded(Download download);

    /** Called when a tracked download is removed. */

    public void onDownloadRemoved();
  }
  static {
    // Reflective lookup runs once at class load. A missing class leaves hlsConstructor null, while
    // a missing constructor fails class initialization.
    Constructor<? extends MediaSourceFactory> factoryConstructor = null;
    try {
      factoryConstructor =
          Class.forName("com.google.android.exoplayer2.source.hls.HlsMediaSource$Factory")
              .asSubclass(MediaSourceFactory.class)
              .getConstructor(DataSource.Factory.class);
    } catch (ClassNotFoundException e) {
      // Expected if the app was built without the HLS module.
    } catch (NoSuchMethodException e) {
      // Something is wrong with the library or the proguard configuration.
      throw new IllegalStateException(e); // Should never happen.
    }
    hlsConstructor = factoryConstructor;
  }

  public static final Constructor<? extends MediaSourceFactory> hlsConstructor;
  public final Context context;
  public final DataSource.Factory dataSourceFactory;
  public final CopyOnWriteArraySet<DownloadEventListener> listeners;
  public final HashMap<Uri, Download> downloads;
  public final DownloadIndex downloadIndex;
  public DefaultTrackSelector.Parameters trackSelectorParams;

  public DownloadStarter starter;

  public DownloadController(
          Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {

    // Holds the application context so the controller does not keep a caller's Activity.
    this.context = context.getApplicationContext();
    this.dataSourceFactory = dataSourceFactory;
    // Copy-on-write lets listeners be added or removed while the tracker iterates them.
    listeners = new CopyOnWriteArraySet<>();
    downloads = new HashMap<>();

    downloadIndex = downloadManager.getDownloadIndex();
    trackSelectorParams = DownloadHelper.getDefaultTrackSelectorParameters(context);

    TrackerListener tracker  = new TrackerListener();
    // Registered before the index is read, so later events still update downloads even if loading
    // below fails.
    downloadManager.addListener(tracker);

    // Load the downloads already stored in the index.
    DownloadCursor loadedDownloads;
    try {
      loadedDownloads = downloadIndex.getDownloads();
    } catch (IOException e) {
      com.google.android.exoplayer2.util.Log.w("DownloadTracker", "Failed to query downloads", e);
      // On a query failure the map starts empty instead of throwing.
      return;
    }
    try {
      // Entries are keyed by the request URI, and a repeated key keeps the last one read. The finally
      // block closes the cursor even if reading throws.
      while (loadedDownloads.moveToNext()) {
        Download download = loadedDownloads.getDownload();
        downloads.put(download.request.uri, download);
      }
    } finally {
      loadedDownloads.close();
    }
  }

  public void download(
      androidx.fragment.app.FragmentManager fragmentManager, String keyText, Uri uri, String extension, DefaultRenderersFactory settings, String extra) {
    Download download = downloads.get(uri);
    // An already tracked URI skips preparation and goes straight to sendRemoveDownload with foreground set to
    // true.
    if (download != null) {
      DownloadService.sendRemoveDownload(context, MyDownloadService.class, download.request.id, /* foreground= */ true);
    } else {
      // The previous starter's helper is released and its dialog dismissed before being replaced,
      // so only the newest starter stays live.
      if (starter != null) {
        starter.helper.release();
        if (starter.dialog != null){
          starter.dialog.dismiss();
        }
      }
      SharedPreferences prefs = context.getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
      prefs.edit();
      String quality = prefs.getString("download_quality", "HD");
      // The chosen flag is written back into trackSelectorParams and the other one cleared. Only the HLS branch
      // below reads trackSelectorParams; the others use the default parameters afresh.
      if(quality.contains("SD")){
          trackSelectorParams = trackSelectorParams.buildUpon().setForceLowestBitrate(true).setForceHighestSupportedBitrate(false).build();
      } else {
          trackSelectorParams = trackSelectorParams.buildUpon().setForceHighestSupportedBitrate(true).setForceLowestBitrate(false).build();
      }
      DownloadHelper helper;

      // Only types 0 to 3 are handled, and any other value throws.
      int type = Util.inferContentType(uri, extension);
      switch (type) {
        case 0:
          helper = DownloadHelper.forDash(context, uri, dataSourceFactory, settings);
          break;
        case 1:
          helper = DownloadHelper.forSmoothStreaming(context, uri, dataSourceFactory, settings);
          break;
        case 2: {
          // HLS requires the reflective lookup to have succeeded, even though the factory is then
          // built directly.
          if (hlsConstructor == null) {
            throw new IllegalStateException("Module missing to create media source.");
          }
          HlsMediaSource mediaSource;
          try {
            // extra reaches buildDataSource as ctdrm_auth. Any construction failure is
            // rethrown as IllegalStateException.
            HlsDataSourceFactory hlsDataSourceFactory = dataType -> buildDataSource(context, extra, dataType);
            mediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory).createMediaSource(uri);
          } catch (Exception e) {
            throw new IllegalStateException("Failed to instantiate media source.", e);
          }

          helper =
              new DownloadHelper(new MediaItem.Builder().setUri(uri).setMimeType(MimeTypes.APPLICATION_M3U8).build(),
                  mediaSource,
                   trackSelectorParams,
                      DownloadHelper.getRendererCapabilities(settings));
          break;
        }
        case 3:{
          helper = DownloadHelper.forProgressive(context, uri);
          break;
        }
        default:
          throw new IllegalStateException("Unsupported type: " + type);
      }

      // The starter registers itself with helper in its constructor.
      starter = new DownloadStarter(helper, keyText);
    }
  }

  /** Returns whether a download is started or completed for the given media URI. */
  public boolean isDownloaded(Uri uri) {
    Download download = downloads.get(uri);
    // Untracked URIs are false, and any tracked status except 4 counts as downloaded.
    return download != null && download.state != Download.STATE_FAILED;
  }

  public final class DownloadStarter
          implements DownloadHelper.Callback, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public final String keyText;

    public final DownloadHelper helper;

    public TrackSelectionDialog dialog;

    public DownloadStarter(DownloadHelper helper, String keyText) {
      this.helper = helper;
      this.keyText = keyText;
      helper.prepare(this);
    }

    @Override
    public void onPrepared(DownloadHelper downloadHelper) {
      // Sends a request for the whole stream, then releases the helper.
      Log.d("DownloadTracker", "No periods found. Downloading entire stream.");
      DownloadRequest downloadRequest = buildDownloadRequest();
      DownloadService.sendAddDownload(context, MyDownloadService.class, downloadRequest, true);
      helper.release();
    }

    @Override
    public void onPrepareError(DownloadHelper helper, IOException e) {
      // Only reports the error, so helper is not released here.
      Toast.makeText(context, R.string.download_start_error, Toast.LENGTH_LONG).show();
      com.google.android.exoplayer2.util.Log.e("DownloadTracker", e instanceof DownloadHelper.LiveContentUnsupportedException
              ? "Downloading live content unsupported"
              : "Failed to start download", e);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

      int periodCount = helper.getPeriodCount();

      if (periodCount > 0) {
        // The content has multiple periods: clear the previous selection of the first period.
        helper.clearTrackSelections(0);
        // No track selection dialog is ever shown, so there are no new selections to apply.
        throw null;
      } else {
        // Otherwise download the current track selections.
        DownloadRequest downloadRequest = buildDownloadRequest();
        // An empty streamKeys list means no request is sent.
        if (!downloadRequest.streamKeys.isEmpty()) {
          DownloadService.sendAddDownload(context, MyDownloadService.class, downloadRequest, true);
        }
      }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
      // Releases the helper whenever the dialog closes, whatever button was pressed.
      dialog = null;
        helper.release();
    }

    // internal methods.

    public final DownloadRequest buildDownloadRequest() {
        // The request carries keyText as bytes, and its id is the string form of the URI.
        return helper.getDownloadRequest(Util.getUtf8Bytes(keyText));
    }
  }

  public static DataSource buildDataSource(
          Context context, String ctdrm_auth, int type) {

    DefaultHttpDataSource dataSource =
            new DefaultHttpDataSource(SessionHelper.createJwt(context), DefaultHttpDataSource.DEFAULT_CONNECT_TIMEOUT_MILLIS, DefaultHttpDataSource.DEFAULT_READ_TIMEOUT_MILLIS, true, null);

    // Only type 3 adds the header, formed as "Token " plus the session token.
    if(type == C.DATA_TYPE_DRM){
      Log.e("CTDRM", "Adding authorization header");
      dataSource.setRequestProperty("Authorization", "Token "+ SessionHelper.authState.token );
    }

    return dataSource;
  }

  public class TrackerListener implements DownloadManager.Listener {

    @Override
    public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception finalException) {
      // An existing download has been updated so we simply replace it in the dictionary.
      downloads.put(download.request.uri, download);
      // Fires onDownloadAdded for updates to existing entries too.
      for (DownloadEventListener listener : listeners) {
        listener.onDownloadAdded(download);
      }
    }

    @Override
    public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
      // A download was removed, so we drop it from the dictionary.
      downloads.remove(download.request.uri);
      // The callback carries no download, so listeners must re-read state themselves.
      for (DownloadEventListener listener : listeners) {
        listener.onDownloadRemoved();
      }
    }
  }
}
