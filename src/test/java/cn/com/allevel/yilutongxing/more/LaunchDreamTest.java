/*
 * Drives the two-screen project launch flow against the server fixture inherited from
 * AppTestSupport. Step one validates and posts the contact fields, then starts step two with an
 * Intent that carries the new item id. Step two fills the name, city wheels, dates, budget and
 * intro, then returns to AppActivity. The helpers simulate wheel taps, date dialogs and opening
 * the picker, and each test reads back both the views and the project map held by the server. The
 * default time zone is swapped before each test and put back after it, so other tests in the same
 * JVM keep their own zone.
 */
package cn.com.allevel.yilutongxing.more;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

import cn.com.allevel.yilutongxing.AppTestSupport;
import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.userInterface.AppActivity;
import cn.com.allevel.yilutongxing.userInterface.smallDream.LaunchDreamActivity;
import cn.com.allevel.yilutongxing.userInterface.smallDream.LaunchDreamActivity2;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.view.wheel.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Launching a project in two steps (DREAM-1..3) and the province/city wheels. */
public class LaunchDreamTest extends AppTestSupport {

    /**
     * Holds the JVM's default zone as it was before pinZone, so restore can reinstate it; without
     * it every later test would run on Shanghai time.
     */
    private TimeZone zone;

    // Pinned east of UTC, where a date shown in UTC would be a day early.
    @Before
    public void pinZone() {
        // Captured before the overwrite on the next line; reversing the two would save Shanghai
        // and restore nothing.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void restore() {
        TimeZone.setDefault(zone);
    }

    /** A tap on the lower part of a wheel, which moves it one row on. */
    private static void tapBelow(WheelView wheel, int times) {
        // Each pass sends a DOWN and an UP at the same instant and position, so the wheel sees a
        // tap and not a drag or fling. Passing times = 18 moves 18 rows on, except where the wheel
        // stops at its last row, as the 40-tap check below shows.
        for (int i = 0; i < times; i++) {
            long now = SystemClock.uptimeMillis();
            // Two pixels above the bottom edge keeps the touch inside the view but in its lower
            // part; this needs the wheel laid out with a real height, which setup() and opening
            // the picker provide.
            float y = wheel.getHeight() - 2;
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
            wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        }
    }

    /**
     * The month is zero-based as in Calendar, so month 4 is shown as 05. The click must open the
     * dialog at once for getLatestDialog to find it, and idling afterwards lets the posted date
     * callback update the text view before the caller asserts.
     */
    private static void pickDate(LaunchDreamActivity2 screen, int id, int year, int month, int day) {
        screen.findViewById(id).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Idling runs whatever the click posted to show the picker, so the wheels can take touches
     * right after.
     */
    private static void openCities(LaunchDreamActivity2 screen) {
        screen.findViewById(R.id.cityText).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static WheelView wheel(LaunchDreamActivity2 screen, int id) {
        return (WheelView) screen.findViewById(id);
    }

    // DREAM-1, DREAM-2, DREAM-3, with the empty-name and no-city checks
    @Test
    public void bothStepsCreateTheProject() throws Exception {
        loginAs(1);
        // Kept final so the waitFor lambda below can capture it.
        final LaunchDreamActivity step1 = Robolectric.buildActivity(LaunchDreamActivity.class).setup().get();
        type(step1, R.id.phoneText, "13800000001");
        step1.findViewById(R.id.next).performClick();
        // A phone number alone is not enough: the name check fires first.
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        type(step1, R.id.nameText, "小明");
        type(step1, R.id.emailText, "xm@example.com");
        type(step1, R.id.wechatText, "xm_wx");
        type(step1, R.id.organizationText, "第一中学");
        type(step1, R.id.introText, "老师");
        step1.findViewById(R.id.next).performClick();
        // The loading dialog is up while the request runs and is dismissed by the time step two
        // starts, as checked after waitFor.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // A one-element array lets the lambda store the captured Intent, since a lambda may only
        // capture effectively final locals.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(step1).getNextStartedActivity()) != null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LaunchDreamActivity2.class.getName(), next[0].getComponent().getClassName());
        // The id is widened to long so the map lookup boxes it as a Long, the same key type used
        // elsewhere (e.g. 104L); an Integer key would not match.
        int itemId = next[0].getIntExtra("itemId", 0);
        // This map is read again after step two, so the checks further down rely on the server
        // updating this same entry in place.
        Map<String, Object> item = server.projects.get((long) itemId);
        assertEquals("小明", item.get("userName"));
        assertEquals("xm_wx", item.get("weixin"));
        assertEquals("第一中学", item.get("workplace"));

        // Built from step one's Intent so step two carries the itemId of the project it completes.
        final LaunchDreamActivity2 screen =
                Robolectric.buildActivity(LaunchDreamActivity2.class, next[0]).setup().get();
        // The checks run in order: an empty name is reported before a missing city.
        screen.findViewById(R.id.next).performClick();
        assertEquals("请输入创想名称", ShadowToast.getTextOfLatestToast());
        type(screen, R.id.nameText, "图书角");
        screen.findViewById(R.id.next).performClick();
        assertEquals("请选择创想实施城市", ShadowToast.getTextOfLatestToast());

        openCities(screen);
        // Eighteen province taps and two city taps land on the pair asserted next; the label joins
        // province and city with one space.
        tapBelow(wheel(screen, R.id.id_province), 18);
        tapBelow(wheel(screen, R.id.id_city), 2);
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("广东省 深圳市", text(screen, R.id.cityText));
        pickDate(screen, R.id.startDateText, 2024, 4, 10);
        pickDate(screen, R.id.endDateText, 2024, 5, 20);
        // Months 4 and 5 show as 05 and 06, in a dotted, zero-padded year.month.day form.
        assertEquals("2024.05.10", text(screen, R.id.startDateText));
        assertEquals("2024.06.20", text(screen, R.id.endDateText));
        // The preset button alone sets budgetAmount to 8000, checked below.
        screen.findViewById(R.id.budget8000).performClick();
        type(screen, R.id.introText, "给山区学校建一个图书角");
        screen.findViewById(R.id.next).performClick();
        // Reuses the same array slot; the first Intent has already been used to build this screen.
        waitFor(() -> (next[0] = shadowOf(screen).getNextStartedActivity()) != null);
        assertEquals(AppActivity.class.getName(), next[0].getComponent().getClassName());

        // Calendar.getInstance uses the pinned default zone, so day 10 and hour 0 prove the start
        // is stored as local midnight; at UTC+8 that instant is 16:00 UTC on the day before, which
        // a UTC reading would get wrong.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(((Number) item.get("planStartTime")).longValue());
        assertEquals("图书角", item.get("name"));
        assertEquals("广东省 深圳市", item.get("address"));
        assertEquals(8000L, ((Number) item.get("budgetAmount")).longValue());
        assertEquals(10, start.get(Calendar.DAY_OF_MONTH));
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY));
        assertEquals("给山区学校建一个图书角", item.get("introduction"));

        // Each screen's own back button finishes it; step one is still alive here, having only
        // started step two.
        screen.findViewById(R.id.titleBack).performClick();
        step1.findViewById(R.id.titleBack).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(step1.isFinishing());
    }

