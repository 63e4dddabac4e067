/*
 * Drives the channel manager screen over two stored channels, UC1 in category 1 and UC7 in
 * category 7. Tapping a row in the default list toggles the stored cut-off flag and shows the lock
 * icon. On the my-channel tab in edit mode, a tap asks for confirmation, and confirming deletes
 * the channel. The done button then leaves delete mode.
 */
package io.tm.kids.stream.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import io.tm.kids.stream.R;
import io.tm.kids.stream.TestSupport;
import io.tm.kids.stream.common.DBController;
import io.tm.kids.stream.ui.dialog.MessageDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ChannelManagerActivityTest extends TestSupport {

    @Test
    public void tapTogglesCutOffAndMyChannelCanBeDeleted() throws Exception {
        DBController db = app().getDBController();
        db.insertOrUpdateChannelItem(channel("UC1", 1, "en"));
        db.insertOrUpdateChannelItem(channel("UC7", 7, "en"));
        ChannelManagerActivity manager = Robolectric.buildActivity(ChannelManagerActivity.class).setup().get();
        assertEquals(View.GONE, manager.editButton.getVisibility());

        // Outside edit mode a tap writes the cut-off flag to the database, and the rebound row
        // then shows its lock.
        row(manager.channelView, 0).performClick();
        assertTrue(db.getChannelItem("UC1").isChannelCutOff());
        assertEquals(View.VISIBLE, row(manager.channelView, 0).findViewById(R.id.image_lock).getVisibility());

        // The my-channel list holds category 7, so UC7 is row 0; the dialog is added through the
        // looper, hence the wait before looking it up by tag.
        manager.findViewById(R.id.button_my_channel).performClick();
        manager.editButton.performClick();
        row(manager.channelView, 0).performClick();
        waitFor(() -> manager.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG) != null);
        MessageDialog dialog = (MessageDialog) manager.getSupportFragmentManager().findFragmentByTag(MessageDialog.TAG);
        dialog.getView().findViewById(R.id.button_positive).performClick();

        assertNull(db.getChannelItem("UC7"));
        // After confirming, the channel is gone from the database and from the screen's list, and
        // a toast reports the deletion.
        assertEquals(0, manager.list.size());
        assertEquals(manager.getString(R.string.message_channel_delete_complete), ShadowToast.getTextOfLatestToast());
        manager.doneButton.performClick();
        assertFalse(manager.adapter.isDeleteMode());
        assertEquals(View.VISIBLE, manager.editButton.getVisibility());
    }
}
