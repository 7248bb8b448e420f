/*
 * Round-trips a user transfer object through Gson to check that metric fields go out in imperial
 * units and come back metric, and that null fields are left out of the JSON.
 */
package com.velvadex.mmdk.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

/** The SDK keeps metric values; the 3.1 API takes inches, pounds and miles on the wire. */
public class UserWireUnitsTest {

    @Test
    public void metricValuesGoOutImperialAndComeBackMetric() {
        User31TransferObject user = new User31TransferObject(7L, "runner", null, null, null, null,
                1.7526, null, 16093.44, 3600, 86.1826);
        JsonObject wire = new Gson().toJsonTree(user).getAsJsonObject();

        // The expected values work out as 1.7526 m ÷ 0.0254 = 69 in, 86.1826 kg ÷ 0.45359 ≈ 190 lb
        // and 16093.44 m ÷ 1609.344 = 10 mi.
        assertEquals(69, wire.get("height").getAsLong());
        assertEquals(190.0, wire.get("weight").getAsDouble(), 0.01);
        assertEquals(10.0, wire.get("workouts_total_distance").getAsDouble(), 1e-9);
        // A null birthdate must produce no key at all, not a JSON null.
        assertFalse("an absent value is not sent", wire.has("birthdate"));

        User31TransferObject back = new Gson().fromJson(wire, User31TransferObject.class);
        assertEquals(1.7526, back.getHeight(), 1e-9);
        assertEquals(86.1826, back.getWeight(), 1e-4);
        assertEquals(16093.44, back.getTotalDistance(), 1e-6);
    }
}
