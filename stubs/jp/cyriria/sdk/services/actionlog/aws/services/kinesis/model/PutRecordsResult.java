/*
 * Stand-in for the AWS Android SDK (not served): a plain Kinesis client that accepts the records
 * it is given and keeps them for a run to read.
 */
package jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model;

import java.util.List;

public class PutRecordsResult {
    private final List<PutRecordsResultEntry> records;

    public PutRecordsResult(List<PutRecordsResultEntry> records) {
        this.records = records;
    }

    public List<PutRecordsResultEntry> getRecords() {
        return records;
    }

    @Override
    public String toString() {
        return "{Records: " + records.size() + "}";
    }
}
