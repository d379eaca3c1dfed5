/*
 * Holds one log configuration per client, which defaults to medium level, single publish mode and
 * an empty log, and which chained setters change in place. publish hands a task to a thread pool
 * shared by every client. That task posts the configuration to the server's publish endpoint and
 * logs any IOException message instead of throwing it. The post runs asynchronously, so setters
 * called after publish may change what is sent.
 */
package client;

import Utils.PostHelper;

import com.melnevan.edu.logTracking.dto.LogConfigDto;
import com.melnevan.edu.logTracking.enums.Level;
import com.melnevan.edu.logTracking.enums.PublishMode;
import com.melnevan.edu.logTracking.kafka.Config;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LogTrackingClient implements logTrackingApi{
    private static final Logger log = LoggerFactory.getLogger(LogTrackingClient.class);

    /**
     * Shared by all clients: up to 10 threads, 20 at peak, 50 queued tasks; beyond that execute
     * throws RejectedExecutionException to the caller. A thread ends after 10 seconds idle, so a
     * program whose main returns exits once its logs are posted.
     */
    private static final ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(10, 20,
            10000, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(50));

    static {
        threadPoolExecutor.allowCoreThreadTimeOut(true);
    }

    /**
     * Mutable, and read by queued publish tasks, so a client reused across threads shares this one
     * object.
     */
    private final LogConfigDto logConfigDto;

    public LogTrackingClient() {
        logConfigDto = new LogConfigDto(Level.MEDIUM.getValue(), PublishMode.SINGLE.getValue(), "");
    }

    public static LogTrackingClient getClient() {
        return new LogTrackingClient();
    }

    public LogTrackingClient lowLevel() {
        logConfigDto.setLevel(Level.LOW.getValue());
        return this;
    }

    public LogTrackingClient mediumLevel() {
        logConfigDto.setLevel(Level.MEDIUM.getValue());
        return this;
    }

    public LogTrackingClient highLevel() {
        logConfigDto.setLevel(Level.HIGH.getValue());
        return this;
    }

    public LogTrackingClient singleMode() {
        logConfigDto.setPublishMode(PublishMode.SINGLE.getValue());
        return this;
    }

    public LogTrackingClient batchMode() {
        logConfigDto.setPublishMode(PublishMode.BATCH.getValue());
        return this;
    }

    /**
     * Replaces the stored text rather than appending, so this object only ever holds one log
     * string.
     */
    public LogTrackingClient log(String log) {
        logConfigDto.setLog(log);
        return this;
    }


    @Override
    public void publish() {
        threadPoolExecutor.execute(()-> {
            try {
                // The URL is Config.SERVER with /api/publish appended, and the whole DTO is sent,
                // including its level and mode.
                PostHelper.post(Config.SERVER + "/api/publish", logConfigDto);
            } catch (IOException e) {
                log.error(e.getMessage());
            }
        });
    }
}
