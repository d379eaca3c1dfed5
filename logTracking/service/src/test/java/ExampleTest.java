/*
 * Runs the example main, class Test, against this service on a random port and an embedded Kafka
 * broker holding the topic log-tracking, and checks its captured standard output. The broker is
 * handed to TopicReader.use, and Config.SERVER is set to the service's port before Test.main runs,
 * because main is given no arguments.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.melnevan.edu.logTracking.LogTrackingApplication;
import com.melnevan.edu.logTracking.TopicReader;
import com.melnevan.edu.logTracking.kafka.Config;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.server.LocalServerPort;
import org.springframework.kafka.test.EmbeddedKafkaBroker;
import org.springframework.kafka.test.context.EmbeddedKafka;

/**
 * In the default package, beside the example main of logTracking/example that it runs against the running
 * service; a JVM of its own (reuseForks false).
 */
@SpringBootTest(classes = LogTrackingApplication.class, webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
@EmbeddedKafka(partitions = 1, topics = "log-tracking")
class ExampleTest {

    @Autowired
    EmbeddedKafkaBroker broker;

    @LocalServerPort
    int port;

    @org.junit.jupiter.api.Test
    void examplePrintsTheLogItPublished() throws InterruptedException {
        TopicReader.use(broker);
        Config.SERVER = "http://localhost:" + port;
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each print reach printed at once, so the loop below can see it.
        System.setOut(new PrintStream(printed, true));
        try {
            Test.main(new String[0]);
            long end = System.currentTimeMillis() + 20000;
            // Polls every 200 ms for up to 20 seconds, since the text may appear only after main
            // returns.
            while (!printed.toString().contains("\"data\":\"This is an example\"")
                    && System.currentTimeMillis() < end) {
                Thread.sleep(200);
            }
        } finally {
            // System.out is restored even when main throws.
            System.setOut(out);
        }
        // Checks these fields in this order, with op_type as a bare number.
        assertTrue(printed.toString().contains(
                "\"target\":\"eval\",\"source\":\"coder\",\"op_type\":1,\"data\":\"This is an example\""));
    }
}
