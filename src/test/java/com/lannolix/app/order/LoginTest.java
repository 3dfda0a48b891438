package com.lannolix.app.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Logging in and choosing a terminal and its role, with their error dialogs. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTestBase {

  private EAFM001Activity typeLogin(String name, String pass) {
    EAFM001Activity activity = open(EAFM001Activity.class);
    ((EditText) activity.findViewById(R.id.txt_fm1_usr)).setText(name);
    ((EditText) activity.findViewById(R.id.txt_fm1_pass)).setText(pass);
    activity.findViewById(R.id.btn_ea01_login).performClick();
    return activity;
  }

  private EAFM004Activity typeTerminal(int role, String term) {
    EAFM004Activity activity = open(EAFM004Activity.class);
    ((RadioButton) ((RadioGroup) activity.findViewById(R.id.RadioGroup_ea4_01)).findViewById(role)).performClick();
    ((EditText) activity.findViewById(R.id.txt_ea4_term)).setText(term);
    activity.findViewById(R.id.btn_ea4_ok).performClick();
    return activity;
  }

  @Test
  public void login_savesCustomerAndOpensTerminalScreen() {
    EAFM001Activity activity = typeLogin("tanaka", "pass1");

    assertOpened(activity, EAFM004Activity.class);
    assertEquals("tanaka", prefs().getString(m_Const.KEY_CUST_NAME, null));
    assertEquals("pass1", prefs().getString(m_Const.KEY_CUST_PASS, null));
    assertEquals("1", prefs().getString(m_Const.KEY_CUST_ID, null));

    // back at the login screen the saved name and password are filled in, the password hidden
    EAFM001Activity again = open(EAFM001Activity.class);
    EditText pass = again.findViewById(R.id.txt_fm1_pass);
    assertEquals("tanaka", ((EditText) again.findViewById(R.id.txt_fm1_usr)).getText().toString());
    assertEquals("pass1", pass.getText().toString());
    assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD,
        pass.getInputType() & InputType.TYPE_MASK_VARIATION);

    // a password with a reserved character reaches the back end whole
    assertOpened(typeLogin("suzuki", "pass&2"), EAFM004Activity.class);
    assertEquals("2", prefs().getString(m_Const.KEY_CUST_ID, null));
  }

  @Test
  public void terminal_opensReceiveListOrCategoriesByRole() {
    save(m_Const.KEY_CUST_ID, "1");
    EAFM004Activity receive = open(EAFM004Activity.class);
    assertEquals("Sample.Order.AN v1.0", receive.getTitle().toString());
    RadioGroup roles = receive.findViewById(R.id.RadioGroup_ea4_01);
    assertEquals(m_Const.NUM_EA04_RECEIVE, roles.getCheckedRadioButtonId());
    ((EditText) receive.findViewById(R.id.txt_ea4_term)).setText("R01");
    receive.findViewById(R.id.btn_ea4_ok).performClick();
    assertOpened(receive, EAFM002Activity.class);
    assertEquals("R01", prefs().getString(m_Const.KEY_TERM_ID, null));

    EAFM004Activity order = typeTerminal(m_Const.NUM_EA04_ORDER, "T01");
    assertOpened(order, EBFM003Activity.class);
    assertEquals("T01", prefs().getString(m_Const.KEY_TERM_ID, null));
    EAFM004Activity again = open(EAFM004Activity.class);
    assertEquals("T01", ((EditText) again.findViewById(R.id.txt_ea4_term)).getText().toString());
  }

  @Test
  public void refusedLoginOrTerminal_showsErrorAndSavesNothing() {
    EAFM001Activity login = typeLogin("tanaka", "wrong");
    AlertDialog dialog = latestDialog();
    assertEquals("Error", shadowOf(dialog).getTitle().toString());
    assertEquals("Login Failure", shadowOf(dialog).getMessage().toString());
    assertNull(shadowOf(login).getNextStartedActivity());
    assertFalse(prefs().contains(m_Const.KEY_CUST_ID));
    clickDialogButton(dialog, AlertDialog.BUTTON_POSITIVE);
    assertFalse(dialog.isShowing());

    // S01 is another customer's terminal
    save(m_Const.KEY_CUST_ID, "1");
    EAFM004Activity term = typeTerminal(m_Const.NUM_EA04_RECEIVE, "S01");
    dialog = latestDialog();
    assertEquals("Error", shadowOf(dialog).getTitle().toString());
    assertEquals("[TermId] Failure", shadowOf(dialog).getMessage().toString());
    assertNull(shadowOf(term).getNextStartedActivity());
    assertFalse(term.isFinishing());
    assertFalse(prefs().contains(m_Const.KEY_TERM_ID));
    assertTrue(dialog.isShowing());
  }
}
