/*
 * Checks ShowAndEditVCardActivity's editable list of contact fields. It shows one row per field of
 * a ContactInfo. It deletes the email row through a two-step delete. Through the footer, it then
 * opens ChooseVCardFieldActivity for request 101 and feeds the chosen field back as an activity
 * result. The test expects an empty email row to be added back in its place between phone and
 * company.
 */
package com.evledex.scanlib.module.vcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evledex.scanlib.R;
import com.evledex.scanlib.data.bean.ContactInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowAndEditVCardActivityTest {

    @Test
    public void showsFieldsDeletesARowAndAddsAChosenFieldInOrder() {
        ContactInfo contact = new ContactInfo();
        contact.setName("Li");
        contact.setPhones(Arrays.asList(new ContactInfo.ItemModel("cell", "13800000000")));
        contact.setEmails(Arrays.asList(new ContactInfo.ItemModel("work", "l@x.example")));
        contact.setOrg("ACME");
        contact.setTitle("经理");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowAndEditVCardActivity.class)
                .putExtra("ContactInfo", contact);
        ShowAndEditVCardActivity activity = Robolectric.buildActivity(ShowAndEditVCardActivity.class, intent)
                .setup().visible().get();
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.rw_contact);

        assertEquals("L", ((TextView) activity.findViewById(R.id.tv_name_first_char)).getText().toString());
        // The rows come in the order phone, email, company, title.
        assertEquals(Arrays.asList("电话 13800000000", "邮箱 l@x.example", "公司 ACME", "职位 经理"), rows(rows));

        // The email row is child 2, because child 0 is the header that rows() leaves out.
        View emailRow = rows.getChildAt(2);
        // The delete icon only reveals the delete button; the second click removes the row.
        emailRow.findViewById(R.id.img_delete).performClick();
        emailRow.findViewById(R.id.btn_delete).performClick();
        assertEquals(Arrays.asList("电话 13800000000", "公司 ACME", "职位 经理"), rows(rows));

        // The last child is the footer, and clicking it asks for a field to add.
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        ShadowActivity.IntentForResult choose = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(101, choose.requestCode);
        ChooseVCardFieldActivity chooser = Robolectric.buildActivity(ChooseVCardFieldActivity.class, choose.intent)
                .setup().visible().get();
        RecyclerView fields = (RecyclerView) chooser.findViewById(R.id.rw_fields);
        idle();
        List<String> offered = new ArrayList<>();
        for (int i = 0; i < fields.getChildCount(); i++) {
            // The field list's children are plain TextViews, so their text is read directly.
            offered.add(((TextView) fields.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("电话", "邮箱", "地址"), offered);
        // Child 1 is "邮箱", the email field.
        fields.getChildAt(1).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // Robolectric does not pass results between activities, so the chooser's result intent is
        // handed to the editor by hand.
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        // The new email row has an empty value and sits back in email's place, before the company
        // row.
        assertEquals(Arrays.asList("电话 13800000000", "邮箱 ", "公司 ACME", "职位 经理"), rows(rows));
    }

    /**
     * This advances the main looper by 2 s, so posted work and item animations finish before the
     * RecyclerView children are read.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** "type value" of each field row on screen, header and footer left out. */
    private static List<String> rows(RecyclerView recycler) {
        idle();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView type = (TextView) recycler.getChildAt(i).findViewById(R.id.tv_type);
            // Only field rows have tv_type. The header and footer have none, so they are skipped.
            if (type != null) {
                TextView value = (TextView) recycler.getChildAt(i).findViewById(R.id.edit_value);
                rows.add(type.getText() + " " + value.getText());
            }
        }
        return rows;
    }
}
