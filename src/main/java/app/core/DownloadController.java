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
import f.k.a.b.j1.o_2;
import f.k.a.b.j1.q_2;
import f.k.a.b.j1.s;
import f.k.a.b.l1.q0.i_2;
import f.k.a.b.n1.g_2;
import f.k.a.b.p1.m_2;
import f.k.a.b.q1.p_2;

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
    void onDownloadAdded(o_2 download);

    /** Called when a tracked download is removed. */

    public void onDownloadRemoved();
  }
  static {
    // Reflective lookup runs once at class load. A missing class leaves hlsConstructor null, while
    // a missing constructor fails class initialization.
    Constructor<? extends f.k.a.b.l1.y> factoryConstructor = null;
    try {
      factoryConstructor =
          Class.forName("com.google.android.exoplayer2.source.hls.HlsMediaSource$Factory")
              .asSubclass(f.k.a.b.l1.y.class)
              .getConstructor(m_2.a.class);
    } catch (ClassNotFoundException e) {
      // Expected if the app was built without the HLS module.
    } catch (NoSuchMethodException e) {
      // Something is wrong with the library or the proguard configuration.
      throw new IllegalStateException(e); // Should never happen.
    }
    hlsConstructor = factoryConstructor;
  }

  public static final Constructor<? extends f.k.a.b.l1.y> hlsConstructor;
  public final Context context;
  public final m_2.a dataSourceFactory;
  public final CopyOnWriteArraySet<DownloadEventListener> listeners;
  public final HashMap<Uri, o_2> downloads;
  public final f.k.a.b.j1.g0 downloadIndex;
  public f.k.a.b.n1.c.d_2 trackSelectorParams;

  public DownloadStarter starter;

  public DownloadController(
          Context context, m_2.a dataSourceFactory, f.k.a.b.j1.t downloadManager) {

    // Holds the application context so the controller does not keep a caller's Activity.
    this.context = context.getApplicationContext();
    this.dataSourceFactory = dataSourceFactory;
    // Copy-on-write lets listeners be added or removed while the tracker iterates them.
    listeners = new CopyOnWriteArraySet<>();
    downloads = new HashMap<>();

    downloadIndex = downloadManager.b;
    trackSelectorParams = s.d(context);

    TrackerListener tracker  = new TrackerListener();
    // Registered before the index is read, so later events still update downloads even if loading
    // below fails.
    downloadManager.e_4.add(tracker);

    // Load the downloads already stored in the index.
    q_2 loadedDownloads;
    try {
      loadedDownloads = ((f.k.a.b.j1.m_2) downloadIndex).e(new int[0]);
    } catch (IOException e) {
      p_2.c("DownloadTracker", "Failed to query downloads", e);
      // On a query failure the map starts empty instead of throwing.
      return;
    }
    try {
      // Entries are keyed by download.a.n, and a repeated key keeps the last one read. The finally
      // block closes l even if reading throws.
      while (loadedDownloads.moveToNext()) {
        o_2 download = ((f.k.a.b.j1.m_2.b) loadedDownloads).a();
        downloads.put(download.a.n, download);
      }
    } finally {
      ((f.k.a.b.j1.m_2.b) loadedDownloads).l.close();
    }
  }

  public void download(
      e.l.d.q_2 fragmentManager, String keyText, Uri uri, String extension, f.k.a.b.a0 settings, String extra) {
    o_2 download = downloads.get(uri);
    // An already tracked URI skips preparation and goes straight to x.j with foreground set to
    // true.
    if (download != null) {
      f.k.a.b.j1.x.j(context, MyDownloadService.class, download.a.l, /* foreground= */ true);
    } else {
      // The previous starter's helper is released and its dialog dismissed before being replaced,
      // so only the newest starter stays live.
      if (starter != null) {
        starter.helper.i();
        if (starter.dialog != null){
          starter.dialog.dismiss();
        }
      }
      SharedPreferences prefs = context.getSharedPreferences("InANutshell", Context.MODE_PRIVATE);
      prefs.edit();
      String quality = prefs.getString("download_quality", "HD");
      // The chosen flag is written back into trackSelectorParams and persists. Only the HLS branch
      // below reads trackSelectorParams; the others call s.d(context) afresh.
      if(quality.contains("SD")){
          f.k.a.b.n1.c.e_2 builder = trackSelectorParams.a();
          builder.v = true;

          trackSelectorParams = builder
                  .b();
      } else {
          f.k.a.b.n1.c.e_2 builder = trackSelectorParams.a();
          builder.w = true;

          trackSelectorParams = builder
                  .b();
      }
      s helper;

      // Only types 0 to 3 are handled, and any other value throws.
      int type = f.k.a.b.q1.h0.Q(uri, extension);
      switch (type) {
        case 0:
          helper =
              new s(
                  "dash",
                  uri,
                  null,
                  s.b(
                      s.s, uri, dataSourceFactory, null, null),
                   s.d(context),  f.k.a.b.q1.h0.J(settings));
          break;
        case 1:
          helper =
              new s(
                  "ss",
                  uri,
                  null,
                  s.b(
                      s.t_2, uri, dataSourceFactory, null, null),
                   s.d(context),  f.k.a.b.q1.h0.J(settings));
          break;
        case 2: {
          Context context1 = context;

          // HLS requires the reflective lookup to have succeeded, even though the factory is then
          // built directly.
          if (hlsConstructor == null) {
            throw new IllegalStateException("Module missing to create media source.");
          }
          HlsMediaSource mediaSource;
          try {
            // extra reaches buildDataSourceFactory as ctdrm_auth. Any construction failure is
            // rethrown as IllegalStateException.
            i_2 hlsDataSourceFactory = dataType -> buildDataSourceFactory(context1, extra, dataType);
            mediaSource = new HlsMediaSource.Factory(hlsDataSourceFactory).c(uri);
          } catch (Exception e) {
            throw new IllegalStateException("Failed to instantiate media source.", e);
          }

          helper =
              new s("hls",
                  uri,
                  null,
                  mediaSource,
                   trackSelectorParams,
                      f.k.a.b.q1.h0.J(settings));
          break;
        }
        case 3:{
          helper =
                  new s("progressive", uri, null, null, s.d(context), new f.k.a.b.u[0]);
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
    o_2 download = downloads.get(uri);
    // Untracked URIs are false, and any tracked status except 4 counts as downloaded.
    return download != null && download.b != 4;
  }

  public final class DownloadStarter
          implements s.b, DialogInterface.OnClickListener, DialogInterface.OnDismissListener {

    public final String keyText;

    public final s helper;

    public TrackSelectionDialog dialog;

    public DownloadStarter(s helper, String keyText) {
      this.helper = helper;
      this.keyText = keyText;
      e.z.t.x(helper.j == null);
      helper.j = this;
      // With helper.d set, f_2 is created now. Otherwise h(this) is posted to helper.h.
      if (helper.d != null) {
        helper.k = new s.f_2(helper.d, helper);
      } else {
        helper.h.post(
                () -> {
                  helper.h(this);
        });
      }
    }

    @Override
    public void a(s downloadHelper) {
      // Sends a request for the whole stream, then releases the helper with i().
      Log.d("DownloadTracker", "No periods found. Downloading entire stream.");
      f.k.a.b.j1.w downloadRequest = buildDownloadRequest();
      f.k.a.b.j1.x.i(context, MyDownloadService.class, downloadRequest, true);
      helper.i();
    }

    @Override
    public void b(s helper, IOException e) {
      // Only reports the error, so helper is not released here.
      Toast.makeText(context, R.string.download_start_error, Toast.LENGTH_LONG).show();
      p_2.b("DownloadTracker", e instanceof s.e_2
              ? "Downloading live content unsupported"
              : "Failed to start download", e);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {

      int periodCount;
      // With no helper.d, the count is 0 and the click goes to the request branch.
      if (helper.d == null) {
        periodCount = 0;
      } else {
        e.z.t.x(helper.i);
        periodCount = helper.l.length;
      }

      if (periodCount > 0) {
        // The content has multiple periods: clear the previous selection of the first period.
        e.z.t.x(helper.i);
        for (int rendererIndex = 0; rendererIndex < helper.f_4.length; rendererIndex++) {
          helper.n[0][rendererIndex].clear();
        }
        // No track selection dialog is ever shown, so there are no new selections to apply.
        throw null;
      } else {
        // Otherwise download the current track selections.
        f.k.a.b.j1.w downloadRequest = buildDownloadRequest();
        // An empty o list means no request is sent.
        if (!downloadRequest.o.isEmpty()) {
          f.k.a.b.j1.x.i(context, MyDownloadService.class, downloadRequest, true);
        }
      }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
      // Releases the helper whenever the dialog closes, whatever button was pressed.
      dialog = null;
        helper.i();
    }

    // internal methods.

    public final f.k.a.b.j1.w buildDownloadRequest() {
        // The request carries keyText as bytes, and its id is the string form of helper.b.
        byte[] data = f.k.a.b.q1.h0.P(keyText);
        String id = helper.b.toString();
        // Without helper.d, no stream keys are listed.
        if (helper.d == null) {
          return new f.k.a.b.j1.w(id, helper.a, helper.b, Collections.emptyList(), helper.c_3, data);
        }
        e.z.t.x(helper.i);
        ArrayList<f.k.a.b.j1.f0> streamKeys = new ArrayList<>();
        ArrayList<g_2> periodSelections = new ArrayList<>();
        int periodCount = helper.n.length;
        for (int periodIndex = 0; periodIndex < periodCount; periodIndex++) {
          // The list is reused and cleared per period, so each m call sees only that period's
          // selections. For 2 periods with 3 renderers, 6 lists merge into 2 calls.
          periodSelections.clear();
          int rendererCount = helper.n[periodIndex].length;
          for (int rendererIndex = 0; rendererIndex < rendererCount; rendererIndex++) {
            periodSelections.addAll(helper.n[periodIndex][rendererIndex]);
          }
          streamKeys.addAll(helper.k.t_2[periodIndex].m(periodSelections));
        }
        return new f.k.a.b.j1.w(id, helper.a, helper.b, streamKeys, helper.c_3, data);
    }
  }

  public static m_2 buildDataSourceFactory(
          Context context, String ctdrm_auth, int type) {

    f.k.a.b.p1.u defaultHttpDataSourceFactory =
            new f.k.a.b.p1.u(SessionHelper.createJwt(context), 8000, 8000, true, null);

    // Only type 3 adds the header, formed as "Token " plus the session token.
    if(type == 3){
      Log.e("CTDRM", "Adding authorization header");
      defaultHttpDataSourceFactory.n("Authorization", "Token "+ SessionHelper.authState.token );
    }

    return SessionHelper.createStreamRequest(context);
  }

  public class TrackerListener implements f.k.a.b.j1.t.d_2 {

    @Override
    public void a(f.k.a.b.j1.t downloadManager, o_2 download) {
      // An existing download has been updated so we simply replace it in the dictionary.
      downloads.put(download.a.n, download);
      // Fires onDownloadAdded for updates to existing entries too.
      for (DownloadEventListener listener : listeners) {
        listener.onDownloadAdded(download);
      }
    }

    /**
     * These callbacks only forward to the matching static methods in f.k.a.b.j1.u.
     */
    @Override
    public void b(f.k.a.b.j1.t downloadManager, boolean waitingForRequirements) {
      f.k.a.b.j1.u.b(this, downloadManager, waitingForRequirements);
    }

    @Override
    public void c(f.k.a.b.j1.t downloadManager, boolean initialized) {
      f.k.a.b.j1.u.f(this, downloadManager, initialized);
    }

    @Override
    public void d(f.k.a.b.j1.t downloadManager, f.k.a.b.k1.d_2 requirements, int notMetRequirements) {
      f.k.a.b.j1.u.e(this, downloadManager, requirements, notMetRequirements);
    }
    @Override
    public void e(f.k.a.b.j1.t downloadManager, o_2 download) {
      // A download was removed, so we drop it from the dictionary.
      downloads.remove(download.a.n);
      // The callback carries no download, so listeners must re-read state themselves.
      for (DownloadEventListener listener : listeners) {
        listener.onDownloadRemoved();
      }
    }

    @Override
    public void f(f.k.a.b.j1.t downloadManager) {
      f.k.a.b.j1.u.c(this, downloadManager);
    }

    @Override
    public void g(f.k.a.b.j1.t downloadManager) {
      f.k.a.b.j1.u.d(this, downloadManager);
    }
  }
}
