package dorralin.pro.Widget.download;

public interface DownloadListener {
     void onDownloadStarted();
     void onUrl(String s);
     void onResult(FetchResult result);
}
