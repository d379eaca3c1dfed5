#!/usr/bin/env bash
# Starts the Kafka broker for runs on localhost:9092 (KRaft); its data stays in kafka/data.
set -e
cd "$(dirname "$0")"
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP=$(cat target/classpath.txt)
if [ ! -f data/meta.properties ]; then
  java -cp "$CP" kafka.tools.StorageTool format -c server.properties \
    -t "$(java -cp "$CP" kafka.tools.StorageTool random-uuid)"
fi
exec java -cp "$CP" kafka.Kafka server.properties
