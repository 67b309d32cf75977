/*
 * Stand-in for the AWS Android SDK (not served): a plain Kinesis client that accepts the records
 * it is given and keeps them for a run to read.
 */
package jp.cyriria.sdk.services.actionlog.aws.services.kinesis.model;

/** An accepted record: it has no error code. */
public class PutRecordsResultEntry {
    public String getErrorCode() {
        return null;
    }
}
