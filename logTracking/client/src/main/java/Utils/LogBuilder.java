/*
 * Assembles one JSON log record through chained setters, each adding a single property and
 * returning the same builder, then serializes the record to a string in build.
 */
package Utils;

import com.google.gson.JsonObject;

public class LogBuilder {
    private final JsonObject log;

    public LogBuilder() {
        log = new JsonObject();
    }

    public static LogBuilder getBuilder() {
        return new LogBuilder();
    }

    public LogBuilder target(String value) {
        log.addProperty("target", value);
        return this;
    }

    public LogBuilder source(String value) {
        log.addProperty("source", value);
        return this;
    }

    public LogBuilder operationType(int value) {
        log.addProperty("op_type", value);
        return this;
    }

    public LogBuilder data(String data) {
        log.addProperty("data", data);
        return this;
    }

    public LogBuilder message(String message) {
        log.addProperty("message", message);
        return this;
    }

    public String build() {
        // The timestamp is taken when build runs, not at construction; calling build again on the
        // same builder overwrites the earlier value.
        log.addProperty("created_time", System.currentTimeMillis());
        return log.toString();
    }
}
