package jp.cyriria.sdk.services.interfaces;

import java.util.HashMap;

/**
 * Records the user's actions; they are stored and sent in bulk later.
 */
public interface IActionLogCoreService {
    void setUserId(String userId);

    void startSession();

    void endSession();

    void logBoot();

    void logTap(String src, String dst);

    void logEvent(String typeName, HashMap<String, String> parameters);
}
