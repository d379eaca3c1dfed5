/*
 * Spring Boot test of the log-tracking service over HTTP on a random port, with an embedded Kafka
 * broker for the topic log-tracking. The service bean is a Mockito spy, so it runs for real while
 * its calls can be verified. Before each test the broker goes to TopicReader.use and Config.SERVER
 * is set to this port. The tests cover four things: every level and mode combination publishes to
 * the topic, and unknown values get a 500. The client library's built log reaches the service with
 * its level and mode. buildByValue maps unknown ints to UNKNOWN.
 */
package com.melnevan.edu.logTracking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.timeout;
import static org.mockito.Mockito.verify;

import Utils.LogBuilder;
import client.LogTrackingClient;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melnevan.edu.logTracking.dto.LogConfigDto;
import com.melnevan.edu.logTracking.enums.Level;
import com.melnevan.edu.logTracking.enums.PublishMode;
import com.melnevan.edu.logTracking.kafka.Config;
import com.melnevan.edu.logTracking.service.LogTrackingService;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.mock.mockito.SpyBean;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.http.ResponseEntity;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@EmbeddedKafka(partitions = 1, topics = "log-tracking")
class LogTrackingServiceTest {

    @Autowired
    EmbeddedKafkaBroker broker;

    @Autowired
    TestRestTemplate rest;

    /**
     * A spy: the real service runs, and Mockito records its publish calls for verify.
     */
    @SpyBean
    LogTrackingService service;

    @LocalServerPort
    int port;

    @BeforeEach
    void pointAtTestBroker() {
        // Config.SERVER is a static field, so it is set again to this test's random port before
        // each test.
        TopicReader.use(broker);
        Config.SERVER = "http://localhost:" + port;
    }

    /**
     * The reply is read as a raw Map so fields are looked up by name: msg on success, message on
     * failure.
     */
    private ResponseEntity<Map> publish(int level, int mode, String log) {
        return rest.postForEntity("/api/publish", new LogConfigDto(level, mode, log), Map.class);
    }

    @Test
    void publishesEachLevelAndModeToTheTopic() {
        for (Level level : new Level[]{Level.LOW, Level.MEDIUM, Level.HIGH}) {
            for (PublishMode mode : new PublishMode[]{PublishMode.SINGLE, PublishMode.BATCH}) {
                // A random UUID makes each log text unique, so the await matches only this
                // iteration's message.
                String log = level + "-" + mode + "-" + UUID.randomUUID();
                ResponseEntity<Map> reply = publish(level.getValue(), mode.getValue(), log);
                assertEquals(200, reply.getStatusCodeValue());
                assertEquals("ok", reply.getBody().get("msg"));
                TopicReader.await(broker, log);
            }
        }
    }

    @Test
    void refusesUnknownModeAndLevel() {
        // Both 0 and 7 are refused as modes; the level is valid, so only the mode is at fault.
        for (int mode : new int[]{0, 7}) {
            ResponseEntity<Map> reply = publish(Level.LOW.getValue(), mode, "x");
            assertEquals(500, reply.getStatusCodeValue());
            assertEquals("mode not exists", reply.getBody().get("message"));
        }
        // Level 0 is UNKNOWN's value, and the service refuses it as a level that does not exist.
        ResponseEntity<Map> reply = publish(0, PublishMode.SINGLE.getValue(), "x");
        assertEquals(500, reply.getStatusCodeValue());
        assertEquals("level not exists", reply.getBody().get("message"));
    }

    @Test
    void clientPostsTheBuiltLogWithItsLevelAndMode() throws Exception {
        String data = UUID.randomUUID().toString();
        String log = LogBuilder.getBuilder().target("eval").source("coder").operationType(2)
                .data(data).message("m").build();
        // highLevel and batchMode arrive at the service as level 3 and mode 2, as the verify below
        // shows.
        LogTrackingClient.getClient().highLevel().batchMode().log(log).publish();

        // timeout waits up to 10 seconds, since the client publishes from its pool rather than
        // within this call.
        verify(service, timeout(10000)).publish(argThat((LogConfigDto dto) -> dto.getLevel() == 3
                && dto.getPublishMode() == 2 && log.equals(dto.getLog())));
        JsonObject sent = JsonParser.parseString(TopicReader.await(broker, data)).getAsJsonObject();
        assertEquals("eval", sent.get("target").getAsString());
        assertEquals("coder", sent.get("source").getAsString());
        assertEquals(2, sent.get("op_type").getAsInt());
        assertEquals("m", sent.get("message").getAsString());
        // created_time, never given in the builder chain above, arrives as a positive number.
        assertTrue(sent.get("created_time").getAsLong() > 0);

        // the pool's threads end when idle, so a program that only publishes can exit
        Field pool = LogTrackingClient.class.getDeclaredField("threadPoolExecutor");
        // The field is private and static, so it is opened by reflection and read with a null
        // target.
        pool.setAccessible(true);
        ThreadPoolExecutor threads = (ThreadPoolExecutor) pool.get(null);
        long end = System.currentTimeMillis() + 20000;
        // Waits up to 20 seconds for the idle pool threads to end.
        while (threads.getPoolSize() > 0 && System.currentTimeMillis() < end) {
            Thread.sleep(500);
        }
        assertEquals(0, threads.getPoolSize());
    }

    @Test
    void unknownValuesBuildUnknown() {
        assertEquals(Level.HIGH, Level.buildByValue(3));
        // 4 has no Level constant and -1 has none in PublishMode, so both give UNKNOWN.
        assertEquals(Level.UNKNOWN, Level.buildByValue(4));
        assertEquals(PublishMode.BATCH, PublishMode.buildByValue(2));
        assertEquals(PublishMode.UNKNOWN, PublishMode.buildByValue(-1));
    }
}
