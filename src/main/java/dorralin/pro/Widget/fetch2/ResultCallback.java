package dorralin.pro.Widget.fetch2;

public interface ResultCallback {
    void onSuccess(FetchResult result);

    void onError(String errorMessage);
}
