/*
 * Checks the intelligence tab of MainActivity against the backend. Tests create entries with the
 * intelligence/edit endpoint and switch to the tab. They then drive rows found by name through
 * rowNamed and confirm each action both on screen and through listed, which reads the current
 * family's list from the backend. Type 1 entries open ScenarioSettingActivity, and the type 2
 * entry opens SmartSettingActivity.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.google.gson.JsonArray;
import com.lorrorix.lmd.aidoor.android.ui.activity.AddSmartActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.ScenarioSettingActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.SmartSettingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** J15: the intelligence tab pages through scenes and automations, enables/disables, deletes, opens and adds. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IntelligenceTest extends AppTestBase {

    private static JsonArray listed(String token) throws Exception {
        return call("GET", "/intelligence/list?state=2&familyId=" + saved("lastFamilyId"), token)
                .getAsJsonObject("result").getAsJsonArray("list");
    }

    /** The row showing this name, or null when the list shows none. */
    private static View rowNamed(MainActivity main, String name) {
        RecyclerView list = main.getIntelligentizeFragment().getView().findViewById(R.id.recycler);
        // Only positions within the adapter count are searched, and rows are matched by text
        // content because getText returns a CharSequence.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            if (name.contentEquals(((TextView) row.findViewById(R.id.tv_scene_name)).getText())) {
                return row;
            }
        }
        return null;
    }

    @Test
    public void listPagesTogglesDeletesAndOpens() throws Exception {
        String token = loggedIn().get("token").getAsString();
        // Eleven entries are made, the last of type 2, so the list fills one page of ten and needs
        // a scroll to load the eleventh.
        for (int i = 1; i <= 11; i++) {
            call("POST", "/intelligence/edit", token, "{\"familyId\":\"" + saved("lastFamilyId") + "\",\"intelligenceType\":"
                    + (i == 11 ? 2 : 1) + ",\"intelligenceName\":\"智能" + i + "\",\"intelligenceIco\":\"&#xe6c6;\"}");
        }
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_intelligentize);
        RecyclerView list = main.getIntelligentizeFragment().getView().findViewById(R.id.recycler);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        screenshot(main, "J15-intelligence-list");
        list.scrollBy(0, 5000);
        waitFor(() -> list.getAdapter().getItemCount() == 11);

        // A long press on 智能1 disables it and the list reloads from the first page, so the count
        // drops back to 10 and the backend's first entry then has state 0.
        rowNamed(main, "智能1").findViewById(R.id.smart_details).performLongClick();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(0, listed(token).get(0).getAsJsonObject().get("state").getAsInt());
        rowNamed(main, "智能2").findViewById(R.id.ll_delete).performClick();
        // After the delete, ten entries remain in all. The list shows all ten, and 智能2 is gone
        // from both the backend count and the rows.
        waitFor(() -> "删除成功".equals(lastToast()) && list.getAdapter().getItemCount() == 10);
        assertEquals(10, listed(token).size());
        assertNull(rowNamed(main, "智能2"));

        rowNamed(main, "智能1").findViewById(R.id.smart_details).performClick();
        // 智能1 is the backend's first entry, so its id must be the one the scene editor receives.
        String firstId = listed(token).get(0).getAsJsonObject().get("intelligenceId").getAsString();
        assertEquals(firstId, next(main, ScenarioSettingActivity.class).getIntent().getStringExtra("intelligenceId"));
        rowNamed(main, "智能11").findViewById(R.id.smart_details).performClick();
        next(main, SmartSettingActivity.class);
        click(main, R.id.ll_add_smart);
        next(main, AddSmartActivity.class);
    }

    @Test
    public void deletingTheLastSceneLeavesNoRowUnderTheEmptyView() throws Exception {
        String token = loggedIn().get("token").getAsString();
        call("POST", "/intelligence/edit", token, "{\"familyId\":\"" + saved("lastFamilyId")
                + "\",\"intelligenceType\":1,\"intelligenceName\":\"回家\",\"intelligenceIco\":\"&#xe6c6;\"}");
        MainActivity main = start(MainActivity.class);
        click(main, R.id.rd_intelligentize);
        View page = main.getIntelligentizeFragment().getView();
        RecyclerView list = page.findViewById(R.id.recycler);
        waitFor(() -> count(list) == 1);
        rowNamed(main, "回家").findViewById(R.id.ll_delete).performClick();
        // Once the empty layout shows, a fresh layout pass must leave no child row in the list.
        waitFor(() -> page.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        layout(main);
        assertEquals(0, list.getChildCount());
    }
}
