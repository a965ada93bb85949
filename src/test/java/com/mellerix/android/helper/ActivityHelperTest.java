package com.mellerix.android.helper;

import com.evnoza.common.model.Entity;
import com.evnoza.common.model.FilterApply;
import com.evnoza.common.model.Promotion;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.mellerix.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ActivityHelperTest {

    private static final String RUPEE = "\u0930\u0942";

    @Test
    public void promotionsArePickedByGroupIdInTheirOrder() {
        List<Promotion> promotions = new Gson().fromJson(
                "[{id:'83',desc:'a'},{id:'84',desc:'b'},{desc:'c'},{id:'83',desc:'d'}]",
                new TypeToken<List<Promotion>>() {}.getType());

        List<Promotion> group = ActivityHelper.getPromotionById(promotions, "83");
        assertEquals(2, group.size());
        assertEquals("a", group.get(0).getDesc());
        assertEquals("d", group.get(1).getDesc());
        assertEquals(0, ActivityHelper.getPromotionById(promotions, "85").size());
    }

    @Test
    public void entitiesArePickedByLevelInTheirOrder() {
        List<Entity> entities = new Gson().fromJson(
                "[{id:'e1',level:'1'},{id:'e2',level:'2'},{id:'e3'},{id:'e4',level:'1'}]",
                new TypeToken<List<Entity>>() {}.getType());

        List<Entity> level1 = ActivityHelper.getEntityByLevel(entities, "1");
        assertEquals(2, level1.size());
        assertEquals("e1", level1.get(0).getId());
        assertEquals("e4", level1.get(1).getId());
        assertEquals(0, ActivityHelper.getEntityByLevel(entities, "5").size());
    }

    @Test
    public void linkQueryStringIsReadAndDecoded() {
        HashMap<String, String> query = ActivityHelper.getQueryString(
                "http://127.0.0.1/list?category=12&brand=3&searchKey=red%20shoes&color=");
        assertEquals(3, query.size());
        assertEquals("12", query.get("category"));
        assertEquals("3", query.get("brand"));
        assertEquals("red shoes", query.get("searchKey"));

        assertEquals("7", ActivityHelper.getQueryString("entity=7").get("entity"));
        assertTrue(ActivityHelper.getQueryString("http://127.0.0.1/home").isEmpty());
        assertTrue(ActivityHelper.getQueryString("http://127.0.0.1/home?").isEmpty());
    }

    @Test
    public void linkParametersFillTheFilterFieldsOfTheirName() {
        FilterApply filterApply = ActivityHelper.getFilterApply(ActivityHelper.getQueryString(
                "list?category=12&brand=3&entity=7&searchKey=red+shoes&sizes=M,L&prices=100_500&unknown=x"));
        // The filter travels to the product list as this JSON.
        JsonObject json = new Gson().toJsonTree(filterApply).getAsJsonObject();

        assertEquals("12", json.get("category").getAsString());
        assertEquals("3", json.get("brand").getAsString());
        assertEquals("7", json.get("entity").getAsString());
        assertEquals("red shoes", json.get("searchKey").getAsString());
        assertEquals("[\"M\",\"L\"]", json.get("sizes").toString());
        assertEquals("[\"100_500\"]", json.get("prices").toString());
        assertEquals(6, json.size());
    }

    @Test
    public void amountsShowWithTheRupeeSign() {
        assertEquals(RUPEE + " 1,250", ActivityHelper.getCurrencyString(1250.0));
        assertEquals(RUPEE + " 99.50", ActivityHelper.getCurrencyString(99.5));
        assertEquals(RUPEE + " 0", ActivityHelper.getCurrencyString(0.0));
        assertEquals(RUPEE + " 0", ActivityHelper.getCurrencyString(null));
    }

    @Test
    public void relationshipStatusSpinnerEntriesMapToCodesAndBack() {
        String[] entries = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.array_relationship_status);
        assertTrue(entries.length > 1);
        for (int position = 1; position < entries.length; position++) {
            String code = ActivityHelper.getRelationshipStatusCode(entries[position]);
            assertNotNull(entries[position], code);
            assertEquals(entries[position], ActivityHelper.getRelationshipStatus(code));
            assertEquals(position, ActivityHelper.getRelationshipStatusPosition(ActivityHelper.getRelationshipStatus(code)));
        }
        assertEquals("Married", ActivityHelper.getRelationshipStatus("M"));
        assertNull(ActivityHelper.getRelationshipStatus("X"));
        assertNull(ActivityHelper.getRelationshipStatusCode(entries[0]));
        assertEquals(0, ActivityHelper.getRelationshipStatusPosition(null));
    }

    @Test
    public void occupationSpinnerEntriesMapToCodesAndBack() {
        String[] entries = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.array_occupation);
        assertTrue(entries.length > 1);
        for (int position = 1; position < entries.length; position++) {
            String code = ActivityHelper.getOccupationCode(entries[position]);
            assertNotNull(entries[position], code);
            assertEquals(entries[position], ActivityHelper.getOccupation(code));
            assertEquals(position, ActivityHelper.getOccupationPosition(ActivityHelper.getOccupation(code)));
        }
        assertEquals("Student", ActivityHelper.getOccupation("ST"));
        assertNull(ActivityHelper.getOccupation("XX"));
        assertNull(ActivityHelper.getOccupationCode(entries[0]));
        assertEquals(0, ActivityHelper.getOccupationPosition(null));
    }
}
