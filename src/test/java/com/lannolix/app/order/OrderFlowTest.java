package com.lannolix.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An order terminal browses categories and items and places an order. */
@RunWith(RobolectricTestRunner.class)
public class OrderFlowTest extends BackendTestBase {

  private String text(Activity activity, int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  private void assertClickOpens(Class<? extends Activity> screen, int button, Class<? extends Activity> next) {
    Activity activity = open(screen);
    activity.findViewById(button).performClick();
    assertOpened(activity, next);
  }

  @Test
  public void topCategories_saveChoiceAndOpenSecondCategories() {
    save(m_Const.KEY_CUST_ID, "1");
    EBFM003Activity activity = open(EBFM003Activity.class);
    assertEquals("Sample.Order.AN v1.0", activity.getTitle().toString());
    assertEquals(2, activity.getListView().getAdapter().getCount());
    assertEquals("11", cell(activity, 1, R.id._id_eb03));
    assertEquals("食べ物", cell(activity, 1, R.id.lbl_eb03_name));

    clickRow(activity, 1);
    assertOpened(activity, EBFM004Activity.class);
    assertEquals("11", prefs().getString(m_Const.KEY_TOP_ID, null));
    assertEquals("食べ物", prefs().getString(m_Const.KEY_TOP_NAME, null));

    EBFM003Activity menu = open(EBFM003Activity.class);
    assertTrue(shadowOf(menu).clickMenuItem(Menu.FIRST + 1)); // Logoff
    assertOpened(menu, EAFM001Activity.class);
  }

  @Test
  public void secondCategories_showTopNameAndOpenItems() {
    save(m_Const.KEY_CUST_ID, "1", m_Const.KEY_TOP_ID, "10", m_Const.KEY_TOP_NAME, "飲み物");
    EBFM004Activity activity = open(EBFM004Activity.class);
    assertEquals("飲み物", text(activity, R.id.lbl_eb04_title));
    assertEquals(2, activity.getListView().getAdapter().getCount());
    assertEquals("お茶", cell(activity, 1, R.id.lbl_eb04_name));

    clickRow(activity, 0);
    assertOpened(activity, EBFM005Activity.class);
    assertEquals("100", prefs().getString(m_Const.KEY_2ND_ID, null));
    assertEquals("コーヒー", prefs().getString(m_Const.KEY_2ND_NAME, null));

    assertClickOpens(EBFM004Activity.class, R.id.btn_eb04_rev, EBFM003Activity.class);
  }

  @Test
  public void items_showPricesAndOpenItemScreen() {
    save(m_Const.KEY_CUST_ID, "1", m_Const.KEY_TOP_ID, "10", m_Const.KEY_2ND_ID, "100",
        m_Const.KEY_2ND_NAME, "コーヒー");
    EBFM005Activity activity = open(EBFM005Activity.class);
    assertEquals("コーヒー", text(activity, R.id.lbl_eb05_title));
    assertEquals(2, activity.getListView().getAdapter().getCount());
    assertEquals("1001", cell(activity, 1, R.id._id_eb05));
    assertEquals("カフェラテ", cell(activity, 1, R.id.lbl_eb05_name));
    assertEquals("350 円", cell(activity, 1, R.id.lbl_eb05_price));

    clickRow(activity, 1);
    assertOpened(activity, EBFM006Activity.class);
    assertEquals("1001", prefs().getString(m_Const.KEY_ITEM_ID, null));
    assertEquals("カフェラテ", prefs().getString(m_Const.KEY_ITEM_NAME, null));

    assertClickOpens(EBFM005Activity.class, R.id.btn_eb05_home, EBFM003Activity.class);
    assertClickOpens(EBFM005Activity.class, R.id.btn_eb05_rev, EBFM004Activity.class);
  }

  @Test
  public void item_orderYesIsStoredAndShowsOnReceiveList_noSendsNothing() {
    save(m_Const.KEY_CUST_ID, "1", m_Const.KEY_TERM_ID, "T01", m_Const.KEY_2ND_ID, "100",
        m_Const.KEY_ITEM_ID, "1000", m_Const.KEY_ITEM_NAME, "ブレンド");
    EBFM006Activity activity = open(EBFM006Activity.class);
    assertEquals("ブレンド", text(activity, R.id.lbl_eb06_name));
    assertEquals("300円", text(activity, R.id.lbl_eb06_price));
    assertEquals("深煎り", text(activity, R.id.lbl_eb06_biko));

    activity.findViewById(R.id.btn_eb06_order).performClick();
    AlertDialog confirm = latestDialog();
    assertEquals("注文します、よろしいですか？", shadowOf(confirm).getMessage().toString());
    clickDialogButton(confirm, AlertDialog.BUTTON_NEGATIVE);
    assertEquals(2, receiveListCount());
    assertNull(shadowOf(activity).getNextStartedActivity());

    activity.findViewById(R.id.btn_eb06_order).performClick();
    clickDialogButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    AlertDialog done = latestDialog();
    assertEquals("注文が完了しました。", shadowOf(done).getMessage().toString());
    assertFalse(activity.isFinishing());
    clickDialogButton(done, AlertDialog.BUTTON_POSITIVE);
    assertOpened(activity, EBFM005Activity.class);

    // the receive terminal's list now starts with the new order
    save(m_Const.KEY_TERM_ID, "R01");
    EAFM002Activity receive = open(EAFM002Activity.class);
    assertEquals(3, receive.getListView().getAdapter().getCount());
    assertEquals("4", cell(receive, 0, R.id._id_order));
    assertEquals("T01", cell(receive, 0, R.id.lbl_term_id_order));
    assertEquals("ブレンド", cell(receive, 0, R.id.lbl_item_order));
    assertEquals("1", cell(receive, 0, R.id.lbl_num_order));
    assertClickOpens(EBFM006Activity.class, R.id.btn_eb06_home, EBFM003Activity.class);
    assertClickOpens(EBFM006Activity.class, R.id.btn_eb06_rev, EBFM005Activity.class);

    // an order the back end refuses (an item it does not know) is reported
    save(m_Const.KEY_ITEM_ID, "9999");
    EBFM006Activity refused = open(EBFM006Activity.class);
    refused.findViewById(R.id.btn_eb06_order).performClick();
    clickDialogButton(latestDialog(), AlertDialog.BUTTON_POSITIVE);
    AlertDialog error = latestDialog();
    assertEquals("Error", shadowOf(error).getTitle().toString());
    assertEquals("Order Failure", shadowOf(error).getMessage().toString());
    assertFalse(refused.isFinishing());
  }

  private int receiveListCount() {
    EAFM002Activity receive = open(EAFM002Activity.class);
    return receive.getListView().getAdapter().getCount();
  }
}
