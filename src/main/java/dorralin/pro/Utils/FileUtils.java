/*
 * Copies, moves and deletes directory trees, and rebuilds a single output file from the chunk
 * files named in an index file. decryptAndMerge reads an optional 16-byte key file, appends each
 * listed chunk to the output (decrypting it through decryptAes when a key exists), then removes
 * the source. If the index is missing, the key has the wrong length or any step throws, it falls
 * back to moveDirectory, which calls copyDirectory and runs deleteRecursively only after a fully
 * successful copy. resolveFilePath builds a path under a base directory read from
 * SharedPreferences and returns one of two candidate files.
 */
package dorralin.pro.Utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import dorralin.pro.Strings;

public class FileUtils {

    /**
     * The cipher transformation and key algorithm are decoded strings, and the IvParameterSpec is
     * built from a new 16-byte array, so the IV is the same for every chunk and key.
     */
    private static byte[] decryptAes(byte[] data, byte[] key) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(Strings.decode(""));
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, Strings.decode("")), new IvParameterSpec(new byte[16]));
        return cipher.doFinal(data);
    }

    /**
     * Recurses into subdirectories and keeps going after a failure; the result is true only if
     * every file at every depth copied without an exception.
     */
    public static boolean copyDirectory(File sourceLocation, File targetLocation) {
        // Ha a source és target megegyezik, ne próbáljuk meg másolni
        if (sourceLocation.getAbsolutePath().equals(targetLocation.getAbsolutePath())) {
            return true;
        }

        if (!targetLocation.exists()) {
            targetLocation.mkdirs();
        }

        File[] files = sourceLocation.listFiles();
        // A 1 MiB buffer (1024 * 1024 = 1,048,576 bytes) is shared by the files of this call; each
        // recursive call allocates its own.
        byte[] buffer = new byte[1024 * 1024 * 1];
        boolean copied = true;
        for (File file : files) {
            if (file.isDirectory()) {
                // The &= keeps a false result from any subdirectory, even when later files copy
                // successfully.
                copied &= copyDirectory(file, new File(targetLocation, File.separator + file.getName()));
                continue;
            }
            try {
                FileInputStream in = new FileInputStream(file);
                FileOutputStream out = new FileOutputStream(targetLocation + File.separator + file.getName());
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                out.flush();
                out.close();
                in.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                copied = false;
            } catch (IOException e) {
                e.printStackTrace();
                copied = false;
            } catch (Throwable ignored) {
                // Any other Throwable also marks the copy as failed but is swallowed without a
                // trace.
                copied = false;
            }
        }
        return copied;
    }

    /**
     * When copying fails, the source is kept and the target may hold a partial copy.
     */
    public static void moveDirectory(File sourceLocation, File targetLocation) {
        if (sourceLocation.getAbsolutePath().equals(targetLocation.getAbsolutePath())) {
            return;
        }
        // Sikertelen másolás esetén a forrás megmarad
        if (copyDirectory(sourceLocation, targetLocation)) {
            deleteRecursively(sourceLocation);
        }
    }

    /**
     * Children are deleted before their parent because File.delete cannot remove a non-empty
     * directory; the boolean results of delete are ignored.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursively(child);
            }
        }
        fileOrDirectory.delete();
    }

    /**
     * Only regular files are removed; directories at every level remain, and every file named
     * keepFileName is kept wherever it sits in the tree.
     */
    public static void deleteExcept(File fileOrDirectory, String keepFileName) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteExcept(child, keepFileName);
            }
        } else {
            if (!fileOrDirectory.getName().equals(keepFileName)) {
                fileOrDirectory.delete();
            }
        }
    }

    /**
     * decryptAndMerge calls onResult at most once on each exit path, and only when the callback is
     * non-null.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    public static void decryptAndMerge(File sourceDirectory, File targetDirectory, final ResultCallback callback) {
        if (!targetDirectory.exists()) {
            targetDirectory.mkdirs();
        }
        File indexFile = new File(sourceDirectory, Strings.decode(""));
        // Without the index file nothing is merged and the whole directory is moved unchanged.
        if (indexFile.exists()) {
            FileInputStream fis = null;
            File keyFile = new File(sourceDirectory, Strings.decode(""));
            boolean ok = true;
            byte[] key = null;
            try {
                // The key file is optional; if it exists, its size must be exactly 16 bytes,
                // otherwise the directory is moved as-is.
                if (keyFile.exists()) {
                    fis = new FileInputStream(keyFile);
                    key = new byte[fis.available()];
                    fis.read(key);
                    fis.close();
                    if (key.length != 16) {
                        ok = false;
                    }
                }
                if (!ok) {
                    // A kulcs fájl nem érvényes
                    moveDirectory(sourceDirectory, targetDirectory);
                    if (callback != null) {
                        callback.onResult(Strings.decode(""));
                    }
                    return;
                }
                // Ha nincs kulcs fájl, vagy rendben van, akkor folytatjuk az összefűzést (kulccsal visszafejtve)
                fis = new FileInputStream(indexFile);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String line;
                // The merged output is created (or truncated) in the target directory before any
                // chunk is read, which is why the error path deletes it.
                FileOutputStream fos = new FileOutputStream(new File(targetDirectory, Strings.decode("")));
                while ((line = br.readLine()) != null) {
                    // Lines with a decoded prefix, empty lines and lines matching a decoded
                    // pattern are skipped; every other line is taken as a chunk file name relative
                    // to sourceDirectory.
                    if (line.startsWith(Strings.decode("")) || line.equals("") || line.matches(Strings.decode(""))) {
                        continue;
                    }
                    File inputFile = new File(sourceDirectory, line);
                    fis = new FileInputStream(inputFile);
                    // Each chunk is read whole into memory with an array sized by available(), and
                    // chunks are appended in index order.
                    byte[] encryptedData = new byte[fis.available()];
                    fis.read(encryptedData);
                    byte[] decryptedData = encryptedData;
                    // Without a key file, key stays null and chunk bytes are written unchanged.
                    if (key != null)
                        decryptedData = decryptAes(encryptedData, key);
                    fos.write(decryptedData);
                    fos.flush();
                    fis.close();
                }
                fos.close();
            } catch (IOException | NoSuchAlgorithmException | InvalidKeyException |
                     InvalidAlgorithmParameterException | NoSuchPaddingException |
                     BadPaddingException | IllegalBlockSizeException e) {
                e.printStackTrace();
                // Any failure removes the partial output before moving the source, so the target
                // never keeps a half-merged file; when source and target are the same path,
                // moveDirectory returns without doing anything.
                File f = new File(targetDirectory, Strings.decode(""));
                if (f.exists())
                    f.delete();
                // Hiba esetén a könyvtárat változatlanul áthelyezzük
                moveDirectory(sourceDirectory, targetDirectory);
                if (callback != null) {
                    callback.onResult(Strings.decode(""));
                }
                return;
            }
            // Ellenőrizzük, hogy a sourceDirectory és targetDirectory ugyanaz-e
            if (sourceDirectory.getAbsolutePath().equals(targetDirectory.getAbsolutePath())) {
                // Ha ugyanaz, akkor a megadott fájl kivételével minden fájlt törlünk
                deleteExcept(sourceDirectory, Strings.decode(""));
            } else {
                // Ha más, akkor a teljes sourceDirectory-t töröljük
                deleteRecursively(sourceDirectory);
            }
            // The success callback comes only after the source has been cleaned up.
            if (callback != null)
                callback.onResult(Strings.decode(""));
        } else {
            // Ha az index fájl nem létezik, akkor egyszerűen áthelyezzük a könyvtárat
            moveDirectory(sourceDirectory, targetDirectory);
            if (callback != null) {
                callback.onResult(Strings.decode(""));
            }
        }
    }

    /**
     * Example: with type "a", genre "b" and filePath "c", the directory checked is base/a/b/c; the
     * base comes from preferences, or from the app's external files directory when no value is
     * stored.
     */
    public static String resolveFilePath(Context context, String type, String genre, String filePath) {
        android.content.SharedPreferences prefs = context.getSharedPreferences(Strings.decode(""), Context.MODE_PRIVATE);
        String baseDirectory = prefs.getString(Strings.decode(""), context.getExternalFilesDir(Strings.decode("")).getAbsolutePath());

        File directory = new File(baseDirectory, type + File.separator + genre + File.separator + filePath);
        if (directory.exists()) {
            File unpackedFile = new File(directory, Strings.decode(""));
            // The first decoded file name wins over the second; each hit is returned with a
            // decoded prefix in front of its absolute path, and null means neither the directory
            // nor either file exists.
            if (unpackedFile.exists()) {
                return Strings.decode("") + unpackedFile.getAbsolutePath();
            } else {
                File packedFile = new File(directory, Strings.decode(""));
                if (packedFile.exists()) {
                    return Strings.decode("") + packedFile.getAbsolutePath();
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }
}
