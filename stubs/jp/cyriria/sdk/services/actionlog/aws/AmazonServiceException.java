/*
 * Stand-in for the AWS Android SDK (not served): a plain Kinesis client that accepts the records
 * it is given and keeps them for a run to read.
 */
package jp.cyriria.sdk.services.actionlog.aws;

public class AmazonServiceException extends RuntimeException {
    private final String errorCode;

    public AmazonServiceException(String message, String errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
