/*
 * Stand-in for the AWS Android SDK (not served): a plain Kinesis client that accepts the records
 * it is given and keeps them for a run to read.
 */
package jp.cyriria.sdk.services.actionlog.aws.services.kinesis;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import jp.cyriria.sdk.services.actionlog.aws.auth.BasicSessionCredentials;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsRequest;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsRequestEntry;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsResult;
import jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model.PutRecordsResultEntry;

public class AmazonKinesisClient {
    /** Every request accepted, in order. */
    public static final List<PutRecordsRequest> RECEIVED = new CopyOnWriteArrayList<PutRecordsRequest>();

    public AmazonKinesisClient(BasicSessionCredentials credentials) {
    }

    public void setEndpoint(String endpoint) {
    }

    /** Accepts every record. */
    public PutRecordsResult putRecords(PutRecordsRequest request) {
        RECEIVED.add(request);
        List<PutRecordsResultEntry> entries = new ArrayList<PutRecordsResultEntry>();
        for (PutRecordsRequestEntry ignored : request.getRecords()) {
            entries.add(new PutRecordsResultEntry());
        }
        return new PutRecordsResult(entries);
    }
}
