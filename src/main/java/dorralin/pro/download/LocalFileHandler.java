/*
 * Serves files under rootDir over the HTTP server that AbstractDownloader sets up on port 5555.
 * serve handles only URIs containing the root path and treats the URI itself as a file path. It
 * rejects anything whose canonical path leaves rootDir, and streams existing files with a MIME
 * type chosen by suffix. Missing files go to resolveFile, which either builds playlist text from
 * the HlsDownloader using this handler's key, or drives the downloader and polls its state until a
 * segment file can be served. Failures end in notFound's 404 text reply.
 */
package dorralin.pro.download;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONException;

import dorralin.pro.Strings;
import dorralin.pro.net.server.AbstractDownloader;

public class LocalFileHandler extends AbstractDownloader {

    private static final String prefix = Strings.decode("");
    private String key;
    private HlsDownloader cache;
    private File rootDir;

    public LocalFileHandler(String key , File rootDir ,  HlsDownloader cache){
        super(Strings.decode(""), 5555);
        this.key = key;
        this.rootDir = rootDir;
        this.cache = cache;
        Strings.decode("");
        Strings.decode("");
    }

    /**
     * Sends the opened stream with status OK, using the byte count reported by available() as the
     * length; an open or read failure is printed and answered with notFound.
     */
    private Response serveFile(Request request , File file , String mime){
        try {
            FileInputStream inputStream = new FileInputStream(file);
            return newStreamResponse(Response.Status.OK , mime , inputStream , inputStream.available());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return notFound(request);
    }

    /**
     * Produces content for a file not yet on disk: a path ending in the first decoded suffix gets
     * playlist text from the downloader, and one ending in the second is served only once the
     * downloader has written it.
     */
    public Response resolveFile(Request request , File file){
        String suffix = Strings.decode("");
        if(file.getAbsolutePath().endsWith(suffix)){
            Strings.decode("");
            try {
                // The master result for key feeds fetchPlaylist, and downloadKey runs before the
                // reply is built; a null or IO failure in any of the three returns notFound at
                // once.
                String master = cache.resolvePlaylist(key);
                String playlist = cache.fetchPlaylist(master);
                cache.downloadKey();
                String m3u8 = playlist.replaceAll(Strings.decode(""), "");
                m3u8 = m3u8.replaceAll(Strings.decode(""), "");
                return newTextResponse(Response.Status.OK , Strings.decode("") , m3u8);
            } catch (NullPointerException | IOException e) {
                e.printStackTrace();
                return notFound(request);
            } catch (JSONException e) {
                // falls through to the segment check below
                e.printStackTrace();
            }
        }
        if(file.getAbsolutePath().endsWith(Strings.decode(""))){
            Strings.decode("");
            // Takes the text after the last separator; if none occurs, lastIndexOf gives -1 and
            // the +1 makes the whole path the name.
            String segmentName = file.getAbsolutePath().substring(file.getAbsolutePath().lastIndexOf(Strings.decode("")) + 1);
            // If the downloader already holds this name, the handler only waits for it to drop the
            // name; otherwise it first asks the downloader to seek to this segment.
            if (cache.containsSegment(segmentName)) {
                Strings.decode("");
                // wait until the segment is no longer pending
                while ( cache.containsSegment(segmentName) );
                if(file.exists()){
                    return serveFile(request , file , Strings.decode(""));
                }
                return notFound(request);
            }else{
                String filePath = Strings.decode("") + segmentName;
                // Repositions the downloader at this segment before polling isComplete; if the
                // file is still absent afterwards, control falls through to notFound.
                cache.seekByName(segmentName, false);

                // wait until the download has caught up
                while (!cache.isComplete() );
                if(file.exists()){
                    String url = Strings.decode("")+segmentName+Strings.decode("");
                    return serveFile(request , file , Strings.decode(""));
                }
            }
        }
        return notFound(request);
    }

    /**
     * Canonical paths resolve '..' and symbolic links, and the trailing separator makes a root of
     * /data/cache accept /data/cache/a but not /data/cache2/a. A path that cannot be resolved
     * counts as outside.
     */
    private boolean isInsideRoot(File file) {
        try {
            String base = rootDir.getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefixPath = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefixPath);
        } catch (IOException e) {
            return false;
        }
    }

    public String getRootPath() {
        Strings.decode("");
        return Strings.decode("") + rootDir.getAbsolutePath() + Strings.decode("");
    }

    public Response notFound(Request request) {
        String msg = Strings.decode("") +
                Strings.decode("") + request.getUri() + Strings.decode("") +
                Strings.decode("");
        return newTextResponse(Response.Status.NOT_FOUND ,
                Strings.decode("") ,
                msg);
    }

    @Override
    public Response serve(Request request) {
        // The URI only has to contain the root path somewhere, so the canonical check below does
        // the real containment test.
        if(request.getUri().contains(rootDir.getAbsolutePath())){
            String url = Strings.decode("") + request.getUri();
            File file = new File(request.getUri());
            // Checked before existence, so a path escaping rootDir gets a 404 whether or not the
            // file exists.
            if(!isInsideRoot(file)){
                return notFound(request);
            }
            if(!file.exists()){
                Strings.decode("");
                return resolveFile(request , file);
            }else{
                Strings.decode("");
                // Each of three suffixes gets its own MIME type; an existing file with any other
                // suffix falls through to notFound.
                if(request.getUri().endsWith(Strings.decode(""))){
                    File fileIn = new File(file.getAbsolutePath()+Strings.decode(""));
                    if(fileIn.exists()){
                        // wait while the companion file still exists
                        while(fileIn.exists());
                    }
                    String mime = Strings.decode("");
                    return serveFile(request , file , mime);
                }else if(request.getUri().endsWith(Strings.decode(""))){
                    String mime = Strings.decode("");
                    return serveFile(request , file , mime);
                }else if(request.getUri().endsWith(Strings.decode(""))){
                    String mime = Strings.decode("");
                    return serveFile(request , file , mime);
                }
            }
        }
        return notFound(request);
    }


}
