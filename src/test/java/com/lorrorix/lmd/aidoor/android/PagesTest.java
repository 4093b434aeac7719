/*
 * Opens the simple pages, mostly through the mine tab's rows, and checks each page's title and the
 * start of its content, then picks and saves a weather and leaves that page. shows compares the
 * toolbar title exactly and asks hasText for a shown TextView whose text starts with the given
 * prefix, searching the page's view tree depth first.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.lorrorix.lmd.aidoor.android.ui.activity.AccountSecurityActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.AfterSalesMaintenanceActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SceneManagementActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SelectWeatherActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ServiceAdressActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J25: the plain pages open with their title and content; the weather page tells the weather picked. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest extends AppTestBase {

    @Test
    public void plainPagesOpenAndShowTheirContent() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_menu_mine);
        click(main, R.id.rl_scene_management);
        shows(next(main, SceneManagementActivity.class), "场景管理", "暂无场景");
        click(main, R.id.rl_service_address);
        shows(next(main, ServiceAdressActivity.class), "服务地址", "暂无服务地址信息");
        click(main, R.id.rl_after_sales_maintenance);
        shows(next(main, AfterSalesMaintenanceActivity.class), "售后维修", "设备出现故障时");
        // Account security is started directly, not from a menu row.
        shows(start(AccountSecurityActivity.class), "账号安全", "为保障您的账号安全");

        SelectWeatherActivity weather = start(SelectWeatherActivity.class);
        screenshot(weather, "J25-weather");
        click(weather, R.id.rb_rain);
        click(weather, R.id.tv_save);
        // Saving toasts the name of the weather picked.
        assertEquals("雨天", lastToast());
        click(weather, R.id.iv_back);
        // The back icon finishes the page.
        assertTrue(weather.isFinishing());
    }

    /** The page's toolbar carries the title and some text on the page starts with the content given. */
    private static void shows(Activity page, String title, String content) {
        View root = page.getWindow().getDecorView();
        // The title must match exactly; the content only needs to match at the start.
        assertEquals(title, text(root, R.id.toolbar_title));
        assertTrue(content, hasText(root, content));
    }

    private static boolean hasText(View view, String start) {
        // A matching TextView counts only if isShown, that is, it and every ancestor are visible;
        // a hidden match returns false, so the caller's loop goes on to its siblings.
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(start)) {
            return view.isShown();
        }
        // Depth first over the children; the first shown match stops the search.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), start)) {
                    return true;
                }
            }
        }
        // Reached by a view that is neither a matching TextView nor a group holding one.
        return false;
    }
}
