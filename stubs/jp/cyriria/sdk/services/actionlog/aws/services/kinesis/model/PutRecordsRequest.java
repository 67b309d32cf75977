/*
 * Stand-in for the AWS Android SDK (not served): a plain Kinesis client that accepts the records
 * it is given and keeps them for a run to read.
 */
package jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PutRecordsRequest {
    private String streamName;
    private final List<PutRecordsRequestEntry> records = new ArrayList<PutRecordsRequestEntry>();

    public PutRecordsRequest withStreamName(String streamName) {
        this.streamName = streamName;
        return this;
    }

    public PutRecordsRequest withRecords(Collection<PutRecordsRequestEntry> records) {
        this.records.addAll(records);
        return this;
    }

    public String getStreamName() {
        return streamName;
    }

    public List<PutRecordsRequestEntry> getRecords() {
        return records;
    }
}
