package com.melnevan.edu.logTracking.kafka;

import java.util.Arrays;
import java.util.List;

public class Config {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws; reassign the field instead.
     */
    public static List<String> KAFKA_SERVERS = Arrays.asList("kafka-broker.example:9092");

    public static String SERVER =  "http://localhost:8080";

    public enum Topic {
        LOG_TRACKING_TOPIC("log-tracking");

        String topic;

        Topic(String topic) {
            this.topic = topic;
        }

        public String getTopic() {
            return topic;
        }
    }
}
