/*
 * Stand-in for the AWS Android SDK (not served): a plain Kinesis client that accepts the records
 * it is given and keeps them for a run to read.
 */
package jp.cyriria.sdk.services.actionlog.aws.auth;

public class BasicSessionCredentials {
    public BasicSessionCredentials(String accessKey, String secretKey, String sessionToken) {
    }
}
