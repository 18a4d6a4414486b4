/*
 * Tests the buyer profile and the stored passengers list, both opened from the other menu. Fields
 * are found in view order and filled directly. Each save or add is answered through a named
 * dialog, and the result is checked both on screen and in the AgentProfile and Customer tables.
 * The ID is shown masked once saved.
 */
package com.ecom.thsrc;

import static com.ecom.thsrc.OtherMenuTest.openOther;
import static com.ecom.thsrc.OtherMenuTest.tap;
import static com.ecom.thsrc.ScreenTrips.around;
import static com.ecom.thsrc.ScreenTrips.find;
import static com.ecom.thsrc.ScreenTrips.tap;
import static com.ecom.thsrc.ScreenTrips.touch;
import static host.AppHost.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.database.AgentProfile;
import com.android.database.Customer;
import com.android.ui.CMPdelPassengerId;

import host.AppHost;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The buyer profile and the stored passengers, from the other menu. */
@RunWith(RobolectricTestRunner.class)
public class ProfileAndPassengersTest {

    private static List<EditText> fields(Activity a) {
        return ScreenTrips.fields(a.getWindow().getDecorView());
    }

    /**
     * Waits up to 3 seconds for the dialog with that message, taps the button and lets the looper
     * run 300 ms.
     */
    private static void answer(AppHost host, String message, String button) {
        tap(host.waitForDialog(message, 3000), button);
        host.run(300);
    }

    @Test
    public void profileIsValidatedSavedAndShownAgain() {
        AppHost host = new AppHost();
        tap(openOther(host), 19);
        AgentProFileForm form = host.waitFor(AgentProFileForm.class, 3000);
        List<EditText> f = fields(form); // id, passport, area code, number, mobile, e-mail
        f.get(0).setText("A123456789");
        f.get(2).setText("02");
        f.get(3).setText("12345678");
        f.get(4).setText("0912345678");
        // An address with no dot after @ is refused, and nothing is stored.
        f.get(5).setText("buyer@mail");
        tap(form, "儲存");
        answer(host, "請輸入正確的電子郵件地址。", "確定");
        assertTrue(new AgentProfile(RuntimeEnvironment.getApplication()).load() == false);

        f.get(5).setText("buyer@mail.com.tw");
        tap(form, "儲存");
        answer(host, "資料已儲存。", "確定");
        AgentProFileForm again = host.waitFor(AgentProFileForm.class, 3000);
        // Saving reopens the profile as a new activity, which then shows the stored values.
        assertNotSame(form, again);
        List<String> shown = new ArrayList<>();
        for (EditText e : fields(again)) shown.add(e.getText().toString());
        // The ID is shown masked: "A123456789" becomes "A12****789". The area code and number are
        // shown apart but stored as "02,12345678".
        assertEquals(List.of("A12****789", "", "02", "12345678", "0912345678", "buyer@mail.com.tw"), shown);
        AgentProfile stored = new AgentProfile(RuntimeEnvironment.getApplication());
        assertTrue(stored.load());
        assertEquals("A123456789", stored.IdentifyId);
        assertEquals("02,12345678", stored.IndoorPhoneNum);
    }

    @Test
    public void profileTakesAnEmailOnAHyphenatedDomain() {
        AppHost host = new AppHost();
        tap(openOther(host), 19);
        AgentProFileForm form = host.waitFor(AgentProFileForm.class, 3000);
        List<EditText> f = fields(form);
        f.get(0).setText("A123456789");
        f.get(4).setText("0912345678");
        // A hyphen in the domain is accepted.
        f.get(5).setText("buyer@my-mail.com.tw");
        tap(form, "儲存");
        answer(host, "資料已儲存。", "確定");
        AgentProfile stored = new AgentProfile(RuntimeEnvironment.getApplication());
        assertTrue(stored.load());
        assertEquals("buyer@my-mail.com.tw", stored.Email);
    }

    @Test
    public void passengerIsCheckedAddedAndDeletedInEditMode() {
        AppHost host = new AppHost();
        tap(openOther(host), 20);
        PassengerListAPDUForm list = host.waitFor(PassengerListAPDUForm.class, 3000);
        List<EditText> f = fields(list); // last name, first name, id, passport, member no
        f.get(0).setText("王");
        f.get(1).setText("小明");
        f.get(2).setText("A123456788");
        tap(list, "新增乘客");
        // The ID ending in 8 is refused with a format error; the same ID ending in 9 is accepted
        // below.
        answer(host, "身分證字號格式錯誤", "確定");

        f.get(2).setText("A123456789");
        tap(list, "新增乘客");
        host.run(300);
        // Adding a passenger leaves a new activity on top, whose view tree is checked from here
        // on.
        Activity shown = host.top();
        assertNotSame(list, shown);
        View root = shown.getWindow().getDecorView();
        // The passenger is shown as last name, comma, first name, with the ID masked.
        assertTrue(texts(root).containsAll(List.of("王,小明", "A12****789")));
        assertEquals(1, new Customer(shown).select().getCount());

        tap(root, "編輯");
        CMPdelPassengerId passenger = around(root, "A12****789", CMPdelPassengerId.class);
        // In edit mode the row's image selects it before its delete button is touched; the
        // Customer table is then empty.
        touch(find(passenger, ImageView.class));
        touch(passenger.btnDel.btnTitleBtn);
        assertFalse(texts(root).contains("A12****789"));
        assertEquals(0, new Customer(shown).select().getCount());
    }
}
