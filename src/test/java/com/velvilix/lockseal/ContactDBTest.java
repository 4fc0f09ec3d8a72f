/*
 * Checks ContactDB on a Robolectric application. Creating contacts writes a database file named
 * ContactDB, and a repeated appid is refused. islogin matches by name, and findAllreport gives
 * rows in insert order with every field. status_change_remove brings countthedata to zero.
 */
package com.velvilix.lockseal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velvilix.lockseal.Db.ContactDB;
import com.velvilix.lockseal.Modal.Contact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactDBTest {

    /**
     * Password and imei are built from the arguments so assertions can predict them: contact("a2",
     * "meera") has password "meera-pw" and imei "imei-a2".
     */
    static Contact contact(String appid, String name) {
        Contact contact = new Contact();
        contact.setAppid(appid);
        contact.setName(name);
        contact.setPassword(name + "-pw");
        contact.setImei("imei-" + appid);
        return contact;
    }

    @Test
    public void contactsAreStoredListedAndFlagged() {
        ContactDB db = new ContactDB(RuntimeEnvironment.getApplication());
        assertTrue(db.create(contact("a1", "ravi")));
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("ContactDB").exists());
        assertTrue(db.create(contact("a2", "meera")));
        // A repeated appid is refused even with another name, which is why the count below is
        // still 2.
        assertFalse(db.create(contact("a1", "other")));
        assertTrue(db.islogin("ravi"));
        assertFalse(db.islogin("nobody"));

        List<Contact> report = db.findAllreport();
        assertEquals(2, report.size());
        assertEquals("ravi", report.get(0).getName());
        assertEquals("meera-pw", report.get(1).getPassword());
        assertEquals("imei-a2", report.get(1).getImei());
        assertEquals(2, db.countthedata());

        // After the removal, the count and the listing must both be empty.
        db.status_change_remove();
        assertEquals(0, db.countthedata());
        assertTrue(db.findAllreport().isEmpty());
    }
}
