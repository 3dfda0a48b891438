package com.lannolix.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.ShopBackend;
import com.lannolix.fw.AppConst;
import com.sun.net.httpserver.HttpServer;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Starts the back-end stand-in on the sample data and sends the app's requests to it. */
public abstract class BackendTestBase {
  protected final AppConst m_Const = new AppConst();
  private HttpServer server;
  private final List<ActivityController<?>> opened = new ArrayList<>();

  @Before
  public void startBackend() throws Exception {
    server = ShopBackend.start(0, Paths.get("stubs/shop-data.tsv"));
    System.setProperty("http.proxyHost", "127.0.0.1");
    System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    // the device's part: MediaPlayer.create(context, R.raw.ding) finds a playable sound
    ShadowMediaPlayer.addMediaInfo(
        DataSource.toDataSource("android.resource://com.lannolix.app.order/" + R.raw.ding),
        new ShadowMediaPlayer.MediaInfo(500, 0));
  }

  @After
  public void stopBackend() {
    destroyOpened();
    server.stop(0);
    System.clearProperty("http.proxyHost");
    System.clearProperty("http.proxyPort");
  }

  /** Destroys the opened screens, as the system does when it lets them go. */
  protected void destroyOpened() {
    for (ActivityController<?> controller : opened) {
      controller.destroy();
    }
    opened.clear();
  }

  /** Opens a screen as the app does: created, started and resumed. */
  protected <T extends Activity> T open(Class<T> screen) {
    ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
    opened.add(controller);
    return controller.get();
  }

  protected SharedPreferences prefs() {
    return RuntimeEnvironment.getApplication()
        .getSharedPreferences(m_Const.KEY_PREF_USR, Context.MODE_PRIVATE);
  }

  /** Saves key, value, key, value ... as the earlier screens do. */
  protected void save(String... keysAndValues) {
    SharedPreferences.Editor edit = prefs().edit();
    for (int i = 0; i < keysAndValues.length; i += 2) {
      edit.putString(keysAndValues[i], keysAndValues[i + 1]);
    }
    edit.commit();
  }

  protected AlertDialog latestDialog() {
    shadowOf(Looper.getMainLooper()).idle();
    return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
  }

  protected void clickDialogButton(AlertDialog dialog, int which) {
    dialog.getButton(which).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  protected void clickRow(ListActivity activity, int position) {
    ListView list = activity.getListView();
    ListAdapter adapter = list.getAdapter();
    list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
  }

  /** The text of one view in one row of a list screen. */
  protected String cell(ListActivity activity, int position, int id) {
    ListView list = activity.getListView();
    View row = list.getAdapter().getView(position, null, list);
    return ((TextView) row.findViewById(id)).getText().toString();
  }

  /** Checks that the screen opened the given one and closed itself; returns the intent for it. */
  protected Intent assertOpened(Activity activity, Class<? extends Activity> next) {
    Intent intent = shadowOf(activity).getNextStartedActivity();
    assertEquals(next.getName(), intent.getComponent().getClassName());
    assertTrue(activity.isFinishing());
    return intent;
  }
}
