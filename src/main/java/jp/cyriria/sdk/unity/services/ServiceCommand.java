package jp.cyriria.sdk.unity.services;

/**
 * A piece of work that Service.callInThread runs on a thread of its own.
 */
public interface ServiceCommand {
    void execute();
}
