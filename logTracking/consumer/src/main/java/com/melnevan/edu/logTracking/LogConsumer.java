package com.melnevan.edu.logTracking;

import com.melnevan.edu.logTracking.kafka.Config;
import com.melnevan.edu.logTracking.kafka.KafkaUtils;

import java.util.Arrays;
import java.util.Collections;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.clients.consumer.OffsetAndMetadata;
import org.apache.kafka.common.TopicPartition;

public abstract class LogConsumer {

    public void processLog(){
        // Each call starts another thread with its own consumer.
        Thread t = new Thread(() -> {
            // The consumer is closed when the thread ends, so it leaves its group at once.
            try (KafkaConsumer<String, String> consumer =
                    KafkaUtils.createConsumer(
                            Arrays.asList(Config.Topic.LOG_TRACKING_TOPIC.getTopic()))) {
                // Poll forever; each record's offset is committed before it is handed to run()
                while (true) {
                    ConsumerRecords<String, String> records = consumer.poll(1000L);
                    for (ConsumerRecord<String, String> record : records) {
                        String msg = record.value();
                        // Commits this record's offset alone, so the records after it in the batch
                        // stay unconsumed if run throws.
                        consumer.commitAsync(Collections.singletonMap(new TopicPartition(record.topic(), record.partition()),
                                new OffsetAndMetadata(record.offset() + 1)), null);
                        run(msg);
                    }
                }
            }
        });
        t.start();
    }
    /**
     * Called on the polling thread, one message at a time; an exception ends that thread and closes
     * its consumer.
     */
    public abstract void run(String message);
}
