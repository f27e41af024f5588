/*
 * Checks the category picker round trip from the new-task screen: pressing the category button
 * opens the picker, tapping the row for category 3 closes it and puts that row's label on the
 * button, and a picker opened again shows row 3 selected and row 2 not. A session is stored before
 * the task screen starts.
 */
package com.evrelor.client.activity.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evrelor.client.AppRun;
import com.evrelor.client.R;
import com.evrelor.client.activity.V1Users;
import com.evrelor.client.activity.task.TaskNewActivity;
import com.evrelor.stub.server.State;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryPickTest {

    @Rule
    public AppRun run = new AppRun();

    /**
     * Rows are found by tag with a boxed Long, and findViewWithTag compares tags with equals, so
     * the rows' tags must be Long values; an Integer 3 would not match.
     */
    private static View row(Activity picker, long id) {
        ViewGroup tree = picker.findViewById(R.id.category_layout);
        return tree.findViewWithTag(id);
    }

    @Test
    public void aPickedCategoryGoesBackToTheNewTaskAndIsShownSelectedNextTime() throws Exception {
        V1Users.reset();
        State.User ann = V1Users.seed(run, "ann@example.org", "secret", "Ann", "Smith");
        V1Users.store(ann.id, "ann@example.org", "secret", true);
        Activity taskNew = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), TaskNewActivity.class));
        taskNew.findViewById(R.id.task_new_category_button).performClick();
        Activity picker = AppRun.next(taskNew);
        assertEquals(picker.getString(R.string.task_new_dialog_category_title_label), AppRun.texts(picker).get(0));
        // The picker fills its rows after it opens, so the test waits until row 3 exists before
        // reading it.
        AppRun.until(() -> row(picker, 3L) != null);
        assertTrue(!row(picker, 3L).isSelected());
        row(picker, 3L).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(((android.widget.TextView) row(picker, 3L)).getText(), ((Button) taskNew.findViewById(R.id.task_new_category_button)).getText());

        // This intent carries no extras, so the selection shown comes from what the first pick
        // left in place.
        Activity again = AppRun.start(new Intent(taskNew, CategoryActivity.class));
        AppRun.until(() -> row(again, 3L) != null);
        assertTrue(row(again, 3L).isSelected());
        assertTrue(!row(again, 2L).isSelected());
    }
}
