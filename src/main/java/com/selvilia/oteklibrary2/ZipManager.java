/*
 * Packs files into a zip archive and unpacks an archive into a folder, using the java.util.zip
 * streams. zip copies each file through a 614400-byte buffer into its own entry. unzip copies each
 * entry through a 61440-byte buffer into a file under the target folder. Both methods close their
 * streams in finally blocks, and they share no state besides the buffer size constant.
 */
package com.selvilia.oteklibrary2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipManager
{
    private static int  BUFFER_SIZE = 1024*300*2;

    /**
     * Each entry is named by the text after the last '/' of its file's absolute path, so the
     * archive is flat. Two inputs with the same file name make a duplicate entry, which
     * ZipOutputStream rejects with a ZipException. An existing zipFile is overwritten.
     */
    public void zip(File[] files, String zipFile)  throws IOException {
        ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                new FileOutputStream(zipFile)));
        try {
            final int BUFFER = BUFFER_SIZE;
            byte data[] = new byte[BUFFER];

            for (int i = 0; i < files.length; i++) {
                FileInputStream fi = new FileInputStream(files[i]);
                BufferedInputStream origin = new BufferedInputStream(fi, BUFFER);
                try {
                    String sFileName = files[i].getAbsolutePath();
                    ZipEntry entry = new ZipEntry(sFileName.substring(sFileName.lastIndexOf("/") + 1));
                    out.putNextEntry(entry);
                    int count;

                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                } finally {
                    origin.close();
                }
            }

        } finally {
            out.close();
        }
    }

    /**
     * All exceptions are printed and passed on to the caller as an IOException.
     */
    public void unzip(String zipFile, String location) throws IOException {
        try {
            File f = new File(location);
            if(!f.isDirectory()) {
                f.mkdirs();
            }
            ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
            try {
                ZipEntry ze = null;
                final int BUFFER = 61440;
                byte data[] = new byte[BUFFER];
                // An entry is kept only if its canonical path starts with the canonical target
                // folder plus a separator, so a name such as "../x" that resolves elsewhere is
                // passed over.
                String sLocationPrefix = f.getCanonicalPath() + File.separator;
                while ((ze = zin.getNextEntry()) != null) {
                    String path = location + File.separator + ze.getName();
                    // skip entries that would end up outside the target directory
                    if (!new File(path).getCanonicalPath().startsWith(sLocationPrefix)) {
                        continue;
                    }

                    if (ze.isDirectory()) {
                        File unzipFile = new File(path);
                        if(!unzipFile.isDirectory()) {
                            unzipFile.mkdirs();
                        }
                    }
                    else {
                        // An existing file is overwritten. Missing parent folders are created first.
                        new File(path).getParentFile().mkdirs();
                        FileOutputStream fout = new FileOutputStream(path, false);
                        int count;

                        // read returns -1 at the end of the current entry, not the whole archive;
                        // closeEntry then lets getNextEntry move on.
                        while ((count = zin.read(data, 0, BUFFER)) != -1) {
                            fout.write(data, 0, count);
                        }
                        zin.closeEntry();
                        fout.close();
                    }
                }
            }
            finally {
                zin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }

    }
}
