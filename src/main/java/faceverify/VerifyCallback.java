package faceverify;

/** Answers of the verify request. */
public interface VerifyCallback {
    void onSuccess();

    void onValidateFail(String code, String msg, String bizData);

    void onServerError(String code, String msg);

    void onError(String code, String msg);
}
