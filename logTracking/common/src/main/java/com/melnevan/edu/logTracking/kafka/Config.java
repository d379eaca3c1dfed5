package com.melnevan.edu.logTracking.kafka;

import java.util.Arrays;
import java.util.List;

public class Config {

    /**
     * Arrays.asList gives a fixed-size list, so add or remove throws; reassign the field instead.
     * The environment variable KAFKA_SERVERS (comma-separated) replaces the default.
     */
    public static List<String> KAFKA_SERVERS = Arrays.asList(
            System.getenv().getOrDefault("KAFKA_SERVERS", "kafka-broker.example:9092").split(","));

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
