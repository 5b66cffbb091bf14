package dorralin.pro.Widget.download;

public interface DownloadListener {
     void onStart();
     void onUrl(String s);
     void onResult(FetchResult result);
}
