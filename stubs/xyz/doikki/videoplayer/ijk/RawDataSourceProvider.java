/*
 * Stand-in for DKPlayer's RawDataSourceProvider (xyz.doikki.videoplayer.ijk, in the player-ijk module
 * that no registry serves): an ijk IMediaDataSource that reads the bytes of an AssetFileDescriptor
 * (a raw resource or asset) at the positions the player asks for.
 */
package xyz.doikki.videoplayer.ijk;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class RawDataSourceProvider implements IMediaDataSource {

    private final AssetFileDescriptor descriptor;
    private final FileChannel channel;

    public RawDataSourceProvider(AssetFileDescriptor descriptor) {
        this.descriptor = descriptor;
        this.channel = new FileInputStream(descriptor.getFileDescriptor()).getChannel();
    }

    public static RawDataSourceProvider create(Context context, Uri uri) throws FileNotFoundException {
        return new RawDataSourceProvider(context.getContentResolver().openAssetFileDescriptor(uri, "r"));
    }

    @Override
    public int readAt(long position, byte[] buffer, int offset, int size) throws IOException {
        long length = descriptor.getLength();
        if (length >= 0) {
            if (position >= length) return -1;
            size = (int) Math.min(size, length - position);
        }
        return channel.read(ByteBuffer.wrap(buffer, offset, size), descriptor.getStartOffset() + position);
    }

    @Override
    public long getSize() {
        return descriptor.getLength();
    }

    @Override
    public void close() throws IOException {
        channel.close();
        descriptor.close();
    }
}
