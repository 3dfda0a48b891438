package com.lannolix.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.view.Menu;
import android.widget.TextView;

import com.lannolix.fw.HttpUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The receive terminal's list of orders. */
@RunWith(RobolectricTestRunner.class)
public class ReceiveListTest extends BackendTestBase {

  @Test
  public void receivedList_showsOrdersAndRowInfoAndLogsOff() {
    save(m_Const.KEY_CUST_ID, "1", m_Const.KEY_TERM_ID, "R01");
    EAFM002Activity activity = open(EAFM002Activity.class);
    assertEquals("Sample.Order.AN v1.0", activity.getTitle().toString());
    assertFalse(((TextView) activity.findViewById(R.id.lbl_time_fm2)).getText().toString().trim().isEmpty());

    // customer 1's orders, newest first; customer 2's order is not among them
    assertEquals(2, activity.getListView().getAdapter().getCount());
    assertEquals("2", cell(activity, 0, R.id._id_order));
    assertEquals("T01", cell(activity, 0, R.id.lbl_term_id_order));
    assertEquals("緑茶", cell(activity, 0, R.id.lbl_item_order));
    assertEquals("1", cell(activity, 0, R.id.lbl_num_order));
    assertEquals("1010", cell(activity, 0, R.id.lbl_item_id_order));
    assertEquals("2026-12-01 10:05:00", cell(activity, 0, R.id.lbl_ea02_date));
    assertEquals("1", cell(activity, 1, R.id._id_order));

    clickRow(activity, 1);
    AlertDialog info = latestDialog();
    assertEquals("Info", shadowOf(info).getTitle().toString());
    String message = shadowOf(info).getMessage().toString();
    for (String part : new String[] {"id  :1", "term: T01", "Item: ブレンド", "Num : 2", "2026-12-01 10:00:00"}) {
      assertTrue(message, message.contains(part));
    }

    assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 1)); // Logoff
    assertOpened(activity, EAFM001Activity.class);
  }

  @Test
  public void newOrder_showsOnReloadAndPlaysDing() throws InterruptedException {
    save(m_Const.KEY_CUST_ID, "1", m_Const.KEY_TERM_ID, "R01");
    EAFM002Activity activity = open(EAFM002Activity.class);
    MediaPlayer ding = ReflectionHelpers.getField(activity, "m_Sound");
    ding.pause();

    assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 2)); // Reload, nothing new
    assertFalse(ding.isPlaying());

    new HttpUtil().doGet(m_Const.URL_UPDATE + "?cid=1&term=T01&item=1100&stat=0&num=3");
    assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST + 2));
    assertEquals(3, activity.getListView().getAdapter().getCount());
    assertEquals("4", cell(activity, 0, R.id._id_order));
    assertEquals("クロワッサン", cell(activity, 0, R.id.lbl_item_order));
    assertTrue(ding.isPlaying());

    assertTrue(shadowOf(activity).clickMenuItem(Menu.FIRST)); // Exit
    assertTrue(activity.isFinishing());

    // once the screen is destroyed its timed reload stops for good
    destroyOpened();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      if (thread.getName().startsWith("Timer-")) {
        thread.join(1000);
        assertFalse(thread.getName() + " still runs", thread.isAlive());
      }
    }
  }
}