    // Offline, the request fails with its reason, which is shown, and the user stays to submit again
    @Test
    public void offlineSubmitShowsWhy() throws Exception {
        loginAs(1);
        LaunchDreamActivity step1 = Robolectric.buildActivity(LaunchDreamActivity.class).setup().get();
        // With no active network the app's connectivity check fails before any request reaches the
        // server.
        shadowOf((ConnectivityManager) step1.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Every required field gets the same non-empty text, so validation passes and the submit
        // goes as far as the network call.
        for (int id : new int[]{R.id.nameText, R.id.phoneText, R.id.emailText, R.id.wechatText,
                R.id.organizationText, R.id.introText}) {
            type(step1, id, "小明");
        }
        step1.findViewById(R.id.next).performClick();
        waitFor(() -> "网络已断开".equals(ShadowToast.getTextOfLatestToast()));
        // No Intent was started, so the user stays on step one with their input and can submit
        // again.
        assertNull(shadowOf(step1).getNextStartedActivity());
    }

    // The wheels: a province change refills the cities from the first one; cancel and back only close
    @Test
    public void provinceAndCityWheels() {
        // Built without an Intent, so no itemId; only the picker is exercised and nothing is
        // submitted.
        LaunchDreamActivity2 screen = Robolectric.buildActivity(LaunchDreamActivity2.class).setup().get();
        View picker = screen.findViewById(R.id.cityPicker);
        openCities(screen);
        assertEquals(View.VISIBLE, picker.getVisibility());
        // Nine province taps, then two city taps leave the city wheel on index 2.
        tapBelow(wheel(screen, R.id.id_province), 9);
        tapBelow(wheel(screen, R.id.id_city), 2);
        assertEquals(2, wheel(screen, R.id.id_city).getCurrentItem());
        // One more province step refills the city list and puts its wheel back to index 0, even
        // though it stood on 2.
        tapBelow(wheel(screen, R.id.id_province), 1);
        assertEquals(0, wheel(screen, R.id.id_city).getCurrentItem());
        tapBelow(wheel(screen, R.id.id_city), 2);

        // Cancel hides the picker as INVISIBLE, not GONE, and writes nothing into cityText.
        screen.findViewById(R.id.btn_cancel).performClick();
        assertEquals(View.INVISIBLE, picker.getVisibility());
        assertEquals("", text(screen, R.id.cityText));
        openCities(screen);
        // Back while the picker is open only hides it; the activity is not finishing.
        screen.onBackPressed();
        assertEquals(View.INVISIBLE, picker.getVisibility());
        assertFalse(screen.isFinishing());
        openCities(screen);
        // Confirming after the reopen uses the positions set before the cancel: the label matches
        // the province reached at the tenth tap and the city two rows down.
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("浙江省 温州市", text(screen, R.id.cityText));
        assertEquals(View.INVISIBLE, picker.getVisibility());
        // All 34 province-level divisions: the wheel stops on the last.
        openCities(screen);
        // Forty taps exceed the 34 entries, so the wheel stops on index 33 instead of wrapping.
        tapBelow(wheel(screen, R.id.id_province), 40);
        assertEquals(33, wheel(screen, R.id.id_province).getCurrentItem());
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals("澳门特别行政区 澳门特别行政区", text(screen, R.id.cityText));
        // Confirming the picker never starts another screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
