/*
 * Builds one log string from a fixed payload, publishes it through the log tracking client, then
 * hands processing to an anonymous LogConsumer whose run method prints each value it receives.
 */
import Utils.LogBuilder;

import client.LogTrackingClient;

import com.melnevan.edu.logTracking.LogConsumer;
import com.melnevan.edu.logTracking.enums.SeecSystem;

public class Test {
    public static void main(String[] args){
        String data="This is an example";
        // Source and target are the names of two SeecSystem constants.
        String log = LogBuilder.getBuilder().target(SeecSystem.EVAL.getName())
                .source(SeecSystem.CODER.getName())
                .operationType(1).data(data).message("be careful")
                .build();
        LogTrackingClient.getClient().log(log).publish();
        LogConsumer myConsumer=new LogConsumer() {
            @Override
            public void run(String value) {
                System.out.println(value);
            }
        };
        // Called only after publish, once the log has been sent.
        myConsumer.processLog();

    }
}
