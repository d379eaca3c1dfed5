/*
 * Test helper for Kafka: use points the shared Config.KAFKA_SERVERS at an embedded broker, and
 * await reads the log-tracking topic until a record's value contains some text or ten seconds
 * pass. Because use changes static state, it must run before any code reads Config.KAFKA_SERVERS.
 */
package com.melnevan.edu.logTracking;

import static org.junit.jupiter.api.Assertions.fail;

import com.melnevan.edu.logTracking.kafka.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import org.apache.kafka.clients.consumer.ConsumerConfig;
import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.utils.KafkaTestUtils;

/** Points the code at the test broker and reads the log-tracking topic with a group of its own. */
public class TopicReader {

    public static void use(EmbeddedKafkaBroker broker) {
        Config.KAFKA_SERVERS = Arrays.asList(broker.getBrokersAsString().split(","));
    }

    /** The first value on the topic that contains the text, within ten seconds. */
    public static String await(EmbeddedKafkaBroker broker, String text) {
        // A random group id has no committed offsets, so with earliest the consumer starts at the
        // topic's beginning and also sees records sent before await was called.
        Map<String, Object> props = KafkaTestUtils.consumerProps(UUID.randomUUID().toString(), "false", broker);
        props.put(ConsumerConfig.AUTO_OFFSET_RESET_CONFIG, "earliest");
        try (KafkaConsumer<String, String> consumer =
                     new KafkaConsumer<>(props, new StringDeserializer(), new StringDeserializer())) {
            consumer.subscribe(Collections.singletonList(Config.Topic.LOG_TRACKING_TOPIC.getTopic()));
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                for (ConsumerRecord<String, String> record : consumer.poll(Duration.ofMillis(500))) {
                    if (record.value().contains(text)) {
                        return record.value();
                    }
                }
            }
        }
        // fail always throws, so this return never completes; its generic return type only lets
        // the call sit in a String method.
        return fail("not on the topic: " + text);
    }
}
