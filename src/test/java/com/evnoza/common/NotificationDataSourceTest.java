/*
 * Stores two notifications through NotificationDataSource on Robolectric's database, reads them
 * back field by field and then clears them. Insert returns the row id that AppMessagingService
 * also uses as the system notification id, so the test checks that it is positive.
 */
package com.evnoza.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evnoza.common.database.NotificationDataSource;
import com.evnoza.common.fcm.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationDataSourceTest {

    private static Notification notification(String title, String apiCall) {
        Notification notification = new Notification();
        notification.setTitle(title);
        notification.setMessage(title + " message");
        notification.setApiCall(apiCall);
        notification.setProductId("p1");
        notification.setPilId("pil1");
        notification.setType("B");
        notification.setCatId("c1");
        return notification;
    }

    @Test
    public void insertListAndDeleteAll() {
        NotificationDataSource dataSource = new NotificationDataSource(RuntimeEnvironment.getApplication());
        assertTrue(dataSource.insertNotification(notification("Sale", "GetProductList")) > 0);
        assertTrue(dataSource.insertNotification(notification("New", "GetProductDetail")) > 0);

        List<Notification> all = dataSource.getAllNotifications();
        assertEquals(2, all.size());
        // The list order is not pinned down here, so the Sale row is found by its title.
        Notification first = all.get(0).getTitle().equals("Sale") ? all.get(0) : all.get(1);
        assertEquals("Sale message", first.getMessage());
        assertEquals("GetProductList", first.getApiCall());
        assertEquals("pil1", first.getPilId());
        assertEquals("B", first.getType());
        assertEquals("c1", first.getCatId());

        // After deleteAllNotifications the list is empty rather than null, as calling size() on it
        // shows.
        dataSource.deleteAllNotifications();
        assertEquals(0, dataSource.getAllNotifications().size());
    }
}
