/*
 * Checks the 3.1 workout transfer object both ways through Gson. A metric workout goes out as
 * miles, mph, min/mile and a US/Central day and start time. The wire form, converted back with
 * toEntity, gives back the metric values and the start and end times. The second test calls
 * getEndDate directly, which builds the end from the workout day and the server's end clock time.
 */
package com.velvadex.mmdk.workout;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/** The SDK keeps metres, m/h and min/m; the 3.1 API takes miles, mph, min/mile and US/Central times. */
public class WorkoutWireTest {

    @Test
    public void metricValuesGoOutImperialAndComeBackMetric() throws Exception {
        Date start = central("2024-05-01 07:30:00");
        MmdkWorkout workout = new WorkoutEntityBuilder().setName("Run").setStartTime(start).setTimeTaken(1800L)
                .setDistance(8046.72).build();
        JsonObject wire = new Gson().toJsonTree(new Workout31TransferObject(workout)).getAsJsonObject();

        // 8046.72 m is 5 mi. 1800 s is half an hour, which gives 10 mph. 30 minutes over 5 mi
        // gives a pace of 6 min/mile.
        assertEquals(5.0, wire.get("distance").getAsDouble(), 1e-9);
        assertEquals(10.0, wire.get("avg_speed").getAsDouble(), 1e-9);
        assertEquals(6.0, wire.get("avg_pace").getAsDouble(), 1e-9);
        assertEquals("2024-05-01", wire.get("raw_workout_date").getAsString());
        assertEquals("07:30:00", wire.get("workout_start_time_cst").getAsString());

        WorkoutEntity back = Workout31TransferObject.toEntity(new Gson().fromJson(wire, Workout31TransferObject.class));
        assertEquals(8046.72, back.getDistance(), 1e-6);
        // Average speed comes back as 10 mph × 1609.344 = 16093.44 m/h.
        assertEquals(16093.44, back.getAvgSpeed(), 1e-6);
        assertEquals(start, back.getStartTime());
        assertEquals("without an end time, the end is start plus time_taken seconds",
                central("2024-05-01 08:00:00"), back.getEndTime());
    }

    @Test
    public void endTimeIsOnTheWorkoutDayAndRollsOverMidnight() throws Exception {
        Workout31TransferObject wire = new Workout31TransferObject();
        wire.mStartDay = "2024-05-01";
        wire.mServerStartTime = "07:30:00";
        wire.mServerEndTime = "08:15:00";
        assertEquals(central("2024-05-01 08:15:00"), Workout31TransferObject.getEndDate(wire));

        // An end clock time earlier than the start time is read as the next day: a start at 23:30
        // and an end at 00:20 put the end on the day after the workout day.
        wire.mServerStartTime = "23:30:00";
        wire.mServerEndTime = "00:20:00";
        assertEquals(central("2024-05-02 00:20:00"), Workout31TransferObject.getEndDate(wire));
    }

    /**
     * Parsing in US/Central makes the expected instants match the server-zone times, whatever the
     * JVM's default zone.
     */
    private static Date central(String time) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("US/Central"));
        return format.parse(time);
    }
}
