/*
 * Builds a chat adapter over two messages, a feedback-request event and a text message, and checks
 * the text style of each row. The second getView is handed the first row to reuse. That checks
 * that the adapter quotes the text and resets the style rather than keeping the event's italics.
 */
package com.evrelor.client.android.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.evrelor.client.R;
import com.evrelor.client.data.category.CategoryDatastore;
import com.evrelor.client.webservice.model.V2EvrelorTaskChatMess;

import com.evrelor.client.android.activity.TaskRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Date;

/** Chat rows: events in italics, a plain message plain again in a reused row. */
@RunWith(RobolectricTestRunner.class)
public class TaskChatRowsTest {

    @Rule
    public TaskRun.OneApp oneApp = new TaskRun.OneApp();

    /**
     * Builds a chat message of the given type posted now; author 1 gets the short name "Anna S.",
     * any other id "Bob J.".
     */
    private static V2EvrelorTaskChatMess message(V2EvrelorTaskChatMess.Type type, long author, String text) {
        V2EvrelorTaskChatMess m = new V2EvrelorTaskChatMess();
        m.setType(type.name());
        m.setAuthorId(author);
        m.setAuthorShortName(author == 1 ? "Anna S." : "Bob J.");
        m.setMessage(text);
        m.setPostDate(new Date());
        return m;
    }

    @Test
    public void eventRowsAreItalicAndReusedRowsPlain() {
        Activity screen = Robolectric.setupActivity(Activity.class);
        // Position 0 is the feedback-request event with no text, and position 1 is a text message
        // by author 1.
        TaskChatMessageListAdapter adapter = new TaskChatMessageListAdapter(screen, CategoryDatastore.with(screen).getById(0),
                Arrays.asList(message(V2EvrelorTaskChatMess.Type.AskForFeedbackAboutHelper, 2, null),
                        message(V2EvrelorTaskChatMess.Type.TextMessage, 1, "See you")), 1, "EUR");
        FrameLayout parent = new FrameLayout(screen);
        View row = adapter.getView(0, null, parent);
        TextView text = row.findViewById(R.id.list_item_chat_message_textview);
        assertEquals(Typeface.ITALIC, text.getTypeface().getStyle());
        // Passing the first row as convertView returns that same view, so text now belongs to the
        // row bound to the message.
        assertEquals(row, adapter.getView(1, row, parent));
        // A text message shows its body in double quotes, in the normal style again.
        assertEquals("\"See you\"", text.getText().toString());
        assertEquals(Typeface.NORMAL, text.getTypeface().getStyle());
    }
}
