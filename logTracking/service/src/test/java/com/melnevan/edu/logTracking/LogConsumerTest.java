/*
 * Sends two messages to the log-tracking topic on an embedded broker, then starts an anonymous
 * LogConsumer whose run puts each message it is handed into a queue. The test expects first and
 * then second back in that order.
 */
package com.melnevan.edu.logTracking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.melnevan.edu.logTracking.kafka.Config;
import com.melnevan.edu.logTracking.kafka.KafkaUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;

/** Its own class, so that the consumer it leaves polling runs in a JVM of its own (reuseForks false). */
@EmbeddedKafka(partitions = 1, topics = "log-tracking")
class LogConsumerTest {

    @Test
    void handsEachConsumedValueToRun(EmbeddedKafkaBroker broker) throws InterruptedException {
        TopicReader.use(broker);
        String topic = Config.Topic.LOG_TRACKING_TOPIC.getTopic();
        // send closes the producer it is given, so each message needs a new one; 0 means no
        // retries.
        KafkaUtils.send(KafkaUtils.createProducer(0), topic, "first");
        KafkaUtils.send(KafkaUtils.createProducer(0), topic, "second");
        BlockingQueue<String> consumed = new LinkedBlockingQueue<>();
        new LogConsumer() {
            @Override
            public void run(String message) {
                consumed.add(message);
            }
        }.processLog();
        // The single partition keeps send order, and each poll waits up to 20 seconds.
        assertEquals("first", consumed.poll(20, TimeUnit.SECONDS));
        assertEquals("second", consumed.poll(20, TimeUnit.SECONDS));
    }
}
