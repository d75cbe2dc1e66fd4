/*
 * Tests how Group reads a Firestore groups document and how Utils sorts groups by date. read
 * stores the given fields plus a dateAdded of 5, then builds a Group from the document read back
 * by its id.
 */
package net.elvivio.whatsappgroups;

import static java.util.Arrays.asList;
import static net.elvivio.whatsappgroups.TestData.group;
import static org.junit.Assert.*;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.FirebaseFirestore;

import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GroupModelTest {

    private static Group read(Map<String, Object> fields) {
        fields.put("dateAdded", 5L);
        CollectionReference groups = FirebaseFirestore.getInstance().collection("groups");
        String id = groups.add(fields).getResult().getId();
        return new Group(groups.document(id).get().getResult());
    }

    // A document with missing or wrongly typed fields still reads, with the defaults.
    @Test
    public void missingOrWronglyTypedFieldsGetDefaults() {
        Map<String, Object> fields = new HashMap<>();
        // A numeric 7 reads back as versionCode 0, while the text "7" below gives 7.
        fields.put("versionCode", 7);
        Group g = read(fields);
        assertEquals(0L, (long) g.rating);
        assertTrue(g.status);
        assertEquals(asList(), g.likers);
        assertEquals(0, g.versionCode);

        fields = new HashMap<>();
        // A status that is not a boolean falls back to true.
        fields.put("status", "no");
        fields.put("versionCode", "7");
        g = read(fields);
        assertTrue(g.status);
        assertEquals(7, g.versionCode);
    }

    // Newest first; groups with the same date keep their order.
    @Test
    public void sortByDateKeepsEqualDatesInOrder() {
        List<Group> groups = new ArrayList<>();
        for (String name : new String[] {"a1", "b2", "c1", "d2"}) {
            // The date is the name's second character taken as a number, so the names ending in 2
            // are later than those ending in 1.
            groups.add(group(name, "telegram", "c", name.charAt(1)));
        }
        Utils.sortByDateAddedDescending(groups);
        List<String> names = new ArrayList<>();
        for (Group g : groups) names.add(g.groupName);
        // Newest first. Within each date the input order holds (b2 before d2, a1 before c1), so
        // the sort is stable.
        assertEquals(asList("b2", "d2", "a1", "c1"), names);
    }
}
