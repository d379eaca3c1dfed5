package com.melnevan.edu.logTracking;

import com.melnevan.edu.logTracking.kafka.Config;
import com.melnevan.edu.logTracking.kafka.KafkaUtils;

import java.util.Arrays;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.ConsumerRecords;
import org.apache.kafka.clients.consumer.KafkaConsumer;

public abstract class LogConsumer {

    public void processLog(){
        // Each call starts another thread with its own consumer.
        Thread t = new Thread(() -> {
            KafkaConsumer<String, String> consumer =
                    KafkaUtils.createConsumer(
                            Arrays.asList(Config.Topic.LOG_TRACKING_TOPIC.getTopic()));
            // Poll forever; each record's offset is committed before it is handed to run()
            while (true) {
                ConsumerRecords<String, String> records = consumer.poll(1000L);
                for (ConsumerRecord<String, String> record : records) {
                    String msg = record.value();
                    // With no arguments this commits the offsets returned by the last poll, so the
                    // whole batch counts as consumed once its first record reaches here.
                    consumer.commitAsync();
                    run(msg);
                }
            }
        });
        t.start();
    }
    /**
     * Called on the polling thread, one message at a time; an exception ends that thread.
     */
    public abstract void run(String message);
}
