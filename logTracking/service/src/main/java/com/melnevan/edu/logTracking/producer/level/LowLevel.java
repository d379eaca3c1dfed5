/*
 * Level strategy that creates a new Kafka producer through KafkaUtils.createProducer(0) on each
 * call and sends the message to the log-tracking topic.
 */
package com.melnevan.edu.logTracking.producer.level;

import com.melnevan.edu.logTracking.kafka.Config;
import com.melnevan.edu.logTracking.kafka.KafkaUtils;

import org.apache.kafka.clients.producer.KafkaProducer;

public class LowLevel implements Level {

    @Override
    public void sendMessage(String message) {


        KafkaProducer<String, String> kafkaProducer = KafkaUtils.createProducer(0);
        KafkaUtils.send(kafkaProducer, Config.Topic.LOG_TRACKING_TOPIC.getTopic(), message);

    }
}
