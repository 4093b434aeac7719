/*
 * Drives the help and about screens against the backend and checks that each screen shows what the
 * backend returns for the same request. The help test reads the help list directly, opens the help
 * center from the mine tab, and matches the second row and its detail page to the second list
 * entry. The about test walks four rows of the about screen and two links on the login screen.
 * Each of these opens the same article activity, and shows checks it by fetching the article
 * itself and then finishing the page.
 */
package com.lorrorix.lmd.aidoor.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import com.google.gson.JsonObject;
import com.lorrorix.lmd.aidoor.android.ui.activity.AboutUsActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.AboutUsAllDetailsActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.HelpCenterDetailsActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.HelpCenterListActivity;
import com.lorrorix.lmd.aidoor.android.ui.activity.LoginActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J23 help questions and their answers; J24 about us and the four articles, also from the login screen's links. */
@RunWith(RobolectricTestRunner.class)
public class HelpAboutTest extends AppTestBase {

    @Test
    public void helpListsQuestionsAndOpensAnAnswer() throws Exception {
        String token = loggedIn().get("token").getAsString();
        // The backend list is read as one large page, so index 1 is the entry the screen shows in
        // its second row; the screen is expected to load five questions.
        JsonObject second = call("GET", "/help/list?pageNumber=1&pageSize=1000", token)
                .getAsJsonObject("result").getAsJsonArray("list").get(1).getAsJsonObject();
        HelpCenterListActivity help = fromMine(R.id.rl_help_center, HelpCenterListActivity.class);
        RecyclerView questions = help.findViewById(R.id.recyler_view);
        waitFor(() -> count(questions) == 5);
        View row = row(questions, 1);
        assertEquals(second.get("helpTitle").getAsString(), text(row, R.id.tv_problem_title));

        row.performClick();
        HelpCenterDetailsActivity answer = next(help, HelpCenterDetailsActivity.class);
        assertEquals(second.get("helpTitle").getAsString(), text(answer, R.id.tv_problem_title));
        assertEquals(second.get("helpContent").getAsString(),
                text(answer, R.id.tv_problem_content));
    }

    @Test
    public void aboutUsOpensTheFourArticlesAndLoginOpensTheAgreements() throws Exception {
        loggedIn();
        AboutUsActivity about = fromMine(R.id.rl_about_us, AboutUsActivity.class);
        assertEquals("1.0.0", text(about, R.id.tv_version));
        // rows and articles are paired by index, so both arrays must keep the same order and
        // length: each row must open the article whose key sits at the same position.
        int[] rows = {R.id.rl_about, R.id.rl_after_sales_policy, R.id.rl_use, R.id.rl_privacy};
        String[] articles = {"aboutUs", "afterSales", "userAgreement", "privacyAgreement"};
        for (int i = 0; i < rows.length; i++) {
            click(about, rows[i]);
            shows(next(about, AboutUsAllDetailsActivity.class), articles[i]);
        }

        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.tvFuwu);
        shows(next(login, AboutUsAllDetailsActivity.class), "userAgreement");
        click(login, R.id.tv_privacy);
        shows(next(login, AboutUsAllDetailsActivity.class), "privacyAgreement");
    }

    /** The page shows the backend's article under its title, its HTML rendered. */
    private static void shows(Activity page, String article) throws Exception {
        // The article is fetched without a token, the same way whether the page was opened from
        // about us or from the login screen.
        JsonObject expected = call("GET", "/systemArticle/" + article, null).getAsJsonObject("result");
        String title = expected.get("articleTitle").getAsString();
        View root = page.getWindow().getDecorView();
        // The page loads its article asynchronously, so the check waits until the toolbar shows
        // the backend title and the content view is no longer empty.
        waitFor(() -> title.equals(text(root, R.id.toolbar_title)) && !text(root, R.id.tv_content).isEmpty());
        // The view shows rendered HTML, so the expected text goes through the same legacy
        // Html.fromHtml conversion and is compared as plain text.
        assertEquals(Html.fromHtml(expected.get("articleContent").getAsString(), Html.FROM_HTML_MODE_LEGACY).toString(),
                text(root, R.id.tv_content));
        // Finishing the page returns to the screen that opened it, so the next row or link is
        // clicked there.
        page.finish();
    }
}
